/*
 * Schedules wake-up alarms for calendar reminders, either for every reminder row after the device
 * boots or for one reminder described by a broadcast's extras. Both paths fill the instance fields
 * with the event's start time, title, recurrence rule, lead minutes and ids. They then move time
 * to the next alarm moment, which is the start minus the lead minutes, or the next recurring
 * occurrence found by setNextTime, and call setAlarm. setAlarm steps past occurrences that the
 * events table marks as deleted or replaced (using getInterval), skips scheduling once an UNTIL
 * limit has passed, and registers a PendingIntent for a "Notification" broadcast carrying the same
 * fields. Times pass between methods as epoch-millisecond strings in the time field, so time must
 * be set before setAlarm, isUntilAfterDelete or pendingIntent runs.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Methods share state through fields rather than parameters, so one instance works on one reminder
 * at a time, and the boot path overwrites the same fields for each reminder row in turn.
 */
public class AlarmSet extends BroadcastReceiver {

    private static final String TAG = AlarmSet.class.getSimpleName();

    /**
     * Events and reminders are read through the app's own content provider: events rows supply
     * dtstart, rrule, allDay, eventStatus and _sync_id, and reminders rows link an event_id to a
     * lead time in minutes.
     */
    private static final Uri TABLE_EVENTS = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
    private static final Uri TABLE_REMINDERS = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/reminders");

    private AlarmManager mManager;

    // Intentによる受取データ
    private Bundle bundle;

    // ReceiveIntent経由のデータ処理向け定数
    private int createID;
    /**
     * Holds an epoch-millisecond value as a decimal string. It first holds the event start and is
     * then replaced by the alarm time, which is what setAlarm schedules and pendingIntent sends.
     */
    private String time;
    private String title;
    /**
     * An iCalendar-style recurrence string such as FREQ=WEEKLY;BYDAY=MO; null or empty means a
     * one-off event, which turns off every recurring branch.
     */
    private String rule;
    // クエリー検索用
    private int event_id;
    /**
     * Lead time of the reminder; the alarm time is the event start minus minutes * 60000 ms.
     */
    private int minutes;
    private long alarmTime;

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so that the query helpers and pendingIntent, which take no context parameter, can
        // reach the content resolver.
        mContext = context;

        mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 起動時設定
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            // ブートによる起動
            LogWriter.d(TAG, "ACTION_BOOT_COMPLETED");

            // 検索対象
            String[] projection1 = new String[] {
                    "_id",
                    "event_id",
                    "minutes"
                };

            ContentResolver cr = context.getContentResolver();

            // データベースへアクセス
            Cursor cursor = cr.query(TABLE_REMINDERS, projection1, null, null, "_id");
            // Each reminder row is handled on its own; a row is skipped when its event is missing
            // or its one-off alarm time has already passed.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    event_id = cursor.getInt(cursor.getColumnIndex("event_id"));
                    minutes = cursor.getInt(cursor.getColumnIndex("minutes"));

