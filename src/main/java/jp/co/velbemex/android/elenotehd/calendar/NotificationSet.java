/*
 * Receives a reminder broadcast, shows it as a status-bar notification and, for a repeating event,
 * broadcasts the next reminder. onReceive copies the intent extras into the fields that every
 * other method reads, so it must run before any of them. sendNotification posts the notification,
 * whose tap action comes from pendingIntent, and then uses getInterval with the rule-parsing
 * helpers to find the next occurrence. Times move as decimal strings of epoch milliseconds, and an
 * event's start is its reminder time plus minutes. isUntilAfterDelete and isThisDeleteExecute test
 * the rule's UNTIL and the events provider for rows with eventStatus 2.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.util.AlarmSet;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class NotificationSet extends BroadcastReceiver {
	private static final String TAG = NotificationSet.class.getSimpleName();
	private static final Uri TABLE_EVENTS = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events") ;
	private NotificationManager mManager ;
	private Context mContext;
	/**
	 * Reminder fire time in epoch milliseconds, kept as a string. sendNotification overwrites it
	 * with the next occurrence, so methods called after that see the new value.
	 */
	private String time;
	private String title;
	/**
	 * Recurrence rule text such as "FREQ=WEEKLY;BYDAY=MO". It is null or empty for a one-off
	 * event, and the rule helpers assume it is non-null.
	 */
	private String rule;
	private int createID;
	private int minutes;
	private int eventID;
	private Bundle bundle;
	@Override
	public void onReceive(Context context, Intent intent) {
		// getExtras() returns null when the intent has no extras, and the next line would then
		// throw. getInt gives 0 for a missing key.
		bundle = intent.getExtras();
		time = bundle.getString("time");
		title = bundle.getString("title");
		createID = bundle.getInt("createID");
		LogWriter.d(TAG, "Notification createID--->" + createID);
		rule = bundle.getString("rule");
		minutes = bundle.getInt("minutes");
		eventID = bundle.getInt("eventID");

		mContext = context;
		mManager = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE ) ;

		LogWriter.d(TAG, "Notification");
		sendNotification();
	}

	//通知をステータスバーに表示する。
	public void sendNotification( ){
		Notification n = new Notification() ;

		n.icon = R.drawable.android72 ;
		n.tickerText = mContext.getResources().getString(R.string.notificationMessage);
		n.defaults = Notification.DEFAULT_VIBRATE ;
		// pendingIntent() runs here, before time is replaced below, so the tap opens the
		// occurrence that just fired.
		n.setLatestEventInfo( mContext,mContext.getResources().getString(R.string.notificationTitle), title, pendingIntent() ) ;
		// createID is the notification id, so a later reminder with the same id replaces this
		// notification instead of adding another.
		mManager.notify( createID, n ) ;

		//次回スケジュールの通知設定
		if (rule != null && !rule.equals("")) {
			LogWriter.d(TAG, "Notification_AlarmSet");
			// The start time (reminder time plus minutes) goes into getInterval, and the next
			// reminder time comes back.
			time = Long.toString(getInterval(rule, getStartDateMill(Long.parseLong(time),minutes),	minutes, false));
			//次回スケジュールのリマインダー設定
			Intent intent = new Intent("Alarm");
			//繰り返し予定を設定
			time = Long.toString(Long.parseLong(time) + minutes * 60 * 1000);
			Date logDate = new Date();
			logDate.setTime(Long.parseLong(time));
			LogWriter.d(TAG, "Notification to Alarm -> setTime-------->"+ logDate.toLocaleString());
			intent.putExtra("time", time);
			intent.putExtra("title", title);
			intent.putExtra("reminders_id", createID);
			intent.putExtra("event_id" ,Integer.toString(eventID));
			intent.putExtra("rrule", rule);
			// The receiving side gets minutes and event_id as strings, though this class reads
			// them as ints.
			intent.putExtra("minutes", Integer.toString(minutes));
			mContext.sendBroadcast(intent);
		}
	}

	//通知種タップで画面移動
	public PendingIntent pendingIntent() {
		Intent i = new Intent() ;

        i.setClassName("jp.co.velbemex.android.elenotehd", "jp.co.velbemex.android.elenotehd.calendar.CalendarPlanViewActivity");
        i.putExtra("id", createID);
        i.putExtra("startTime", getStartDateMill(Long.parseLong(time),minutes));
        i.putExtra("eventID", eventID);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
        // context, not from an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
        // With createID as the request code, each reminder gets its own PendingIntent.
        // FLAG_CANCEL_CURRENT replaces an older one so its extras are not reused.
        PendingIntent pi = PendingIntent.getActivity( mContext, createID, i, PendingIntent.FLAG_CANCEL_CURRENT ) ;
		return pi;
	}

	//繰り返し通知用PendingInten
	public PendingIntent alarmPendingIntent() {
		// Uses the same extra keys that onReceive reads, so the broadcast can feed this receiver
		// again. Flags 0 reuses an existing matching PendingIntent together with its old extras.
		Intent intent = new Intent("Notification");
		intent.putExtra("time", time);
		intent.putExtra("title", title);
		intent.putExtra("createID", createID);
		intent.putExtra("rule", rule);
		intent.putExtra("minutes", minutes);
		intent.putExtra("eventID", eventID);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, createID, intent, 0);
		return pi;
	}

	//繰り返し間隔を返す。
	public long getInterval(String rule , long time , int minutes , boolean reflg){
		// Reference point is now plus the lead time. With reflg true, it is time plus the lead
		// time instead, and the alarm time is shifted the same way.
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.add(Calendar.MINUTE, minutes);
		int mYear = nowCalendar.get(Calendar.YEAR);
		int mMonth = nowCalendar.get(Calendar.MONTH);
		int mDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		int mWeek = nowCalendar.get(Calendar.DAY_OF_WEEK);

		Calendar alarmCalendar = Calendar.getInstance();
		alarmCalendar.setTimeInMillis(time);
		if(reflg){
			nowCalendar.setTimeInMillis(time);
			nowCalendar.add(Calendar.MINUTE,minutes);
			mYear = nowCalendar.get(Calendar.YEAR);
			mMonth = nowCalendar.get(Calendar.MONTH);
			mDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
			mWeek = nowCalendar.get(Calendar.DAY_OF_WEEK);
			alarmCalendar.setTimeInMillis(time);
			alarmCalendar.add(Calendar.MINUTE, minutes);
		}
		// Each branch keeps the time of day from time and changes only the date. Example for
		// DAILY: with now 10:00 on the 5th, minutes 15 and start 09:00, the result is 09:00 on the
		// 6th, and 08:45 after the final subtraction.
		if (rule.indexOf("FREQ=DAILY") != -1) {
			//繰り返し条件が毎日の場合
			LogWriter.d(TAG, "DAY");
			alarmCalendar.set(Calendar.YEAR, mYear);
			alarmCalendar.set(Calendar.MONTH, mMonth);
			alarmCalendar.set(Calendar.DAY_OF_MONTH, mDay);
			alarmCalendar.add(Calendar.DAY_OF_MONTH, 1);
			if (alarmCalendar.compareTo(nowCalendar) < 0) {
				alarmCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}

		}else if (rule.indexOf("FREQ=WEEKLY") != -1) {
			//繰り返し条件が毎週の場合
			LogWriter.d(TAG, "WEEK");
			alarmCalendar.set(Calendar.YEAR, mYear);
			alarmCalendar.set(Calendar.MONTH, mMonth);
			alarmCalendar.set(Calendar.DAY_OF_MONTH, mDay);
			// From here the candidate date is seven days after the reference day, and each case
			// below moves it from there.
			alarmCalendar.add(Calendar.DAY_OF_MONTH, 7);
			// getAlarmWeek returns 1 (SU) to 7 (SA), matching Calendar.DAY_OF_WEEK. It returns 8
			// when BYDAY is absent, lists several days or is unrecognised; the nearest listed day
			// after today is then used, or the same weekday next week.
			int alarmWeek = getAlarmWeek();

			if (alarmWeek == 8) {
				// Adding the offset minus 7 leaves the candidate at reference day plus the offset.
				// Without a usable BYDAY, the offset is 7, giving the same weekday next week.
				alarmCalendar.add(Calendar.DAY_OF_MONTH, getNextWeekOffset(mWeek) - 7);
			}else if (alarmWeek == mWeek) {
				LogWriter.d(TAG, "alarmWeek == mWeek");
				if (alarmCalendar.compareTo(nowCalendar) < 0) {
					alarmCalendar.add(Calendar.DAY_OF_MONTH, 7);
				}
			}else if (alarmWeek > mWeek) {
				LogWriter.d(TAG, "alarmWeek > mWeek");
				// Moves to that weekday within the week that contains the date seven days ahead.
				alarmCalendar.set(Calendar.DAY_OF_WEEK, alarmWeek);
			}else {
				LogWriter.d(TAG, "alarmWeek < mWeek");
				// addDay is the number of days from today. For example, mWeek 6 (FR) and
				// alarmWeek 2 (MO) give 3, the coming Monday.
				int addDay = 7 - mWeek + alarmWeek ;
				alarmCalendar.add(Calendar.DAY_OF_MONTH, addDay - 7);
			}
		}else if (rule.indexOf("FREQ=MONTHLY") != -1) {
			//繰り返し条件が毎月の場合
			LogWriter.d(TAG, "MONTH");
			// Month i after the reference month is accepted only if it has at least alarmDay days
			// and the result is not before now. For example, alarmDay 31 from January skips
			// February and settles on March. With alarmDay 0, every month passes.
			boolean isNextMonth = true;
			Calendar judgCalendar = Calendar.getInstance();
			int mLastDay = nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			int alarmDay = getAlarmMonthDay();

			int i = 1;
			while(isNextMonth){
				judgCalendar.set(Calendar.YEAR, mYear);
				judgCalendar.set(Calendar.MONTH, mMonth);
				judgCalendar.set(Calendar.DAY_OF_MONTH, 1);
				judgCalendar.add(Calendar.MONTH,i);
				mLastDay = judgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				if(mLastDay >= alarmDay){
					alarmCalendar.set(Calendar.YEAR, mYear);
					alarmCalendar.set(Calendar.MONTH, mMonth);
					// The day of month comes from time, not from alarmDay. alarmDay only decides
					// which months qualify.
					alarmCalendar.add(Calendar.MONTH, i);
					if (alarmCalendar.compareTo(nowCalendar) < 0) {
						isNextMonth = true;
					}else{
						isNextMonth = false;
					}
				}else{
					isNextMonth = true;
				}
				i++;
			}
		}else if (rule.indexOf("FREQ=YEARLY") != -1) {
			//繰り返し条件が毎年の場合
			LogWriter.d(TAG, "YEAR");
			boolean isNextYear = true;
			Calendar judgCalendar = Calendar.getInstance();
			int mLastDay = nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			int i = 1;
			// Year i is accepted when the reference month in that year is long enough for the
			// alarm's day of month. For example, the 29th checked against February moves on to the
			// next leap year.
			while(isNextYear){
				judgCalendar.set(Calendar.YEAR, mYear);
				judgCalendar.set(Calendar.MONTH, mMonth);
				judgCalendar.set(Calendar.DAY_OF_MONTH, 1);
				judgCalendar.add(Calendar.YEAR,i);
				mLastDay = judgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				if(mLastDay >= alarmCalendar.get(Calendar.DAY_OF_MONTH)){
					alarmCalendar.set(Calendar.YEAR, mYear);
					alarmCalendar.add(Calendar.YEAR, i);
					if (alarmCalendar.compareTo(nowCalendar) < 0) {
						isNextYear = true;
					}else{
						isNextYear = false;
					}
				}else{
					isNextYear = true;
				}
				i++;
			}
		}
		// Turns the occurrence start back into its reminder time, undoing the lead time added by
		// the caller.
		alarmCalendar.add(Calendar.MINUTE, -minutes) ;
		long retInterval = alarmCalendar.getTimeInMillis();
		Date date = new Date();
		date.setTime(retInterval);
		LogWriter.d(TAG, "testDAILYNotificationSET=" + date.toLocaleString() );
		return retInterval;
	}

	/**
	 * Start time from reminder time. minutes is a long here, so the product is computed in long
	 * arithmetic.
	 */
	public long getStartDateMill(long time, long minutes) {
		return time + (60 * minutes * 1000);
	}

	public int getAlarmMonthDay() {
		int retDay = 0;
		int index = rule.indexOf("BYMONTHDAY=");
		if (index != -1) {
			// Takes the number after "BYMONTHDAY=" up to the next ';'; of a list such as "1,15"
			// only the first day is used. A non-numeric value throws NumberFormatException.
			retDay = Integer.parseInt(rule.substring(index + 11).split(";")[0].split(",")[0]);
		}
		// Returns 0 when BYMONTHDAY is absent.
		return retDay;
	}

	public int getAlarmWeek() {
		int retWeek = 8;
		int index = rule.indexOf("BYDAY=");
		if (index != -1) {
			// The whole value up to ';' is compared, so a list such as "MO,WE" matches no day and
			// gives 8.
			String strWeek = rule.substring(index + 6).split(";")[0];
			if(strWeek.equals("SU")){
				retWeek = 1;
			}else if(strWeek.equals("MO")){
				retWeek = 2;
			}else if(strWeek.equals("TU")){
				retWeek = 3;
			}else if(strWeek.equals("WE")){
				retWeek = 4;
			}else if(strWeek.equals("TH")){
				retWeek  = 5;
			}else if(strWeek.equals("FR")){
				retWeek = 6 ;
			}else if(strWeek.equals("SA")){
				retWeek = 7 ;
			}
		}
		return retWeek;
	}

	private int getNextWeekOffset(int mWeek) {
		final String[] weeks = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
		int retOffset = 7;
		int index = rule.indexOf("BYDAY=");
		if (index != -1) {
			for (String strWeek : rule.substring(index + 6).split(";")[0].split(",")) {
				for (int w = 1; w <= 7; w++) {
					if (weeks[w - 1].equals(strWeek)) {
						// Days ahead of today, from 0 to 6. Today (0) is skipped, so only later
						// days count. Example: mWeek 4 (WE) with BYDAY=MO,FR gives 5 and 2, and
						// returns 2.
						int offset = (w - mWeek + 7) % 7;
						if (offset > 0 && offset < retOffset) {
							retOffset = offset;
						}
					}
				}
			}
		}
		return retOffset;
	}


	//あるの繰り返し予定のUNTILが反応した時間より前かどうかをチェック
	public boolean isUntilAfterDelete(){
		boolean isUtilAfter = false ;
		if(rule != null && !rule.equals("")){
			//UNTILがある場合
			if(rule.indexOf("UNTIL=") != -1){
				int index = rule.indexOf("UNTIL=");
				// Accepts yyyyMMdd, or yyyyMMddTHHmm with optional seconds, where the 'T' at index
				// 8 is skipped. A trailing Z is read as UTC, and anything else as local time.
				String strUNTIL = rule.substring(index + 6).split(";")[0];
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm");
				if (strUNTIL.endsWith("Z")) {
				    format.setTimeZone(TimeZone.getTimeZone("UTC"));
				}
				Date date = new Date();
				long untilTime ;
				if(strUNTIL.length() <= 8  ){
					try {
						// If parsing fails, date keeps its initial value, the current time.
						date = format.parse(strUNTIL + " 00:00");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					untilTime = date.getTime();
				}else{
					try {
						// Values longer than 8 characters but shorter than 13 throw
						// StringIndexOutOfBoundsException at these substrings.
						date = format.parse(strUNTIL.substring(0,8) + " " + strUNTIL.substring(9, 11) + ":" + strUNTIL.substring(11,13));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					untilTime = date.getTime();
				}
				// Returns true only when UNTIL is strictly before this occurrence's start.
				long planStartTime = Long.parseLong(time) + minutes*60*1000;
				if(untilTime < planStartTime){
					isUtilAfter = true ;
				}
			}
		}
		return isUtilAfter ;
	}
	//この予定が削除されているかチェック
	public boolean isThisDeleteExecute(long mTime){
		String where = "_sync_id=? AND eventStatus=2";
		ContentResolver cr = mContext.getContentResolver();
		// Matches rows by the series sync id that AlarmSet derives from eventID, not by the event
		// row id.
		Cursor cursor = cr.query(TABLE_EVENTS, null, where, new String[] { AlarmSet.getSeriesSyncId(mContext, eventID) }, null);
		long thisDayStartTime;
		long strMillStart ;
		if (cursor != null) {
			while(cursor.moveToNext()){
				LogWriter.d(TAG, "cursorCNT---->"+ cursor.getCount());
				//Cursorからカラムごとの情報を取得
				thisDayStartTime = mTime + minutes * 60 * 1000;
				int allFlg = cursor.getInt(cursor.getColumnIndex("allDay"));
				strMillStart = cursor.getLong(cursor.getColumnIndex("dtstart"));
		    	if(allFlg == 1){
		    		// For all-day rows, the raw offset of the default time zone is subtracted from
		    		// dtstart before comparing, so it can line up with a local-midnight start.
		    		strMillStart -= TimeZone.getDefault().getRawOffset();
		    	}
				Date logDate = new Date();
				logDate.setTime(strMillStart);
				LogWriter.d(TAG, "logDate deletePlanDtstart---->" + logDate.toLocaleString());
				// Only an exact millisecond match counts. The cursor is closed on both the match
				// path and the no-match path.
				if(thisDayStartTime == strMillStart){
					cursor.close();
					return true;
				}
			}
			cursor.close();
		}
		return false;
	}
}
