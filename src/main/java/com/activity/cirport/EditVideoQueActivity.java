/*
 * Uploads a locally picked video with a title, match name and date. pickVideo opens the system
 * document picker, and onActivityResult stores the chosen URI. startUpload builds a Video, reading
 * its duration with MediaMetadataRetriever, and checks that duration with
 * CirportApplication.isWithinRange. It then gets a transcode-queue document whose id names the
 * storage path, and uploads the file through FireUtil. When the upload succeeds, the video record
 * is written to that same document and the activity finishes with RESULT_OK. The uploadTask field
 * drives refreshUi, which switches the buttons and progress row between idle and working.
 */
package com.activity.cirport;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.kendo.stats.Match2;
import app.model.FireUtil;
import app.model.Team;
import app.model.RemoteConfig;
import app.model.Video;
import app.picker.DateTimePicker;
import app.util.DateUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.storage.UploadTask;
import com.system.cirport.CirportApplication;
import com.system.cirport.R;
import com.system.cirport.TextNormalizer;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class EditVideoQueActivity extends BaseActivity
		implements View.OnClickListener, TextWatcher
{
	private static final String TAG = "EditReviewActivity";
	/**
	 * Matched in onActivityResult to recognise the video picker's reply.
	 */
	private static final int RC_SELECT_VIDEO = 200;

	/**
	 * Reset on each attempt; its id ties the uploaded file's storage path to the record written
	 * afterwards.
	 */
	private DocumentReference transcodeQueue;
	/**
	 * Holds the current upload, or null; refreshUi treats only an in-progress task as working.
	 */
	private UploadTask uploadTask;

	private Uri videoUri;
	/**
	 * Defaults to the moment the activity instance was created, until the picker replaces it.
	 */
	private Date date = new Date();

	private EditText titleInput;
	private EditText matchNameInput;
	private Button dateButton;
	private Button backButton;
	private Button uploadButton;
	private Button playButton;
	private Button selectButton;
	private LinearLayout progressLayout;
	private TextView progressText;
	private Button cancelButton;

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * UIを更新する
	 */
	private void refreshUi()
	{
		// Every refresh, including one caused by changing the date, resets the percentage to "0";
		// the progress listener overwrites it as bytes arrive.
		progressText.setText("0");
		// Shows month, day and 24-hour time only.
		dateButton.setText(DateUtils.format(date, "MM/dd HH:mm"));

		// While working, date, back and upload are disabled, cancel is enabled, and the progress
		// row is shown.
		boolean working = (uploadTask != null && uploadTask.isInProgress());
		dateButton.setEnabled(!working);
		backButton.setEnabled(!working);
		uploadButton.setEnabled(!working);
		cancelButton.setEnabled(working);

		if (working)
		{
			progressLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			progressLayout.setVisibility(View.GONE);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * アップロード実行
	 */
	private void startUpload()
	{
		// Nothing starts until a video is picked, because the duration is read from videoUri.
		if (videoUri == null)
		{
			return;
		}
		// The Video is built before the range check because the check needs the duration read from
		// the file.
		final Video video = buildVideoInfo();

		final RemoteConfig config = CirportApplication.getInstance().dataManager;
		// The team settings from the session supply the value passed with the record write.
		final Team tenant = CirportApplication.getInstance().session.info.settings;

		// An out-of-range duration stops the upload silently, with no message or UI change.
		if (! CirportApplication.isWithinRange(video.duration))
		{
			return;
		}

		transcodeQueue = null;
		uploadTask = null;

		// ドキュメント書込み完了時の通知処理
		final FireUtil.DocumentCallback complete = new FireUtil.DocumentCallback() {
			// A write error is only logged, so the activity stays open. Success returns RESULT_OK
			// and closes it. detachPresenter pairs with the attachPresenter call in the upload
			// success listener.
			@Override
			public void onResult(DocumentReference ref, Exception error)
			{
				detachPresenter();
				if (error != null)
				{
					Log.e(TAG, "Set video data finished: " + error.toString());
				}
				else
				{
					Log.i(TAG, "Set video data finished");
					setResult(RESULT_OK);
					finish();
				}
			}
		};

		// 保存用情報を生成
		transcodeQueue = FireUtil.getTranscodeQueue();
		// Uses the same extension that buildVideoInfo stores in video.extension.
		String extension = getExtension(getFileName(this, videoUri));
		// The storage path comes from the queue document's id plus the extension, so the stored
		// file and the record share that id.
		String destination = config.buildPath(transcodeQueue.getId(), extension);
		Log.i(TAG, "Video destination: " + destination);

		// 動画アップロード処理
		UploadTask task = FireUtil.uploadFile(videoUri, config.queBucket, destination);
		// Stored before the listeners and the final refreshUi, so the UI sees the task as in
		// progress and switches to the working state.
		uploadTask = task;
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e)
			{
				// アップロード失敗時の通知処理
				Log.i(TAG, "Failed upload");
				// Refreshing here re-enables the upload button, which is how the user retries.
				refreshUi();
			}
		});
		task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(UploadTask.TaskSnapshot snapshot)
			{
				// アップロード完了時の通知処理
				Log.i(TAG, "Succeeded upload");
				refreshUi();

				attachPresenter();

				// The record goes to the same transcodeQueue document whose id named the uploaded
				// file.
				FireUtil.writeVideoRecord(transcodeQueue, tenant.value, video, complete);
			}
		});
		task.addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot snapshot)
			{
				// アップロード進捗通知処理
				double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
				// Example: 2,500,000 of 10,000,000 bytes gives 25.0, and the int cast below shows
				// "25". Fractions are truncated, not rounded.
				Log.i(TAG, "onProgress upload: " + progress);

				progressText.setText(String.valueOf((int) progress));
			}
		});
		task.addOnCanceledListener(new com.google.android.gms.tasks.OnCanceledListener() {
			@Override
			public void onCanceled()
			{
				// キャンセル時の通知処理
				refreshUi();
			}
		});

		// Runs right after the task starts, so the buttons are disabled and the progress row
		// appears at once.
		refreshUi();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * アップロードをキャンセル
	 */
	private void cancelUpload()
	{
		// Does nothing before any upload starts; after cancel(), the canceled listener restores
		// the idle UI.
		if (uploadTask != null)
		{
			uploadTask.cancel();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 動画情報を生成
	 */
	private Video buildVideoInfo()
	{
		// Each call reads the current field values and the file metadata afresh, so the Video
		// reflects the inputs at the moment of the call.
		Video video = new Video();

		// タイトル取得
		video.title = TextNormalizer.normalize(
				titleInput.getText().toString());

		// 試合名を取得
		video.matchName = TextNormalizer.normalize(
				matchNameInput.getText().toString());

		// 日付を取得
		video.date = date;

		// ファイルの拡張子を取得
		video.extension = getExtension(getFileName(this, videoUri));

		// 動画の長さを取得
		MediaMetadataRetriever mdr = new MediaMetadataRetriever();
		// videoUri must be non-null here; startUpload checks this before calling.
		mdr.setDataSource(this, videoUri);
		// The duration metadata is a string in milliseconds, and Long.parseLong needs it to be
		// present.
		long duration = Long.parseLong(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		try
		{
			mdr.release();
		}
		catch (IOException e)
		{
			// the duration is already read
		}
		// Converts to seconds, for example 90,500 ms becomes 90.5.
		video.duration = duration / 1000f;
		Log.i(TAG, "dutation: " + video.duration);

		return video;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 拡張子を返す
	 */
	private static String getExtension(String path)
	{
		// "clip.mp4" gives "mp4" and "a.b.mov" gives "mov". A name without a dot gives lastIndexOf
		// -1, so substring(0) returns the whole name.
		return path.substring(path.lastIndexOf(".") + 1);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 動画のURLからファイル名を取得
	 */
	public static String getFileName(Context context, Uri uri)
	{
		// A file URI yields the last path segment. A content URI yields the provider's
		// DISPLAY_NAME column. Any other scheme leaves the result null.
		if (uri == null) return null;

		String fileName = null;
		String scheme = uri.getScheme();

		switch (scheme)
		{
			case ContentResolver.SCHEME_FILE:
				fileName = new File(uri.getPath()).getName();
				break;

			case ContentResolver.SCHEME_CONTENT:
				String[] projection = {OpenableColumns.DISPLAY_NAME};
				Cursor cursor = context.getContentResolver()
						.query(uri, projection, null, null, null);
				if (cursor != null)
				{
					// An empty cursor leaves fileName null; a non-null cursor is always closed.
					if (cursor.moveToFirst())
					{
						int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
						fileName = cursor.getString(columnIndex);
					}
					cursor.close();
				}
				break;
		}

		return fileName;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 日付選択ダイアログを表示
	 */
	private void showDatePicker()
	{
		DateTimePicker datePicker = new DateTimePicker();
		datePicker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {
			// Setting the date also calls refreshUi, which resets the progress text to "0".
			public void onDateTimeSet(Date value,
									  int year, int month, int dayOfMonth, int hour, int minute) {
				date = value;
				refreshUi();
			}
		});
		datePicker.show(EditVideoQueActivity.this, date);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * ビデオを選択
	 */
	private void pickVideo()
	{
		// The picker is limited to openable documents with a video MIME type, and its reply
		// arrives in onActivityResult under RC_SELECT_VIDEO.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("video/*");

		startActivityForResult(intent, RC_SELECT_VIDEO);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * ビデオ選択後の戻り処理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RC_SELECT_VIDEO)
		{
			// A cancelled pick keeps any previously chosen videoUri.
			if (resultCode == RESULT_OK)
			{
				videoUri = data.getData();
				Log.i(TAG, "uri: " + videoUri);
				Log.i(TAG, "file name: " + getFileName(this, videoUri));

				buildVideoInfo();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 再アップロード処理
	 */
	private void retryUpload()
	{
		// The UI is refreshed first, and then startUpload either starts a new task or returns
		// early without changing anything.
		refreshUi();

		startUpload();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * ローカルファイルの再生
	 */
	private void playVideo()
	{
		// The chosen URI is passed under the "URI" key to the local player activity.
		Intent intent = new Intent(this, VideoPlayerForLocalActivity.class);
		intent.putExtra("URI", videoUri);

		startActivity(intent);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * タップ挙動
	 * @param v ボタンクリックしたView
	 */
	@Override
	public void onClick(View v)
	{
		// Views are matched by identity against the stored button fields.
		if (v == backButton)
		{
			// 戻るボタンを押下
			setResult(RESULT_CANCELED);
			finish();
		}
		else if (v == uploadButton)
		{
			// アップロードボタンを押下
			retryUpload();
		}
		else if (v == playButton)
		{
			// 再生ボタンを押下
			playVideo();
		}
		else if (v == selectButton)
		{
			// ビデオ選択ボタンを押下
			pickVideo();
		}
		else if (v == dateButton)
		{
			// 対戦日時ボタンを押下
			showDatePicker();
		}
		else if (v == cancelButton)
		{
			// キャンセルボタンを押下
			cancelUpload();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 生成メソッド
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// ウィンドウ初期化
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_edit_video_que);

		// 引数を展開
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			Match2 match = (Match2)b.getSerializable("SAVE_DATA");
		}

		// ボタン
		backButton = (Button)this.findViewById(R.id.button_toolbar_left);
		backButton.setOnClickListener(this);
		uploadButton = (Button)this.findViewById(R.id.button_toolbar_right);
		uploadButton.setOnClickListener(this);
		dateButton = (Button)this.findViewById(R.id.button);
		dateButton.setOnClickListener(this);
		playButton = (Button)this.findViewById(R.id.button_play_video);
		playButton.setOnClickListener(this);
		selectButton = (Button)this.findViewById(R.id.button_select_video);
		selectButton.setOnClickListener(this);
		cancelButton = (Button)this.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);

		// 入力欄
		titleInput = this.findViewById(R.id.editText_title);
		matchNameInput = this.findViewById(R.id.editText_match_name);

		// レイアウト設定
		progressLayout = this.findViewById(R.id.linearLayout_progress);
		progressText = this.findViewById(R.id.textView_progress);
		// The progress row starts hidden; refreshUi keeps it hidden because no task exists yet.
		progressLayout.setVisibility(View.GONE);

		refreshUi();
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
