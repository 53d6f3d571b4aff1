/*
 * Loads calendar-provider events and to-do dates for a visible date range and hands them to a
 * LabelCreater as segments that never cross a week row. The constructor picks the events content
 * URI from the save_location preference and the API level. start(Calendar[]) stores the range and
 * starts the thread, whose run reads repeating rows, then non-repeating rows, then to-do execution
 * and term dates. parseCursorToCalendarData shifts each provider row's times to local wall-clock
 * values held in UTC-zone Calendars, gathers exclusion dates with setDisableEvents and parses the
 * rrule with chkRrule. Items that pass its filters go to calcCalendarData, which steps through
 * occurrences with the getNext*Data methods, splits them at week boundaries for createCalPosition
 * and collects them in calList; readCalendarData and readTodoData reload one item on their own
 * thread through the same path, using the range fields set by start(Calendar[]).
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.appwidget.DateUtil;
import jp.co.velbemex.android.elenotehd.calendar.LabelCreater;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TodoDAO;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.PlanBarSet;

/**
 * Extends Thread, but start(Calendar[]) has to be used instead of the plain start(), because only
 * it sets the range fields that run, the parsing code and the to-do reloads read.
 */
public class ReadContentData extends Thread{
    private final Context context;

    /**
     * Receives each CalendarData that reaches the end of calcCalendarData; run swaps the list
     * passed to the constructor for a fresh one, so items from an earlier load are not carried
     * into a new run.
     */
    private List<CalendarData> calList;
    private final LabelCreater labelCreater;

    /**
     * Range start as a local wall-clock value held in a UTC-zone Calendar: local midnight reads as
     * midnight in UTC. Event and to-do times are shifted into the same form before being compared
     * with it.
     */
    private Calendar startTime;
    /**
     * Same instant as startTime but in the device zone; it is read only for its DST_OFFSET, which
     * is subtracted together with the raw offset to turn the range start back into real UTC millis
     * for provider and to-do queries.
     */
    private Calendar dummyStartTime;
    private Calendar endTime;
    /**
     * Counterpart of dummyStartTime for the range end, used the same way in every range query.
     */
    private Calendar dummyEndTime;

    /**
     * Supplies the calendar groups that limit provider queries and the flag that decides whether
     * to-do dates are shown.
     */
    final private DesignManager.CalendarView currentView;

    private ColumnNameManager columnNameManager;
    /**
     * Reassigned inside the readCalendarData thread; the run thread and that thread share this
     * field.
     */
    private ContentResolver cr;

    /**
     * Every Calendar handed to the label code uses this zone, so its fields read back the shifted
     * wall-clock values unchanged.
     */
    private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
    /**
     * Index i plus one equals the java.util.Calendar weekday constant (SUNDAY is 1), which
     * chkRrule relies on when it turns BYDAY codes into weekday numbers.
     */
    private static final String[] byDayWeeks = {"SU", "MO", "TU", "WE", "TH",
        "FR", "SA"};

    //週の始まりの曜日(日曜日)
    private final int startWeekNumber = Calendar.SUNDAY;
    //デフォルトのタイムゾーン
    private final TimeZone defTimeZone;

    /**
     *  カレンダーuri
     */
    private Uri calUri;

    /**
     * True only for the "google" save location on API level 11 or later; when true, both range
     * queries add a deleted = 0 condition.
     */
    private boolean bICS = false;

    /**
     * コンストラクタ
     */
    public ReadContentData(Context context, List<CalendarData> calList
            , LabelCreater labelCreater,DesignManager.CalendarView currentView) {

        // 保存先の設定に応じてカレンダーのuriを決定する
        this.currentView = currentView;
        this.context = context;
        columnNameManager = new ColumnNameManager(context);
        // Build.VERSION.SDK is the API level as a string; below 8 the older calendar authority is
        // used.
        int ver = Integer.parseInt(Build.VERSION.SDK);
        // The preference defaults to "google"; any other value selects the app's own events
        // provider and leaves bICS false.
        String location = context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE).getString("save_location", "google");
        if(location.equals("google")){
            if (ver < 8) {
                calUri = Uri.parse("content://calendar/events");
            } else {
                calUri = Uri.parse("content://com.android.calendar/events");
            }
            if(ver >=11){
                bICS = true;
            }
        }else{
            calUri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
        }
        cr = context.getContentResolver();
        this.calList = calList;
        this.labelCreater = labelCreater;

