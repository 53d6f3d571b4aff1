/*
 * Runs a keyword search over calendar events off the main thread and fills a SearchAdapter with
 * the hits grouped by day. doInBackground picks the events provider from the save_location
 * preference and queries title, description and location with LIKE. It passes each row to addRow,
 * which files one SearchResultData per covered day into dayResults. onPostExecute, on the main
 * thread, writes a header row plus that day's rows for each day in ascending order. It then
 * refreshes the adapter, closes the progress dialog opened in onPreExecute and reports the hit
 * count to SearchDisplay.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.SearchResultData;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.database.PrepareEventData;
import jp.co.velbemex.android.elenotehd.hd.calendar.SearchAdapter;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.SearchDisplay;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * 予定のキーワード検索
 * タイトル・説明・場所にキーワードを含む予定を、検索期間の日ごとに見出し行を付けて
 * アダプタに追加し、件数を検索画面に返す。
 * 繰り返し予定は最初の回だけを対象にする。
 */
public class SearchEleDataTask extends AsyncTask<Integer, Void, Integer> {
    private static final String TAG = "SearchEleDataTask";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context ctx;
    private final SearchDisplay display;
    private final SearchAdapter adapter;
    private final ContentResolver cr;
    private final String keyword;
    private final Calendar start;
    private final Calendar end;
    private final Activity activity;
    private ProgressDialog dialog;
    /** 日（0時のミリ秒）ごとの検索結果 */
    private final Map<Long, List<SearchResultData>> dayResults = new TreeMap<Long, List<SearchResultData>>();

