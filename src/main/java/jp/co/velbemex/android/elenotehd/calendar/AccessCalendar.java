/*
 * Stores the fields of one calendar event, set through its setters, and writes them as an event to
 * a calendar content provider. The provider depends on the "save_location" preference: the app's
 * own provider for "local", otherwise the system calendar provider. Callers are expected to call
 * clearData, then the setters, then insertEventData or updateEventData. Those methods turn the day
 * and time strings into milliseconds, call repeatJudg and addRecurrenceRule to build the RRULE and
 * DURATION, write the event row, and then write its reminder rows. insertEventData also adds a
 * link row in the app's originalevents table. Helper methods list the writable calendars and
 * format millisecond values as dates.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Instances are built with a plain constructor taking a Context, and all provider and
 * system-service access goes through that Context; the Activity base supplies the MODE_PRIVATE and
 * NOTIFICATION_SERVICE constants used below.
 */
public class AccessCalendar extends Activity {

	private final static String TAG = AccessCalendar.class.getSimpleName();

	/**
	 * These are tables of the app's own provider. The events, reminders and calendars tables are
	 * used only when save_place is "local", but ORIGINALEVENTS and CALENDARS_WITH_VIEW are queried
	 * whatever the save place is.
	 */
	private static final Uri TABLE_EVENTS = Uri
			.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
	private static final Uri TABLE_REMINDERS = Uri
			.parse("content://jp.co.velbemex.android.elenotehd.calendar/reminders");
	private static final Uri TABLE_CALENDARS = Uri
			.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");
	private static final Uri TABLE_ORIGINALEVENTS = Uri
			.parse("content://jp.co.velbemex.android.elenotehd.calendar/originalevents");
	private static final Uri TABLE_CALENDARS_WITH_VIEW = Uri
			.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendarswithviews");

	/**
	 * 24 * 60 * 60 * 1000 ms. It is added to an all-day end date so the stored end is the midnight
	 * after the last day.
	 */
	private static final long oneDayMills = 86400000L;

	/**
	 * These event fields keep their values across calls until clearData or a setter changes them,
	 * and both insertEventData and updateEventData read them.
	 */
	private int calGroupNo;
	private String strTitle;
	private String startDay;
	private String endDay;
	private int allDay;
	private String place;
	private String contain;
	private int repeat;
	private String notify;
	private int alarm;
	private String startTime;
	private String endTime;
	private String defaultStrRurle;
	private long startLongDay;
	private long endLongDay;
	/**
	 * A null strRrule means no repeat (set by repeatJudg for codes 0 and above 4). An empty
	 * strRrule is the repeat-5 case, whose rule is then taken from defaultStrRurle.
	 */
	private String strRrule;
	/**
	 * clearData does not reset strDuration. In insertEventData it stays as it was unless a repeat
	 * rule is built. updateEventData sets it back to "" when there is no rule.
	 */
	private String strDuration = "";
	/**
	 * Reminder row ids, matched by position to the entries of notify when updateEventData rewrites
	 * reminders.
	 */
	private List<Integer> alarmIdList = new ArrayList<Integer>();
	/**
	 * Reminder ids that deleteAlarmData removes. For "local" they are also the request codes of
	 * the alarm PendingIntents and the notification ids.
	 */
	private List<Integer> alarmDeleteIdList = new ArrayList<Integer>();

	private final Context mContext;
	private final String save_place;
	private ColumnNameManager columnNameManager;
	/**
	 * The SDK level parsed from Build.VERSION.SDK. Below 8 the system provider uses the legacy
	 * "calendar" authority, and above 7 the calendar where-clause uses a plain "_id" column.
	 */
	private final int ver;
	/**
	 * save_placeにより、EventsUri, RemindersUri, CalendarsUriのパスを設定
	 */
	private Uri sendEventsUri;
	private Uri sendRemindersUri;
	private Uri sendCalendarsUri;