        // Deletes the trace log file named by the static field each time an instance is built; the
        // result of delete is not checked.
        file.delete();
        // Captured once here for the offset shift in parseCursorToCalendarData, while the range
        // queries read the default zone again on each call.
        defTimeZone = Calendar.getInstance().getTimeZone();
    }

    /**
     * Expects seDate[0] as range start and seDate[1] as range end. Only their millis are copied,
     * so later changes to the caller's Calendars do not move the range.
     */
    public final void start(Calendar[] seDate) {
        startTime = Calendar.getInstance(UTC_TIMEZONE);
        endTime = Calendar.getInstance(UTC_TIMEZONE);

        startTime.setTimeInMillis(seDate[0].getTimeInMillis());
        endTime.setTimeInMillis(seDate[1].getTimeInMillis());

        dummyStartTime = Calendar.getInstance(UTC_TIMEZONE);
        dummyStartTime.setTimeInMillis(startTime.getTimeInMillis());
        dummyEndTime = Calendar.getInstance(UTC_TIMEZONE);
        dummyEndTime.setTimeInMillis(endTime.getTimeInMillis());

        // Changing only the zone keeps the instant, so these copies report the local daylight
        // saving offset at the two range ends.
        dummyStartTime.setTimeZone(defTimeZone);
        dummyEndTime.setTimeZone(defTimeZone);
        // Starts the thread only after all range fields are set, because run reads them at once.
        super.start();
    }

    @Override
    public final void run() {
        long startThreadTime = System.currentTimeMillis();
        calList = new ArrayList<CalendarData>();
        // Repeating rows are read before non-repeating ones and to-dos; this order decides the
        // order of calList and of the createCalPosition calls.
        readRepeatData();
        readNormalData();
        LogWriter.d("Calendar", "Thread end Time="
                + (System.currentTimeMillis() - startThreadTime));
        // Passes the run's start timestamp; the single-item reloads pass 0 instead.
        labelCreater.stopThreadCallback(startThreadTime);
    }

    /**
     * 指定IDの予定をスレッドで読み込む
     * @param id 対象ID
     */
    public final void readCalendarData(final int id){
        Thread t = new Thread(){
            @Override
            public void run() {
                // Runs on its own thread and reads the range fields inside
                // parseCursorToCalendarData, so start(Calendar[]) must have set them first.
                cr = context.getContentResolver();
                String groupS = "";
                // Builds " and ( calendar_id == 1 OR calendar_id == 2 )" for groups 1 and 2; with
                // no groups the id is looked up without any calendar filter.
                if (currentView.getGroupList() != null
                        && currentView.getGroupList().size() != 0) {
                    groupS += " and (";
                    int or = 0;
                    for (DesignManager.CalendarGroup group : currentView.getGroupList()) {
                        if (or != 0) {
                            groupS += " OR ";
                        }
                        groupS += " calendar_id == " + group.getId();
                        or++;
                    }
                    groupS += " )";
                }
                // Example: id 42 gives "Events._id=42", which above API level 7 becomes "_id=42"
                // before the group filter is appended.
                String Selection = "Events._id=" + id;
                if(Integer.parseInt(Build.VERSION.SDK) > 7) {
                    Selection = Selection.replaceAll("Events._id=","_id=");
                }
                Selection += groupS;

                Cursor cur = cr.query(calUri
                        ,columnNameManager.getEventTable().COLUMNS
                        , Selection
                        , null
                        , "allDay desc,dtstart asc ,duration asc");

                if (cur != null) {
                    // The fetched row goes through the same filters and expansion as a full load
                    // and is appended to calList.
                    parseCursorToCalendarData(cur);
                    cur.close();
                }
                // The callback runs even when the query returns null, so the label side is told
                // the reload finished.
                labelCreater.stopThreadCallback(0);
            }
        };
        t.start();
    }

    /**
     * カレンダーデータをパースし、CalendarDataを作成する
     * @param cur カーソル
     */
    private void parseCursorToCalendarData(Cursor cur){
        while (cur.moveToNext()) {
            Calendar cstart = Calendar.getInstance();
            Calendar cend = Calendar.getInstance();
            // Column 15 is kept as the location, columns 2 and 3 hold start and end millis, column
            // 4 the all-day flag and column 5 the rrule.
            String location = cur.getString(15);
            cstart.setTimeInMillis(cur.getLong(2));
            cend.setTimeInMillis(cur.getLong(3));
            // Timed rows are moved to wall-clock form: with a zone at +9 h and no daylight saving,
            // an event stored at 00:00 UTC becomes 09:00 when read in UTC. All-day rows skip this
            // and keep their stored millis.
            if(cur.getInt(4) != 1){
                //端末の日付とgoogleの日付を示す時間(日付のみ)の時間が違う為、補正。加えてサマータイムにも対応。
                int rawOffest = defTimeZone.getRawOffset();
                long starttime = cstart.getTimeInMillis();
                long endtime =  cend.getTimeInMillis();
                // Setting the zone keeps the instant, so get(DST_OFFSET) below returns the local
                // daylight saving shift in effect at each end.
                cstart.setTimeZone(defTimeZone);
                cend.setTimeZone(defTimeZone);
                starttime = starttime + (long)cstart.get(Calendar.DST_OFFSET);
                endtime = endtime + (long)cend.get(Calendar.DST_OFFSET);
                cstart.setTimeInMillis(starttime + rawOffest);
                cend.setTimeInMillis(endtime + rawOffest);
            }
            // From here on both Calendars are read in UTC, so their fields show the shifted local
            // values.
            cstart.setTimeZone(UTC_TIMEZONE);
            cend.setTimeZone(UTC_TIMEZONE);

            int allDay = cur.getInt(4);

            boolean isDisplay = false;
            //繰り返しの時は日付表示範囲に関係なく表示
            if(!TextUtils.isEmpty(cur.getString(5))){
                isDisplay = true;
            }else{
                //表示開始日以降に終わる予定のみ表示
                if((cend.getTimeInMillis() >= startTime.getTimeInMillis() && allDay == 0)
                        || (cend.getTimeInMillis() > startTime.getTimeInMillis() && allDay == 1)){
                    // All-day ends are compared strictly because they mark the next midnight: an
                    // all-day item whose end equals startTime lies wholly on the day before the
                    // range.
                    isDisplay = true;
                }
            }
            if (isDisplay) {
                // Only items starting before the range end go on; a repeating row whose first
                // start is at or after the range end is dropped here too.
                if(endTime.getTimeInMillis()  > cstart.getTimeInMillis()){
                    String rr = cur.getString(5);

                    String id = cur.getString(0);
                    String title = cur.getString(1);
                    // The title may be empty; it is replaced by the "no title" string resource
                    // just below.
                    CalendarData cd = new CalendarData(id, title, cstart, cend,
                            null);
                    if(TextUtils.isEmpty(cd.getTitle())){
                        cd.setTitle(context.getString(R.string.label_title_none));
                    }
                    //表示イベントのタイムゾーンを保存しておく
                    String eventTimeZone = cur.getString(11);
                    if(!TextUtils.isEmpty(eventTimeZone)){
                        cd.setEventTimeZone(TimeZone.getTimeZone(eventTimeZone));
                    }
                    // Carriage returns are dropped and each newline becomes a space, so the title
                    // is a single line.
                    String title2 = cd.getTitle().replaceAll("\r", "");
                    title2 = title2.replaceAll("\n", " ");
                    cd.setTitle(title2);
                    cd.setLocation(location);
                    //表示されないイベントを探す
                    if(!TextUtils.isEmpty(
                            rr)){
                        // Only repeating rows look up their exceptions, with one extra provider
                        // query per row; the exclusion list must be filled before calcCalendarData
                        // walks the series.
                        setDisableEvents(cur, cd);
                    }
                    cd.setRrule(rr);

                    String duration = cur.getString(6);

                    if(!TextUtils.isEmpty(cur.getString(9))){
                        cd.setContent(cur.getString(9));
                    }
                    cd.setAllDay(cur.getInt(4));
                    if(!TextUtils.isEmpty(duration)){
                        long durationMill = 0;
                        // Only "P<n>S" and "P<n>D" are read: "P3600S" gives 3600 × 1000 =
                        // 3,600,000 ms and "P1D" goes through PlanBarSet.ChangeDayMill(1). Any
                        // other form leaves the duration at 0.
                        if(duration.indexOf("S") != -1){
                            durationMill = Long.parseLong(duration.substring(1, duration.length() -1)) * 1000;
                        }else if(duration.indexOf("D") != -1){
                            durationMill = PlanBarSet.ChangeDayMill(
                                    Integer.parseInt(duration.substring(1, duration.length() -1)));
                        }
                        cd.setDuration(durationMill);
                    }
                    // The repeat flag comes from the rrule text, not from the duration column.
                    if(!TextUtils.isEmpty(rr)){
                        cd.setRepeat(true);
                    }

                    //rruleのデータをわける処理を追加.
                    chkRrule(cd);
                    // 繰り返しの終わりが表示日より過ぎていたらカレンダーに表示しない
                    if(cd.getUntil() != null && startTime.getTimeInMillis()
                            > cd.getUntil().toMillis(false)
                            + TimeZone.getDefault().getRawOffset() + cd.getDuration()){
                        // The series is skipped when the range start is later than until plus the
                        // raw offset plus the duration, so a series whose last occurrence still
                        // overlaps the range is kept; continue also skips the 10 ms pause below.
                        continue;
                    }
                    // Calendar id and color are set before expansion because createCalPosition
                    // receives this object.
                    cd.setCalendarId(cur.getInt(8));
                    cd.setColor(cur.getInt(7));
                    calcCalendarData(cd);
                }
            }
            try {
                // Pauses 10 ms after each row; an interrupt is only printed and the loop goes on
                // with the next row.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * todo,termのデータをthreadで読み込むメソッド
     * @param id todoのID
     */
    public final void readTodoData(final int id){
        // Nothing happens, not even the callback, when the view hides to-dos.
        if (currentView.isVisibleTodo()) {
            Thread t = new Thread(){
                @Override
                public void run() {
                    SQLiteDatabase db = null;
                    try {
                        ContentDBHelper contentDBHelper = new ContentDBHelper(context);
                        db = contentDBHelper.getWritableDatabase();
                        TodoData writeData = new TodoData();
                        TodoDAO dao = new TodoDAO(db, context);
                        // A missing to-do gives null here; then nothing is placed, but the
                        // callback below still runs.
                        writeData = dao.findById(id);

                        SharedPreferences pref = PreferenceManager
                                .getDefaultSharedPreferences(context);

                        Calendar startCal = Calendar.getInstance();
                        if (writeData != null) {
                            //実行日
                            if (pref.getBoolean("show_execute", true)) {
                                // The execution date is shifted by the default zone's raw offset
                                // and then by the daylight saving offset at the shifted time.
                                // Example: with +9 h and no daylight saving, a stored 15:00 UTC
                                // becomes 00:00 of the next day when read in UTC.
                                if (writeData.getExecutionDate() != null) {
                                    startCal.
                                    setTimeInMillis(writeData.getExecutionDate().getTime()
                                        + TimeZone.getDefault()
                                        .getRawOffset());
                                    startCal.setTimeInMillis(startCal.getTimeInMillis() + startCal.get(Calendar.DST_OFFSET));
                                    startCal.setTimeZone(UTC_TIMEZONE);
                                    // Only dates in [startTime, endTime) are placed, as all-day
                                    // items whose start and end are the same Calendar.
                                    if ((startCal.getTimeInMillis() >= startTime.getTimeInMillis())
                                            && (startCal.getTimeInMillis() < endTime.getTimeInMillis())) {
                                        String title = writeData.getTitle();
                                        CalendarData cd = new CalendarData(Integer.toString
                                                (writeData.getRowid()), title, startCal, startCal,
                                                null);
                                        cd.setRepeat(false);
                                        cd.setAllDay(1);
                                        cd.setContent(writeData.getContent());
                                        cd.setTodoUri("content://jp.co.velbemex.android.elenotehd.contents/todo/" + writeData.getRowid());
                                        cd.setCompleted(writeData.getStatus() == 1);
                                        // Execution dates are drawn black and term dates red, the
                                        // same colors readExecuteData and readTermData use.
                                        cd.setColor(Color.BLACK);
                                        calcCalendarData(cd);
                                    }
                                }
                            }

                            //期限
                            startCal = Calendar.getInstance();
                            // startCal was replaced by a new instance just above, so the term date
                            // does not start from the execution date's zone or time.
                            if (pref.getBoolean("show_term", true)) {
                            if (writeData.getContractDate() != null) {
                                startCal.setTimeInMillis(writeData.getContractDate().getTime()
                                        + TimeZone.getDefault().getRawOffset());
                                startCal.setTimeInMillis(startCal.getTimeInMillis() + startCal.get(Calendar.DST_OFFSET));
                                startCal.setTimeZone(UTC_TIMEZONE);
                                    if ((startCal.getTimeInMillis() >= startTime.getTimeInMillis())
                                            && (startCal.getTimeInMillis() < endTime.getTimeInMillis())) {
                                        String title = writeData.getTitle();
                                        CalendarData cd = new CalendarData(Integer.toString
                                                (writeData.getRowid()), title, startCal, startCal,
                                                null);
                                        cd.setRepeat(false);
                                        cd.setAllDay(1);
                                        cd.setContent(writeData.getContent());
                                        cd.setCompleted(writeData.getStatus() == 1);
                                        cd.setTodoUri("content://jp.co.velbemex.android.elenotehd.contents/todo/" + writeData.getRowid());
                                        cd.setColor(Color.RED);
                                        calcCalendarData(cd);
                                    }
                                }
                            }
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Reached only when no exception occurred; any exception returns early
                        // without the callback, and the database is closed in finally either way.
                        labelCreater.stopThreadCallback(0);
                    } catch (Exception e) {
                        return;
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                };
            };
            t.start();
        }
    }

    private final void readRepeatData(){
        if(currentView.getGroupList() != null
              && currentView.getGroupList().size() != 0){
            if(currentView.getGroupList() == null
                    || currentView.getGroupList().size() == 0) {
             return;
            }
            String groupS = "";
            int or = 0;
            // Joins groups 1 and 2 into "calendar_id=1 OR calendar_id=2"; the counter puts " OR "
            // between entries and none after the last.
            for(DesignManager.CalendarGroup group : currentView.getGroupList()){
                groupS += "calendar_id=" + group.getId();
                if(++or != currentView.getGroupList().size()){
                    groupS += " OR ";
                }
            }

            // Runs only when at least one group is shown.
            newReadRepeatData(groupS);
        }
    }

    private final void readNormalData(){
        // A null group list skips provider events and to-dos alike; an empty but non-null list
        // skips events yet still loads to-do dates.
        if(currentView.getGroupList() != null){
            if(currentView.getGroupList().size() != 0){
                String groupS = "";
                int or = 0;
                for(DesignManager.CalendarGroup group : currentView.getGroupList()){
                    groupS += "calendar_id=" + group.getId();
                    if(++or != currentView.getGroupList().size()){
                        groupS += " OR ";
                    }
                }
                newReadNormalData(groupS);
            }
            readExecuteData();
            readTermData();
        }
    }

    /**
     * 実行日のデータを読み込むメソッド
     */
    public void readExecuteData() {
        if (currentView.isVisibleTodo()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SQLiteDatabase db = null;
            try {
                ContentDBHelper contentDBHelper = new ContentDBHelper(
                        context);
                db = contentDBHelper.getWritableDatabase();
                List<TodoData> writeDataList = new ArrayList<TodoData>();
                TodoData writeData;
                if (pref.getBoolean("show_execute", true)) {
                    TodoDAO dao = new TodoDAO(db, context);
                    // The range is turned back into real UTC millis for the DAO by removing the
                    // raw offset and the daylight saving offset at each end, the reverse of the
                    // shift applied to each result below.
                    writeDataList = dao.findExecutePoint(
                            startTime.getTimeInMillis()
                            - TimeZone.getDefault().getRawOffset()
                                    - dummyStartTime.get(Calendar.DST_OFFSET),
                                    endTime.getTimeInMillis() - dummyEndTime.get(Calendar.DST_OFFSET)
                            - TimeZone.getDefault().getRawOffset());

                    for (int i = 0; i < writeDataList.size(); i++) {
                        writeData = new TodoData();
                        writeData = writeDataList.get(i);

                        Calendar cal = Calendar.getInstance();
                        // Same shift as in readTodoData, so each date lands on its local day in
                        // UTC form.
                        cal.setTimeInMillis(writeData.getExecutionDate().getTime()
                                + TimeZone.getDefault().getRawOffset());
                        cal.setTimeInMillis(cal.getTimeInMillis() + cal.get(Calendar.DST_OFFSET));
                        cal.setTimeZone(UTC_TIMEZONE);
                        String title = writeData.getTitle();
                        CalendarData cd = new CalendarData(Integer.toString(writeData
                                .getRowid()), title, cal, cal, null);
                        cd.setRepeat(false);
                        cd.setAllDay(1);
                        cd.setContent(writeData.getContent());
                        cd.setTodoUri("content://jp.co.velbemex.android.elenotehd.contents/todo/" + writeData.getRowid());
                        cd.setColor(Color.BLACK);
                        cd.setCompleted(writeData.getStatus() == 1);
                        // Every returned to-do is placed without a further range check; the DAO
                        // query bounds them.
                        calcCalendarData(cd);
                    }
                }
            } catch (Exception e) {
                // Any failure ends the to-do load quietly; items already placed stay in calList.
                return;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * 期限のデータを読み込むメソッド
     */
    public void readTermData(){
        if (currentView.isVisibleTodo()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SQLiteDatabase db = null;
            try {
                ContentDBHelper contentDBHelper = new ContentDBHelper(
                        context);
                db = contentDBHelper.getWritableDatabase();
                List<TodoData> writeDataList = new ArrayList<TodoData>();
                TodoData writeData;

                if (pref.getBoolean("show_term", true)) {
                    TodoDAO dao = new TodoDAO(db, context);
                    // Same conversion of the range to real UTC millis as in readExecuteData, here
                    // for term dates.
                    writeDataList = dao.findContractPoint(
                            startTime.getTimeInMillis()
                            - TimeZone.getDefault().getRawOffset()
                            - dummyStartTime.get(Calendar.DST_OFFSET),
                            endTime.getTimeInMillis()
                            - dummyEndTime.get(Calendar.DST_OFFSET)
                            - TimeZone.getDefault().getRawOffset());
                    for (int i = 0; i < writeDataList.size(); i++) {
                        writeData = new TodoData();
                        writeData = writeDataList.get(i);

                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(writeData.getContractDate().getTime() + TimeZone.getDefault().getRawOffset());
                        cal.setTimeInMillis(cal.getTimeInMillis() + cal.get(Calendar.DST_OFFSET));
                        cal.setTimeZone(UTC_TIMEZONE);
                        String title = writeData.getTitle();
                        CalendarData cd = new CalendarData(Integer.toString(writeData
                                .getRowid()), title, cal, cal, null);
                        cd.setRepeat(false);
                        cd.setAllDay(1);
                        cd.setContent(writeData.getContent());
                        cd.setTodoUri("content://jp.co.velbemex.android.elenotehd.contents/todo/"
                                + writeData.getRowid());
                        // Term dates are drawn red to set them apart from the black execution
                        // dates.
                        cd.setColor(Color.RED);
                        cd.setCompleted(writeData.getStatus() == 1);
                        calcCalendarData(cd);
                    }
                }
            } catch (Exception e) {
                return;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * CalendarProviderからrrule持ってる奴、表示されてる月に表示対象のもの、rruleで続くものを読み込む
     * @param groupS　グループ
     */
    private void newReadRepeatData(String groupS){
        StringBuilder where = new StringBuilder();
        // The default zone is read again here and hides the field of the same name inside this
        // method.
        TimeZone defTimeZone = Calendar.getInstance().getTimeZone();
        Date d = new Date(startTime.getTimeInMillis()- defTimeZone.getRawOffset() - dummyStartTime.get(Calendar.DST_OFFSET));
        LogWriter.d("ReadContentData", "lastDate>=" + d.toLocaleString());
        // Gives a filter such as "deleted = 0 and rrule is not null and (lastDate is null OR
        // lastDate>=S) and eventStatus<>2 and dtstart<E and (calendar_id=1)", with S and E the
        // range ends in real UTC millis, excluding status 2.
        if(bICS) {
            where.append("deleted = 0 and ");
        }
        where.append("rrule is not null");
        where.append(" and (lastDate is null OR lastDate>=");
        where.append(startTime.getTimeInMillis()- defTimeZone.getRawOffset() - dummyStartTime.get(Calendar.DST_OFFSET));
        where.append(") and eventStatus<>2");
        where.append(" and dtstart<");
        where.append(endTime.getTimeInMillis()- defTimeZone.getRawOffset() - dummyEndTime.get(Calendar.DST_OFFSET));
        where.append(" and ("+groupS+")");
        // Rows come highest _id first; the all-day, start and duration keys only order rows with
        // the same id.
        Cursor cur = cr.query(calUri
                ,columnNameManager.getEventTable().COLUMNS
                , where.toString(), null
                ,"_id desc,allDay desc,dtstart asc ,duration asc");

        if (cur != null) {
            parseCursorToCalendarData(cur);
            cur.close();
        }
    }

    /**
     * CalendarProviderから終了日存在かつ繰り返し設定無しの候補を読み込む.
     * @param groupS グループ
     */
    private void newReadNormalData(String groupS){
        TimeZone defTimeZone = Calendar.getInstance().getTimeZone();
        // Selects non-repeating rows overlapping the range: starting at or before its end and
        // ending at or after its start, both in real UTC millis.
        StringBuilder where = new StringBuilder();
        if(bICS) {
            where.append("deleted = 0 and ");
        }
        where.append("rrule is null and ");
        where.append("eventStatus<>2");
        where.append(" and dtstart<=");
        where.append(endTime.getTimeInMillis()- defTimeZone.getRawOffset() - dummyEndTime.get(Calendar.DST_OFFSET));
        where.append(" and dtend>=");
        where.append(startTime.getTimeInMillis()- defTimeZone.getRawOffset() - dummyStartTime.get(Calendar.DST_OFFSET));
        where.append(" and ("+groupS+")");
        Cursor cur = cr.query(calUri
                ,columnNameManager.getEventTable().COLUMNS
                ,where.toString(), null
                ,"_id desc,allDay desc,dtstart asc ");

        // Parsing runs only when the provider returned a cursor; a null result adds nothing.
        if (cur != null) {
            parseCursorToCalendarData(cur);
            cur.close();
        }
    }

    /**
     * rruleを解析し、繰り返しの情報をCalendarDataに設定する．
     */
    private final void chkRrule(CalendarData cd){

        final String rr = cd.getRrule();
        if(rr != null){
            String[] detailRules = rr.split(";");

            // Takes the first part as the frequency: "FREQ=WEEKLY;BYDAY=MO,WE" yields "WEEKLY".
            String freq = detailRules[0].substring(detailRules[0].indexOf("=") + 1);
            if(rr.indexOf("UNTIL=") != -1){
                // Each key is cut from its "KEY=" to the next ';' or the end, so "UNTIL=X;COUNT=5"
                // gives "X".
                String until = rr.substring(rr.indexOf("UNTIL=")+"UNTIL=".length());
                if(until.indexOf(';') != -1){
                    until = until.substring(0, until.indexOf(';'));
                }
                Time untilTime = new Time();
                // The parsed until is later compared with toMillis in parseCursorToCalendarData
                // and calcCalendarData.
                untilTime.parse(until);
                cd.setUntil(untilTime);
            }
            if(rr.indexOf("INTERVAL=") != -1) {
                String interval = rr.substring(rr.indexOf("INTERVAL=")+"INTERVAL=".length());
                if(interval.indexOf(';') != -1){
                    interval = interval.substring(0, interval.indexOf(';'));
                }

                // A non-numeric interval becomes 0, which each step method treats like 1.
                int inter = (TextUtils.isDigitsOnly(interval)) ? Integer.parseInt(interval) : 0;
                cd.setInterval(inter);
            }

            if(rr.indexOf("COUNT=") != -1) {
                String count = rr.substring(rr.indexOf("COUNT=")+"COUNT=".length());
                if(count.indexOf(';') != -1){
                    count = count.substring(0,count.indexOf(';'));
                }
                if(TextUtils.isDigitsOnly(count)){
                    int intCount = Integer.parseInt(count);
                    // Stops expansion in calcCalendarData once getNextData has raised
                    // nowRepeatCount to this value.
                    cd.setRepeatCount(intCount);
                }
            }
            if(freq.equals("WEEKLY")){
                // Rules with no BYDAY repeat on the weekday of the start date.
                if(rr.indexOf("BYDAY=") != -1){
                String weeks = rr.substring(rr.indexOf("BYDAY=")+"BYDAY=".length());
                if(weeks.indexOf(';') != -1){
                    weeks = weeks.substring(0, weeks.indexOf(';'));
                }
                // Each weekday code found adds its index plus one, so "MO,WE" adds 2 and 4
                // (Calendar.MONDAY and WEDNESDAY); list order is fixed by the sort below.
                for(int i = 0; i < 7; i++){
                    if(weeks.indexOf(byDayWeeks[i]) != -1) {
                        cd.getByDay().add(i + 1);
                    }
                }
                }else{
                    cd.getByDay().add(cd.getStartTime().get(Calendar.DAY_OF_WEEK));
                }
                // Orders days from startWeekNumber on: with Sunday as start, Sunday (1) comes
                // first and Saturday (7) last, and the +7 wrap matters only for another start day.
                // getNextWeeklyData depends on this order to find the next listed day.
                Collections.sort(cd.getByDay(), new Comparator<Integer>(){
                    public int compare(Integer object1, Integer object2) {
                        int dif1 = (object1 - startWeekNumber);
                        if(dif1 < 0){
                            dif1 = dif1 + 7;
                        }
                        int dif2 = (object2 - startWeekNumber);
                        if(dif2 < 0){
                            dif2 = dif2 + 7;
                        }
                        return dif1 - dif2;
                    }
                });
            }
            if(freq.equals("MONTHLY")){
                if(rr.indexOf("BYDAY=") != -1) {
                    String month = rr.substring(rr.indexOf("BYDAY=")+"BYDAY=".length());
                    if(month.indexOf(';') != -1){
                        month = month.substring(0, month.indexOf(';'));
                    }
                    // Because of the break, only the first matching code in Sunday-to-Saturday
                    // order is kept: "MO,WE" yields Monday alone.
                    for(int i = 0; i < 7; i++){
                        if(month.indexOf(byDayWeeks[i]) != -1){
                            // For BYDAY rules byMonthDay holds the weekday (1 to 7), not a date.
                            // Example: "2TU" gives weekday 3 and weekOfMonth 2. An empty prefix or
                            // one that is not all digits, such as "-1", leaves weekOfMonth as it was.
                            cd.setByMonthDay(i + 1);
                            if(month.indexOf(byDayWeeks[i]) > 0 && TextUtils.isDigitsOnly(month.substring(0
                                    , month.indexOf(byDayWeeks[i])))){
                                int nth = Integer.parseInt(month.
                                        substring(0, month.indexOf(byDayWeeks[i])));
                                cd.setWeekOfMonth(nth);
                            }
                            break;
                        }
                    }
                }else if(rr.indexOf("BYMONTHDAY=") != -1){
                    String dateRule = rr.substring(rr.indexOf("BYMONTHDAY=")
                            + "BYMONTHDAY=".length());
                    if(dateRule.indexOf(';') != -1){
                        dateRule = dateRule.substring(0, dateRule.indexOf(';'));
                    }
                    // Only the first listed day is used.
                    if(dateRule.indexOf(',') != -1){
                        dateRule = dateRule.substring(0, dateRule.indexOf(','));
                    }
                    // A non-numeric value makes Integer.valueOf throw, and the exception leaves
                    // parseCursorToCalendarData.
                    cd.setByMonthDay(Integer.valueOf(dateRule));
                }else{
                    // A monthly rule with neither BYDAY nor BYMONTHDAY repeats on the start's day.
                    cd.setByMonthDay(cd.getStartTime().get(Calendar.DAY_OF_MONTH));
                }
            }
            // getNextData dispatches on this value and leaves the date unchanged for frequencies
            // it does not know.
            cd.setFreq(freq);
        }
    }

    /**
     * 日付ごとに、カレンダーを解析していく
     *
     * @param rawCal rrule読み込んで得たデータ
     * @return 常にfalse
     */
    public boolean calcCalendarData(CalendarData rawCal) {
        try {
            // Repeating items start their walk from this value; non-repeating items overwrite it
            // with the range start when they began before it.
            long startTime2 = rawCal.getStartTime().getTimeInMillis();

            // 繰り返しイベントの場合
            if (rawCal.isRepeat()) {

                // nowCal walks the series' occurrences from its first start, in UTC like the
                // range.
                Calendar nowCal = Calendar.getInstance(UTC_TIMEZONE);
                nowCal.setTimeInMillis(startTime2);

                // A series first starting at or after the range end returns without being added to
                // calList.
                if(endTime.getTimeInMillis() <= nowCal.getTimeInMillis()){
                    return false;
                }

                // The PlanBarSet.getOffset value is removed while stepping and added back before
                // comparing with the range; every later step keeps this remove, step, re-add
                // order.
                long offsetTime =
                    PlanBarSet.getOffset(rawCal, nowCal);
                nowCal.setTimeInMillis(nowCal.getTimeInMillis() - offsetTime);
                long endTime2
                    = rawCal.getDuration()
                        + PlanBarSet.getEndDateSummerTimeDif(
                                rawCal, nowCal);
                // 表示開始日にかかるまで繰り返しを進める
                while ((nowCal.getTimeInMillis()
                        + endTime2 + offsetTime)
                    < this.startTime.getTimeInMillis()) {
                    // Skips occurrences whose end (start + duration + end-date daylight saving
                    // difference + offset) is still before the range start; if a step does not
                    // move the date, as with an unknown frequency, the series is dropped.
                    long before = nowCal.getTimeInMillis();
                    getNextData(rawCal,
                            nowCal);
                    if(nowCal.getTimeInMillis() == before){
                        return false;
                    }
                    offsetTime =
                        PlanBarSet.getOffset(rawCal,
                                nowCal);
                    endTime2 =
                        rawCal.getDuration()
                            + PlanBarSet.getEndDateSummerTimeDif(
                                    rawCal, nowCal);
                }
                //サマータイムに修正したものの戻し処理.
                nowCal.setTimeInMillis(nowCal.getTimeInMillis() + offsetTime);

                //除外日に当たる場合は次の日付へ進める
                CalendarData tempCal ;
                // Exclusions match on year, month and day only, so their time of day is ignored;
                // the list is walked once in stored order, so each entry can push the date at most
                // one step.
                List<CalendarData> dellist = rawCal.getDeleteDay();
                for(int dt = 0; dt < dellist.size(); dt++){
                    tempCal =  dellist.get(dt);
                    if(nowCal.getTime().getYear() == (tempCal.getStartTime().
                            getTime().getYear()        )&&
                       nowCal.get(Calendar.MONTH) == (tempCal.getStartTime().
                               get(Calendar.MONTH))&&
                       nowCal.get(Calendar.DAY_OF_MONTH) == (tempCal.getStartTime().
                               get(Calendar.DAY_OF_MONTH))){

                        nowCal.setTimeInMillis(nowCal.getTimeInMillis() - offsetTime);
                        getNextData(rawCal,
                                nowCal);
                        offsetTime =
                            PlanBarSet.getOffset(rawCal,
                                    nowCal);
                        nowCal.setTimeInMillis(nowCal.getTimeInMillis() + offsetTime);
                    }
                    long time2 = nowCal.getTimeInMillis();
                }

                nowCal.setTimeInMillis(nowCal.getTimeInMillis() - offsetTime);
                long time = nowCal.getTimeInMillis();
                nowCal.setTimeInMillis(nowCal.getTimeInMillis() + offsetTime);
                //繰り返しの終わりが表示日より過ぎていたらカレンダーに表示しない
                if(rawCal.getUntil() != null && TimeZone.getDefault().getRawOffset()
                        + rawCal.getUntil().toMillis(true) < nowCal.getTimeInMillis()){
                    // until is read with toMillis(true) plus the raw offset; if the first
                    // occurrence in range is already past it, nothing is placed and the series is
                    // not added to calList.
                    return false;
                }
                // Places each occurrence that starts before the range end, one per pass.
                while (nowCal.getTimeInMillis() < this.endTime.getTimeInMillis()){
                    startTime2 = nowCal.getTimeInMillis();
                    endTime2 = rawCal.getDuration()
                            + PlanBarSet.getEndDateSummerTimeDif(
                                    rawCal, nowCal);

                    // endMonth holds the occurrence's day count from PlanBarSet.getDateDiff,
                    // raised to 1 when zero; defRoop2 is its column in the week row, the day count
                    // from startTime modulo 7.
                    int endMonth =
                        PlanBarSet.getDateDiff(
                                nowCal, endTime2);
                    int defRoop = PlanBarSet.getSimpleDateDiff(
                            startTime, nowCal);
                    if(endMonth == 0){
                        endMonth = 1;
                    }
                    int defRoop2 = defRoop  % 7;
                    //予定の月と繰り返し解析範囲の月が異なる場合,repeat解析の終了日を表示日に固定.
                    if(nowCal.getTimeInMillis() + endTime2 
                            > endTime.getTimeInMillis()){
                        // Cuts the days past the range end, so the last segment stops at the last
                        // visible day.
                        endMonth = endMonth - PlanBarSet.ChangeMillDay(
                                nowCal.getTimeInMillis() + endTime2 - endTime.getTimeInMillis());
                    }
                    //複数日連続の予定が開始日より過去の場合、
                    //開始日からの日数として開始日を一日のカウントに加算.
                    if(nowCal.getTimeInMillis() < this.startTime.getTimeInMillis()){
                        // An occurrence that began before the range loses the days before
                        // startTime and is drawn from startTime at column 0.
                        endMonth = endMonth - PlanBarSet.getSimpleDateDiff(
                                nowCal, startTime);
                        startTime2 = startTime.getTimeInMillis();
                        defRoop2 = 0;
                    }
                    //週をまたぐ場合は週ごとに分割する.
                    while(endMonth > (7 - defRoop2)){
                        // Example: range from a Sunday, occurrence from Thursday (column 4) for 5
                        // days. Since 5 > 3, a 3-day segment Thursday to Saturday is placed,
                        // startTime2 moves to Sunday, 2 days remain and the loop stops; those 2
                        // days are placed after it.
                        Calendar start = Calendar.getInstance(UTC_TIMEZONE);
                        Calendar end = Calendar.getInstance(UTC_TIMEZONE);

                        start.setTimeInMillis(startTime2);
                        defRoop = PlanBarSet.
                            getSimpleDateDiff(startTime, start);
                        defRoop2 = defRoop % 7;
                        int endDate =  7 - defRoop2;
                        end.setTimeInMillis(startTime2);
                        end.add(Calendar.DATE, endDate);

                        //ループを終わらせる.
                        if(rawCal.getUntil() != null && TimeZone.getDefault().getRawOffset()
                                + rawCal.getUntil().toMillis(true) < startTime2){
                            // Setting endMonth to 0 also suppresses the remainder segment after
                            // the loop.
                            endMonth = 0;
                            break;
                        }

                        labelCreater.createCalPosition(rawCal, start,
                                nowCal, endDate);

                        // Each segment gets its own object: later changes to rawCal do not reach
                        // the one already passed to createCalPosition.
                        rawCal = rawCal.clone();

                        startTime2 = end.getTimeInMillis();
                        endMonth = endMonth - endDate;
                        if(7 >  endMonth){
                            break;
                        }
                    }

                    Calendar start2 = Calendar.getInstance(UTC_TIMEZONE);
                    start2.setTimeInMillis(startTime2);
                    if(endMonth > 0){
                        labelCreater.createCalPosition(rawCal, start2,
                                nowCal, endMonth);
                    }

                    // The clone made after the last segment is the one getNextData counts on and
                    // the one finally added to calList.
                    rawCal = rawCal.clone();
                    // repeatCount -1 means no COUNT. Steps taken while skipping to the range also
                    // raise nowRepeatCount, so occurrences before the range use up the count.
                    if(rawCal.getRepeatCount() != -1
                            && rawCal.getNowRepeatCount() >= rawCal.getRepeatCount()){
                        break;
                    }
                    // A new Calendar replaces nowCal, so the instance passed to createCalPosition
                    // as the occurrence start is not changed by the next step.
                    long tempTime = nowCal.getTimeInMillis();
                    nowCal = Calendar.getInstance(UTC_TIMEZONE);
                    nowCal.setTimeInMillis(tempTime - offsetTime);
                    getNextData(rawCal,
                            nowCal);
                    // A step that leaves the date unchanged ends expansion, which keeps an unknown
                    // frequency from looping forever.
                    if(nowCal.getTimeInMillis() == tempTime - offsetTime){
                        break;
                    }
                    long tempNowTimeInMillis = nowCal.getTimeInMillis();
                    nowCal.setTimeInMillis(tempNowTimeInMillis);
                    offsetTime =
                        PlanBarSet.getOffset(rawCal, nowCal);
                    nowCal.setTimeInMillis(nowCal.getTimeInMillis() + offsetTime);
                    //nowCalが除外日に当たる場合は次の日付へ進める
                    List<CalendarData> dellist2 = rawCal.getDeleteDay();
                    for(int dt = 0; dt < dellist2.size(); dt++){
                        tempCal =  dellist2.get(dt);
                        if(nowCal.getTime().getYear() == (tempCal.getStartTime().
                                getTime().getYear()        )&&
                           nowCal.get(Calendar.MONTH) == (tempCal.getStartTime().
                                   get(Calendar.MONTH))&&
                           nowCal.get(Calendar.DAY_OF_MONTH) == (tempCal.getStartTime().
                                   get(Calendar.DAY_OF_MONTH))){
                            nowCal.setTimeInMillis(nowCal.getTimeInMillis() - offsetTime);
                            getNextData(rawCal,
                                    nowCal);
                            nowCal.setTimeInMillis(nowCal.getTimeInMillis() + offsetTime);
                        }
                    }

                    // Stops once the next occurrence lies after until plus the raw offset.
                    if(rawCal.getUntil() != null && rawCal.
                            getUntil().toMillis(true)
                            + TimeZone.getDefault().getRawOffset()
                            < nowCal.getTimeInMillis()){
                        break;
                    }
                }
            } else {
                // 繰り返しイベントでない場合
                // 終了日-開始日で日数を出す.
                int endDate =
                    PlanBarSet.getDateDiff(rawCal
                            .getStartTime(), rawCal.getEndTime());
                // For non-repeating items endDate is the day count from start to end, 1 when
                // PlanBarSet.getDateDiff returns 0, as for to-do items whose start and end are the
                // same Calendar.
                if(endDate == 0){
                    endDate = 1;
                }
                int defRoop = PlanBarSet.getSimpleDateDiff
                    (startTime, rawCal.getStartTime());
                int defRoop2 = defRoop % 7;

                //予定の終了日が表示範囲の終了日を越えるなら
                if(rawCal.getEndTime().getTimeInMillis() >= endTime.getTimeInMillis()){
                    // Removes the days between the range end and the item end.
                    endDate -=PlanBarSet.getDateDiff(
                            endTime, rawCal.getEndTime());
                }

                //複数日連続の予定が開始日より過去の場合、
                //開始日からの日数として開始日を一日のカウントに加算.
                Calendar start2;
                Calendar end;
                // Same trimming as for repeating items: the part before startTime is dropped and
                // placement starts at column 0.
                if(rawCal.getStartTime().getTimeInMillis() < startTime.getTimeInMillis()){
                    endDate =
                        endDate - PlanBarSet.getSimpleDateDiff
                        (rawCal.getStartTime(), startTime);
                    defRoop2 = 0;
                    startTime2 = startTime.getTimeInMillis();
                }
                //週をまたぐ場合は週ごとに分割する.
                while(endDate > 7 - defRoop2){
                    // Clones keep rawCal's own start and end untouched while segments are cut;
                    // only their millis are overwritten.
                    start2 = (Calendar)rawCal.getStartTime().clone();
                    end = (Calendar)rawCal.getEndTime().clone();
                    start2.setTimeInMillis(startTime2);
                    defRoop = PlanBarSet.
                        getSimpleDateDiff(startTime, start2);
                    defRoop2 = defRoop % 7;
                    int endCount =  7 - defRoop2;
                    end.setTimeInMillis(startTime2);
                    end.add(Calendar.DATE, endCount);
                    // A segment starting at or after the range end ends placement, including the
                    // remainder.
                    if(start2.getTimeInMillis()
                            >= endTime.getTimeInMillis()){
                        endDate = 0;
                        break;
                    }

                    labelCreater.createCalPosition(rawCal, start2,
                            rawCal.getStartTime(), endCount);

                    startTime2 = end.getTimeInMillis();
                    endDate = endDate - endCount;
                    if(7 >  endDate){
                        break;
                    }
                }
                end = Calendar.getInstance(UTC_TIMEZONE);
                end.setTimeInMillis(startTime2);
                if(endDate > 0){
                      labelCreater.createCalPosition(rawCal, end,
                                  rawCal.getStartTime(), endDate);
                }
            }
            // Reached for non-repeating items and for series not dropped above; an exception is
            // printed and the item is left out of calList, because the add is the try block's last
            // step.
            calList.add(rawCal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path returns false, so callers cannot learn from the result whether anything was
        // placed.
        return false;

    }

    /**
     * rruleを読み込んで、次の日付を調べる
     * @param rawCal 繰り返しのデータ
     * @param cal2 現在の日付
     */
    public void getNextYearlyData(CalendarData rawCal
            , Calendar cal2){
        // Every step raises nowRepeatCount, which calcCalendarData compares with the COUNT value.
        rawCal.setNowRepeatCount(rawCal.getNowRepeatCount() + 1);
        int interval = 1;
        if(rawCal.getInterval() != 0){
            interval = rawCal.getInterval();
        }
        cal2.add(Calendar.YEAR, interval);

        //閏年を飛ばすような繰り返しの処理.
        if(cal2.getActualMaximum(Calendar.DAY_OF_MONTH)
                < rawCal.getStartTime().get(Calendar.DAY_OF_MONTH)){
            // A 29 February start lands on 28 February in a common year, so years are added by
            // interval until February has 29 days again; with interval 1 the next occurrence falls
            // in the next leap year.
            while(cal2.getActualMaximum(Calendar.DAY_OF_MONTH)
                    < rawCal.getStartTime().get(Calendar.DAY_OF_MONTH)){
                cal2.add(Calendar.YEAR, interval);
                cal2.set(Calendar.MONTH, rawCal.getStartTime().get(Calendar.MONTH));
            }
            cal2.set(Calendar.DAY_OF_MONTH, rawCal.getStartTime().get(Calendar.DAY_OF_MONTH));
        }else{
            cal2.set(Calendar.MONTH, rawCal.getStartTime().get(Calendar.MONTH));
            cal2.set(Calendar.DAY_OF_MONTH, rawCal.getStartTime().get(Calendar.DAY_OF_MONTH));
        }
        // All-day series pass through DateUtil.doTimeZero after each step.
        if(rawCal.getAllDay() == 1){
            DateUtil.doTimeZero(cal2);
        }
    }

    public final void getNextData(CalendarData rawCal
            , Calendar cal2){
        // Any other frequency leaves cal2 unchanged, which the callers detect and treat as the end
        // of the series.
        if(rawCal.getFreq().equals("DAILY")){
            getNextDailyData(rawCal, cal2);
        }else if(rawCal.getFreq().equals("WEEKLY")){
            getNextWeeklyData(rawCal, cal2);
        }else if(rawCal.getFreq().equals("MONTHLY")){
            getNextMonthlyData(rawCal, cal2);
        }else if(rawCal.getFreq().equals("YEARLY")){
            getNextYearlyData(rawCal, cal2);
        }
    }

    /**
     * rruleを読み込んで、次の日付を調べる
     * @param rawCal 繰り返しのデータ
     * @param cal2 現在の日付
     */
    public final void getNextDailyData(CalendarData rawCal
            , Calendar cal2){
        rawCal.setNowRepeatCount(rawCal.getNowRepeatCount() + 1);
        if(rawCal.getInterval() != 0){
            int interval = rawCal.getInterval();
            // Advances by interval whole days through a millisecond count.
            cal2.setTimeInMillis(cal2.getTimeInMillis() + PlanBarSet.ChangeDayMill(interval));
        }else{
            // With no interval the step is one day's worth of millis, added as an int.
            cal2.add(Calendar.MILLISECOND, (int)PlanBarSet.ChangeDayMill(1));
        }
    }

    /**
     * rruleを読み込んで、次の日付を調べる
     * @param rawCal 繰り返しのデータ
     * @param cal2 現在の日付
     */
    public final void getNextWeeklyData(CalendarData rawCal
            , Calendar cal2){
        rawCal.setNowRepeatCount(rawCal.getNowRepeatCount() + 1);

        int befindex = cal2.get(Calendar.DAY_OF_WEEK);
        int nowWeek = rawCal.getByDay().indexOf(befindex);
        //現在の曜日が繰り返し曜日に含まれないとき
        if(nowWeek == -1){
            // The current weekday is not listed, as when the first start misses every BYDAY day:
            // moves to the nearest listed weekday after it. With byDay [2, 4] on a Tuesday (3), 4
            // gives 1 day and 2 gives 7 - 3 + 2 = 6, so Wednesday follows.
            int nextIndex = -1;
            int nowindex = -1;
            for(int index : rawCal.getByDay()){
                if(befindex < index){
                    nowindex = index - befindex;
                }else{
                    nowindex =  7 - befindex + index;
                }
                if(nextIndex == -1 || nextIndex > nowindex){
                    nextIndex = nowindex;
                }
            }
            if(nextIndex == 0){
                nextIndex = 7;
            }
            cal2.add(Calendar.DATE, nextIndex);
        }else{
            // The next listed weekday is found cyclically; after the last entry it wraps to the
            // first.
            int nextWeekIndex = nowWeek + 1;
            if(nextWeekIndex >= rawCal.getByDay().size()){
                nextWeekIndex = 0;
            }
            //間隔指定時の処理.
            if(rawCal.getInterval() != 0){
                // With an interval, wrapping from the last listed day to the first adds interval -
                // 1 extra weeks, so interval 1 adds none.
                int nowDay = rawCal.getByDay().get(nowWeek) - startWeekNumber;
                if(nowDay < 0){
                    nowDay = nowDay + 7;
                }
                int nextDay = rawCal.getByDay().get(nextWeekIndex) - startWeekNumber;
                if(nextDay < 0){
                    nextDay = nextDay + 7;
                }
                //週が変わる.
                if(nowDay >= nextDay){
                    cal2.add(Calendar.WEEK_OF_MONTH, rawCal.getInterval() - 1);
                }
            }

            // Example with byDay [2, 4] and interval 2 on a Wednesday: the next entry is Monday,
            // the wrap adds 1 week, and day = 2 - 4 = -2 becomes 2 + (7 - 4) = 5, so the next date
            // is Monday 12 days later.
            int nextWeek = rawCal.getByDay().get(nextWeekIndex);
            int day = nextWeek - rawCal.getByDay().get(nowWeek);
            if(day <= 0){
                day = nextWeek + (7 - rawCal.getByDay().get(nowWeek));
            }
            cal2.add(Calendar.DATE, day);
        }

        if(rawCal.getAllDay() == 1){
            DateUtil.doTimeZero(cal2);
        }
    }

    /**
     * rruleを読み込んで、次の日付を調べる
     * @param rawCal2 繰り返しのデータ
     * @param cal 現在の日付
     */
    public final void getNextMonthlyData(CalendarData rawCal2, Calendar cal){
        // WEEK_OF_MONTH below depends on the first day of the week, so it is set to
        // startWeekNumber first.
        cal.setFirstDayOfWeek(startWeekNumber);

        rawCal2.setNowRepeatCount(rawCal2.getNowRepeatCount() + 1);

        // Without BYDAY, byMonthDay is a day of the month; with it, chkRrule stored a weekday
        // number there.
        if(rawCal2.getRrule().indexOf("BYDAY=") == -1){
            //毎月何日おきの処理.
            if(rawCal2.getByMonthDay() <= cal.get(Calendar.DAY_OF_MONTH)){
                // A target day later than the current day stays in this month; otherwise the date
                // goes to day 1 and then forward by the interval. Example: byMonthDay 31 on the
                // 31st before a 30-day month moves to that month's 1st, which lacks a 31st, so
                // another month is added before the day is set.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                int intervalMonth = 1;
                if(rawCal2.getInterval() != 0){
                    intervalMonth = rawCal2.getInterval();
                }
                cal.add(Calendar.MONTH, intervalMonth);
            }

                //指定日が存在しない月を飛ばす処理.
                if(cal.getActualMaximum(Calendar.DAY_OF_MONTH) < rawCal2.getByMonthDay()){
                    // Months without the target day are skipped by whole intervals before the day
                    // is set.
                    int intervalMonth = 1;
                    if(rawCal2.getInterval() != 0){
                        intervalMonth = rawCal2.getInterval();
                    }
                    while(cal.getActualMaximum(Calendar.DAY_OF_MONTH) < rawCal2.getByMonthDay()){
                        cal.add(Calendar.MONTH, intervalMonth);
                    }

                    cal.set(Calendar.DAY_OF_MONTH, rawCal2.getByMonthDay());
                    return;
                }else{
                    cal.set(Calendar.DAY_OF_MONTH, rawCal2.getByMonthDay());
                    return;
                }
            }else{
            //第*何曜日の繰り返しの処理.
            int dayofWeek = rawCal2.getByMonthDay();
            // weekOfMonth -1 selects the last such weekday of the month; other values count rows
            // from the month's first week.
            int weekOfMonth = rawCal2.getWeekOfMonth();
            //月の末日考慮の時.
            if(weekOfMonth == -1){
                cal.add(Calendar.MONTH, rawCal2.getInterval() != 0 ? rawCal2.getInterval() : 1);

                int month = cal.get(Calendar.MONTH);
                // Puts the date in the month's last calendar week; if that weekday falls in the
                // next month, it goes back one week in the target month.
                weekOfMonth = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);
                cal.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
                cal.set(Calendar.DAY_OF_WEEK, dayofWeek);
                if(month != cal.get(Calendar.MONTH)){
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.WEEK_OF_MONTH, cal.getActualMaximum(Calendar.WEEK_OF_MONTH) - 1);
                    cal.set(Calendar.DAY_OF_WEEK, dayofWeek);
                }
            }else{
                int intervalMonth = 1;
                if(rawCal2.getInterval() != 0){
                    intervalMonth = rawCal2.getInterval();
                }
                cal.add(Calendar.MONTH, intervalMonth);

                // If the 1st falls after the target weekday, the first such weekday is in the
                // second calendar row, so the row number is raised by one.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                int dif = 0;
                if(cal.get(Calendar.DAY_OF_WEEK) > dayofWeek){
                    dif = -1;
                }
                // Example for 2TU: if the month starts on Thursday (5 > 3), row 3 is set, and it
                // holds the second Tuesday.
                cal.set(Calendar.WEEK_OF_MONTH, weekOfMonth - dif);

                cal.set(Calendar.DAY_OF_WEEK, dayofWeek);
            }
        }
    }

    /**
     * 繰り返し予定の除外日を読み込み、削除リストに追加する
     * @param cur 繰り返し予定のカーソル
     * @param cd 繰り返し予定のデータ
     */
    private void setDisableEvents(Cursor cur, CalendarData cd){

        // Finds each row sharing the series' sync id from column 10, escaped as a SQL literal;
        // each row other than the series itself goes on cd's delete list.
        Cursor c2 = cr.query(calUri,
                columnNameManager.getEventTable().COLUMNS,
                columnNameManager.getEventTable().COLUMN_NAME_SYNC_ID_STRING
                + "=" + DatabaseUtils.sqlEscapeString(
                        String.valueOf(cur.getString(10))),
                null, "dtstart asc");
        if (c2 != null) {
            List<CalendarData> dellist = cd.getDeleteDay();
            while (c2.moveToNext()) {
                //予定のidと一致するものは省く.
                String id = c2.getString(0);
                if(!id.equals(cd.getId())){
                    Calendar exStart = Calendar.getInstance();
                    exStart.setFirstDayOfWeek(startWeekNumber);
                    // Column 13 holds the exception's time. When column 12 is not 1, it is shifted
                    // by the raw offset (only if the series has a zone in column 11) and by the
                    // daylight saving offset, then read in UTC, so calcCalendarData can compare
                    // year, month and day.
                    exStart.setTimeInMillis(c2.getLong(13));
                    if(c2.getInt(12) != 1){
                        if(cur.getString(11) != null
                          ){
                            exStart.setTimeInMillis(exStart.getTimeInMillis()
                                    + TimeZone.getDefault().getRawOffset());
                        }

                        exStart.setTimeInMillis(exStart.getTimeInMillis()
                            - exStart.get(Calendar.DST_OFFSET));

                    }
                    exStart.setTimeZone(UTC_TIMEZONE);

                    String eventid = c2.getString(0);

                    String title2 =
                        c2.getString(1);
                    CalendarData tempCal =
                        new CalendarData(eventid, title2, exStart, exStart, null);

                    // Start and end are the same Calendar; only the start's date is read when
                    // matching.
                    dellist.add(tempCal);
                }
            }
            c2.close();
        }
    }

    /**
     * Path of the trace log the constructor deletes.
     */
    private final static File file = new File("/sdcard/VELBEMEX/trace.log");
    private final static String TAG = ReadContentData.class.getSimpleName();

}
