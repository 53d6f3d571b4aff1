/*
 * Loads holiday dates and per-day colours for one year from the local database on a worker thread
 * and hands them to the year-view adapters. A twelve-pass loop queries the same whole-year range
 * each time and fills adapter i's colour and holiday lists. It then posts i to a Handler so that
 * adapter's notifyDataSetChanged runs on the thread that constructed this object, which therefore
 * must have a Looper.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.appwidget.DateUtil;
import jp.co.velbemex.android.elenotehd.calendar.container.ColorData;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;

/**
 * 祝日・色データロードスレッド.
 *
 */
class DateDetailsLoadThread extends Thread {
    private final Context mContext;
    /**
     * Indexed by the pass counter 0 to 11, so it needs at least twelve entries; each entry gets
     * the same whole-year data.
     */
    private final YearAdapter[] mAdapters;
    private final int mYear;
    
    public DateDetailsLoadThread(Context context, YearAdapter[] adapters, int year) {
        mContext = context;
        mAdapters = adapters;
        this.mYear = year;
        
        // The no-argument Handler binds to the Looper of the thread running this constructor, and
        // msg.arg1 selects which adapter to refresh there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int index = msg.arg1;
                mAdapters[index].notifyDataSetChanged();
            }
        };
    }
    
    private Handler mHandler = null;
    
    @Override
    public void run() {
        
        Calendar yearAdapterCalendar = Calendar.getInstance();
        Calendar AAqueryTimeAfter = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            // Both bounds are reset each pass because the add below moves the upper one forward a
            // day; without the reset it would drift one more day per pass. The bounds never depend
            // on i.
            yearAdapterCalendar.set(mYear, Calendar.JANUARY, 1);
            AAqueryTimeAfter.set(mYear, Calendar.DECEMBER, 31);
            DateUtil.doTimeZero(yearAdapterCalendar);
            DateUtil.doTimeZero(AAqueryTimeAfter);
            AAqueryTimeAfter.add(Calendar.DAY_OF_MONTH, 1);

            // A helper and database are opened per pass and closed at its end, so each pass reads
            // the tables as they are at that moment.
            ContentDBHelper helper = new ContentDBHelper(mContext);
            SQLiteDatabase db = helper.getWritableDatabase();
            
            // Stored dates are compared after subtracting the raw zone offset, so local midnight
            // becomes the matching UTC instant; for example, at +9 hours the bound moves back
            // 32400000 ms. Both bounds are at midnight; the upper bound is exclusive and stops at
            // the start of 1 January of the next year, so 31 December is included.
            Cursor dateCursor = 
                db.query("HolidayTable", 
                        null,
                        "date >= " + (yearAdapterCalendar.getTimeInMillis() - TimeZone.getDefault().getRawOffset()) + " and " +
                        "date <"+ (AAqueryTimeAfter.getTimeInMillis() - TimeZone.getDefault().getRawOffset())  
                        , null,
                        "datetime",
                        null,
                        "date asc");
            // Grouping by datetime yields one row per distinct datetime string, so duplicate
            // colour rows sharing a string give a single ColorData.
            Cursor colorCursor = 
                db.query("CalendarColors", 
                        null,
                        "date >= "+ (yearAdapterCalendar.getTimeInMillis() - TimeZone.getDefault().getRawOffset()) + " and " +
                        "date <"+ (AAqueryTimeAfter.getTimeInMillis() - TimeZone.getDefault().getRawOffset())
                        , null,
                        "datetime",
                        null,
                        "date asc");

                
            if (colorCursor != null) {
                while (colorCursor.moveToNext()) {
                    ColorData data = new ColorData();
                    data
                        .setColor(colorCursor.getInt(colorCursor
                            .getColumnIndex("color")));
    
                    // parse3339 throws on malformed text, which ends the whole run, including any
                    // passes not yet made.
                    Time dataTime = new Time();
                    dataTime.timezone = Time.TIMEZONE_UTC;
                    String tmpstr = colorCursor.getString(colorCursor
                        .getColumnIndex("datetime"));
                    dataTime.parse3339(tmpstr);
    
                    data.setDateTime(dataTime);
    
                    long tmpl = colorCursor
                        .getLong(colorCursor
                            .getColumnIndex("date"));
                    data.setDate(tmpl);
                    // Colour rows are appended (YearCalendarView empties the lists before each
                    // load), while holidays are replaced.
                    mAdapters[i].getColorList().add(data);
                }
                colorCursor.close();
            }

            if (dateCursor != null) {
                // A new list per pass; a query with no rows still calls setHolidays, with an empty
                // list.
                List<Time> holidays = new ArrayList<Time>();
                
                while (dateCursor.moveToNext()) {
                    Time dataTime = new Time();
                    dataTime.timezone = Time.TIMEZONE_UTC;
                    String tmpstr = dateCursor.getString(dateCursor
                        .getColumnIndex("datetime"));
                    dataTime.parse3339(tmpstr);
                    holidays.add(dataTime);
                }
                
                dateCursor.close();
                
                mAdapters[i].setHolidays(holidays);
            }
            
            db.close();
                
            // Sent only after this pass's lists are filled and the database is closed; arg1
            // carries the adapter index.
            Message msg = new Message();
            msg.arg1 = i;
            mHandler.sendMessage(msg);
        }

    }
}
