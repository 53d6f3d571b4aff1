/*
 * Keeps a begin and an end search date and shows each one on a button as a locale-formatted date
 * with its weekday. settingButton must run first: it sets the default range from three months back
 * to six months ahead and installs the date listeners and click handlers. A button click hands
 * both listeners to the SearchInterface and posts that button's date to the Handler, so
 * setSearchInterface and setHandler must be called before any click. A new begin date moves the
 * end by the same span, and the end date is never set before the begin.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.sql.Date;
import java.text.DateFormat;
import java.util.Calendar;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.hd.ActivityInterface;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.SearchDisplay;

public class SearchDateInput extends Fragment {
	private Context mContext;
	private ActivityInterface mAInterface;
	private SearchInterface mSearchInterface;
	private Button beginDateButton;
	private Button endDateButton;
	private Handler mHandler;
	SearchDisplay mSearchDisplay;
	/**
	 * Current begin and end dates; the listeners and click handlers read these fields at call
	 * time, so a calendar swapped in by updateDialog or updateDialogTwoDays is used by all later
	 * callbacks.
	 */
	private Calendar sCal = Calendar.getInstance();
	private Calendar eCal = Calendar.getInstance();


	private DatePickerDialog.OnDateSetListener beginDateListener;
	private DatePickerDialog.OnDateSetListener endDateListener = null;

	public SearchDateInput() {
	super();
	}

	/**
	 * Only this constructor sets mContext and the two buttons, and setDateAddWeek and the
	 * listeners need both.
	 */
	public SearchDateInput(Context context, Button startDate, Button stopDate) {
		mContext = context;
		beginDateButton = startDate;
		endDateButton = stopDate;
	}

	/**
	 * Button描画
	 */
	public final void settingButton() {
		sCal = Calendar.getInstance();
		// Only the hour is cleared, while minutes and seconds keep the current time; the end
		// starts from the same instant before both are shifted.
		sCal.set(Calendar.HOUR_OF_DAY, 0);
		eCal = (Calendar) sCal.clone();

		sCal.add(Calendar.MONTH, -3);
		eCal.add(Calendar.MONTH, 6);

		setDateAddWeek(beginDateButton, sCal);
		setDateAddWeek(endDateButton, eCal);

		beginDateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// The span is measured before sCal changes, so the end keeps its distance: if the
				// begin moves 10 days later, the end also moves 10 days later.
				long difference = eCal.getTimeInMillis() - sCal.getTimeInMillis();

				sCal.set(year, monthOfYear, dayOfMonth);
				setDateAddWeek(beginDateButton, sCal);

				eCal.setTimeInMillis(sCal.getTimeInMillis() + difference);

				setDateAddWeek(endDateButton, eCal);
				DatePickerDialog mdatePickerDialog = new DatePickerDialog( mContext,
						endDateListener, eCal.get(Calendar.YEAR), eCal.get(Calendar.MONTH), eCal.get(Calendar.DATE));
			}
		};

		endDateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar tempCal = Calendar.getInstance();
				tempCal.set(year, monthOfYear, dayOfMonth);

				// The picked date is kept only if it is later than the begin; otherwise the end
				// takes the begin's year, month and day, so the range never runs backwards.
				if( tempCal.compareTo(sCal) > 0 ) eCal.set(year, monthOfYear, dayOfMonth);
				else eCal.set(sCal.get(Calendar.YEAR), sCal.get(Calendar.MONTH), sCal.get(Calendar.DATE));
				setDateAddWeek(endDateButton, eCal);

				DatePickerDialog mdatePickerDialog = new DatePickerDialog( mContext,
						endDateListener, eCal.get(Calendar.YEAR), eCal.get(Calendar.MONTH), eCal.get(Calendar.DATE));
			}
		};

		beginDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchInterface.setStartEndListener(beginDateListener, endDateListener);
				// The bundle carries the date with Calendar's zero-based month, plus id 1 for the
				// begin button and 2 for the end button.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("Year str", sCal.get(Calendar.YEAR));
				bundle.putInt("Month str", sCal.get(Calendar.MONTH));
				bundle.putInt("Day str", sCal.get(Calendar.DAY_OF_MONTH));
				bundle.putInt("id", 1);
				msg.setData(bundle);
				mHandler.sendMessage( msg );
				return;
			}
		});

		endDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchInterface.setStartEndListener(beginDateListener, endDateListener);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("Year str", eCal.get(Calendar.YEAR));
				bundle.putInt("Month str", eCal.get(Calendar.MONTH));
				bundle.putInt("Day str", eCal.get(Calendar.DAY_OF_MONTH));
				bundle.putInt("id", 2);
				msg.setData(bundle);
				mHandler.sendMessage( msg );
				return;
			}
		});
		return;
	}

	/**
	 * Formats with the user's date format from android.text.format.DateFormat and adds the weekday
	 * in parentheses; a Sunday takes week_array[0].
	 */
	private void setDateAddWeek(Button beginDateButton2, Calendar cal) {
		String[] mWeekString = mContext.getResources().getStringArray(
				R.array.week_array);
		long dateMillisecond = cal.getTimeInMillis();
		Date date = new Date(dateMillisecond);
		String formatDate;
		DateFormat format = android.text.format.DateFormat
				.getDateFormat(mContext);
		formatDate = format.format(date);
		beginDateButton2.setText(formatDate + "(" + mWeekString[cal.get(Calendar.DAY_OF_WEEK) -1] + ")");
	}

	/**
	 * ダイアログにListenerをセットする
	 */
	public final void updateDialog(Long startLong) {

		// Sets both buttons and both calendars to the same day: the given millis with hour and
		// minute cleared, and seconds and milliseconds kept.
		Calendar mSCal = Calendar.getInstance();
		Date mSDate = new Date(startLong);
		mSCal.setTime(mSDate);

		mSCal.set(Calendar.HOUR_OF_DAY, 0);
		mSCal.set(Calendar.MINUTE, 0);

		DatePickerDialog beginDateDialog = new DatePickerDialog(mContext,
				beginDateListener, mSCal.get(Calendar.YEAR), mSCal.get(Calendar.MONTH), mSCal.get(Calendar.DATE));
		DatePickerDialog endDateDialog = new DatePickerDialog(mContext,
				endDateListener, mSCal.get(Calendar.YEAR), mSCal.get(Calendar.MONTH), mSCal.get(Calendar.DATE));

		setDateAddWeek(beginDateButton, mSCal);
		setDateAddWeek(endDateButton, mSCal);
		// The clones keep sCal and eCal independent of each other and of the local calendar.
		sCal = (Calendar) mSCal.clone();
		eCal = (Calendar) mSCal.clone();
	}

	/**
	 * ダイアログにListenerをセットする
	 */
	public final void updateDialogTwoDays(Long startLong, Long endLomg) {

		// Works like updateDialog, but with separate begin and end instants that keep their full
		// time of day.
		Calendar mSCal = Calendar.getInstance();
		Date mSDate = new Date(startLong);
		mSCal.setTime(mSDate);
		Calendar mECal = Calendar.getInstance();
		Date mEDate = new Date(endLomg);
		mECal.setTime(mEDate);

		DatePickerDialog beginDateDialog = new DatePickerDialog(mContext,
				beginDateListener, mSCal.get(Calendar.YEAR), mSCal.get(Calendar.MONTH), mSCal.get(Calendar.DATE));
		DatePickerDialog endDateDialog = new DatePickerDialog(mContext,
				endDateListener, mECal.get(Calendar.YEAR), mECal.get(Calendar.MONTH), mECal.get(Calendar.DATE));

		setDateAddWeek(beginDateButton, mSCal);
		setDateAddWeek(endDateButton, mECal);
		sCal = (Calendar) mSCal.clone();
		eCal = (Calendar) mECal.clone();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setActivityInterface(ActivityInterface Ainterface) {
		mAInterface = Ainterface;
	}

	public void setSearchInterface(SearchInterface searchinterface) {
		mSearchInterface = searchinterface;
	}
}
