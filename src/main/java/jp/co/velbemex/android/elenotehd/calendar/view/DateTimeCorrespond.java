/*
 * Keeps a start and an end Calendar behind four buttons (start date, start time, end date, end
 * time), shows each as text and lets the user change them through date and time picker dialogs.
 * settingButton must run first, because it seeds both calendars, builds the listeners and all four
 * dialogs and wires the button clicks. updateDialog and updateDialogTwoDays later reset the
 * calendars, dialogs and button texts from millisecond values. Changing the start shifts the end
 * by the same span, while an end pick that is not after the start is replaced by the start's
 * values.
 */
package jp.co.velbemex.android.elenotehd.calendar.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.hd.CalendarModel;
import jp.co.velbemex.android.elenotehd.hd.ScrollMain;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.TimePickerDialog_org;

public class DateTimeCorrespond extends Activity {

	private static final String TAG = DateTimeCorrespond.class.getSimpleName();

	/**
	 * Start of the range; each listener reads and writes it, and updateDialog and
	 * updateDialogTwoDays replace it with a clone.
	 */
	private Calendar sCal = Calendar.getInstance();
	/**
	 * End of the range, kept in step with sCal by the listeners below.
	 */
	private Calendar eCal = Calendar.getInstance();
	private final CalendarModel CModel = CalendarModel.getInstance();
	private final Context mContext;

	private final Button beginDateButton;
	private final Button beginTimeButton;
	private final Button endDateButton;
	private final Button endTimeButton;
	private DatePickerDialog beginDateDialog;
	private TimePickerDialog_org beginTimeDialog;
	private DatePickerDialog endDateDialog;
	private TimePickerDialog_org endTimeDialog;
	private boolean time12or24 = false;
	/**
	 * Raw system "time_12_24" setting read once in the constructor; setTime uses "24" for a
	 * 24-hour clock, null for plain HH:mm, and any other value for am/pm text.
	 */
	private final String value;

	public DateTimeCorrespond(Context context, Button sDate, Button sTime,
			Button eDate, Button eTime) {
		mContext = context;

		beginDateButton = sDate;
		beginTimeButton = sTime;
		endDateButton = eDate;
		endTimeButton = eTime;
		
		time12or24 = false;
		value = Settings.System.getString(context.getContentResolver(), "time_12_24");
		if(value != null && value.equals("24")) {
			time12or24 = true;
		}

	}

	/**
	 * These four listeners stay null until settingButton runs, and the dialogs rebuilt in
	 * updateDialog take them as they are at that moment.
	 */
	private DatePickerDialog.OnDateSetListener beginDateListener;
	private TimePickerDialog_org.OnTimeSetListener beginTimeListener;
	private DatePickerDialog.OnDateSetListener endDateListener;
	private TimePickerDialog_org.OnTimeSetListener endTimeListener;