    public SearchEleDataTask(Context ctx, SearchDisplay display, SearchAdapter adapter, ContentResolver cr,
            String keyword, Calendar start, Calendar end, Activity activity) {
        this.ctx = ctx;
        this.display = display;
        this.adapter = adapter;
        this.cr = cr;
        this.keyword = keyword;
        // Copies of the caller's calendars, so changing them after the task starts cannot shift
        // the search range.
        this.start = (Calendar) start.clone();
        this.end = (Calendar) end.clone();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Without an Activity no dialog is made; dialog stays null and onPostExecute skips the
        // dismiss.
        if (activity != null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(ctx.getString(R.string.searching));
            dialog.show();
        }
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // 保存先の設定に応じてカレンダーのuriを決定する
        Uri calUri;
        String location = ctx.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE)
                .getString("save_location", "google");
        if (location.equals("google")) {
            // Build.VERSION.SDK is the API level as a string; levels below 8 use the older
            // calendar provider authority.
            if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                calUri = Uri.parse("content://calendar/events");
            } else {
                calUri = Uri.parse("content://com.android.calendar/events");
            }
        } else {
            calUri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
        }
        ColumnNameManager.EventTable table = new ColumnNameManager(ctx).getEventTable();

        // 検索期間: 開始日の0時から終了日の翌日0時まで
        Calendar rangeStart = (Calendar) start.clone();
        // Both ends are cut to midnight in their own calendars' zones, and rangeEnd moves one day
        // on so the whole end day is inside the half-open range [rangeStart, rangeEnd); with start
        // and end on the same day the range is exactly that one day.
        toDayStart(rangeStart);
        Calendar rangeEnd = (Calendar) end.clone();
        toDayStart(rangeEnd);
        rangeEnd.add(Calendar.DAY_OF_MONTH, 1);

        // The keyword is wrapped in % so it can match anywhere in each field, and it is passed as
        // a bound argument rather than joined into the SQL text.
        String like = "%" + keyword + "%";
        // Only dtstart < rangeEnd is filtered here, so events that ended before rangeStart are
        // still returned; addRow drops them and they are not counted. Rows whose eventStatus is 2
        // are left out, and dtstart ASC keeps each day's rows in start order.
        Cursor cursor = cr.query(calUri, table.COLUMNS,
                "(title LIKE ? OR description LIKE ? OR eventLocation LIKE ?) AND dtstart < ? AND eventStatus<>2",
                new String[] {like, like, like, String.valueOf(rangeEnd.getTimeInMillis())},
                "dtstart ASC");
        // A null cursor ends the search with zero hits; dayResults stays empty, so onPostExecute
        // adds nothing.
        if (cursor == null) {
            return 0;
        }
        int count = 0;
        PrepareEventData durations = new PrepareEventData(ctx);
        try {
            while (cursor.moveToNext()) {
                ListData row = new ListData();
                row._id = cursor.getString(table.COLUMN_INDEX_ID);
                row.title = cursor.getString(table.COLUMN_INDEX_TITLE);
                row.dts = cursor.getString(table.COLUMN_INDEX_DTSTART);
                row.dte = cursor.getString(table.COLUMN_INDEX_DTEND);
                String duration = cursor.getString(table.COLUMN_INDEX_DURATION);
                // When a duration is present, the end is the start millis plus PrepareEventData's
                // length for that duration text, replacing any dtend the row had.
                if (!TextUtils.isEmpty(duration)) {
                    // 繰り返し予定の終了は開始と期間から求める
                    row.dte = String.valueOf(Long.parseLong(row.dts) + durations.getDurationLongVer(duration));
                }
                row.allDay = cursor.getString(table.COLUMN_INDEX_ALLDAY);
                row.description = cursor.getString(table.COLUMN_INDEX_DESCLIPTION);
                row.eventLocation = cursor.getString(table.COLUMN_INDEX_EVENT_LOCATION);
                // A null colour column becomes Color.BLACK as a decimal string, so every result
                // carries a parseable colour.
                row.color = cursor.isNull(table.COLUMN_INDEX_COLOR)
                        ? String.valueOf(Color.BLACK) : cursor.getString(table.COLUMN_INDEX_COLOR);
                // count goes up once per event with at least one day inside the range, not once
                // per day row.
                if (addRow(row, rangeStart.getTimeInMillis(), rangeEnd.getTimeInMillis())) {
                    count++;
                }
            }
        } finally {
            // Closed in finally so an exception while parsing a row still releases the cursor.
            cursor.close();
        }
        LogWriter.d(TAG, "hits=" + count);
        return count;
    }

    /**
     * 予定がかかる検索期間内の日ごとに結果を追加する
     * @return 期間内に一日でもかかればtrue
     */
    private boolean addRow(ListData row, long rangeStart, long rangeEnd) {
        // Only the string "1" marks all-day; null or any other value is treated as a timed event.
        boolean allDay = "1".equals(row.allDay);
        long dts = Long.parseLong(row.dts);
        // 繰り返し予定は終了がないので開始時刻の一回分とする
        long dte = row.dte == null ? dts : Long.parseLong(row.dte);

        // 終日予定はUTCの日付で保存されているので、端末の時間帯の同じ日付に直す
        long firstDay;
        long lastDay;
        // Day keys are device-local midnights. An all-day event stored from UTC midnight of day D
        // to UTC midnight of D+1 gives firstDay = local midnight of D, and through dte - 1
        // (23:59:59.999 UTC of D) lastDay is the same day, so it fills one day. The minus one
        // keeps an end exactly on midnight from claiming the next day; dte <= dts falls back to
        // the start day.
        if (allDay) {
            firstDay = localDayOf(dts, TimeZone.getTimeZone("UTC"));
            lastDay = dte > dts ? localDayOf(dte - 1, TimeZone.getTimeZone("UTC")) : firstDay;
        } else {
            firstDay = localDayOf(dts, TimeZone.getDefault());
            lastDay = dte > dts ? localDayOf(dte - 1, TimeZone.getDefault()) : firstDay;
        }

        boolean added = false;
        // Walks one local day at a time from firstDay to lastDay inclusive; adding a calendar day
        // instead of fixed millis keeps each step on midnight across daylight-saving changes.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(firstDay);
        while (day.getTimeInMillis() <= lastDay) {
            long dayMillis = day.getTimeInMillis();
            // Days outside [rangeStart, rangeEnd) are skipped, so a long event is listed only on
            // the days the search covers.
            if (dayMillis >= rangeStart && dayMillis < rangeEnd) {
                SearchResultData data = new SearchResultData();
                data.setdatatype(0);
                data.setdata(row.title, data.TITLE);
                data.setdata(row.dts, data.DTSTART);
                // DTEND gets the computed end, which for a row with a duration is not the
                // provider's dtend column.
                data.setdata(String.valueOf(dte), data.DTEND);
                data.setdata(row.eventLocation, data.EVENTLOCATION);
                data.setdata(row.description, data.DESCRIPTION);
                data.setdata(row.allDay, data.ALLDAY);
                data.setdata(row.color, data.COLOR);
                data.setdata(row._id, data.ID);
                // dtype marks the day's place in the event: 3 for all-day events and for days
                // strictly inside a multi-day span, 1 for the first day of a longer event, 2 for
                // its last day, 0 when it starts and ends on the same day. A timed event over
                // three days gets 1, 3 and 2.
                boolean startsHere = dayMillis == firstDay;
                boolean endsHere = dayMillis == lastDay;
                if (allDay || (!startsHere && !endsHere)) {
                    data.setdtype(3);
                } else if (startsHere && !endsHere) {
                    data.setdtype(1);
                } else if (!startsHere) {
                    data.setdtype(2);
                } else {
                    data.setdtype(0);
                }
                // The first hit on a day creates its list; the TreeMap key keeps days sorted for
                // onPostExecute.
                List<SearchResultData> list = dayResults.get(dayMillis);
                if (list == null) {
                    list = new ArrayList<SearchResultData>();
                    dayResults.put(dayMillis, list);
                }
                list.add(data);
                // added tells the caller whether any day landed in range, which decides whether
                // the event is counted.
                added = true;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return added;
    }

    /** millisのzoneでの日付の、端末の時間帯での0時 */
    private static long localDayOf(long millis, TimeZone zone) {
        // Reads year, month and day in zone, then builds midnight of that same date in the device
        // zone; with the default zone this simply cuts millis down to local midnight.
        Calendar src = Calendar.getInstance(zone);
        src.setTimeInMillis(millis);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(src.get(Calendar.YEAR), src.get(Calendar.MONTH), src.get(Calendar.DAY_OF_MONTH));
        return local.getTimeInMillis();
    }

    /**
     * Zeroes the time fields, keeping the date and the calendar's own zone.
     */
    private static void toDayStart(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected void onPostExecute(Integer count) {
        // Each day gets a header row (datatype 1) whose DTSTART holds the day's local-midnight
        // millis, followed by that day's event rows in query order.
        for (Map.Entry<Long, List<SearchResultData>> entry : dayResults.entrySet()) {
            // 日付の見出し行
            SearchResultData header = new SearchResultData();
            header.setdatatype(1);
            header.setdata(String.valueOf(entry.getKey()), header.DTSTART);
            adapter.add(header);
            for (SearchResultData data : entry.getValue()) {
                adapter.add(data);
            }
        }
        // One notifyDataSetChanged after all adds refreshes the list once.
        adapter.notifyDataSetChanged();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // count is the number of events found, not the number of rows added to the adapter.
        display.onFinish(count);
    }
}
