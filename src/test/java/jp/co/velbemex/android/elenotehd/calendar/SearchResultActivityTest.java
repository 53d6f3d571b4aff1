package jp.co.velbemex.android.elenotehd.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.SearchResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsDayHeadersAndEventsAndOpensTheEvent() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, Calendar.DECEMBER, 16);     // a Wednesday
        long start = day.getTimeInMillis();
        long end = start + 24L * 60 * 60 * 1000;

        SearchResultData header = new SearchResultData();
        header.setdatatype(1);
        header.setdata(String.valueOf(start), header.DTSTART);
        SearchResultData event = new SearchResultData();
        event.setdatatype(0);
        event.setdtype(3);
        event.setdata("", event.TITLE);
        event.setdata(String.valueOf(start), event.DTSTART);
        event.setdata(String.valueOf(end), event.DTEND);
        event.setdata("Office", event.EVENTLOCATION);
        event.setdata(String.valueOf(0xFF2952A3), event.COLOR);
        event.setdata("42", event.ID);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("num", 2).putExtra("startdate", String.valueOf(start)).putExtra("enddate", String.valueOf(end))
                .putExtra("0", header).putExtra("1", event);
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();

        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.AddInfoList);
        assertEquals(2, rows.getChildCount());
        assertEquals("2026/12/16 (Wed)", text(rows.getChildAt(0), R.id.day));
        View eventRow = rows.getChildAt(1);
        assertEquals("All day", text(eventRow, R.id.dt));
        assertEquals("(No title)", text(eventRow, R.id.title));
        assertEquals("Office", text(eventRow, R.id.eventlocation));
        assertEquals(View.GONE, eventRow.findViewById(R.id.description).getVisibility());

        eventRow.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.velbemex.action.planview", open.getAction());
        assertEquals(42, open.getIntExtra("select_id", -1));
        assertEquals(true, open.getBooleanExtra("isEdit", false));
        assertEquals(CalendarEditPlanActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    public void noResultsSaysSoForTheSearchedRange() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, Calendar.DECEMBER, 1);
        long start = day.getTimeInMillis();
        day.set(2026, Calendar.DECEMBER, 8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("startdate", String.valueOf(start)).putExtra("enddate", String.valueOf(day.getTimeInMillis()));
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        assertEquals("2026/12/01 - 2026/12/07 No results found.",
                ((TextView) activity.findViewById(R.id.TitleText)).getText().toString());
    }
}