	public AccessCalendar(Context con) {
		mContext = con;
		columnNameManager = new ColumnNameManager(mContext);

		SharedPreferences pref = mContext.getSharedPreferences(
				"jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
		// The default is "google". Any value other than "local" sends data to the system calendar
		// provider.
		save_place = pref.getString("save_location", "google");

		ver = Integer.parseInt(Build.VERSION.SDK);

		if (save_place.equals("local")) {
			sendEventsUri = TABLE_EVENTS;
			sendCalendarsUri = TABLE_CALENDARS;
			sendRemindersUri = TABLE_REMINDERS;
		} else {
			if (ver < 8) {
				sendEventsUri = Uri.parse("content://calendar/events");
				sendCalendarsUri = Uri.parse("content://calendar/calendars");
				sendRemindersUri = Uri.parse("content://calendar/reminders");
			} else {
				sendEventsUri = Uri
						.parse("content://com.android.calendar/events");
				sendCalendarsUri = Uri
						.parse("content://com.android.calendar/calendars");
				sendRemindersUri = Uri
						.parse("content://com.android.calendar/reminders");
			}
		}
	}

	/**
	 * Returns the new event's id as a string. When saving locally, _sync_id gets that new id if
	 * myEvent_id is 0, and gets myEvent_id otherwise.
	 */
	public String insertEventData(ContentResolver cr, int myEvent_id) {
		Date logDate;
		SimpleDateFormat logFormat;
		ContentValues values = new ContentValues();

		// All-day events use UTC-midnight values from getLongDayOnley, and the end is pushed one
		// day later. For example, a one-day event with the same start and end day gets endLongDay
		// = startLongDay + 86400000.
		if (allDay == 1) {
			logFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			logDate = new Date();

			DateFormat dayFormat = android.text.format.DateFormat
					.getDateFormat(mContext);
			// This parse only feeds the log line. If it fails, logDate stays at the current time
			// and is reset below anyway.
			try {
				logDate = dayFormat.parse(startDay);
				LogWriter.d(TAG,
						"startDay LogFormat-------->" + logFormat.format(logDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			startLongDay = getLongDayOnley(startDay);
			endLongDay = getLongDayOnley(endDay);
			endLongDay += oneDayMills;

			logDate.setTime(startLongDay);
			LogWriter.d(TAG,
					"!!!!!!!startLongDay------------------->" + logDate.toGMTString());

			logDate.setTime(endLongDay);
			LogWriter.d(TAG,
					"!!!!!!!endLongDay--------------------->" + logDate.toGMTString());
		} else {
			// Timed events combine the day and time strings in the device's zone. If either string
			// fails to parse, the value is 0.
			startLongDay = getStartLongDay();
			endLongDay = getEndLongDay();
		}

		repeatJudg();

		// A repeat code of 0 leaves strRrule null and skips this block. Code 5 yields "" (not
		// null), so its rule comes from the caller's defaultStrRurle. Codes 1 to 4 keep the rule
		// built by repeatJudg. Every repeating event stores a duration instead of a separate end.
		if (strRrule != null) {
			// Repeat "End day set"
			if (repeat == 5) {
				strDuration = addRecurrenceRule();
				strRrule = defaultStrRurle;
				values.put("rrule", strRrule);
				values.put("duration", strDuration);
			} else if (repeat != 0) {
				strDuration = addRecurrenceRule();
				values.put("rrule", strRrule);
				values.put("duration", strDuration);

				LogWriter.d(TAG, "rrule---->" + strRrule);
				LogWriter.d(TAG, "duration->" + strDuration);
			}
		}

		values.put("calendar_id", calGroupNo);
		values.put("title", strTitle);
		values.put("eventLocation", place);
		values.put("description", contain);
		values.put("dtstart", startLongDay);

		logDate = new Date();
		logDate.setTime(startLongDay);
		LogWriter.d(TAG, "startLongDay---->" + logDate.toGMTString());

		// On Jelly Bean and later, all-day events get the UTC zone's id, which matches
		// the UTC-midnight times from getLongDayOnley. Earlier releases get the device zone's
		// English display name.
		if (allDay == 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				values.put("eventTimezone", TimeZone.getTimeZone("UTC")
						.getID());
			} else {
				values.put("eventTimezone", TimeZone.getDefault()
						.getDisplayName(Locale.ENGLISH));
			}

			LogWriter.d(TAG,
					"allDAy=1 -----eventTimezone--->"
							+ TimeZone.getDefault().getDisplayName(Locale.ENGLISH));
		} else {
			Time eventTime = new Time();
			LogWriter.d(TAG,
					"allDAy=0 -----eventTimezone--->" + eventTime.timezone);
			values.put("eventTimezone", eventTime.timezone);
		}

		values.put("allDay", allDay);
		values.put("hasAlarm", alarm);
		values.put("eventStatus", 1);

		// Without a duration, dtend and lastDate are both set to the end. With a duration, dtend
		// is left out for the system provider and written as 0 for "local".
		if (TextUtils.isEmpty(strDuration)) {// DURATIONが空の場合
			values.put("dtend", endLongDay);
			values.put("lastDate", endLongDay);

			logDate = new Date();
			logDate.setTime(endLongDay);
			LogWriter.d(TAG, "endLongDay------>" + logDate.toLocaleString());

		} else {
			if (save_place.equals("local")) {
				values.put("dtend", 0);
			}
		}
		// The whole events table is queried only to see whether it has a _sync_account_type
		// column. If it does, the event is tagged as a Google-synced row.
		Cursor gCursor = cr.query(sendEventsUri, null, null, null, null);
		if (gCursor != null) {
			if (gCursor.getColumnIndex("_sync_account_type") != -1) {
				values.put("_sync_account_type", "com.google");
			}
			gCursor.close();
		}
		
		// The new row's id is path segment 1 of the returned URI; for example, ".../events/42"
		// gives "42".
		Uri n = cr.insert(sendEventsUri, values);

		// 予定IDを取得
		String resEventID = n.getPathSegments().get(1);

		// Only the app's own provider gets a _sync_id written back onto the new row.
		if (save_place.equals("local")) {
			values = new ContentValues();
			if (myEvent_id == 0) {
				values.put("_sync_id", resEventID);
			} else {
				values.put("_sync_id", myEvent_id);
			}
			cr.update(n, values, null, null);
		}

		// Adds a link row in the app provider tying the event id to this app, its plan-view
		// activity and the save place. creater_name tells local events apart from Google ones.
		values = new ContentValues();
		values.put("event_id", resEventID);
		values.put("app_name", "jp.co.velbemex.android.elenotehd");
		values.put("class_name", "jp.co.velbemex.android.elenotehd.calendar.CalendarPlanViewActivity");
		values.put("save_place", save_place);
		if (save_place.equals("local")) {
			values.put("creater_name", "Calendar");
		} else {
			values.put("creater_name", "CalendarGoogle");
		}
		cr.insert(TABLE_ORIGINALEVENTS, values);

		// notify holds slash-separated indices into castMinute's table; for example, "0/3" gives
		// reminders at 5 and 20 minutes. An empty notify splits to a single "" and returns without
		// writing any reminders.
		if (alarm == 1) {
			String[] minute = notify.split("/");

			// notifyデータが無い場合、即return
			if ((minute.length == 0) || (minute[0].equals(""))) {
				return resEventID;
			}

			for (int i = 0; i < minute.length; i++) {
				long longMinute = castMinute(minute[i]);
				// An index past the end of the table makes castMinute return -1. The reminder row
				// is then inserted without a minutes column.
				if (longMinute != 0) {
					ContentValues values1 = new ContentValues();
					values1.put("event_id", resEventID);

					// 通知しないPlanはminutesをinsertしない
					if (longMinute != -1) {
						values1.put("minutes", longMinute);
					}

					// The reminder method column is written only for the system provider.
					if (save_place.equals("google")) {
						values1.put("method", 1);
					}

					cr.insert(sendRemindersUri, values1);
				}
			}
		}
		return resEventID;
	}

	// ミリ秒の文字列を端末の日付フォーマットで返す
	public String getDateOrTime(String strMill) {
		Date date;
		String retStr = "";

		// A null or empty input returns "". Otherwise the string must parse as a long, and the
		// value is formatted with the device's date format in the default zone.
		if ((strMill != null) && !(strMill.equals(""))) {
			date = new Date();
			DateFormat format = android.text.format.DateFormat
					.getDateFormat(mContext);
			date.setTime(Long.parseLong(strMill));
			retStr = format.format(date);

		} else {
			return retStr;
		}
		return retStr;
	}

	/**
	 * Subtracts the device zone's raw offset (DST is ignored) and, when isEnd is true, also adds
	 * longRrule parsed as milliseconds. It then formats the result as a date. The Calendar only
	 * carries the millisecond value, so its UTC zone does not change the result.
	 */
	public String getStringDateTimeEnd(String longDate, boolean isEnd, String longRrule) {

		Calendar endCal = Calendar.getInstance();
		endCal.setTimeZone(TimeZone.getTimeZone("UTC"));
		String retStr;

		if (!isEnd) {
			endCal.setTimeInMillis(Long.parseLong(longDate)
					- TimeZone.getDefault().getRawOffset());
			retStr = Long.toString(endCal.getTimeInMillis());
		} else {
			endCal.setTimeInMillis(Long.parseLong(longDate)
					- TimeZone.getDefault().getRawOffset()
					+ Long.parseLong(longRrule));
			retStr = Long.toString(endCal.getTimeInMillis());
		}
		return getDateOrTime(retStr);
	}

	/**
	 * Builds the same columns as insertEventData, but writes them to the existing row. When there
	 * is no repeat rule it sets rrule and duration to null, so a formerly repeating event loses
	 * them. It then deletes the reminders listed for deletion and updates or inserts one reminder
	 * per notify entry. Returns the event_id it was given.
	 */
	public int updateEventData(ContentResolver cr, int event_id) {
		ContentValues values = new ContentValues();

		if (allDay == 1) {
			startLongDay = getLongDayOnley(startDay);
			endLongDay = getLongDayOnley(endDay);
			endLongDay += oneDayMills;
		} else {
			startLongDay = getStartLongDay();
			endLongDay = getEndLongDay();
		}

		repeatJudg();

		if (strRrule != null) {
			// Repeat "End day set"
			if (repeat == 5) {
				strDuration = addRecurrenceRule();
				strRrule = defaultStrRurle;
				values.put("rrule", strRrule);
				values.put("duration", strDuration);
			} else if (repeat != 0) {
				strDuration = addRecurrenceRule();
				values.put("rrule", strRrule);
				values.put("duration", strDuration);
			}
		} else {
			strDuration = "";
			values.putNull("rrule");
			values.putNull("duration");
		}
		values.put("calendar_id", calGroupNo);
		values.put("title", strTitle);
		values.put("eventLocation", place);
		values.put("description", contain);
		values.put("dtstart", startLongDay);
		if (allDay == 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				values.put("eventTimezone", TimeZone.getTimeZone("UTC")
						.getID());
			} else {
				values.put("eventTimezone", TimeZone.getDefault()
						.getDisplayName(Locale.ENGLISH));
			}

			LogWriter.d(TAG,
					"allDAy=1 -----eventTimezone--->"
							+ TimeZone.getDefault().getDisplayName(Locale.ENGLISH));
		} else {
			Time eventTime = new Time();
			LogWriter.d(TAG,
					"allDAy=0 -----eventTimezone--->" + eventTime.timezone);
			values.put("eventTimezone", eventTime.timezone);
		}
		values.put("allDay", allDay);
		values.put("hasAlarm", alarm);
		values.put("eventStatus", 1);
		if (TextUtils.isEmpty(strDuration)) {// DURATIONが空
			values.put("dtend", endLongDay);
			values.put("lastDate", endLongDay);
		} else {
			if (save_place.equals("local")) {
				values.put("dtend", 0);
			}
			values.put("lastDate", "");
		}

		// まず_sync_account_typeがあるかどうか確認しています
		Cursor gCursor = cr.query(sendEventsUri, null, null, null, null);
		if (gCursor != null) {
			if (gCursor.getColumnIndex("_sync_account_type") != -1) {
				// 選択されたカレンダーのエントリーからSYNC_ACCOUNTを取得します
				int mCalendarID = calGroupNo;
				// For example, calGroupNo 3 gives "Calendars._id=3". On SDK 8 and later this
				// becomes "_id=3".
				String where = "Calendars._id=" + mCalendarID;
				if (ver > 7) {
					where = where.replaceAll("Calendars._id=", "_id=");
				}
				Cursor calCur = cr.query(sendCalendarsUri, null, where, null,
						null);

				if (calCur != null) {
					// Only the first matching calendar row is read, and its _sync_account is
					// copied onto the event when that column exists.
					if (calCur.moveToNext()) {
						if (calCur.getColumnIndex("_sync_account") != -1) {
							values.put(
									"_sync_account",
									calCur.getString(calCur
											.getColumnIndex("_sync_account")));
						}
					}
				}

				// SYNC_ACCOUNT_TYPEを登録します
				values.put("_sync_account_type", "com.google");
			}
			gCursor.close();
		}
		
		// The field itself is reassigned to the row URI (base + "/" + event_id), so later calls on
		// this instance see the row URI.
		sendEventsUri = Uri.parse(sendEventsUri.toString()
				+ "/" + event_id);

		// イベント更新
		cr.update(sendEventsUri, values, null, null);
		
		// 旧アラーム情報を削除
		deleteAlarmData(cr);

		// アラーム更新
		if (alarm == 1) {
			String[] minute = notify.split("/");

			// notifyデータが無い場合、即return
			if ((minute.length == 0) || (minute[0].equals(""))) {
				return event_id;
			}

			for (int i = 0; i < minute.length; i++) {
				long longMinute = castMinute(minute[i]);
				if (longMinute != 0) {
					ContentValues values1 = new ContentValues();
					values1.put("event_id", event_id);

					// 通知しないPlanはminutesをinsertしない
					if (longMinute != -1) {
						values1.put("minutes", longMinute);
					}

					if (save_place.equals("google")) {
						values1.put("method", 1);
					}

					// Entry i of notify updates the reminder whose id is alarmIdList[i], so
					// alarmIdList must have at least as many entries as notify. If the update
					// changes no row, a new reminder is inserted instead.
					Uri sendUri = Uri.parse(sendRemindersUri.toString()
							+ "/" + alarmIdList.get(i));

					int retVal = cr.update(sendUri, values1, null, null);
					if (retVal == 0) {
						cr.insert(sendRemindersUri, values1);
						LogWriter.d(TAG, "AlarmInsertOK");

					} else {
						LogWriter.d(TAG, "AlarmUpdateOK");
					}
				}
			}
		}
		return event_id;
	}

	/**
	 * Deletes each listed reminder row by _id. For "local" it also cancels the broadcast
	 * PendingIntent with action "Notification" and that id as request code, and cancels the
	 * notification with the same id.
	 */
	public void deleteAlarmData(ContentResolver cr) {
		for (int i = 0; i < alarmDeleteIdList.size(); i++) {
			String where = "_id=" + String.valueOf(alarmDeleteIdList.get(i));
			cr.delete(sendRemindersUri, where, null);
			
			if (save_place.equals("local")) {
				AlarmManager alarmM = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent("Notification");
				alarmM.cancel(PendingIntent.getBroadcast(mContext,
						alarmDeleteIdList.get(i), intent, 0));

				NotificationManager notificationM = (NotificationManager) mContext
						.getSystemService(NOTIFICATION_SERVICE);
				notificationM.cancel(alarmDeleteIdList.get(i));
			}
		}
	}

	/**
	 * Maps an index string to reminder minutes from a fixed table: "0" gives 5, "7" gives 60, and
	 * "13" gives 10080. Any index of 14 or more gives -1, and a non-numeric string throws
	 * NumberFormatException.
	 */
	public long castMinute(String i) {
		long retTime;
		List<Integer> alarmList = new ArrayList<Integer>();
		alarmList.add(5);
		alarmList.add(10);
		alarmList.add(15);
		alarmList.add(20);
		alarmList.add(25);
		alarmList.add(30);
		alarmList.add(45);
		alarmList.add(60);
		alarmList.add(120);
		alarmList.add(180);
		alarmList.add(720);
		alarmList.add(1440);
		alarmList.add(2880);
		alarmList.add(10080);

		int timeIndex = Integer.parseInt(i);
		if (alarmList.size() > timeIndex) {
			retTime = alarmList.get(Integer.parseInt(i));
		} else {
			retTime = -1L;
		}
		return retTime;
	}

	/**
	 * Builds a DURATION value from the day and time fields, not from startLongDay and endLongDay.
	 * All-day events count days inclusively, so the same start and end day gives "P1D". Timed
	 * events give seconds, so 10:00 to 11:30 gives "P5400S".
	 */
	public String addRecurrenceRule() {
		long start;
		long end;

		long duration;
		String strDuration;

		if (allDay == 1) {
			end = getLongDayOnley(endDay);
			start = getLongDayOnley(startDay);
			duration = (end - start + oneDayMills) / oneDayMills;
			strDuration = "P" + duration + "D";
		} else {
			end = getEndLongDay();
			start = getStartLongDay();
			duration = (end - start) / 1000;

			strDuration = "P" + duration + "S";
		}
		return strDuration;
	}

	/**
	 * Takes the calendar ids mapped to view_id and the current save place from the app provider.
	 * Each id is then looked up in the calendars table with an access level of at least 600.
	 * Returns a flat list of pairs [id, name, id, name, ...], and calendars that fail the filter
	 * are skipped.
	 */
	public List<String> getCalendarGroup(ContentResolver cr, int view_id) {

		final String[] projection = new String[] {
				"_id",
				"view_id",
				"save_location",
				"calendar_id"
		};

		String where = "view_id=" + view_id + " AND save_location='" + save_place + "'";
		Cursor cursor = cr.query(TABLE_CALENDARS_WITH_VIEW, projection, where, null, null);
		
		List<Integer> calIdList = new ArrayList<Integer>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				calIdList.add(cursor.getInt(cursor
						.getColumnIndex("calendar_id")));
			}
			cursor.close();
		}

		List<String> calList = new ArrayList<String>();
		for (int i = 0; i < calIdList.size(); i++) {
			where = columnNameManager.getGroupTable()
					.COLUMN_NAME_ACCESS_LEVEL_STRING
					+ " >= 600 AND _id="
					+ calIdList.get(i);
			cursor = cr.query(sendCalendarsUri, columnNameManager
					.getGroupTable().COLUMN_STRINGS, where, null, "_id");
			if (cursor != null) {
				if (cursor.moveToNext()) {
					int id = cursor.getColumnIndex("_id");
					// 表示名は射影の2列目
					int displayNameID = 1;
					calList.add(cursor.getString(id));
					calList.add(cursor.getString(displayNameID));
				}
				cursor.close();
			}
		}
		return calList;
	}

