/*
 * Keeps a start and an end date-time shown on four buttons and lets the user edit each part
 * through date and time picker dialogs. The constructor reads the system 12/24-hour setting.
 * settingButton must run next, because it builds the listeners and dialogs that updateDialog and
 * updateDialogTwoDays use, and it sets both times to today at 00:00. sCal and eCal are shared by
 * all listeners. Moving the start shifts the end by the same gap, and edits to the end through its
 * dialogs are pulled back to the start when they would fall before it. setDateAddWeek and setTime
 * render a calendar into a button label.
 */
package jp.co.velbemex.android.elenotehd.calendar.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Although it extends Activity, the shown methods work only through the caller's Context and
 * buttons passed to the constructor.
 */
public class DateTimeCorrespondDefault extends Activity {
	
	/**
	 * Log tag for the LogWriter calls in setTime and updateDialogTwoDays.
	 */
	private static final String TAG = DateTimeCorrespondDefault.class.getSimpleName();
	
	/** コンテキスト */
	private final Context mContext;	
	
	/** 開始日付表示用Button */
	private final Button beginDateButton;
	/** 開始時間表示用Button */
	private final Button beginTimeButton;
	/** 終了日付表示用Button */
	private final Button endDateButton;
	/** 終了時間表示用Button */
	private final Button endTimeButton;
	/** 開始Calendar */
	private Calendar sCal = Calendar.getInstance();
	/** 終了Calendar */
	private Calendar eCal = Calendar.getInstance();
	/** 開始日付選択ダイアログ */
	private DatePickerDialog beginDateDialog;
	/** 開始日付選択ダイアログ:リスナ */
	private DatePickerDialog.OnDateSetListener beginDateListener;
	/** 開始時間選択ダイアログ */
	private TimePickerDialog beginTimeDialog;
	/** 開始時間選択ダイアログ:リスナ */
	private TimePickerDialog.OnTimeSetListener beginTimeListener;
	/** 終了日付選択ダイアログ */
	private DatePickerDialog endDateDialog;
	/** 終了日付選択ダイアログ:リスナ */
	private DatePickerDialog.OnDateSetListener endDateListener;
	/** 終了時間選択ダイアログ */
	private TimePickerDialog endTimeDialog;
	/** 終了時間選択ダイアログ:リスナ */
	private TimePickerDialog.OnTimeSetListener endTimeListener;
	
	/** 24時間表示かどうか */
	private boolean time12or24;
	/** システムの12/24時間表示設定 */
	private final String value;
	
	/**
	 * コンストラクタ
	 */
	public DateTimeCorrespondDefault(final Context context, final Button beginDate, final Button beginTime, final Button endDate, final Button endTime) {
		
		mContext = context;
		beginDateButton = beginDate;
		beginTimeButton = beginTime;
		endDateButton = endDate;
		endTimeButton = endTime;
		
		time12or24 = false;
		
		// The raw setting may be null if it was never set, and only the exact string "24" turns on
		// 24-hour pickers; setTime reads this same value to pick the label format.
		value = Settings.System.getString(context.getContentResolver(), 
						Settings.System.TIME_12_24);
		if (value != null && value.equals("24")) {
			time12or24 = true ;
		}
	}
	
	
	/**
	 * 画面情報設定
	 */
	public final void settingButton() {

		// Only hour and minute are zeroed, so seconds and milliseconds keep the current clock
		// values. eCal is a clone, so the two calendars start equal but are separate objects that
		// the listeners can change independently.
		sCal = Calendar.getInstance();
		sCal.set(Calendar.HOUR_OF_DAY, 0);
		sCal.set(Calendar.MINUTE, 0);
		eCal = (Calendar) sCal.clone();
		
		// to show the week
        setDateAddWeek(beginDateButton, sCal);
        setTime(beginTimeButton, sCal);
        setDateAddWeek(endDateButton, eCal);
        setTime(endTimeButton, eCal);
		       
		beginDateListener = new DatePickerDialog.OnDateSetListener() {
			
			public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
				
				// The gap is taken before sCal changes so the end keeps the same duration. For
				// example, start day 1 10:00 and end day 1 12:00 give 7,200,000 ms, and choosing
				// day 5 puts the end at day 5 12:00.
				long difference = eCal.getTimeInMillis() - sCal.getTimeInMillis();
				
				// 開始日付反映
				sCal.set(year, monthOfYear, dayOfMonth);
				setDateAddWeek(beginDateButton, sCal);
				
				// 終了日付も合わせてずらす
				eCal.setTimeInMillis(sCal.getTimeInMillis() + difference);				
		        setDateAddWeek(endDateButton, eCal);
		        setTime(endTimeButton, eCal);
				
		        // The end date dialog is rebuilt rather than updated, so it opens on the shifted
		        // end date.
		        endDateDialog = new DatePickerDialog(mContext, endDateListener, eCal.get(Calendar.YEAR),
	        						eCal.get(Calendar.MONTH), eCal.get(Calendar.DATE));

			}
		};
		