	public final void settingButton() {
		sCal = Calendar.getInstance();
        ScrollMain mApp = ScrollMain.getInstance();
        int page = mApp.getScrollPage();
		// On the first page the current date is used; otherwise the selected date
		if (page != 0) {
			sCal.set(CModel.getSelectYear(), CModel.getSelectMonth(), CModel
					.getSelectDay());
		}
		sCal.set(Calendar.HOUR_OF_DAY, 0);
		sCal.set(Calendar.MINUTE, 0);
		// The end starts as an exact copy of the start, so the initial span between them is zero.
		eCal = (Calendar) sCal.clone();

		setDateAddWeek(beginDateButton, sCal);
		setTime(beginTimeButton, sCal);
		setDateAddWeek(endDateButton, eCal);
		setTime(endTimeButton, eCal);

		// The span is measured before sCal changes, so moving the start date shifts the end by the
		// same amount; e.g. start day 5 10:00 and end day 6 12:00 give 26 h, and a new start on
		// day 8 puts the end on day 9 12:00.
		beginDateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				long dis = eCal.getTimeInMillis() - sCal.getTimeInMillis();
				sCal.set(year, monthOfYear, dayOfMonth);
				setDateAddWeek(beginDateButton, sCal);
				eCal.setTimeInMillis(sCal.getTimeInMillis() + dis);
				setDateAddWeek(endDateButton, eCal);
				setTime(endTimeButton, eCal);
				// The end date dialog is rebuilt because a DatePickerDialog takes its initial date
				// only at construction, and eCal has just moved.
				endDateDialog = new DatePickerDialog(mContext,
						endDateListener, eCal.get(Calendar.YEAR),
						eCal.get(Calendar.MONTH), eCal.get(Calendar.DAY_OF_MONTH));
			}
		};

		// The time dialog reports hours and minutes as four digits, tens then units, so 14:35
		// arrives as 1, 4, 3, 5.
		beginTimeListener = new TimePickerDialog_org.OnTimeSetListener() {
			@Override
			public void onTimeSet(int hDec, int hUnit, int mDec, int mUnit) {
				// Same span rule as for the date; e.g. start 22:00 and end 23:30 give 90 min, so
				// moving the start to 23:00 puts the end at 00:30 the next day, which is why the
				// end date button and dialog are refreshed as well.
				long dis = eCal.getTimeInMillis() - sCal.getTimeInMillis();
				sCal.set(sCal.get(Calendar.YEAR), sCal.get(Calendar.MONTH), sCal
						.get(Calendar.DAY_OF_MONTH), hDec * 10 + hUnit, mDec
						* 10 + mUnit);
				setTime(beginTimeButton, sCal);
				eCal.setTimeInMillis(sCal.getTimeInMillis() + dis);
				setTime(endTimeButton, eCal);
				setDateAddWeek(endDateButton, eCal);
				// The digits are split back out the same way, e.g. 09:05 becomes 0, 9, 0, 5.
				endTimeDialog.updateTime(eCal.get(Calendar.HOUR_OF_DAY) / 10,
						eCal.get(Calendar.HOUR_OF_DAY) % 10, eCal.get(
								Calendar.MINUTE) / 10,
						eCal.get(Calendar.MINUTE) % 10);
				
				endDateDialog = new DatePickerDialog(mContext,
						endDateListener, eCal.get(Calendar.YEAR),
						eCal.get(Calendar.MONTH), eCal.get(Calendar.DAY_OF_MONTH));
				beginTimeDialog.dismiss();
			}
		};

		endDateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// check comes from Calendar.getInstance(), so besides the picked date it carries
				// the current clock's hour, minute and second when it is compared with sCal.
				Calendar check = Calendar.getInstance();
				check.set(year, monthOfYear, dayOfMonth);

				// An end date on or before the start date is clamped to the start's date, and only
				// year, month and day change, so the end keeps its own hour and minute unless it
				// would then precede the start, in which case it takes the start's time.
				if (check.compareTo(sCal) > 0) {
					eCal.set(year, monthOfYear, dayOfMonth);
				} else {
					eCal.set(sCal.get(Calendar.YEAR), sCal
							.get(Calendar.MONTH), sCal.get(Calendar.DAY_OF_MONTH));
				}
				if (eCal.compareTo(sCal) < 0) {
					eCal.setTimeInMillis(sCal.getTimeInMillis());
					setTime(endTimeButton, eCal);
					endTimeDialog.updateTime(eCal.get(Calendar.HOUR_OF_DAY) / 10,
							eCal.get(Calendar.HOUR_OF_DAY) % 10, eCal.get(
									Calendar.MINUTE) / 10,
							eCal.get(Calendar.MINUTE) % 10);
				}
				setDateAddWeek(endDateButton, eCal);
				
				endDateDialog = new DatePickerDialog(mContext,
						endDateListener, eCal.get(Calendar.YEAR),
						eCal.get(Calendar.MONTH), eCal.get(Calendar.DAY_OF_MONTH));
				
			}
		};

		// Builds check from the end's date plus the picked time; e.g. with a start of 10:00 on the
		// same day, picking 09:00 is not later, so the end becomes 10:00.
		endTimeListener = new TimePickerDialog_org.OnTimeSetListener() {
			@Override
			public void onTimeSet(int hDec, int hUnit, int mDec, int mUnit) {
				Calendar check = Calendar.getInstance();
				check.set(eCal.get(Calendar.YEAR), eCal.get(Calendar.MONTH), eCal
						.get(Calendar.DAY_OF_MONTH), hDec * 10 + hUnit, mDec
						* 10 + mUnit);

				if (check.compareTo(sCal) > 0) {
					eCal.set(eCal.get(Calendar.YEAR), eCal.get(
							Calendar.MONTH), eCal.get(Calendar.DAY_OF_MONTH),
							hDec * 10 + hUnit, mDec * 10 + mUnit);
				} else {
					// Copies the start's date, hour and minute; seconds are left as eCal had them.
					eCal.set(sCal.get(Calendar.YEAR), sCal
							.get(Calendar.MONTH), sCal.get(Calendar.DAY_OF_MONTH),
							sCal.get(Calendar.HOUR_OF_DAY), sCal.get(Calendar.MINUTE));
				}

				setTime(endTimeButton, eCal);
				endTimeDialog.updateTime(eCal.get(Calendar.HOUR_OF_DAY) / 10,
						eCal.get(Calendar.HOUR_OF_DAY) % 10, eCal.get(
								Calendar.MINUTE) / 10,
						eCal.get(Calendar.MINUTE) % 10);
				endTimeDialog.dismiss();
			}
		};

		// All four dialogs open on the current calendars; the end time dialog reads sCal, which
		// equals eCal right after the clone.
		beginDateDialog = new DatePickerDialog(mContext,
				beginDateListener, sCal.get(Calendar.YEAR), sCal.get(Calendar.MONTH),
				sCal.get(Calendar.DAY_OF_MONTH));
		beginTimeDialog = new TimePickerDialog_org(mContext,
				beginTimeListener, sCal.get(Calendar.HOUR_OF_DAY) / 10, sCal.get(Calendar.HOUR_OF_DAY) % 10,
				sCal.get(Calendar.MINUTE) / 10, sCal.get(Calendar.MINUTE) % 10);
		endDateDialog = new DatePickerDialog(mContext,
				endDateListener, eCal.get(Calendar.YEAR), eCal.get(Calendar.MONTH),
				eCal.get(Calendar.DAY_OF_MONTH));
		endTimeDialog = new TimePickerDialog_org(mContext,
				endTimeListener, sCal.get(Calendar.HOUR_OF_DAY) / 10, sCal.get(Calendar.HOUR_OF_DAY) % 10, sCal
						.get(Calendar.MINUTE) / 10, sCal.get(Calendar.MINUTE) % 10);

		beginDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginDateDialog.onCreatePanelView(sCal
						.get(Calendar.YEAR));
				beginDateDialog.onCreatePanelView(sCal
						.get(Calendar.MONTH));
				beginDateDialog.onCreatePanelView(sCal
						.get(Calendar.DAY_OF_MONTH));
				beginDateDialog.show();
			}
		});
		beginTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginTimeDialog.show();
			}
		});
		endDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endDateDialog.onCreatePanelView(eCal
						.get(Calendar.YEAR));
				endDateDialog.onCreatePanelView(eCal
						.get(Calendar.MONTH));
				endDateDialog.onCreatePanelView(eCal
						.get(Calendar.DAY_OF_MONTH));
				endDateDialog.show();
			}
		});
		endTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endTimeDialog.show();
			}
		});
	}

	/**
	 * Writes the calendar's date in the system's short date format followed by the weekday name in
	 * parentheses.
	 */
	private void setDateAddWeek(Button mButton, Calendar cal) {
		String[] mWeekString = mContext.getResources().getStringArray(R.array.week_array);
		long mli = cal.getTimeInMillis();
		Date date = new Date(mli);
		DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(mContext);
		// With a zero raw offset the formatter is pinned to the calendar's zone; no other zone is set explicitly.
		if (TimeZone.getDefault().getRawOffset() == 0) {
			dateFormatter.setTimeZone(cal.getTimeZone());
		}
		String form1= dateFormatter.format(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so week_array needs seven names starting with
		// Sunday.
		String form2 = "(" + mWeekString[cal.get(Calendar.DAY_OF_WEEK) - 1] + ")";
		mButton.setText(form1 + form2);
	}
	
	/**
	 * Formats the calendar's time as HH:mm, then rewrites it for a 12-hour clock unless the
	 * setting is "24" or unread.
	 */
	private void setTime(Button mButton, Calendar cal) {
		long mli = cal.getTimeInMillis();
		Date date = new Date(mli);
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"HH:mm");
		String formatTime = null;
		if (TimeZone.getDefault().getRawOffset() == 0) {
			LogWriter.d(TAG, "formatTime---yes GMT0000");
			dateFormatter.setTimeZone(cal.getTimeZone());
			
		} else {
			LogWriter.d(TAG, "formatTime---not GMT0000");
			
		}
		formatTime = dateFormatter.format(date);
		LogWriter.d(TAG, "LAST LOg---->" + formatTime);
		// A null setting falls through to the plain 24-hour text in the else branch.
		if(value != null) {
	        if(value.equals("24")) {
				mButton.setText(formatTime);
	        }else{
				// Hours 12 to 23 get "pm", hours 00 to 11 "am", each on the 12-hour clock, so 12:30
				// shows as "12:30  pm" and 00:15 as "12:15  am".
				if(Integer.parseInt(formatTime.substring(0,2))>=12){
					// Maps 12 to 23 onto 12, 1 to 11: 12 gives (23 % 12) + 1 = 12, 13 gives (24 %
					// 12) + 1 = 1, so 13:05 shows as "01:05  pm".
					int hour = (Integer.parseInt(formatTime.substring(0,2)) + 11) % 12 + 1;
					String hourText = Integer.toString(hour);
					if(Integer.parseInt(hourText)<10){
						hourText ="0"+hourText;
					}
					String result = hourText +":" + formatTime.substring(3,5)+" "+" pm";
					mButton.setText(result);
				}else{
					String result = (formatTime.startsWith("00") ? "12" + formatTime.substring(2) : formatTime)+" "+" am";
					mButton.setText(result);
				}
	        }
		}else{
			mButton.setText(formatTime);
		}
	}

	/**
	 * Resets both start and end to midnight on the day of start. settingButton must have run
	 * first, because only it creates beginTimeDialog and endTimeDialog, which are updated here.
	 */
	public final void updateDialog(Long start) {
		Calendar tmpS = Calendar.getInstance();
		Date tmpSDate = new Date(start);
		tmpS.setTime(tmpSDate);
		tmpS.set(Calendar.HOUR_OF_DAY, 0);
		tmpS.set(Calendar.MINUTE, 0);

		beginDateDialog = new DatePickerDialog(mContext,
				beginDateListener, tmpS.get(Calendar.YEAR), tmpS.get(Calendar.MONTH),
				tmpS.get(Calendar.DAY_OF_MONTH));
		// Hour and minute are both zero here, so the time dialogs receive 0, 0, 0, 0.
		beginTimeDialog.updateTime(tmpS.get(Calendar.HOUR_OF_DAY) / 10, tmpS.get(Calendar.HOUR_OF_DAY) % 10,
				tmpS.get(Calendar.MINUTE) / 10, tmpS.get(Calendar.MINUTE) % 10);
		endDateDialog = new DatePickerDialog(mContext,
				endDateListener, tmpS.get(Calendar.YEAR), tmpS.get(Calendar.MONTH),
				tmpS.get(Calendar.DAY_OF_MONTH));
		endTimeDialog.updateTime(tmpS.get(Calendar.HOUR_OF_DAY) / 10, tmpS.get(Calendar.HOUR_OF_DAY) % 10,
				tmpS.get(Calendar.MINUTE) / 10, tmpS.get(Calendar.MINUTE) % 10);

		setDateAddWeek(beginDateButton, tmpS);
		setTime(beginTimeButton, tmpS);
		setDateAddWeek(endDateButton, tmpS);
		setTime(endTimeButton, tmpS);
		// The fields get clones, so the local tmpS used above is not shared with the listeners.
		sCal = (Calendar) tmpS.clone();
		eCal = (Calendar) tmpS.clone();
	}

	/**
	 * Like updateDialog but keeps the given start and end times as they are, without moving them
	 * to midnight, so an edited event can show different start and end dates and times.
	 */
	public final void updateDialogTwoDays(Long start, Long end) {
		Calendar tmpS = Calendar.getInstance();
		Date tmpSDate = new Date(start);
		tmpS.setTime(tmpSDate);

		Calendar tmpE = Calendar.getInstance();
		Date tmpEDate = new Date(end);
		tmpE.setTime(tmpEDate);
		LogWriter.d(TAG, "DatePicker--TimeZoneNow---->" + TimeZone.getDefault().getRawOffset());
		// With a zero raw default offset, both calendars are switched to UTC, and the formatters
		// in setDateAddWeek and setTime then follow the calendar's zone.
		if (TimeZone.getDefault().getRawOffset() == 0) {
			LogWriter.d(TAG, "yes GMT0000");
			tmpS.setTimeZone(TimeZone.getTimeZone("UTC"));
			tmpE.setTimeZone(TimeZone.getTimeZone("UTC"));
		} else {
			LogWriter.d(TAG, "not GMT0000");
		}
		LogWriter.d(TAG, "mSCal.hour---->" + tmpS.get(Calendar.HOUR_OF_DAY));
		LogWriter.d(TAG, "mSCal------>" + tmpS.getTime().toLocaleString());
		LogWriter.d(TAG, "mSDate---->" + tmpSDate.toLocaleString());
		beginDateDialog = new DatePickerDialog(mContext,
				beginDateListener, tmpS.get(Calendar.YEAR), tmpS.get(Calendar.MONTH),
				tmpS.get(Calendar.DAY_OF_MONTH));
		beginTimeDialog.updateTime(tmpS.get(Calendar.HOUR_OF_DAY) / 10, tmpS.get(Calendar.HOUR_OF_DAY) % 10,
				tmpS.get(Calendar.MINUTE) / 10, tmpS.get(Calendar.MINUTE) % 10);
		endDateDialog = new DatePickerDialog(mContext,
				endDateListener, tmpE.get(Calendar.YEAR), tmpE.get(Calendar.MONTH),
				tmpE.get(Calendar.DAY_OF_MONTH));
		endTimeDialog.updateTime(tmpE.get(Calendar.HOUR_OF_DAY) / 10, tmpE.get(Calendar.HOUR_OF_DAY) % 10,
				tmpE.get(Calendar.MINUTE) / 10, tmpE.get(Calendar.MINUTE) % 10);

		setDateAddWeek(beginDateButton, tmpS);
		setTime(beginTimeButton, tmpS);
		setDateAddWeek(endDateButton, tmpE);
		setTime(endTimeButton, tmpE);
		// Clones are stored so later listener edits to sCal and eCal work on this class's own
		// copies.
		sCal = (Calendar) tmpS.clone();
		eCal = (Calendar) tmpE.clone();

	}

}