                    // isNotification loads the event's title, time and rule into the fields as a
                    // side effect, so it must run before setAlarm.
                    if (isNotification(event_id, minutes)) {
                        LogWriter.d(TAG, "ShutDown-AlarmSet:" + event_id);
                        // The reminder's _id becomes the PendingIntent request code, so each
                        // reminder keeps its own alarm slot and rescheduling it replaces the
                        // earlier alarm.
                        createID = _id;
                        setAlarm();
                    }
                }
                cursor.close();
            }
        } else {

            // ブートではなく、アラーム復元
            // データ受取
            bundle = intent.getExtras();

            // Extras must carry event_id and minutes as numeric strings; Integer.parseInt throws
            // NumberFormatException if either is missing or not a number, and a missing time fails
            // the same way in Long.parseLong.
            if (bundle != null) {
                LogWriter.d(TAG, "AlarmSet");

                // データの割り当て
                createID = bundle.getInt("reminders_id");
                time = bundle.getString("time");
                // title and rrule may be absent; a null rule is treated as a one-off event by
                // every later check.
                title = bundle.getString("title");
                rule = bundle.getString("rrule");
                event_id = Integer.parseInt(bundle.getString("event_id"));
                minutes = Integer.parseInt(bundle.getString("minutes"));

                // Example: with minutes = 15 the alarm is 900000 ms before the start.
                alarmTime = Long.parseLong(time) - (60 * minutes * 1000);
                // 指定時間が現在時刻より経っている場合
                if (isTimeOver(alarmTime)) {
                    // アラーム設定のための時間を作成して設定
                    LogWriter.d(TAG, "DEFAULT-TimeOverTrue");
                    // isTimeOver returns true when the alarm moment is now or later, so this
                    // branch keeps the alarm for this occurrence; time now equals alarmTime.
                    time = Long.toString(Long.parseLong(time) - (60 * minutes * 1000));
                    // アラームセット
                    setAlarm();

                    // アラーム時間が経過していても繰り返しの場合
                } else if (rule != null && !rule.equals("")) {
                    // 次の設定時間を設定
                    LogWriter.d(TAG, "DEFAULT-TimeOverFalseButAlarmTimeSet");
                    // The alarm moment has passed, so setNextTime searches forward from now and
                    // returns the next occurrence's alarm time, already shifted back by minutes.
                    time = setNextTime(Long.parseLong(time), minutes);
                    // アラームセット
                    setAlarm();
                }
            }
        }
    }

    /**
     * Reads time, rule, minutes, event_id, createID and title from the fields, so the caller must
     * fill them first. It may advance time while skipping deleted occurrences, then registers one
     * RTC_WAKEUP alarm, which wakes the device when it fires.
     */
    public void setAlarm() {

        Date logDate = new Date();
        logDate.setTime(Long.parseLong(time));
        LogWriter.d(TAG, "setAlarmTime----->" + logDate.toLocaleString());

        // ユーザーによる該当予定に対しての削除チェック
        LogWriter.d(TAG, "startIsThisDeleteExecute  Go");
        // Skips occurrences that have a matching deleted-exception row, stepping one interval at a
        // time; with an empty rule there is no later occurrence, so no alarm is set.
        while (isThisDeleteExecute(Long.parseLong(time))) {
            if (rule == null || rule.equals("")) {
                return;
            }
            LogWriter.d(TAG, "AlarmMinutes--->" + minutes);
            // getInterval takes an alarm time and returns the next occurrence's alarm time, so
            // time stays in alarm-time form on each pass.
            time = getInterval(rule, Long.parseLong(time), minutes);
        }

        // 繰り返し回数による設定チェック
        if (!isUntilAfterDelete()) {
            // 設定時刻を基にアラームの設定
            GregorianCalendar mCalendar = new GregorianCalendar();
            mCalendar.setTimeInMillis(Long.parseLong(time));
            // AlarmManager.set cancels any alarm with an equal PendingIntent first, so a second
            // call for the same createID moves the alarm rather than adding one.
            mManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), pendingIntent());

            Date logDate1 = new Date();
            logDate1.setTime(Long.parseLong(time));
            LogWriter.d(TAG, "AlarmSetTime ---->" + logDate1.toLocaleString());
        } else {
            LogWriter.d(TAG, "isUntilAfterDelete True!");
        }
    }

    /**
     * The key that a series' exception rows carry in _sync_id, as the editor writes them: the
     * series row's own _sync_id, or its _id when that is empty.
     */
    public static String getSeriesSyncId(Context context, int eventId) {
        String syncId = null;
        Cursor cursor = context.getContentResolver().query(TABLE_EVENTS, new String[] { "_sync_id" },
                "_id=?", new String[] { Integer.toString(eventId) }, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                syncId = cursor.getString(0);
            }
            cursor.close();
        }
        // Example: a series row with _id 42 and an empty _sync_id yields "42"; a missing row also
        // falls back to the id.
        return (syncId == null || syncId.equals("")) ? Integer.toString(eventId) : syncId;
    }

    // 同期予定に対する削除判定
    public boolean isThisDeleteExecute(long mTime) {
        // この繰り返しを対象に削除フラグをチェック
        String where = "_sync_id=?";
        ContentResolver cr = mContext.getContentResolver();

        // A repeating alarm looks for its series' key; a one-off or moved instance for its own id.
        String key = (rule != null && !rule.equals("")) ? getSeriesSyncId(mContext, event_id) : Integer.toString(event_id);
        // Fetches all columns of every event row under the key, which includes the series row
        // itself and its exception rows.
        Cursor cursor = cr.query(TABLE_EVENTS, null, where, new String[] { key }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LogWriter.d(TAG, "cursorCNT---->" + cursor.getCount());
                // イベントステータス、イベントIDの取得
                int eventStatus = cursor.getInt(cursor.getColumnIndex("eventStatus"));
                int data_eventID = cursor.getInt(cursor.getColumnIndex("_id"));

                // 削除済みでなく同一イベントの場合は通過
                if (eventStatus == 2 || data_eventID != event_id) {
                    LogWriter.d(TAG, "in delete!!");

                    // 指定時刻の検索
                    long thisDayStartTime = mTime + (minutes * 60 * 1000);
                    // StartTime(ミリ秒取得)
                    // 終日フラグの取得
                    int allFlg = cursor.getInt(cursor.getColumnIndex("allDay"));
                    long strMillStart = cursor.getLong(cursor.getColumnIndex("dtstart"));
                    // 終日フラグが立っている場合TimeZoneの関係でずれが生じるので、差分を戻し
                    // 再設定を行う
                    if (allFlg == 1) {
                        // An all-day dtstart is midnight UTC, and subtracting the default zone's
                        // raw offset turns it into local midnight; at UTC+9, for example, 32400000
                        // ms is subtracted. getRawOffset leaves out daylight saving.
                        strMillStart -= TimeZone.getDefault().getRawOffset();
                    }

                    Date logDate = new Date();
                    logDate.setTime(strMillStart);
                    LogWriter.d(TAG, "logDate deletePlanDtstart---->" + logDate.toLocaleString());
                    LogWriter.d(TAG, "thisDayStartTime------>" + thisDayStartTime);
                    LogWriter.d(TAG, "strMillStartTime------->" + strMillStart);

                    // チェック時刻とデータベース時刻の年、月、日を比較
                    Calendar thisDayCal = Calendar.getInstance();
                    Calendar strMillCal = Calendar.getInstance();
                    thisDayCal.setTimeInMillis(thisDayStartTime);
                    strMillCal.setTimeInMillis(strMillStart);

                    // Only the calendar date is compared, in the default time zone, so an
                    // exception row on the same day cancels this occurrence whatever its time of
                    // day.
                    if (thisDayCal.get(Calendar.YEAR) == strMillCal
                                    .get(Calendar.YEAR)
                            && thisDayCal.get(Calendar.MONTH) == strMillCal
                                    .get(Calendar.MONTH)
                            && thisDayCal.get(Calendar.DAY_OF_MONTH) == strMillCal
                                    .get(Calendar.DAY_OF_MONTH)) {
                        // 同じなので削除タイム
                        LogWriter.d(TAG, "delete!!!");
                        // True makes setAlarm step to the next occurrence, or give up for a
                        // one-off event.
                        return true;
                    }
                } else {
                    LogWriter.d(TAG, "not delete!!!");
                }
            }
            cursor.close();
        }
        // Also false when the query returns null or no row carries the key.
        return false;
    }

    // 繰り返し回数無制限かUntilによる上限判定
    public boolean isUntilAfterDelete() {
        // Returns true only when the rule has an UNTIL= part and that limit is earlier than the
        // occurrence's start; a rule without UNTIL returns false.
        if (rule != null && !rule.equals("") && rule.indexOf("UNTIL=") != -1) {

            // UNTILの取得
            int index = rule.indexOf("UNTIL=");
            // Takes the text after UNTIL= up to the next ';' or the end of the rule.
            String strUNTIL = rule.substring(index + 6).split(";")[0];
            LogWriter.d(TAG, "strUNTIL->" + strUNTIL);

            // 該当文字の変換をミリ秒に
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm");
            if (strUNTIL.endsWith("Z")) {
                // A trailing Z means UTC; otherwise the device's default time zone is used.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            long untilTime;
            Date date = new Date();
            // 時刻無し
            if (strUNTIL.length() <= 8) {
                try {
                    date = format.parse(strUNTIL + " 00:00");
                    LogWriter.d(TAG, "strUNTIL ALL------>" + strUNTIL + " 00:00");
                } catch (ParseException e) {
                    // If parsing fails, date keeps its initial value of the current time, and the
                    // comparison below uses that.
                    e.printStackTrace();
                }
                untilTime = date.getTime();
                // 時刻有り
            } else {
                try {
                    // Assumes yyyyMMddTHHmm…; characters 9–10 are hours and 11–12 are minutes.
                    // Seconds are ignored; a trailing Z reads the time as UTC.
                    date = format.parse(strUNTIL.substring(0, 8) + " " + strUNTIL.substring(9, 11) + ":" + strUNTIL.substring(11, 13));
                    LogWriter.d(TAG, "strUNTIL TIME----->" + strUNTIL.substring(0, 8) + " " + strUNTIL.substring(9, 11) + ":" + strUNTIL.substring(11, 13));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                untilTime = date.getTime();
            }

            // time holds an alarm time, so adding minutes gives the occurrence start that UNTIL is
            // compared with.
            long planStartTime = Long.parseLong(time) + (minutes * 60 * 1000);
            LogWriter.d(TAG, "planStartTime----->" + planStartTime);
            LogWriter.d(TAG, "untilTime--------->" + untilTime);

            // 指定したUNTIL時刻が予定時刻より小さい場合はアラームを設定しない
            if (untilTime < planStartTime) {
                LogWriter.d(TAG, "untilTime < planStartTime");
                // The test is strict, so an UNTIL exactly equal to the start still allows the
                // alarm.
                return true;
            } else {
                LogWriter.d(TAG, "untilTime >= planStartTime");
            }
            // UNTIL指定なし
        }
        return false;
    }

    // PendingIntentの請求
    public PendingIntent pendingIntent() {
        // The receiver of the "Notification" action gets the current field values; createID,
        // minutes and eventID travel as ints, while time stays a string.
        Intent intent = new Intent("Notification");
        intent.putExtra("time", time);
        intent.putExtra("title", title);
        intent.putExtra("createID", createID);
        intent.putExtra("rule", rule);
        intent.putExtra("minutes", minutes);
        intent.putExtra("eventID", event_id);
        // requestCodeはアラームに対して一意の値とし、イベントIDを送る
        PendingIntent pi = PendingIntent.getBroadcast(mContext, createID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and overwrites its extras
        // with these values; the same action with a different createID stays a separate
        // PendingIntent.
        return pi;
    }

    // アラーム再設定のための情報をデータベースから取得
    public boolean isNotification(int event_id, int minutes) {
        // 検索対象
        String[] projection = new String[] {
                "_id",
                "title",
                "dtstart",
                "rrule",
                "allDay"
            };

        // 検索条件
        String where = "Events._id=" + event_id;

        // Android2.2以降のバージョン(2.2はsdkバージョンが8)では_idを先頭につける
        if (Integer.parseInt(Build.VERSION.SDK) > 7) {
            where = where.replaceAll("Events._id=", "_id=");
        }

        // Loads the event's title, start and rule into the fields; on true, time holds the alarm
        // moment to schedule, and false means there is no event row or a one-off alarm is already
        // past.
        ContentResolver cr = mContext.getContentResolver();

        // 検索開始
        Cursor cursor = cr.query(TABLE_EVENTS, projection, where, null, null);
        if (cursor != null && cursor.moveToNext()) {

            title = cursor.getString(cursor.getColumnIndex("title"));
            // 終日フラグの取得
            int allDay = cursor.getInt(cursor.getColumnIndex("allDay"));
            // 開始時刻(ミリ秒取得)
            time = cursor.getString(cursor.getColumnIndex("dtstart"));
            // UTCを基底に終日フラグが立っている場合セットされる時刻がタイムゾーンの関係でずれるため、修正を行う
            if (allDay == 1) {
                // The same local-midnight shift by the raw offset as in isThisDeleteExecute.
                time = Long.toString(Long.parseLong(time)
                                - TimeZone.getDefault().getRawOffset());
            }
            rule = cursor.getString(cursor.getColumnIndex("rrule"));

            alarmTime = Long.parseLong(time) - (60 * minutes * 1000);
            // 指定時間が現在時刻より経っている場合
            if (isTimeOver(alarmTime)) {
                // アラーム設定のための時間を作成して設定
                LogWriter.d(TAG, "TimeOverTrue");
                // Stores the alarm moment itself, which setAlarm schedules.
                time = Long.toString(alarmTime);
                cursor.close();
                return true;

                // アラーム時間が経過していても繰り返しの場合
            } else if (rule != null && !rule.equals("")) {
                // 次の設定時間を設定
                LogWriter.d(TAG, "TimeOverFalseButAlarmTimeSet");
                // Any recurring event returns true here, even one whose occurrences all lie past
                // UNTIL; isUntilAfterDelete in setAlarm decides that later.
                time = setNextTime(Long.parseLong(time), minutes);
                cursor.close();
                return true;
            }
        }
        // Reached when no event row matches the id or a one-off alarm has passed; the cursor is
        // still closed.
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    // 現在の時刻を判定
    public boolean isTimeOver(long mAlarmTime) {
        // Returns true when mAlarmTime is at or after the current time, meaning the alarm is still
        // ahead; a value equal to now counts as ahead.
        Date mNow = new Date();
        long mNowTime = mNow.getTime();
        if (mAlarmTime >= mNowTime) {

            // 時刻を過ぎていない場合
            return true;
        }
        // 時刻を過ぎている場合
        return false;
    }

    /**
     * Returns the alarm time of the first occurrence whose alarm is not in the past, keeping
     * borderLine's time of day and following the rule's FREQ; rule must be non-null. With no
     * recognised FREQ no branch runs, and the result is borderLine minus minutes.
     */
    public String setNextTime(long borderLine, int minutes) {
        // 現在の年月日、曜日の取得
        Calendar nowCalendar = Calendar.getInstance();
        // 現在の時刻が通知設定分時刻を過ぎている場合のことも考慮して通知設定分時刻を加算
        nowCalendar.add(Calendar.MINUTE, minutes);

        // Comparing occurrence starts against now plus minutes is the same as comparing their
        // alarm times against now.
        int mYear = nowCalendar.get(Calendar.YEAR);
        int mMonth = nowCalendar.get(Calendar.MONTH);
        int mDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
        int mWeek = nowCalendar.get(Calendar.DAY_OF_WEEK);

        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTimeInMillis(borderLine);

        // 日繰り返しの場合
        if (rule.indexOf("FREQ=DAILY") != -1) {
            LogWriter.d(TAG, "DAY");
            alarmCalendar.set(Calendar.YEAR, mYear);
            alarmCalendar.set(Calendar.MONTH, mMonth);
            alarmCalendar.set(Calendar.DAY_OF_MONTH, mDay);
            // Example: minutes = 10, now 09:55, event at 10:00. nowCalendar is 10:05 and today's
            // 10:00 is earlier, so tomorrow's 10:00 is taken and 09:50 tomorrow is returned.
            if (alarmCalendar.compareTo(nowCalendar) < 0) {
                // 今日の時間を過ぎているので翌日に設定（１日追加）
                alarmCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // 週繰り返しの場合
        } else if (rule.indexOf("FREQ=WEEKLY") != -1) {
            LogWriter.d(TAG, "WEEK");
            alarmCalendar.set(Calendar.YEAR, mYear);
            alarmCalendar.set(Calendar.MONTH, mMonth);
            alarmCalendar.set(Calendar.DAY_OF_MONTH, mDay);

            // A single BYDAY weekday in Calendar numbering (Sunday 1 to Saturday 7), or 8 when
            // there is none.
            int alarmWeek = getAlarmWeek();
            if (alarmWeek == 8) {
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(borderLine);
                alarmWeek = startCalendar.get(Calendar.DAY_OF_WEEK);
            }
            LogWriter.d(TAG, "alarmWeek----->" + alarmWeek);
            LogWriter.d(TAG, "mWeek--------->" + mWeek);

            // 曜日の設定の一致によって処理分け
            // 設定曜日と現在曜日が同じ
            if (alarmWeek == mWeek) {
                LogWriter.d(TAG, "alarmWeek == mWeek");
                if (alarmCalendar.compareTo(nowCalendar) < 0) {
                    // 今日の時間を過ぎているので翌週の同一曜日に設定（１週間追加）
                    alarmCalendar.add(Calendar.DAY_OF_MONTH, Calendar.DAY_OF_WEEK);
                }

                // 設定曜日が現在曜日より流れている場合

            } else if (alarmWeek > mWeek) {
                LogWriter.d(TAG, "alarmWeek > mWeek");
                // 今週に設定
                alarmCalendar.add(Calendar.DAY_OF_MONTH, alarmWeek - mWeek);
                // With no single BYDAY, the weekday of borderLine is used instead of 8.
                alarmCalendar.set(Calendar.DAY_OF_WEEK, alarmWeek);

                // 設定曜日が現在曜日より前の場合
            } else {
                LogWriter.d(TAG, "alarmWeek < mWeek");
                // 来週に設定（来週は今週の最後<日曜>の日付に（7－今の現在曜日）足して、現在の週にその次に来る設定の曜日を持ってくることで来週に設定が出来る）
                int addDay = 7 - mWeek + alarmWeek;
                alarmCalendar.add(Calendar.DAY_OF_MONTH, addDay);
            }

            // 月繰り返しの場合
        } else if (rule.indexOf("FREQ=MONTHLY") != -1) {
            LogWriter.d(TAG, "MONTH");
            boolean isNextMonth = false;
            Calendar judgCalendar = Calendar.getInstance();
            // 今月の終わりの日にちを取得
            int mLastDay = nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // 設定してある通知日を取得
            int alarmDay = getAlarmMonthDay();

            // 今月の終わりにちが設定日を過ぎているかの判断
            if (mLastDay >= alarmDay) {
                // 設定日が終わりまで存在するのでアラーム設定日付のセットを行う
                alarmCalendar.set(Calendar.YEAR, mYear);
                alarmCalendar.set(Calendar.MONTH, mMonth);
                if (alarmCalendar.compareTo(nowCalendar) < 0) {
                    // 今月の時間を過ぎているので翌月の同一日に設定（翌月のループへ）
                    isNextMonth = true;
                }
            } else {
                // 設定日はもう存在しないのでセットせず、すぐに翌月のループに処理を回す
                isNextMonth = true;
            }
            // 翌月処理
            int i = 1;
            while (isNextMonth) {
                judgCalendar.set(Calendar.YEAR, mYear);
                // Months past 11 roll into the next year because Calendar is lenient by default;
                // for example, mMonth 11 with i = 1 gives January of mYear + 1.
                judgCalendar.set(Calendar.MONTH, mMonth + i);
                judgCalendar.set(Calendar.DAY_OF_MONTH, 1);
                // Example: alarmDay 31 skips 30-day months and February until a 31-day month is
                // reached.
                if (judgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) >= alarmDay) {
                    alarmCalendar.set(Calendar.YEAR, mYear);
                    alarmCalendar.set(Calendar.MONTH, mMonth + i);
                    // アラーム設定日の照合
                    if (alarmCalendar.compareTo(nowCalendar) < 0) {
                        // 翌月以降の同じ日にも過ぎているので繰り返す（翌月＋１のループへ）
                        isNextMonth = true;
                    } else {
                        // 設定完了
                        isNextMonth = false;
                    }
                } else {
                    // 設定日はもう存在しないのでさらに翌月のループに処理を回す
                    isNextMonth = true;
                }
                i++;
            }

            // 年繰り返しの場合
        } else if (rule.indexOf("FREQ=YEARLY") != -1) {
            LogWriter.d(TAG, "YEAR");
            boolean isNextYear = false;
            Calendar judgCalendar = Calendar.getInstance();
            // 今の年に対しての終わりの日付を取得
            judgCalendar.set(Calendar.YEAR, mYear);
            // Checks whether borderLine's month this year has its day, which matters for a 29
            // February start in a non-leap year.
            judgCalendar.set(Calendar.MONTH, alarmCalendar.get(Calendar.MONTH));
            judgCalendar.set(Calendar.DAY_OF_MONTH, 1);
            int mLastDay = judgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            // 設定してある通知日を今年内に取得可能か判定
            if (mLastDay >= alarmCalendar.get(Calendar.DAY_OF_MONTH)) {

                // 設定日が終わりまで存在するのでアラーム設定日付のセットを行う
                alarmCalendar.set(Calendar.YEAR, mYear);
                if (alarmCalendar.compareTo(nowCalendar) < 0) {
                    // 月も日にちも同じく今年の現在の時刻を過ぎているので、来年の同一月、同一日に設定（来年のループに入る）
                    isNextYear = true;
                }
            } else {
                // 設定日は今年はもう存在しないのでセットせず、すぐに来年のループに移す
                isNextYear = true;
            }

            // 次年チェック、設定処理
            int i = 1;
            while (isNextYear) {

                // Years are tried one by one, so a 29 February start is only placed in a year
                // whose February has 29 days.
                judgCalendar.set(Calendar.YEAR, mYear + i);
                judgCalendar.set(Calendar.MONTH, alarmCalendar.get(Calendar.MONTH));
                judgCalendar.set(Calendar.DAY_OF_MONTH, 1);
                mLastDay = judgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                if (mLastDay >= alarmCalendar.get(Calendar.DAY_OF_MONTH)) {
                    alarmCalendar.set(Calendar.YEAR, mYear + i);
                    // 同じ日付で設定して過ぎているかをチェック
                    if (alarmCalendar.compareTo(nowCalendar) < 0) {
                        // 再来年の同じ日にちも現在時刻を過ぎているのでまたループさせる（来年＋１のループに移す）
                        isNextYear = true;
                    } else {
                        // 設定完了
                        isNextYear = false;
                    }
                } else {
                    // 設定日はさらに存在しないのでさらに来年のループに移す
                    isNextYear = true;
                }
                i++;
            }
        }

        // 設定時間よりminutes分時刻を引く
        alarmCalendar.add(Calendar.MINUTE, -minutes);

        // Subtracting minutes above turned the chosen start back into an alarm time, which is
        // returned as a string.
        String retMillTime = Long.toString(alarmCalendar.getTimeInMillis());
        Date date = new Date();
        date.setTime(Long.parseLong(retMillTime));
        LogWriter.d(TAG, "testDAILY2=" + date.toLocaleString());

        return retMillTime;
    }

    public int getAlarmMonthDay() {
        // 0 means no BYMONTHDAY; callers compare it with month lengths, so 0 never forces a month
        // to be skipped.
        int retDay = 0;
        int index = rule.indexOf("BYMONTHDAY=");
        if (index != -1) {
            // Parses the value after "BYMONTHDAY=" up to ';'; of a list such as "1,15" only the
            // first day is used.
            retDay = Integer.parseInt(rule.substring(index + 11).split(";")[0].split(",")[0]);
        }
        return retDay;
    }

    public int getAlarmWeek() {
        // 8 lies outside Calendar's weekdays 1 to 7 and means no usable BYDAY; a list such as
        // MO,WE or a prefixed value such as 1MO matches no case and also yields 8.
        int retWeek = 8;
        int index = rule.indexOf("BYDAY=");
        if (index != -1) {
            String strWeek = rule.substring(index + 6).split(";")[0];
            if (strWeek.equals("SU")) {
                retWeek = 1;
            } else if (strWeek.equals("MO")) {
                retWeek = 2;
            } else if (strWeek.equals("TU")) {
                retWeek = 3;
            } else if (strWeek.equals("WE")) {
                retWeek = 4;
            } else if (strWeek.equals("TH")) {
                retWeek = 5;
            } else if (strWeek.equals("FR")) {
                retWeek = 6;
            } else if (strWeek.equals("SA")) {
                retWeek = 7;
            }
        }
        return retWeek;
    }

    /**
     * Given one occurrence's alarm time, returns the alarm time of the following occurrence
     * according to the rule's FREQ, which lets setAlarm step past deleted occurrences. The rule
     * parameter hides the field of the same name.
     */
    public String getInterval(String rule, long time, int minutes) {
        LogWriter.d(TAG, "goGetInterval");
        // 現在の年月日、曜日の取得
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(time);
        // 現在の時刻が通知設定分時刻を過ぎている場合のことも考慮して通知設定分時刻を加算
        nowCalendar.add(Calendar.MINUTE, minutes);

        int mYear = nowCalendar.get(Calendar.YEAR);
        int mMonth = nowCalendar.get(Calendar.MONTH);
        int mDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
        int mWeek = nowCalendar.get(Calendar.DAY_OF_WEEK);

        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTimeInMillis(time);
        // Both calendars now sit at the occurrence start, which is the alarm time plus minutes.
        alarmCalendar.add(Calendar.MINUTE, minutes);

        // 日繰り返しの場合
        if (rule.indexOf("FREQ=DAILY") != -1) {
            LogWriter.d(TAG, "DAY");
            // Example: an alarm at 09:50 with minutes = 10 gives the occurrence 10:00, then 10:00
            // the next day, and 09:50 the next day is returned.
            alarmCalendar.set(Calendar.YEAR, mYear);
            alarmCalendar.set(Calendar.MONTH, mMonth);
            alarmCalendar.set(Calendar.DAY_OF_MONTH, mDay);
            // 日付を1日ずらす
            alarmCalendar.add(Calendar.DAY_OF_MONTH, 1);

            if (alarmCalendar.compareTo(nowCalendar) < 0) {
                // 今日の時間を過ぎているので翌日に設定（１日追加）
                alarmCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // 週繰り返しの場合
        } else if (rule.indexOf("FREQ=WEEKLY") != -1) {
            LogWriter.d(TAG, "WEEK");
            alarmCalendar.set(Calendar.YEAR, mYear);
            alarmCalendar.set(Calendar.MONTH, mMonth);
            alarmCalendar.set(Calendar.DAY_OF_MONTH, mDay);
            // 週を進める
            alarmCalendar.add(Calendar.DAY_OF_MONTH, 7);

            // Without a single BYDAY, the occurrence's own weekday is used, so the step is exactly
            // seven days.
            int alarmWeek = getAlarmWeek();
            if (alarmWeek == 8) {
                alarmWeek = mWeek;
            }

            // 曜日の設定の一致によって処理分け
            // 設定曜日と現在曜日が同じ
            if (alarmWeek == mWeek) {
                LogWriter.d(TAG, "alarmWeek == mWeek");
                if (alarmCalendar.compareTo(nowCalendar) < 0) {
                    // 今日の時間を過ぎているので翌週の同一曜日に設定（１週間追加）
                    alarmCalendar.add(Calendar.DAY_OF_MONTH, Calendar.DAY_OF_WEEK);
                }

                // 設定曜日が現在曜日より流れている場合
            } else if (alarmWeek > mWeek) {
                LogWriter.d(TAG, "alarmWeek > mWeek");
                // 今週に設定
                alarmCalendar.set(Calendar.DAY_OF_WEEK, alarmWeek);

                // 設定曜日が現在曜日より前の場合
            } else {
                LogWriter.d(TAG, "alarmWeek < mWeek");
                // 来週に設定（来週は今週の最後<日曜>の日付に（７－今の現在曜日）足して、現在の週にその次に来る設定の曜日を持ってくることで来週に設定が出来る）
                int addDay = 7 - mWeek + alarmWeek;
                // addDay - 7 equals alarmWeek - mWeek, a backward shift from the date one week
                // ahead; for example, Wednesday (4) with BYDAY=MO (2) goes one week on, then back
                // 2 days to Monday.
                alarmCalendar.add(Calendar.DAY_OF_MONTH, addDay - 7);
            }

            // 月繰り返しの場合
        } else if (rule.indexOf("FREQ=MONTHLY") != -1) {
            LogWriter.d(TAG, "MONTH");
            // Starts true so that at least one month is added; the loop tries mMonth + 1, + 2 and
            // so on until a month has alarmDay and the shifted date is not before nowCalendar.
            boolean isNextMonth = true;
            Calendar judgCalendar = Calendar.getInstance();
            // 今月の終わりの日にちを取得
            nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // 設定してある通知日を取得
            int alarmDay = getAlarmMonthDay();

            // 翌月処理
            int i = 1;
            while (isNextMonth) {
                judgCalendar.set(Calendar.YEAR, mYear);
                judgCalendar.set(Calendar.MONTH, mMonth);
                judgCalendar.set(Calendar.DAY_OF_MONTH, 1);
                judgCalendar.add(Calendar.MONTH, i);
                if (judgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) >= alarmDay) {
                    alarmCalendar.set(Calendar.YEAR, mYear);
                    alarmCalendar.set(Calendar.MONTH, mMonth);
                    // Calendar.add on MONTH keeps the day within the target month, so a 31st moved
                    // into a 30-day month becomes the 30th.
                    alarmCalendar.add(Calendar.MONTH, i);
                    // アラーム設定日付のセットを行う
                    if (alarmCalendar.compareTo(nowCalendar) < 0) {
                        // 翌月以降の同じ日にも過ぎているので繰り返す（翌月＋１のループへ）
                        isNextMonth = true;
                    } else {
                        // 設定完了
                        isNextMonth = false;
                    }
                } else {
                    // 設定日はもう存在しないのでさらに翌月のループに処理を回す
                    isNextMonth = true;
                }
                i++;
            }

            // 年繰り返しの場合
        } else if (rule.indexOf("FREQ=YEARLY") != -1) {
            LogWriter.d(TAG, "YEAR");
            // Starts true so that the result is at least one year later.
            boolean isNextYear = true;
            Calendar judgCalendar = Calendar.getInstance();
            // 今の年に対しての終わりの日付を取得
            int mLastDay = nowCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // 次年チェック、設定処理
            int i = 1;
            while (isNextYear) {

                judgCalendar.set(Calendar.YEAR, mYear);
                judgCalendar.set(Calendar.MONTH, mMonth);
                judgCalendar.set(Calendar.DAY_OF_MONTH, 1);
                // The occurrence's month i years on must contain the occurrence's day, so a 29
                // February start steps ahead to the next leap year.
                judgCalendar.add(Calendar.YEAR, i);
                mLastDay = judgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                if (mLastDay >= alarmCalendar.get(Calendar.DAY_OF_MONTH)) {
                    alarmCalendar.set(Calendar.YEAR, mYear);
                    alarmCalendar.add(Calendar.YEAR, i);
                    // 同じ日付で設定して過ぎているかをチェック
                    if (alarmCalendar.compareTo(nowCalendar) < 0) {
                        // 再来年の同じ日にちも現在時刻を過ぎているのでまたループさせる（来年＋１のループに移す）
                        isNextYear = true;
                    } else {
                        // 設定完了
                        isNextYear = false;
                    }
                } else {
                    // 設定日はさらに存在しないのでさらに来年のループに移す
                    isNextYear = true;
                }
                i++;
            }

        }
        // 設定時間よりminutes分時刻を引く
        alarmCalendar.add(Calendar.MINUTE, -minutes);

        // Subtracting minutes above yields the alarm time for the chosen occurrence.
        long retInterval = alarmCalendar.getTimeInMillis();
        Date date = new Date();
        date.setTime(retInterval);
        LogWriter.d(TAG, "testDAILYNotificationSET="
                        + date.toLocaleString());

        return Long.toString(retInterval);
    }
}