	/**
	 * Only the first row in _id order is read, so the list holds at most one id/name pair.
	 */
	public List<String> getAllCalendarGroup(ContentResolver cr) {

		List<String> calList = new ArrayList<String>();

		String where = columnNameManager.getGroupTable()
				.COLUMN_NAME_ACCESS_LEVEL_STRING
				+ " >= 600";
		// カレンダーの情報を取得
		Cursor cursor = cr.query(sendCalendarsUri, columnNameManager
				.getGroupTable().COLUMN_STRINGS, where, null, "_id");
		if (cursor != null) {
			if (cursor.moveToNext()) {
				calList.add(cursor.getString(cursor.getColumnIndex("_id")));
				calList.add(cursor.getString(1));
			}
			cursor.close();
		}

		return calList;
	}

	// //////////////SetDate//////////////////////////
	public void clearData() {
		// Resets the event fields. strRrule becomes "" rather than null, and defaultStrRurle,
		// strDuration and both alarm lists keep their values.
		calGroupNo = 0;
		strTitle = "";
		startDay = "";
		endDay = "";
		allDay = 0;
		place = "";
		contain = "";
		repeat = 0;
		notify = "";
		alarm = 0;
		startTime = "";
		endTime = "";
		startLongDay = 0;
		endLongDay = 0;
		strRrule = "";
	}

