/*
 * These Robolectric tests walk the app's first start from the launcher through each screen to the
 * main screen. Each hop clicks a button, waits for the activity it started and builds that
 * activity through its full lifecycle. StandIns must be in place first, for the device calendar
 * provider and the local holiday-feed server. The checks cover three things. Holidays are loaded
 * into HolidayTable and marked on weekday cells. An event already in the device calendar shows on
 * the month page, and a new one is saved there. The group choice lists the device's own calendar
 * with its colour.
 */
package jp.co.velbemex.android.elenotehd;

import static jp.co.velbemex.android.elenotehd.Host.find;
import static jp.co.velbemex.android.elenotehd.Host.idle;
import static jp.co.velbemex.android.elenotehd.Host.shownMonth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import jp.co.velbemex.android.elenotehd.calendar.SelectCalendarGroupActivity;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.view.MonthlyCalendarView;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.RegistrationDetailsDialog;
import jp.co.velbemex.android.elenotehd.util.LabelView;
import jp.co.velbemex.android.elenotehd.util.OrgBitmapDrawable;

/**
 * A first start with what the host puts around the app: holidays loaded from the holiday feed, and
 * the device's calendar chosen as the save location.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HolidayAndDeviceCalendarTest {
    /**
     * The events table of the calendar provider that StandIns registers under
     * com.android.calendar; tests both insert into it and query it.
     */
    private static final Uri DEVICE_EVENTS = Uri.parse("content://com.android.calendar/events");
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // This runs before every test, so the provider is registered in each test's environment
        // and the HTTP proxy properties point at the shared server's port.
        StandIns.install();
    }

    /**
     * The activity class is loaded by the name in the intent's component, so the intent must be
     * explicit and non-null; a null intent throws NullPointerException here. The idle afterwards
     * lets the screen's background work post its results.
     */
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks the view and returns the activity that was started then, waiting for it a while. */
    private Activity click(Activity activity, int id) throws Exception {
        // performClick returns true only when the view has a click listener, so a button with none
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
        Intent next = null;
        // Polls for up to 30 s of wall time, and each Host.idle round already sleeps about a
        // second. If no activity was started, next stays null and start fails on it.
        for (long t0 = System.currentTimeMillis(); next == null && System.currentTimeMillis() - t0 < 30000; ) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return start(next);
    }

    /** From the launcher through the permission screen and the save-location choice to the holiday screen. */
    private Activity firstStartChoosing(int saveLocation) throws Exception {
        // The launcher activity starts the following screen by itself; that screen's accept button
        // leads on to the save-location screen.
        Activity permission = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Activity location = click(start(shadowOf(permission).getNextStartedActivity()), R.id.acceptButton);
        ((android.widget.RadioGroup) location.findViewById(R.id.save_loc_radio)).check(saveLocation);
        // The radio choice is made before the select button is clicked, so the next screen sees
        // it.
        Activity holidays = click(location, R.id.selectButton);
        assertEquals(LoadHolidayActivity.class, holidays.getClass());
        return holidays;
    }


    @Test
    public void holidaysLoadedAtFirstStartShowOnTheMonthPage() throws Exception {
        // The save location is loc_velbemex, and answering yes on the holiday screen loads the
        // feed before the main screen opens.
        Activity main = click(firstStartChoosing(R.id.loc_velbemex), R.id.yesButton); // Japanese holidays
        assertEquals(MainActivity.class, main.getClass());

        Set<Long> loaded = new HashSet<Long>();
        ContentDBHelper helper = new ContentDBHelper(context);
        // Reads every loaded holiday straight from the app's database and keeps the dates in the
        // set, for the panel check below.
        Cursor rows = helper.getReadableDatabase().query("HolidayTable", new String[] { "date", "title" }, null, null, null, null, null);
        // Jan 1 of the current year at 00:00 UTC; clear() drops the time fields so the millis
        // compare exactly with a stored date.
        Calendar newYear = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        newYear.clear();
        newYear.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.JANUARY, 1);
        boolean newYearsDay = false;
        while (rows.moveToNext()) {
            loaded.add(rows.getLong(0));
            // The flag becomes true only for a row at that exact instant carrying the expected
            // title.
            newYearsDay |= rows.getLong(0) == newYear.getTimeInMillis() && "元日".equals(rows.getString(1));
        }
        rows.close();
        helper.close();
        assertTrue(newYearsDay);

        // each weekday panel shows the holiday background exactly when its date was loaded; a page
        // without a weekday holiday is followed by the next one
        int weekdayHolidays = 0;
        // A UTC calendar, so a panel's tag (UTC-midnight millis) gives the same date and weekday
        // as the stored holidays.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // At most two pages: the month on show and, only if it had no weekday holiday, the next
        // one.
        for (int page = 0; page < 2 && weekdayHolidays == 0; page++) {
            for (ViewGroup panel : find(shownMonth(main), ViewGroup.class)) {
                // Only day panels carry a String tag, holding the date's millis in decimal.
                if (panel.getTag() instanceof String) {
                    day.setTimeInMillis(Long.parseLong((String) panel.getTag()));
                    int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) {
                        boolean holiday = loaded.contains(day.getTimeInMillis());
                        // The date is the failure message; an OrgBitmapDrawable background marks a
                        // holiday.
                        assertEquals(day.getTime().toString(), holiday, panel.getBackground() instanceof OrgBitmapDrawable);
                        weekdayHolidays += holiday ? 1 : 0;
                    }
                }
            }
            View monthPage = shownMonth(main);
            // The next-month button lies outside the MonthlyCalendarView, so ancestors are walked
            // until one holds it.
            while (monthPage.findViewById(40) == null) { // month_select_right_btn
                monthPage = (View) monthPage.getParent();
            }
            monthPage.findViewById(40).performClick();
            // Idling lets the flip finish and load the new page before the next round reads it.
            idle();
        }
        assertTrue(weekdayHolidays > 0);
    }

    @Test
    public void theDeviceCalendarChosenAtFirstStartShowsItsEventsAndTakesANewOne() throws Exception {
        // Today at 10:00 local time; seconds and millis stay as they were.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 10);
        today.set(Calendar.MINUTE, 0);
        ContentValues event = new ContentValues();
        event.put("calendar_id", 1); // the device's own calendar
        event.put("title", "Dentist");
        event.put("dtstart", today.getTimeInMillis());
        event.put("dtend", today.getTimeInMillis() + 3600000L);
        event.put("eventTimezone", TimeZone.getDefault().getID());
        // The event is inserted before first start, so it is there when the main screen first
        // draws the month.
        context.getContentResolver().insert(DEVICE_EVENTS, event);

        // loc_google picks the device calendar, and no skips loading holidays.
        Activity main = click(firstStartChoosing(R.id.loc_google), R.id.noButton);
        List<String> labels = new ArrayList<String>();
        for (LabelView label : find((View) shownMonth(main).getParent(), LabelView.class)) {
            // LabelView's text is read from its private mText field by reflection.
            labels.add((String) ReflectionHelpers.getField(label, "mText"));
        }
        assertTrue(labels.toString(), labels.contains("Dentist"));

        // the main screen's page is an embedded activity's window, which findViewById doesn't enter
        for (View plus : find(main.getWindow().getDecorView(), View.class)) {
            // Every view with this id under the decor view is clicked, in drawing order.
            if (plus.getId() == R.id.regist_btn) {
                plus.performClick();
            }
        }
        idle();
        // The "+" button starts the entry dialog from the main screen; it is built here like the
        // other screens.
        Activity regist = start(shadowOf(main).getNextStartedActivity());
        assertEquals(RegistrationDetailsDialog.class, regist.getClass());
        ((EditText) regist.findViewById(R.id.TitleEdit)).setText("Lunch with Ken");
        regist.findViewById(R.id.CompleteButton).performClick();
        idle();
        // Looks the new event up by title in the device provider, not in the app's own calendar.
        Cursor saved = context.getContentResolver().query(DEVICE_EVENTS, new String[] { "calendar_id" },
                "title=?", new String[] { "Lunch with Ken" }, null);
        assertTrue(saved.moveToNext());
        // calendar_id 1 shows it went to the device's own calendar, the same one the Dentist event
        // used.
        assertEquals(1, saved.getInt(0));
        saved.close();
    }

    /** The group choice of a calendar view (or widget) saved to the device calendar lists its calendars with their colours. */
    @Test
    public void theGroupChoiceListsTheDeviceCalendarsWithTheirColours() throws Exception {
        Intent intent = new Intent(context, SelectCalendarGroupActivity.class);
        // The "google" save location makes the group choice list the device's calendars.
        intent.putExtra("save_location", "google");
        ListView list = (ListView) start(intent).findViewById(R.id.selectList);
        SelectCalendarGroupActivity.GroupData own = (SelectCalendarGroupActivity.GroupData) list.getAdapter().getItem(0);
        assertEquals("My calendar", own.getDisplayName());
        // The colour is compared as a full ARGB int with an opaque alpha byte.
        assertEquals(0xff4986e7, own.getColor());
    }
}
