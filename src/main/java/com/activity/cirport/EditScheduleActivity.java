/*
 * Lets the user create or edit one schedule entry and reports the outcome to the calling screen.
 * onCreate reads the "SCHEDULE" and "MODE" extras. In Edit mode it fills the fields and dates from
 * that schedule; in Create mode both times default to the start of today. The two date buttons
 * open a DateTimePicker whose listeners write startDate or endDate and refresh the labels. Saving
 * gathers the inputs into a Schedule, gives it a generated Firestore id when it has none, and
 * hands it to FireUtil. Deleting asks for confirmation first.
 */
package com.activity.cirport;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import app.activity.BaseActivity;
import app.model.AnalyticsLogger;
import app.model.Schedule;
import app.model.FireUtil;
import app.model.UserAccount;
import app.picker.DateTimePicker;
import app.util.DateUtils;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentReference;
import com.system.cirport.CirportApplication;
import com.system.cirport.Dialogs;
import com.system.cirport.EditMode;
import com.system.cirport.R;
import com.system.cirport.TextNormalizer;

import java.util.Date;

public class EditScheduleActivity extends BaseActivity
		implements View.OnClickListener, TextWatcher
{
	private static final String TAG = "EditScheduleActivity";

	/**
	 * In Edit mode this comes from the "SCHEDULE" extra and is updated in place; in Create mode
	 * collectInputs replaces it. buildResultIntent returns whichever object is current.
	 */
	private Schedule schedule;
	/**
	 * Stays Create when the launching intent has no extras or no "MODE" key.
	 */
	private EditMode mode = EditMode.Create;
	/**
	 * Both flags are copied into the result intent. edited becomes true only after a successful
	 * save, and removed becomes true when a delete is started.
	 */
	private boolean edited = false;
	private boolean removed = false;

	/**
	 * The two picked times may be in either order, because each picker sets its own value
	 * independently; collectInputs orders them.
	 */
	private Date startDate;
	private Date endDate;

	private EditText titleInput;
	private EditText placeInput;
	private EditText belongingsInput;
	private EditText noteInput;
	private Button startButton;
	private Button endButton;
	private Button cancelButton;
	private Button saveButton;
	private Button deleteButton;

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * スケジュールを削除
	 */
	private void deleteSchedule()
	{
		// With no signed-in session nothing happens: no dialog is shown and the activity stays
		// open.
		UserAccount session = CirportApplication.getInstance().session;
		if (session == null)
		{
			return;
		}

		AnalyticsLogger.logEvent(this, TAG, "Schedule", "delete", "Android");

		attachPresenter();

		// On failure the error dialog finishes with RESULT_CANCELED. On success RESULT_OK is
		// returned with REMOVE still true, as set by confirmDelete.
		FireUtil.ExceptionCallback callback = new FireUtil.ExceptionCallback()
		{
			@Override
			public void onResult(Exception e)
			{
				detachPresenter();
				if (e != null)
				{
					showErrorDialog();
				}
				else
				{
					setResult(RESULT_OK, buildResultIntent());
					finish();
				}
			}
		};

		attachPresenter();

		// The schedule is deleted under the session's account type and name, the same pair
		// saveSchedule uses to store it.
		FireUtil.deleteSchedule(
				session.info.type,
				session.info.name,
				schedule,
				callback);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 入力欄にスケジュールの内容をセット
	 */
	private void fillFields()
	{
		// Called only in Edit mode; the dates are not set here but read from schedule.period in
		// onCreate.
		titleInput.setText(schedule.title);
		placeInput.setText(schedule.place);
		belongingsInput.setText(schedule.bringing);
		noteInput.setText(schedule.note);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 日付選択のダイアログを開く
	 */
	private void showDatePicker(DateTimePicker.OnDateTimeSetListener listener, Date date)
	{
		DateTimePicker datePicker = new DateTimePicker();
		datePicker.setOnDateTimeSetListener(listener);
		// The picker opens at the currently held value, so reopening it shows the last choice.
		datePicker.show(this, date);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 開始日時を選択
	 */
	private DateTimePicker.OnDateTimeSetListener startListener = new DateTimePicker.OnDateTimeSetListener()
	{
		@Override
		public void onDateTimeSet(
				Date date,
				int y, int m, int d, int hh, int mm)
		{
			// Only the Date is kept; the separate year-to-minute fields are ignored.
			startDate = date;
			updateDateLabels();
		}
	};

	private void showStartDatePicker()
	{
		showDatePicker(startListener, startDate);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 終了日時を選択
	 */
	private DateTimePicker.OnDateTimeSetListener endListener = new DateTimePicker.OnDateTimeSetListener()
	{
		@Override
		public void onDateTimeSet(
				Date date,
				int y, int m, int d, int hh, int mm)
		{
			endDate = date;
			updateDateLabels();
		}
	};

	private void showEndDatePicker()
	{
		showDatePicker(endListener, endDate);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * エラーダイアログを表示
	 */
	private void showErrorDialog()
	{
		// Whichever action failed, the dialog's button clears both flags, so the caller gets
		// RESULT_CANCELED with REMOVE and EDITED false.
		Dialogs.showError(this, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				removed = false;
				edited = false;
				setResult(RESULT_CANCELED, buildResultIntent());
				finish();
			}
		});
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 日付表示を更新
	 */
	private void updateDateLabels()
	{
		// Four-digit year, two-digit month and day, then 24-hour hours and minutes; both buttons
		// use the same pattern.
		String format = "yyyy/MM/dd HH:mm";
		startButton.setText(DateUtils.format(startDate, format));
		endButton.setText(DateUtils.format(endDate, format));
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * スケジュールを保存
	 */
	private void saveSchedule()
	{
		// A missing session ends the save before any input is read.
		UserAccount session = CirportApplication.getInstance().session;
		if (session == null)
		{
			return;
		}

		// This must run before the id check: in Create mode it replaces schedule with a new Schedule,
		// so the check below sees the new object and each save attempt in Create mode gets a fresh
		// id.
		collectInputs();

		attachPresenter();

		// An empty eventId means the schedule has not been stored yet. Calling document() on the
		// results collection only generates a new id locally and writes nothing. The branch also
		// chooses between the "add" and "edit" analytics events.
		if (schedule.eventId.isEmpty())
		{
			FirebaseFirestore fs = FireUtil.getFirestore();
			DocumentReference ref = FireUtil.getResultsCollection(
					fs, session.info.type, session.info.name).document();
			schedule.eventId = ref.getId();

			AnalyticsLogger.logEvent(this, TAG, "Schedule", "add", "");
		}
		else
		{
			AnalyticsLogger.logEvent(this, TAG, "Schedule", "edit", "");
		}

		// Only this success path sets edited to true before returning RESULT_OK.
		FireUtil.DocumentResultCallback callback = new FireUtil.DocumentResultCallback()
		{
			@Override
			public void onResult(DocumentReference result, Exception e)
			{
				detachPresenter();
				if (e != null)
				{
					showErrorDialog();
				}
				else
				{
					removed = false;
					edited = true;
					setResult(RESULT_OK, buildResultIntent());
					finish();
				}
			}
		};

		// The schedule is saved under the session's account type and name, with schedule.eventId
		// identifying the document.
		FireUtil.saveScheduleDocument(
				session.info.type,
				session.info.name,
				schedule,
				callback);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 削除処理（実施前の確認あり）
	 */
	private void confirmDelete()
	{
		// Reached only from the confirmation dialog. A schedule that has never been stored (Create
		// mode, or Edit mode with an empty eventId) is simply abandoned with RESULT_CANCELED and
		// no result intent.
		if (mode == EditMode.Create)
		{
			// 登録モードの場合
			edited = false;
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (mode == EditMode.Edit)
		{
			// 修正モードの場合
			if (schedule.eventId.isEmpty())
			{
				edited = false;
				removed = false;
				setResult(RESULT_CANCELED);
				finish();
			}
			else
			{
				// Set before the asynchronous delete so that the success callback's result intent
				// reports REMOVE as true.
				removed = true;
				deleteSchedule();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 結果インテントを組み立て
	 */
	private Intent buildResultIntent()
	{
		// The caller reads these four keys. The schedule and mode travel as Serializable values,
		// matching how onCreate reads them with getSerializable.
		Intent result = new Intent();

		result.putExtra("SCHEDULE", schedule);
		result.putExtra("MODE", mode);
		result.putExtra("REMOVE", removed);
		result.putExtra("EDITED", edited);

		return result;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 入力欄の内容をスケジュールオブジェクトに集約
	 */
	private void collectInputs()
	{
		// In Create mode every call starts from a new Schedule, and in Edit mode the passed-in
		// schedule is updated in place.
		if (schedule == null || mode == EditMode.Create)
		{
			schedule = new Schedule();
		}

		// タイトル取得
		schedule.title = TextNormalizer.normalize(
				titleInput.getText().toString());

		// 場所名を取得
		schedule.place = TextNormalizer.normalize(
				placeInput.getText().toString());

		// 必要持ち物を取得
		schedule.bringing = TextNormalizer.normalize(
				belongingsInput.getText().toString());

		// コメントを取得
		schedule.note = TextNormalizer.normalize(
				noteInput.getText().toString());

		// 開始終了日時設定
		Schedule.DateRange range = new Schedule.DateRange();
		// Example: with a start of 10:00 and an end of 09:00, before() is false and the range
		// becomes 09:00–10:00. Equal times also take the else branch, which yields the same
		// instant at both ends.
		if (startDate.before(endDate))
		{
			range.start = startDate;
			range.end = endDate;
		}
		else
		{
			range.start = endDate;
			range.end = startDate;
		}

		schedule.period = range;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * タップ挙動
	 * @param v ボタンクリックしたView
	 */
	@Override
	public void onClick(View v)
	{
		// Views are matched by identity against the stored button fields; any other view is
		// ignored.
		if (v == cancelButton)
		{
			// キャンセルボタンを押下
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (v == saveButton)
		{
			// 保存ボタンを押下
			saveSchedule();
		}
		else if (v == deleteButton)
		{
			// 削除ボタンを押下
			Dialogs.showConfirm(this,
					new DialogInterface.OnClickListener()
					{
						// Only the positive choice runs confirmDelete; the dismiss listener is
						// null, so declining does nothing.
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							confirmDelete();
						}
					},
					null);
		}
		else if (v == startButton)
		{
			// 開始日時ボタンを押下
			showStartDatePicker();
		}
		else if (v == endButton)
		{
			// 終了日時ボタンを押下
			showEndDatePicker();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 生成メソッド
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The views are looked up only after setContentView, and the mode must be known before the
		// mode-specific branch below reads it.
		super.onCreate(savedInstanceState);

		// ウィンドウ初期化
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_edit_schedule);

		// InputMethodManagerを取得
		InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		// 引数を展開
		Bundle b = getIntent().getExtras();
		// Without extras, schedule stays null; the Create branch below never reads it.
		if (b != null)
		{
			schedule = (Schedule)b.getSerializable("SCHEDULE");
			// A missing "MODE" key falls back to Create even if a schedule was passed.
			if (b.containsKey("MODE"))
			{
				mode = (EditMode)b.getSerializable("MODE");
			}
			else
			{
				mode = EditMode.Create;
			}
		}

		// ボタン
		cancelButton = (Button)this.findViewById(R.id.button_toolbar_left);
		cancelButton.setOnClickListener(this);
		deleteButton = (Button)this.findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(this);
		startButton = (Button)this.findViewById(R.id.button_start);
		startButton.setOnClickListener(this);
		endButton = (Button)this.findViewById(R.id.button_end);
		endButton.setOnClickListener(this);
		saveButton = (Button)this.findViewById(R.id.button_toolbar_right);
		saveButton.setOnClickListener(this);

		// 入力欄
		titleInput = this.findViewById(R.id.editText_title);
		placeInput = this.findViewById(R.id.editText_place);
		belongingsInput = this.findViewById(R.id.editText_belongings);
		noteInput = this.findViewById(R.id.editText_note);
		// The belongings and note fields get a Done action on the keyboard and are given plain
		// text input.
		belongingsInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		belongingsInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
		noteInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		noteInput.setRawInputType(InputType.TYPE_CLASS_TEXT);

		// モード別の初期化
		if (mode == EditMode.Create)
		{
			// 登録モードの場合
			this.startDate = DateUtils.startOfDay(new Date());
			// In Create mode both times share one Date instance, so the range is zero-length until
			// a picker replaces either value.
			this.endDate = startDate;
			// 登録モード時の不要ボタン非表示
			deleteButton.setVisibility(View.GONE);
		}
		else
		{
			// 修正モードの場合
			Schedule.DateRange dateRange = schedule.period;
			// Edit mode requires the passed schedule and its period to be non-null.
			startDate = dateRange.start;
			endDate = dateRange.end;
			fillFields();
		}

		// Runs after both branches have set the dates, so the labels never show unset values.
		updateDateLabels();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating any menu items.
		return true;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * The three TextWatcher callbacks are empty no-ops.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}
}
