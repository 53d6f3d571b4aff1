/*
 * Keeps a start and an end search date in two Calendar fields, shows each on its button as a
 * locale date with a weekday name, and opens a DatePickerDialog from each button. The object is
 * built with a context and the two buttons rather than started as an activity. settingButton must
 * run first, because it creates the listeners that updateDialog and updateDialogTwoDays pass to
 * the dialogs they rebuild. The dialog listeners write back into sCal and eCal, and picking a new
 * start shifts the end so the span between them stays the same.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.sql.Date;
import java.text.DateFormat;
import java.util.Calendar;

import jp.co.velbemex.android.elenotehd.R;

public class SearchDateInputActivity extends Activity {

	//	日付切替で保持する開始日
	private Calendar sCal = Calendar.getInstance();
	//	日付切替で保持する終了日
	private Calendar eCal = Calendar.getInstance();
	//	context
	private final Context mContext;
	//	開始日ボタン
	private final Button beginDateButton;
	//	終了日ボタン
	private final Button endDateButton;
	//	開始日選択用ダイアログ
	private DatePickerDialog beginDateDialog;
	//	終了日選択用ダイアログ
	private DatePickerDialog endDateDialog;
	//	開始日ダイアログリスナー
	private DatePickerDialog.OnDateSetListener beginDateListener;
	//	終了日ダイアログリスナー
	private DatePickerDialog.OnDateSetListener endDateListener;

	public SearchDateInputActivity(final Context context, final Button beginDate
			, final Button endDate ) {
		mContext = context;
		beginDateButton = beginDate;
		endDateButton = endDate;
	}

	public final void settingButton() {
		// The default range is today at hour 0, with minutes and seconds left as now, from three
		// months back to six months ahead; on 15 May the buttons show 15 Feb and 15 Nov.
		sCal = Calendar.getInstance();
		sCal.set(Calendar.HOUR_OF_DAY, 0);
		eCal = (Calendar) sCal.clone();
		sCal.add(Calendar.MONTH, -3);
		eCal.add(Calendar.MONTH, +6);
		setDateAddWeek(beginDateButton, sCal);
		setDateAddWeek(endDateButton, eCal);
		//	開始
		beginDateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(final DatePicker view
					, final int year, final int monthOfYear, final int dayOfMonth) {
				//	開始日と終了日の間隔を保ったまま終了日を移動する
				long temp = eCal.getTimeInMillis() - sCal.getTimeInMillis();
				sCal.set(year, monthOfYear, dayOfMonth);
				setDateAddWeek(beginDateButton, sCal);
				eCal.setTimeInMillis(sCal.getTimeInMillis() + temp);
				setDateAddWeek(endDateButton, eCal);
				// The end dialog is rebuilt so that its next opening starts on the shifted end
				// date.
				endDateDialog = new DatePickerDialog(mContext, endDateListener
						, eCal.get(Calendar.YEAR), eCal.get(Calendar.MONTH)
						, eCal.get(Calendar.DATE));
			}
		};
		endDateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(final DatePicker view
					, final int year, final int monthOfYear, final int dayOfMonth) {
				Calendar tempCal = Calendar.getInstance();
				// tempCal keeps the current time of day, so the comparison below is between full
				// instants and not just dates.
				tempCal.set(year, monthOfYear, dayOfMonth);
				// A picked instant that is not after the start falls back to the start's year,
				// month and day, so the chosen end cannot come before the start.
				if (tempCal.compareTo(sCal) > 0) {
					eCal.set(year, monthOfYear, dayOfMonth);
				} else {
					eCal.set(sCal.get(Calendar.YEAR), sCal.get(Calendar.MONTH)
							, sCal.get(Calendar.DATE));
				}
				setDateAddWeek(endDateButton, eCal);
				endDateDialog = new DatePickerDialog(mContext, endDateListener
						, eCal.get(Calendar.YEAR), eCal.get(Calendar.MONTH)
						, eCal.get(Calendar.DATE));
			}
		};
		// Both dialogs open on the dates just written to the buttons.
		beginDateDialog = new DatePickerDialog(mContext, beginDateListener
				, sCal.get(Calendar.YEAR), sCal.get(Calendar.MONTH)
				, sCal.get(Calendar.DATE));
		endDateDialog = new DatePickerDialog(mContext, endDateListener
				, eCal.get(Calendar.YEAR), eCal.get(Calendar.MONTH)
				, eCal.get(Calendar.DATE));
		View.OnClickListener btnOcl = new View.OnClickListener() {
			public void onClick(final View v) {
				beginDateDialog.onCreatePanelView(sCal.get(Calendar.YEAR));
				beginDateDialog.onCreatePanelView(sCal.get(Calendar.MONTH));
				beginDateDialog.onCreatePanelView(sCal.get(Calendar.DATE));
				beginDateDialog.show();
			}
		};
		beginDateButton.setOnClickListener(btnOcl);
		View.OnClickListener endBtnOcl = new View.OnClickListener() {
			public void onClick(final View v) {
				endDateDialog.onCreatePanelView(eCal.get(Calendar.YEAR));
				endDateDialog.onCreatePanelView(eCal.get(Calendar.MONTH));
				endDateDialog.onCreatePanelView(eCal.get(Calendar.DATE));
				endDateDialog.show();
			}
		};
		endDateButton.setOnClickListener(endBtnOcl);
	}

	/**
	 * Writes cal's date in the device's date format, then the weekday name from week_array in
	 * parentheses. The index is DAY_OF_WEEK minus SUNDAY, so Sunday reads element 0 and a
	 * Wednesday (DAY_OF_WEEK 4) reads element 3. The array must hold at least seven entries.
	 */
	private void setDateAddWeek(final Button button, final Calendar cal) {
		String[] mWeekString = mContext.getResources().getStringArray(
				R.array.week_array);

		long BeginLong = cal
				.getTimeInMillis();
		Date date = new Date(BeginLong);
		DateFormat laF = android.text.format.DateFormat
				.getDateFormat(mContext);
		String dateStr = laF.format(date);

		button.setText(dateStr + "(" +
				mWeekString[(cal.get(Calendar.DAY_OF_WEEK)
				- Calendar.SUNDAY)] + ")");
	}

	/**
	 * Sets both the start and the end to the single day of startLong, with hour and minute
	 * cleared, in both dialogs, on both buttons and in both fields. A null startLong throws when
	 * it is unboxed.
	 */
	public final void updateDialog(final Long startLong) {
		Calendar mSCal = Calendar.getInstance();
		Date mSDate = new Date(startLong);
		mSCal.setTime(mSDate);
		mSCal.set(Calendar.HOUR_OF_DAY, 0);
		mSCal.set(Calendar.MINUTE, 0);

		beginDateDialog = new DatePickerDialog(mContext, beginDateListener
				, mSCal.get(Calendar.YEAR), mSCal.get(Calendar.MONTH)
				, mSCal.get(Calendar.DATE));
		endDateDialog = new DatePickerDialog(mContext, endDateListener
				, mSCal.get(Calendar.YEAR), mSCal.get(Calendar.MONTH)
				, mSCal.get(Calendar.DATE));

		setDateAddWeek(beginDateButton, mSCal);
		setDateAddWeek(endDateButton, mSCal);

		//	日付保持クラスに入力された日付を設定
		sCal = (Calendar) mSCal.clone();
		eCal = (Calendar) mSCal.clone();
	}

	/**
	 * Works like updateDialog but takes separate start and end instants. Their time of day is kept
	 * as given rather than cleared.
	 */
	public final void updateDialogTwoDays(final Long startLong
			, final Long endLomg) {
		Calendar mSCal = Calendar.getInstance();
		Date mSDate = new Date(startLong);
		mSCal.setTime(mSDate);

		Calendar mECal = Calendar.getInstance();
		Date mEDate = new Date(endLomg);
		mECal.setTime(mEDate);

		beginDateDialog = new DatePickerDialog(mContext, beginDateListener
				, mSCal.get(Calendar.YEAR), mSCal.get(Calendar.MONTH)
				, mSCal.get(Calendar.DATE));
		endDateDialog = new DatePickerDialog(mContext, endDateListener
				, mECal.get(Calendar.YEAR), mECal.get(Calendar.MONTH)
				, mECal.get(Calendar.DATE));

		setDateAddWeek(beginDateButton, mSCal);
		setDateAddWeek(endDateButton, mECal);

		//	日付保持クラスに入力された日付を設定
		sCal = (Calendar) mSCal.clone();
		eCal = (Calendar) mECal.clone();
	}

}
