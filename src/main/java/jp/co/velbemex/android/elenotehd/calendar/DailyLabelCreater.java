/*
 * Builds the day view's event list: the constructor draws the day header extras and attaches a
 * DailyCalendarAdapter, backed by calendarTitleDatas, to the list in root. It also registers that
 * adapter with the shared DateStorageInfo instance. For each event occurrence, createCalPosition
 * works out the draw start and end instants and posts them to mHandler in a Message. mHandler
 * handles each message on the looper of the thread that created this object, whichever thread
 * calls createCalPosition. There it rewrites the item's times in UTC, counts its linked
 * Information rows, sets its display name and appends it to the adapter, so the list grows by one
 * row per posted message.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.adapter.DailyCalendarAdapter;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.database.InformationDAO;
import jp.co.velbemex.android.elenotehd.calendar.database.MainDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.util.CalendarResources;
import jp.co.velbemex.android.elenotehd.calendar.util.DateExtraManager;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.PlanBarSet;

public class DailyLabelCreater extends LabelCreater{

    List<CalendarData> calendarTitleDatas = new ArrayList<CalendarData>();
    DailyCalendarAdapter adapter;

    private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

    public DailyLabelCreater(Context C,ViewGroup root,Calendar startTime,Calendar endTime,Context resourceContext ,CalendarResources calendarResources){

        super(C,root,startTime,endTime,resourceContext, calendarResources);

        // View IDs are looked up by name in resourceContext's package rather than through R, so
        // they must exist under these names in that package's resources.
        DateExtraManager dateExtra = new DateExtraManager(C,resourceContext,root,2,startTime,endTime);
        //日付情報設定
        int header_weekId = resourceContext.getResources().getIdentifier("header_week", "id", resourceContext.getPackageName());
        int eventCount = resourceContext.getResources().getIdentifier("eventCount", "id", resourceContext.getPackageName());

        dateExtra.drawRokuyo(root, header_weekId, eventCount);

        dateExtra.drawWeekNum(root, header_weekId, eventCount);

        //カレンダリスト設定
        int resId = resourceContext.getResources().getIdentifier("daysche_list", "id", resourceContext.getPackageName());
        ListView lsv = (ListView)root.findViewById(resId);

        // LIST_HEIGHT here is the density and text-size scaled value computed in the base
        // constructor.
        adapter = new DailyCalendarAdapter(C, R.layout.daily_calendar_list_item,calendarTitleDatas, resourceContext, startTime, LIST_HEIGHT);

        DateStorageInfo.getInstance().setAdapter(adapter);

        lsv.setAdapter(adapter);

        // Raises the list above its sibling views inside root so header drawing does not cover it.
        lsv.bringToFront();

    }

    /**
     * Always returns false; its work is to post a message. startDate is the occurrence start and
     * dataStartDate is the instant the bar starts from.
     */
    public final boolean createCalPosition(CalendarData calendarData ,Calendar startDate,Calendar dataStartDate,int weekcount) {

        // The stored duration is corrected by PlanBarSet's summer-time difference for the end
        // date, so recurring items that cross a clock change keep their wall-clock length.
        long duration = calendarData.getDuration() + PlanBarSet.getEndDateSummerTimeDif(calendarData,dataStartDate);

        Calendar endDate;
        long drawEndTimeMS = 0;
        if (calendarData.getRrule() == null) {
            // 繰り返しのない予定は開始～終了日までの期間が正しい時間になるので、終了日をそのまま使う
            endDate = (Calendar) calendarData.getEndTime().clone();
            // The bar end is the start instant plus the event's own span. For example, with a
            // stored start of 10:00, a stored end of 12:00 and dataStartDate of 10:00, the bar
            // ends at 12:00 on the drawn day.
            drawEndTimeMS = dataStartDate.getTimeInMillis() + (calendarData.getEndTime().getTimeInMillis() - calendarData.getStartTime().getTimeInMillis());
        }
        else {
            // 繰り返しがある場合は開始日からデュレーションを足す
            endDate = (Calendar) startDate.clone();
            endDate.setTimeInMillis(startDate.getTimeInMillis() + duration);
            drawEndTimeMS = dataStartDate.getTimeInMillis() + duration;
        }
        long drawStartTimeMS = dataStartDate.getTimeInMillis();

        //ここで終了日時，開始時間を取得
        Calendar drawStartTime = (Calendar) startDate.clone();
        // An occurrence that began before the view keeps its time of day but takes the view's
        // date. For example, an item starting at 22:00 the day before the view starts gets a
        // drawStartTime of 22:00 on the view's first day.
        if (startTime.getTimeInMillis() > drawStartTime.getTimeInMillis())
        {
            drawStartTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
            drawStartTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
            drawStartTime.set(Calendar.DAY_OF_MONTH, startTime.get(Calendar.DAY_OF_MONTH));
        }

        //表示範囲を超える終了日は日付単位に切り詰める
        if( endTime.getTimeInMillis() < endDate.getTimeInMillis()){
            // Only hour, minute and second are cleared, so endDate becomes the start of its own
            // day.
            endDate.set(Calendar.HOUR_OF_DAY, 0);
            endDate.set(Calendar.MINUTE, 0);
            endDate.set(Calendar.SECOND, 0);
            weekcount -= PlanBarSet.getDateDiff(endTime,endDate);
        }

        // The only case not posted is an item whose truncated end falls exactly on the view start
        // while its adjusted start is still earlier. An example is an item ending at the midnight
        // where the day view begins.
        if (startTime.getTimeInMillis() != endDate.getTimeInMillis()
                || startTime.getTimeInMillis() <= drawStartTime.getTimeInMillis())
        {
            //ラベル生成・配置メッセージ送信
            Message msg = new Message();
            // Zero-based weekday of the draw start: Sunday gives 0 and Saturday gives 6.
            msg.arg1 = (drawStartTime.get(Calendar.DAY_OF_WEEK)) - 1;
            msg.obj = calendarData;
            Bundle bundle = new Bundle();
            // These keys must match the ones mHandler reads back.
            bundle.putLong("startDATE",drawStartTimeMS);
            bundle.putLong("endDATE", drawEndTimeMS);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
        return false;
    }

    /**
     * Runs once per posted message; each run opens and closes its own database connection.
     */
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            CalendarData calendarData = (CalendarData)msg.obj;
            // Both instants are rebuilt as UTC calendars with Sunday as the first day of the week.
            // The passed CalendarData is changed in place before it is added to the list.
            Calendar startTime = Calendar.getInstance(UTC_TIMEZONE);
            startTime.setFirstDayOfWeek(Calendar.SUNDAY);
            startTime.setTimeInMillis(msg.getData().getLong("startDATE"));
            startTime.setTimeInMillis(startTime.getTimeInMillis());
            Calendar endTime = Calendar.getInstance(UTC_TIMEZONE);
            endTime.setFirstDayOfWeek(Calendar.SUNDAY);
            endTime.setTimeInMillis(msg.getData().getLong("endDATE"));
            endTime.setTimeInMillis(endTime.getTimeInMillis());
            calendarData.setEndTime(endTime);
            calendarData.setStartTime(startTime);

            SharedPreferences settings = context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
            // The save location defaults to "google" when it has never been set.
            String setting_location = settings.getString("save_location", "google");

            //ディスプレイ名の設定
            String myName = "CalendarGoogle";
            if(calendarData.isTodo()){
                myName = "todo";
            }else{
                if(setting_location.equals("local")){
                    myName = "Calendar";
                }
            }

            MainDBHelper dbHelper = new MainDBHelper(context);
            SQLiteDatabase mDb = dbHelper.getWritableDatabase();
            if(myName != null){
                InformationDAO infoDAO = new InformationDAO(mDb);

                String order = "";
                if(setting_location.equals("google")){
                    order += " and _myName='" + myName + "'";
                }else{
                    order += " and _myName='" + myName + "'";
                }

                // Counts the Information rows whose _myRowId equals the item id and whose _myName
                // equals the chosen name; that count becomes the item's content count.
                Cursor cur = infoDAO.query("Information", null, "_myRowId=" + calendarData.getId() + order, null, null, null, null);
                if (cur != null)
                {
                    if(calendarData.getTodoUri().indexOf("todo") == -1){
                        //イベントの場合
                        calendarData.setContentCount(cur.getCount());
                    }else{
                        calendarData.setContentCount(cur.getCount());
                        myName = "todo";
                    }

                    cur.close();
                }else{
                    // A null cursor is treated as zero linked rows.
                    calendarData.setContentCount(0);
                }
            }else{
                calendarData.setContentCount(0);
            }
            mDb.close();
            calendarData.setMyName(myName);

            // The adapter is told to refresh after each single append, so rows appear one at a
            // time as messages arrive.
            adapter.add(calendarData);
            adapter.notifyDataSetChanged();

        }
    };

    @Override
    public void stopThreadCallback(long viewStart) {
        // Logs the milliseconds elapsed since viewStart when the drawing thread ends.
        LogWriter.d("LabelCreater","daily ViewThread end Time=" + (System.currentTimeMillis()-viewStart));
    }

    /**
     * Returns whatever the adapter hands back, which includes every item added by mHandler so far.
     */
    public List<CalendarData> getData(){
        return adapter.getData();
    }

    public DailyCalendarAdapter getAdapterData()
    {
    	return adapter;
    }

}