	public void setCalGroupNo(int groupNo) {
		this.calGroupNo = groupNo;
	}

	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public void setStartDay(String startDay) {
		this.startDay = startDay;
	}

	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}

	public void setAllDay(int allDay) {
		this.allDay = allDay;
	}

	/**
	 * A null place is stored as "" so eventLocation is written as an empty string; setContain does
	 * the same for description.
	 */
	public void setPlace(String place) {
		this.place = place;

		if (this.place == null) {
			this.place = "";
		}
	}

	public void setContain(String contain) {
		this.contain = contain;

		if (this.contain == null) {
			this.contain = "";
		}
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setDefaultStrRurle(String strRurle) {
		this.defaultStrRurle = strRurle;
	}

	public void setStrDuration(String duration) {
		strDuration = duration;
	}

	/**
	 * Stores the caller's list reference as it is.
	 */
	public void setAlarmIdList(List<Integer> alarmIdList) {
		this.alarmIdList = alarmIdList;
	}

	public void setAlarmDeleteIdList(List<Integer> deleteAlarmId) {
		this.alarmDeleteIdList = deleteAlarmId;
	}

	/**
	 * Parses startDay with the device date format. It takes the first space-separated token of
	 * startTime and appends ":00", so "09:30" becomes "09:30:00". The hour and minute are copied
	 * onto the day, and the result is passed through Time.set and normalize(true) with the default
	 * zone's English display name as the zone. Any failure returns 0.
	 */
	public long getStartLongDay() {
		Time times;
		Date dayDate;
		Date timeDate;
		long time = 0;

		try {
			DateFormat dayFormat = android.text.format.DateFormat
					.getDateFormat(mContext);
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

			dayDate = dayFormat.parse(startDay);
			timeDate = timeFormat
					.parse(startTime.split(" ")[0] + ":00");

			dayDate.setHours(timeDate.getHours());
			dayDate.setMinutes(timeDate.getMinutes());

			times = new Time();
			times.timezone = TimeZone.getDefault().getDisplayName(Locale.ENGLISH);

			times.set(dayDate.getTime());
			time = times.normalize(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;

	}

	/**
	 * Same steps as getStartLongDay, applied to endDay and endTime.
	 */
	public long getEndLongDay() {
		Time times;
		Date dayDate;
		Date timeDate;
		long time = 0;

		try {
			DateFormat dayFormat = android.text.format.DateFormat
					.getDateFormat(mContext);
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

			dayDate = dayFormat.parse(endDay);
			timeDate = timeFormat
					.parse(endTime.split(" ")[0] + ":00");

			dayDate.setHours(timeDate.getHours());
			dayDate.setMinutes(timeDate.getMinutes());

			times = new Time();
			times.timezone = TimeZone.getDefault().getDisplayName(Locale.ENGLISH);

			times.set(dayDate.getTime());
			time = times.normalize(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * Parses the date in UTC, which gives UTC midnight of that day. It passes the value through
	 * Time.set and normalize(true), then subtracts the DST_OFFSET that a UTC Calendar reports for
	 * it. Returns 0 if parsing fails.
	 */
	public long getLongDayOnley(String dayTime) {
		Date dayDate;
		Calendar castCal;
		long time = 0;
		try {
			DateFormat dayFormat = android.text.format.DateFormat
					.getDateFormat(mContext);
			dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
			timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			dayDate = dayFormat.parse(dayTime);
			LogWriter.d(TAG,
					"dayDate2-------------->" + dayDate.toGMTString());

			Time times = new Time();
			times.set(dayDate.getTime());
			time = times.normalize(true);

			if (time != 0) {
				castCal = Calendar.getInstance();
				castCal.setTimeZone(TimeZone.getTimeZone("UTC"));

				castCal.setTimeInMillis(time);
				time = castCal.getTimeInMillis() - castCal.get(Calendar.DST_OFFSET);

				LogWriter.d(TAG, "DST_OFFSET----------->"
										+ castCal.get(Calendar.DST_OFFSET));

			}
			Date logDate = new Date();
			logDate.setTime(time);

			LogWriter.d(TAG, "toLocale" + logDate.toGMTString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return time;

	}

	/**
	 * Maps the repeat code to an RRULE: 1 is daily, 2 is weekly on the start day's weekday, 3 is
	 * monthly on its day of the month, 4 is yearly, 5 is "" and anything else is null. For
	 * example, code 2 with a Tuesday start gives "FREQ=WEEKLY;WKST=SU;BYDAY=TU".
	 */
	public void repeatJudg() {
		String strWeek;
		String strDay;

		switch (repeat) {
		case 1:
			strRrule = "FREQ=DAILY;WKST=SU";
			break;
		case 2:
			strWeek = this.getRepeatWeekly();
			strRrule = "FREQ=WEEKLY;WKST=SU;BYDAY=" + strWeek;
			break;
		case 3:
			strDay = this.getRepeatDaiLy();
			strRrule = "FREQ=MONTHLY;WKST=SU;BYMONTHDAY=" + strDay;
			break;
		case 4:
			strRrule = "FREQ=YEARLY;WKST=SU";
			break;
		case 5:
			strRrule = "";
			break;
		default:
			strRrule = null;
		}
	}

	private String getRepeatWeekly() {
		Calendar now = Calendar.getInstance();
		Date dayDate;
		try {
			DateFormat dayFormat = android.text.format.DateFormat
					.getDateFormat(mContext);

			dayDate = dayFormat.parse(startDay);
			now.setTime(dayDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] week = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week_int - 1 indexes the array. If
		// startDay fails to parse, the current day's weekday is used.
		int week_int = now.get(Calendar.DAY_OF_WEEK);

		return week[week_int - 1];
	}

	private String getRepeatDaiLy() {
		Calendar now = Calendar.getInstance();
		Date curDate = new Date();
		Date dayDate;
		try {
			DateFormat dayFormat = android.text.format.DateFormat
					.getDateFormat(mContext);
			dayDate = dayFormat.parse(startDay);
			now.setTime(dayDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If startDay fails to parse, this is the current day of the month.
		int day_int = now.get(Calendar.DAY_OF_MONTH);
		return Integer.toString(day_int);// 1~31
	}
}