		beginTimeListener = new TimePickerDialog.OnTimeSetListener() {
			
			public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
				
				// 時間差分の保持
				long difference = eCal.getTimeInMillis() - sCal.getTimeInMillis();
				
				// 開始時間反映
				sCal.set(sCal.get(Calendar.YEAR), sCal.get(Calendar.MONTH), sCal.get(Calendar.DATE), hourOfDay, minute);
				
				setTime(beginTimeButton, sCal);
				// 終了日付も合わせてずらす
				eCal.setTimeInMillis(sCal.getTimeInMillis() + difference);				
		        setTime(endTimeButton, eCal);
		        setDateAddWeek(endDateButton, eCal);
		        // 終了時間ダイアログを更新し、終了日付ダイアログを再生成
		        endTimeDialog.updateTime(eCal.get(Calendar.HOUR_OF_DAY), eCal.get(Calendar.MINUTE));
		        endDateDialog = new DatePickerDialog(mContext, endDateListener, eCal.get(Calendar.YEAR),
															eCal.get(Calendar.MONTH), eCal.get(Calendar.DATE));
		        
			}
		};
		
		
		endDateListener = new DatePickerDialog.OnDateSetListener() {
			
			public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
				
	            // 終了日付反映
	            Calendar tempCal = Calendar.getInstance();
	            tempCal.set(year, monthOfYear, dayOfMonth);
	            
	            // An end date that is not after the start is clamped to the start's date, and eCal
	            // keeps its own time of day unless that would put it before the start.
	            if (tempCal.compareTo(sCal) > 0) {
		            eCal.set(year, monthOfYear, dayOfMonth);
	            } else {
	            	// 開始日付より前なら開始日付に合わせる
	            	eCal.set(sCal.get(Calendar.YEAR), sCal.get(Calendar.MONTH), sCal.get(Calendar.DATE));
	            }
	            // This is needed after the date is clamped. For example, start day 3 15:00 and end
	            // day 5 10:00, then day 3 is chosen: eCal becomes day 3 10:00, which is before the
	            // start, so it copies the start exactly.
	            if (eCal.compareTo(sCal) < 0) {
	            	eCal.setTimeInMillis(sCal.getTimeInMillis());
	            	setTime(endTimeButton, eCal);
	            	endTimeDialog.updateTime(eCal.get(Calendar.HOUR_OF_DAY), eCal.get(Calendar.MINUTE));
	            }
	            // to show the week
		        setDateAddWeek(endDateButton, eCal);
		            
		        // 終了日付ダイアログも再生成
		        endDateDialog = new DatePickerDialog(mContext, endDateListener, eCal.get(Calendar.YEAR), eCal.get(Calendar.MONTH), eCal.get(Calendar.DATE));
			}
		};
		
		
		endTimeListener = new TimePickerDialog.OnTimeSetListener() {
			
			public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
	            
	            // 終了時刻反映
				Calendar tempCal = Calendar.getInstance();
				// The new time is tried on eCal's current date before anything is committed.
				tempCal.set(eCal.get(Calendar.YEAR), eCal.get(Calendar.MONTH), eCal.get(Calendar.DATE), hourOfDay, minute);
				// When eCal is on a later day than sCal, any time passes this check. On the same
				// day, a time not after the start snaps the end to the start's hour and minute;
				// for example, with the start at 14:00, picking 13:00 gives an end of 14:00.
				if (tempCal.compareTo(sCal) > 0) {
					eCal.set(eCal.get(Calendar.YEAR), eCal.get(Calendar.MONTH), eCal.get(Calendar.DATE), hourOfDay, minute);
				} else {
					eCal.set(sCal.get(Calendar.YEAR), sCal.get(Calendar.MONTH), sCal.get(Calendar.DATE),
																	sCal.get(Calendar.HOUR_OF_DAY), sCal.get(Calendar.MINUTE));
				}
				setTime(endTimeButton, eCal);
		        // 終了時間ダイアログを更新
		        endTimeDialog.updateTime(eCal.get(Calendar.HOUR_OF_DAY), eCal.get(Calendar.MINUTE));		        
			}};
			
		// ダイアログ生成
		beginDateDialog = new DatePickerDialog(mContext, beginDateListener, sCal.get(Calendar.YEAR), sCal.get(Calendar.MONTH), sCal.get(Calendar.DATE));
		// Pickers open in 24-hour mode only when time12or24 is true.
		beginTimeDialog = new TimePickerDialog(mContext, beginTimeListener, sCal.get(Calendar.HOUR_OF_DAY), sCal.get(Calendar.MINUTE), time12or24);
		endDateDialog = new DatePickerDialog(mContext, endDateListener, eCal.get(Calendar.YEAR), eCal.get(Calendar.MONTH), eCal.get(Calendar.DATE));
		// All four dialogs must exist before any click or either update method, because those call
		// updateTime on the time dialogs.
		endTimeDialog = new TimePickerDialog(mContext, endTimeListener, eCal.get(Calendar.HOUR_OF_DAY), eCal.get(Calendar.MINUTE), time12or24);
		
		// UI設定
		beginDateButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(final View v) {
				
				beginDateDialog.onCreatePanelView(sCal.get(Calendar.YEAR));
				beginDateDialog.onCreatePanelView(sCal.get(Calendar.MONTH));
				beginDateDialog.onCreatePanelView(sCal.get(Calendar.DATE));
				beginDateDialog.show();
			}
		});
		
		beginTimeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(final View v) {
				
				beginTimeDialog.onCreatePanelView(sCal.get(Calendar.HOUR_OF_DAY));
				beginTimeDialog.onCreatePanelView(sCal.get(Calendar.MINUTE));
				beginTimeDialog.show();
			}
		});
		
		endDateButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(final View v) {
				
				endDateDialog.onCreatePanelView(eCal.get(Calendar.YEAR));
				endDateDialog.onCreatePanelView(eCal.get(Calendar.MONTH));
				endDateDialog.onCreatePanelView(eCal.get(Calendar.DATE));
				endDateDialog.show();
			}
		});
		
		endTimeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(final View v) {
				
				endTimeDialog.onCreatePanelView(eCal.get(Calendar.HOUR_OF_DAY));
				endTimeDialog.onCreatePanelView(eCal.get(Calendar.MINUTE));
				endTimeDialog.show();
			}
		});
		
	}
	
	
    /**
     * 日付表示
     * @param button - 対象ボタン
     * @param cal - 対象カレンダー
     */
	private void setDateAddWeek(final Button button, final Calendar cal) {
        
		// Indexed by DAY_OF_WEEK - 1, so Sunday (1) reads entry 0 and Saturday (7) reads entry 6;
		// the array needs seven entries.
		String[] mWeekString = mContext.getResources().getStringArray(R.array.week_array);

		long dateMillisecond = cal.getTimeInMillis();
		Date date = new Date(dateMillisecond);				
		// The pattern follows the device's date settings. Unless the branch below applies, it
		// formats in the default time zone.
		DateFormat format = android.text.format.DateFormat.getDateFormat(mContext);
		// With a raw offset of 0, the formatter follows the calendar's zone.
		if(TimeZone.getDefault().getRawOffset() == 0){
			format.setTimeZone(cal.getTimeZone());
		}
		String formatDate = format.format(date);
		
        // 曜日表示追加
        button.setText(formatDate + "(" + mWeekString[cal.get(Calendar.DAY_OF_WEEK) - 1] + ")");
	}    
	
	
	/**
     * 時刻表示
     * @param button - 対象ボタン
     * @param cal - 対象カレンダー
     */
	private  void setTime(final Button button, final Calendar cal) {

		long dateMillisecond = cal.getTimeInMillis();
		Date date = new Date(dateMillisecond);				
		// HH:mm is always zero-padded to five characters, and the substring calls below rely on
		// that.
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		if(TimeZone.getDefault().getRawOffset() == 0){
			LogWriter.d(TAG, "formatTime---yes GMT0000");
			timeFormat.setTimeZone(cal.getTimeZone());
		}else{
			LogWriter.d(TAG, "formatTime---not GMT0000");
		}
		String formatTime = timeFormat.format(date);
		LogWriter.d(TAG, "LAST LOg---->"+formatTime);
		   // Determining whether 12 hours display or 24 hou display
		if (value != null) {
				// 24 hour display
			if (value.equals("24")) {
				button.setText(formatTime);
			} else {
				// 12 hour display
			if( (Integer.parseInt(formatTime.substring(0, 2)) >= 12))
				{
					// Maps hours 12 to 23 onto 12 and 1 to 11: 12 gives 23 % 12 + 1 = 12, 13 gives
					// 1, and 23 gives 11. The result is padded to two digits, so 13:05 shows
					// "01:05  pm", with two spaces before pm.
					String h = Integer.toString((Integer.parseInt(formatTime.substring(0, 2)) + 11) % 12 + 1);
					if( Integer.parseInt(h) < 10 )
						{
							h = "0"+ h;
						}
					button.setText(h+":"+formatTime.substring(3, 5) +
										" " +  " pm");
				}
			else{
				// Only hour 00 is rewritten, to 12, so 00:15 shows "12:15  am" and 09:30 shows
				// "09:30  am".
				button.setText((formatTime.startsWith("00") ? "12" + formatTime.substring(2) : formatTime)+" "+" am");
			}
			}
		}else {
			// With no stored setting, the 24-hour text is shown.
			button.setText(formatTime);
		}
	}
	
	/**
	 * undate dailog with begin data
	 * @param startLong 
	 */
	public final void updateDialog(final Long startLong) {

        // startLong must not be null, because new Date unboxes it and would throw
        // NullPointerException. settingButton must already have run, since the time dialogs are
        // assigned only there.
        Calendar mSCal = Calendar.getInstance();
        Date mSDate = new Date(startLong);
        mSCal.setTime(mSDate);

        // Start and end both become midnight of that day in the default zone. The incoming seconds
        // and milliseconds are kept.
        mSCal.set(Calendar.HOUR_OF_DAY, 0);
        mSCal.set(Calendar.MINUTE, 0);

        beginDateDialog = new DatePickerDialog(mContext, beginDateListener, 
		                                               mSCal.get(Calendar.YEAR), 
                                                   mSCal.get(Calendar.MONTH), 
                                                   mSCal.get(Calendar.DATE));

        // Time dialogs are updated in place to 00:00, while the date dialogs are rebuilt on the
        // given date.
        beginTimeDialog.updateTime(mSCal.get(Calendar.HOUR_OF_DAY), mSCal.get(Calendar.MINUTE));

        endDateDialog = new DatePickerDialog(mContext, endDateListener, 
                                                 mSCal.get(Calendar.YEAR), 
                                                 mSCal.get(Calendar.MONTH), 
                                                 mSCal.get(Calendar.DATE));  

        endTimeDialog.updateTime(mSCal.get(Calendar.HOUR_OF_DAY), mSCal.get(Calendar.MINUTE));

        setDateAddWeek(beginDateButton, mSCal);
        setTime(beginTimeButton, mSCal);
        setDateAddWeek(endDateButton, mSCal);
        setTime(endTimeButton, mSCal);
        
        // The clones are stored last, so sCal and eCal are separate objects with a zero gap, and
        // the begin listeners keep the end equal to the start.
        sCal = (Calendar) mSCal.clone();
        eCal = (Calendar) mSCal.clone();

	}
	
	/**
	 * undate dailog with [begin/end]data
	 * @param startLong 
	 * @param endLomg		
	 */
	public final void updateDialogTwoDays(final Long startLong, final Long endLomg) {

        // Neither value may be null, for the same unboxing reason as in updateDialog. The end is
        // taken as given, with no check that it is after the start.
        Calendar mSCal = Calendar.getInstance();
        Date mSDate = new Date(startLong);
        mSCal.setTime(mSDate);
        
        Calendar mECal = Calendar.getInstance();
        Date mEDate = new Date(endLomg);
        mECal.setTime(mEDate);

        // Set timeZone(UTC) when the raw offset is 0
        LogWriter.d(TAG, "DatePicker--TimeZoneNow---->" + TimeZone.getDefault().getRawOffset());
        // With a zero raw offset, both calendars switch to UTC, so their fields are read in UTC.
        // setDateAddWeek and setTime then format in the calendar's zone as well, so labels and
        // dialogs agree.
        if(TimeZone.getDefault().getRawOffset() == 0){
        	LogWriter.d(TAG, "yes GMT0000");
			mSCal.setTimeZone(TimeZone.getTimeZone("UTC"));
			mECal.setTimeZone(TimeZone.getTimeZone("UTC"));
		}else{
			LogWriter.d(TAG, "not GMT0000");
		}

        LogWriter.d(TAG, "mSCal.hour---->" + mSCal.get(Calendar.HOUR_OF_DAY));
        LogWriter.d(TAG, "mSCal------>" + mSCal.getTime().toLocaleString());
        LogWriter.d(TAG, "mSDate---->" + mSDate.toLocaleString());

        
        beginDateDialog = new DatePickerDialog(mContext, beginDateListener, mSCal.get(Calendar.YEAR), mSCal.get(Calendar.MONTH), mSCal.get(Calendar.DATE));
        // The time dialogs are updated in place; like the date dialogs, they were first created by
        // settingButton.
        beginTimeDialog.updateTime(mSCal.get(Calendar.HOUR_OF_DAY), mSCal.get(Calendar.MINUTE));
        endDateDialog = new DatePickerDialog(mContext, endDateListener, mECal.get(Calendar.YEAR), mECal.get(Calendar.MONTH), mECal.get(Calendar.DATE));  
        endTimeDialog.updateTime(mECal.get(Calendar.HOUR_OF_DAY), mECal.get(Calendar.MINUTE));
        
        setDateAddWeek(beginDateButton, mSCal);
        setTime(beginTimeButton, mSCal);
        setDateAddWeek(endDateButton, mECal);
        setTime(endTimeButton, mECal);
        // The clones keep the end-minus-start gap, which the begin listeners then preserve when
        // the start moves.
        sCal = (Calendar) mSCal.clone();
        eCal = (Calendar) mECal.clone();

	}	

}
