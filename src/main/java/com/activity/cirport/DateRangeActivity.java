/*
 * Keeps a start and end date that subclasses let the user pick in a date picker dialog, show as
 * M/d text and keep when the activity is recreated. A caller opens showDatePickerDialog with
 * startDateListener or endDateListener, and that listener writes its field on every picker change.
 * The 決定 button then fills any null date with the current time, passes start through
 * DateUtils.startOfDay and end through toEndOfDay, and calls the onDatesChanged hook. The two Date
 * fields are the shared state, and restore also calls onDatesChanged.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.BaseActivity;

import app.util.DateFields;
import app.util.DateUtils;

import com.system.cirport.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * カレンダーによる日付範囲指定機能
 *
 *
 */
public class DateRangeActivity extends BaseActivity {
	// 日付情報
	protected Date startDate;
	protected Date endDate;

	// Views
	protected LinearLayout dateRangeLayout;
	protected TextView startDateText;
	protected TextView endDateText;

	protected Button startDateButton;

	protected Button endDateButton;

	protected Button clearDatesButton;


	/**
	 * 日付指定用のダイアログを表示する。
	 */
	protected void showDatePickerDialog(Date fixDate, DatePicker.OnDateChangedListener listener) {
		int year;
		int month;
		int day;
		// ダイアログの初期値設定用情報取得
		if(fixDate == null) {
			// Calendar.MONTH is already 0-based, as DatePicker expects, so no shift is needed
			// here.
			Calendar calendar = Calendar.getInstance(); // システムの現在日付を取得
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			DateFields currentDateFields = DateUtils.getFields(fixDate);
			year = currentDateFields.year;
			// The code subtracts 1 here so the value matches DatePicker's 0-based month; a month
			// field of 3 becomes 2.
			month = currentDateFields.month - 1;
			day = currentDateFields.day;
		}

		// ダイアログのインスタンス生成
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_date_picker_2, (ViewGroup)findViewById(R.id.layout_root));
		DatePicker datePicker = (DatePicker)layout.findViewById(R.id.datePicker);
		// 日付を変更した時に実行されるリスナーを登録する
		datePicker.init(year, month, day, listener);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		// 「OK」ボタンの設定
		builder.setPositiveButton("決定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// ダイアログの確定ボタンを押すと呼び出されます。
				try {
					// If the picker was never touched, a null date becomes the current time; for
					// example, opening with startDate null and pressing 決定 at once sets it to now,
					// then to the start of today.
					if(startDate == null) {
						startDate = new Date();
					}
					if(endDate == null) {
						endDate = new Date();
					}
					// Both dates are normalized on every confirm, including the one that was not
					// edited.
					startDate = DateUtils.startOfDay(startDate);
					endDate = DateUtils.toEndOfDay(endDate);
					// An exception in the steps above skips onDatesChanged and is dropped without
					// notice.
					onDatesChanged();
				} catch(Exception e) {
					// 特に何もしない
				}
			}
		});

		// キャンセルボタンの設定
		builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// ダイアログのキャンセルボタンを押すと呼び出されます。
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 開始日・終了日の表示を更新する。
	 */
	protected void updateDateText() {
		// If either date is null, the whole range row is hidden.
		if(startDate != null && endDate != null) {
			dateRangeLayout.setVisibility(View.VISIBLE);
			startDateText.setText(DateUtils.format(startDate, "M/d"));
			endDateText.setText(DateUtils.format(endDate, "M/d"));
		} else {
			dateRangeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 日付範囲が変ったときの処理。子クラスで必要に応じてオーバーライドする。
	 */
	void onDatesChanged() {
	}

	/**
	 * 開始日の日付リスナー。
	 */
	protected DatePicker.OnDateChangedListener startDateListener = new DatePicker.OnDateChangedListener() {
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker's 0-based monthOfYear is passed to DateUtils.createDate unchanged.
			startDate = DateUtils.createDate(year, monthOfYear, dayOfMonth);
		}
	};
	/**
	 * 終了日の日付リスナー。
	 */
	protected DatePicker.OnDateChangedListener endDateListener = new DatePicker.OnDateChangedListener() {
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			endDate = DateUtils.createDate(year, monthOfYear, dayOfMonth);
		}
	};

	// =============================

	/**
	 * Activityの復帰時に開始日・終了日をリストアするための処理。
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// 日付情報の復元
		startDate = (Date)inState.getSerializable("KEY_START_DATE");
		// getSerializable yields null for a missing key or a saved null, so either date may come
		// back null.
		endDate = (Date)inState.getSerializable("KEY_END_DATE");
		onDatesChanged();
	}

	/**
	 * 開始日・終了日をセーブするための処理。
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 日付情報の保存
		outState.putSerializable("KEY_START_DATE", startDate);
		outState.putSerializable("KEY_END_DATE", endDate);
	}

	// =============================

	/**
	 * 開始日・終了日が逆の順序に設定された場合の補正。
	 */
	protected void swapDatesIfReversed() {
		if(startDate == null || endDate == null) {
			return;
		}
		// For example, start 3/10 and end 3/5 become start 3/5 and end 3/10; equal dates are left
		// as they are.
		if(startDate.after(endDate)) {
			Date tempDate;
			tempDate = startDate;
			startDate = endDate;
			endDate = tempDate;
		}
	}
}
