/*
 * Drives the main screen under Robolectric at a landscape tablet size with native graphics, and
 * checks the month, week, day and year pages as a user flips through them. Events, holidays and
 * view settings are stored before start() through the Host helpers or the calendar provider, so
 * the first load reads them. Checks walk the view tree: date panels are matched by their tag, the
 * UTC-midnight millis as a string; labels by the mText field read by reflection; and the page on
 * screen by the scroll view's scrollX, measured in page widths. setUp() stores the preferences
 * each start needs, and restoreZone() resets the default time zone that some tests change.
 */
package jp.co.velbemex.android.elenotehd.hd;

import static jp.co.velbemex.android.elenotehd.Host.find;
import static jp.co.velbemex.android.elenotehd.Host.idle;
import static jp.co.velbemex.android.elenotehd.Host.storeEvent;
import static jp.co.velbemex.android.elenotehd.Host.shownMonth;
import static jp.co.velbemex.android.elenotehd.Host.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.calendar.view.DateUtilDialog;
import jp.co.velbemex.android.elenotehd.calendar.view.MonthlyCalendarView;
import jp.co.velbemex.android.elenotehd.hd.calendar.YearAdapter;
import jp.co.velbemex.android.elenotehd.util.LabelView;

/** The calendar pages as a user flips through them, from the launcher's start of the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CalendarPagesTest {
	/**
	 * Panel tags hold UTC midnights, so every lookup builds its date in UTC, whatever the default
	 * zone is.
	 */
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final String BASE = "content://jp.co.velbemex.android.elenotehd.calendar/";
	private Context app;
	/**
	 * Each test gets a new instance, so this captures the zone before any test body calls
	 * TimeZone.setDefault.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the values are in place before start() reads them.
		SharedPreferences.Editor e = prefs().edit();
		e.putBoolean("user_permission_accept", true);
		e.putString("save_location", "local");
		e.commit();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
	}

	private static void click(View v) {
		// performClick() returns true only when a click listener ran, so clicking a dead view
		// fails here. The idle() call lets the click's effects settle before the next check.
		assertTrue(v.performClick());
		idle();
	}


	/** The view with the id on show. */
	private static View shown(MainActivity a, int id) {
		// Off-screen pages can hold views with the same id, so only the first match that isShown()
		// counts.
		for (View v : find(a.getWindow().getDecorView(), View.class)) {
			if (v.getId() == id && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("not shown: " + id);
	}

	/** The control with the id on the month or week page on show (the pages renumber them). */
	private static View onPage(MainActivity a, int id) {
		// The month and week pages renumber their controls, so plain numbers such as 40 or 12 are
		// looked up only inside this fragment.
		View page = shown(a, R.id.monthly_weekly_fragment);
		for (View v : find(page, View.class)) {
			if (v.getId() == id && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("not on the page: " + id);
	}

	/** The date panel of the shown month page (tagged with its UTC midnight). */
	private static ViewGroup panel(MainActivity a, int y, int m, int d) {
		// clear() zeroes the time fields, so the millis are exactly UTC midnight of y/m/d, with m
		// counted from 0. That value's string form is what a panel tag holds.
		Calendar c = Calendar.getInstance(UTC);
		c.clear();
		c.set(y, m, d);
		for (ViewGroup p : find(shownMonth(a), ViewGroup.class)) {
			if (String.valueOf(c.getTimeInMillis()).equals(p.getTag())) {
				return p;
			}
		}
		throw new AssertionError("no panel " + y + "/" + (m + 1) + "/" + d);
	}

	/** The shown month page's month: the month of its 15th panel. */
	private static String month(MainActivity a) {
		List<String> days = new ArrayList<String>();
		// Only panels tagged with a String count as date panels; other ViewGroups in the page are
		// skipped.
		for (ViewGroup p : find(shownMonth(a), ViewGroup.class)) {
			if (p.getTag() instanceof String) {
				days.add((String) p.getTag());
			}
		}
		assertEquals(42, days.size());
		Calendar c = Calendar.getInstance(UTC);
		// The 15th panel always falls inside the month when the 42 cover it. At most 14 panels (42
		// − 28) can come before the 1st, and with none before it, panel 15 is day 15.
		c.setTimeInMillis(Long.parseLong(days.get(14)));
		return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1);
	}

	private static String month(Calendar c) {
		return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1);
	}

	/**
	 * The month page on show holds 42 date panels (MonthlyCalendarView tags each with its date, UTC
	 * midnight) covering every day of the given month, each panel showing its day number.
	 */
	private static void assertShowsMonth(MainActivity a, Calendar c) {
		List<String> shown = new ArrayList<String>();
		Calendar day = Calendar.getInstance(UTC);
		for (ViewGroup panel : find(shownMonth(a), ViewGroup.class)) {
			if (panel.getTag() instanceof String) {
				day.setTimeInMillis(Long.parseLong((String) panel.getTag()));
				// Dates are written unpadded, year/month/day with the month counted from 1, the
				// same form that month(Calendar) + "/" + d builds below.
				String date = day.get(Calendar.YEAR) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH);
				shown.add(date);
				// The first ImageView of a panel is the day number; its content description must
				// be that number, for example "5" on the 5th.
				ImageView number = find(panel, ImageView.class).get(0);
				assertEquals(date, String.valueOf(day.get(Calendar.DAY_OF_MONTH)), number.getContentDescription());
			}
		}
		assertEquals(42, shown.size());
		// getActualMaximum gives 28 to 31, so every real day of the given month must appear among
		// the panels.
		for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			assertTrue(shown.toString(), shown.contains(month(c) + "/" + d));
		}
	}

	/** The event labels of the shown month page. */
	private static List<String> labels(MainActivity a) {
		List<String> labels = new ArrayList<String>();
		// Labels sit in the grid's parent rather than in the grid itself. Their text is read by
		// reflection from the mText field.
		for (LabelView label : find((View) shownMonth(a).getParent(), LabelView.class)) {
			labels.add((String) ReflectionHelpers.getField(label, "mText"));
		}
		return labels;
	}

	/** Stores a one-hour event at 10:00 on the day, as AccessCalendar stores one. */
	private void event(String title, Calendar day) {
		// The clone leaves the caller's Calendar unchanged, and the end lies 3,600,000 ms (one
		// hour) after the start.
		Calendar start = (Calendar) day.clone();
		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 0);
		storeEvent(title, start.getTimeInMillis(), start.getTimeInMillis() + 3600000L, 0);
	}

	private static int scrollX(MainActivity a) {
		// scrollX counts in page widths: 0 is the year page, one width the month page and two
		// widths the day page, as the tests below assert.
		return find(a.getWindow().getDecorView(), DisplayScrollView.class).get(0).getScrollX();
	}

	private static int pageWidth(MainActivity a) {
		return find(a.getWindow().getDecorView(), DisplayScrollView.class).get(0).getWidth();
	}

	@Test
	public void theStartShowsTodaysMonthWithItsLabelsNotTheDayList() {
		// The event is stored before start(), so the first load of the month page must already
		// show it.
		Calendar today = Calendar.getInstance();
		event("Dentist", today);
		MainActivity a = start();
		assertEquals(pageWidth(a), scrollX(a)); // the month page, not the day list beside it
		assertEquals(month(today), month(a));
		assertShowsMonth(a, today);
		assertTrue(labels(a).toString(), labels(a).contains("Dentist"));
		// a tap on the day with the event lists it on the day page, and the month page stays
		click(panel(a, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
		// The scroll stays at one page width: the tap fills the day list without moving away from
		// the month page.
		assertEquals(pageWidth(a), scrollX(a));
	}

	@Test
	public void theMonthPageReadsAgainWhenASyncEnds() {
		MainActivity a = start();
		event("Synced", Calendar.getInstance()); // as a sync stores it
		// A SYNC_STATE_CHANGED broadcast with active=false stands for the end of a sync. idle()
		// lets the receiver run and the page reload.
		Intent sync = new Intent("android.intent.action.SYNC_STATE_CHANGED");
		sync.putExtra("active", false);
		app.sendBroadcast(sync);
		idle();
		assertTrue(labels(a).toString(), labels(a).contains("Synced"));
	}

	@Test
	public void theArrowsFlipToTheNextAndPreviousMonthWithTheirLabelsAndTodayComesBack() {
		Calendar today = Calendar.getInstance();
		Calendar next = Calendar.getInstance();
		// Fixing the day at the 15th keeps it mid-month, so next is the 15th of next month and
		// previous the 15th of last month.
		next.set(Calendar.DAY_OF_MONTH, 15);
		next.add(Calendar.MONTH, 1);
		Calendar previous = (Calendar) next.clone();
		previous.add(Calendar.MONTH, -2);
		event("Next", next);
		event("Previous", previous);
		MainActivity a = start();
		click(onPage(a, 40)); // month_select_right_btn
		assertEquals(month(next), month(a));
		assertShowsMonth(a, next);
		assertTrue(labels(a).toString(), labels(a).contains("Next"));
		click(onPage(a, 30)); // month_select_left_btn
		// Two steps left from next month land on the previous month.
		click(onPage(a, 30));
		assertEquals(month(previous), month(a));
		assertTrue(labels(a).toString(), labels(a).contains("Previous"));
		click(shown(a, R.id.today_btn));
		assertEquals(month(today), month(a));
	}

	@Test
	public void theWeekTabGoesBackToTheMonthAndTheNextStartKeepsIt() {
		Calendar nextWeek = Calendar.getInstance();
		// Seven days ahead can fall in the next month, which the week page must still reach with
		// one arrow step.
		nextWeek.add(Calendar.DAY_OF_MONTH, 7);
		event("Next week", nextWeek);
		MainActivity a = start();
		click(onPage(a, 12)); // the month page's month/week tab
		assertNotNull(shown(a, R.id.weekly_main_ll));
		// Every month grid in the window must be hidden while the week page is up.
		for (MonthlyCalendarView month : find(a.getWindow().getDecorView(), MonthlyCalendarView.class)) {
			assertFalse(month.isShown()); // in place of the month grid
		}
		// The default is the opposite of the expected value, so a missing key also fails the
		// check.
		assertFalse(prefs().getBoolean("last_act_is_monthly", true));
		// the next week's page lists its day on the day page
		click(onPage(a, 40)); // week_select_right_btn
		ListView day = find(shown(a, R.id.the_frag3), ListView.class).get(0);
		// The day page shows one entry, the stored event, as a CalendarData item.
		assertEquals(1, day.getCount());
		assertEquals("Next week", ((CalendarData) day.getItemAtPosition(0)).getTitle());
		click(onPage(a, 12)); // the week page's month/week tab
		shownMonth(a);
		assertTrue(prefs().getBoolean("last_act_is_monthly", false));
		// A fresh start must again find a month page on show, read back from the stored
		// preference.
		shownMonth(start());
	}

	@Test
	public void aTappedEventShowsOnTheDayPageWithItsDetailsAndIsDeletedThere() {
		Calendar today = Calendar.getInstance();
		event("Dentist", today);
		MainActivity a = start();
		click(panel(a, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
		click(shown(a, R.id.event_tab));
		// The event tab moves the scroll to the day page, two page widths from the left.
		assertEquals(2 * pageWidth(a), scrollX(a));
		ListView list = find(shown(a, R.id.the_frag3), ListView.class).get(0);
		assertEquals(1, list.getCount());
		// Passes the first child, position 0 and its adapter id, as a real tap would.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		idle();
		TextView title = (TextView) shown(a, R.id.details_title_text);
		assertEquals("Dentist", title.getText().toString());
		click(shown(a, R.id.details_delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(labels(a).contains("Dentist"));
		// the page reloads when the sync that the delete starts ends
		boolean waits = false;
		// Any registered ReloadReceiver counts, showing the page still waits for the sync's end.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			waits |= w.getBroadcastReceiver() instanceof ReloadReceiver;
		}
		assertTrue(waits);
	}

	/** The shown year page's month grid (its id is the month). */
	private static GridView yearMonth(MainActivity a, int month) {
		for (GridView g : find(shown(a, R.id.the_year_frag), GridView.class)) {
			// The year page holds twelve month grids whose ids are the month numbers, 0 for
			// January; grids with other adapters are skipped.
			if (g.isShown() && g.getId() == month && g.getAdapter() instanceof YearAdapter) {
				return g;
			}
		}
		throw new AssertionError("no year month " + month);
	}

	private static View dayCell(GridView grid, int day) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// A day cell's id is its day of month, so only real days can match.
			if (grid.getChildAt(i).getId() == day) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no day " + day);
	}

	private static void tapDay(GridView grid, int day) {
		View cell = dayCell(grid, day);
		// A grid reuses children from its first visible item, so the adapter position is the child
		// index plus getFirstVisiblePosition().
		int position = grid.indexOfChild(cell) + grid.getFirstVisiblePosition();
		grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
		idle();
	}

	/** Stores a holiday on the day of this year, as HolidayLoadTask stores one. */
	private Calendar holiday(int month, int day, String title) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// clear() resets the time, so date holds local midnight of the day this year. For
		// Calendar.JANUARY and day 1, datetime reads the year followed by "-01-01", because the
		// month is stored counted from 1.
		c.clear();
		c.set(year, month, day);
		ContentValues v = new ContentValues();
		v.put("date", c.getTimeInMillis());
		v.put("datetime", String.format("%d-%02d-%02d", year, month + 1, day));
		v.put("title", title);
		v.put("onoff", 1);
		app.getContentResolver().insert(Uri.parse(BASE + "holidays"), v);
		return c;
	}

	@Test
	public void theYearPageShowsNewYearsDayOffAndItsDaysOpenTheMonthAndTheDayMenu() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		holiday(Calendar.JANUARY, 1, "New Year");
		MainActivity a = start();
		// The month arrow opens the year page, at scroll 0.
		click(shown(a, R.id.month_arrow_view));
		assertEquals(0, scrollX(a));
		GridView january = yearMonth(a, Calendar.JANUARY);
		YearAdapter adapter = (YearAdapter) january.getAdapter();
		assertEquals(1, adapter.getHolidays().size());
		// monthDay counts from 1, so the January holiday sits on day 1.
		assertEquals(1, adapter.getHolidays().get(0).monthDay);

		GridView march = yearMonth(a, Calendar.MARCH);
		View third = dayCell(march, 3);
		int position = march.indexOfChild(third) + march.getFirstVisiblePosition();
		// The listener is called directly with the cell's adapter position. It returns true when
		// it took the press.
		AdapterView.OnItemLongClickListener longClick = march.getOnItemLongClickListener();
		assertNotNull(longClick);
		assertTrue(longClick.onItemLongClick(march, third, position, march.getItemIdAtPosition(position)));
		idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The long press must open the day menu as a DateUtilDialog; it is dismissed so the tap
		// below reaches the grid.
		assertTrue(String.valueOf(menu), menu instanceof DateUtilDialog && menu.isShowing());
		menu.dismiss();

		tapDay(march, 3);
		assertEquals(pageWidth(a), scrollX(a));
		// A tap on 3 March moves to the month page for March of this year, written as year/3.
		assertEquals(year + "/3", month(a));
	}

	@Test
	public void theYearPageShowsTheDayOffAndTheEventOfTheLastDayOfTheYear() {
		// holiday() returns local midnight of December 31, and event() moves it to 10:00, so the
		// holiday and the event share that day.
		event("Party", holiday(Calendar.DECEMBER, 31, "New Year's Eve"));
		MainActivity a = start();
		click(shown(a, R.id.month_arrow_view));
		YearAdapter december = (YearAdapter) yearMonth(a, Calendar.DECEMBER).getAdapter();
		assertEquals(1, december.getHolidays().size());
		assertEquals(31, december.getHolidays().get(0).monthDay);
		// The schedule counts are indexed directly by day of month, so December 31 is slot 31.
		assertEquals(1, december.getScheduleCount()[31].size());
	}

	@Test
	public void eastOfUtcTheYearPageCountsEachEventOnItsOwnDay() {
		// In a zone nine hours ahead of UTC, 23:00 local on December 31 is still the 31st in UTC
		// (14:00). The zone is set before the Calendar below is made, so all fields are local.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		Calendar late = Calendar.getInstance();
		late.set(Calendar.MONTH, Calendar.DECEMBER);
		late.set(Calendar.DAY_OF_MONTH, 31);
		late.set(Calendar.HOUR_OF_DAY, 23);
		late.set(Calendar.MINUTE, 0);
		long countdown = storeEvent("Countdown", late.getTimeInMillis(), late.getTimeInMillis() + 1800000L, 0);
		// The same date one year earlier at 20:00. It must not be counted in this year's December.
		late.add(Calendar.YEAR, -1);
		late.set(Calendar.HOUR_OF_DAY, 20);
		storeEvent("Last year's dinner", late.getTimeInMillis(), late.getTimeInMillis() + 3600000L, 0);
		MainActivity a = start();
		click(shown(a, R.id.month_arrow_view));
		YearAdapter december = (YearAdapter) yearMonth(a, Calendar.DECEMBER).getAdapter();
		// The slot holds only the Countdown event's id, so last year's dinner is left out and this
		// year's late event is counted.
		assertEquals(java.util.Arrays.asList(countdown), december.getScheduleCount()[31]);
	}

	@Test
	public void aDayColourTakenOffAfterTwoYearPageShowsIsGoneFromTheYearPage() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, 10);
		MainActivity a = start();
		dayMenu(a, day, 1); // day colour
		pickColour(2);
		// Two rounds of opening the year page and tapping the day back to the month page, before
		// the colour is removed.
		for (int show = 0; show < 2; show++) {
			click(shown(a, R.id.month_arrow_view));
			tapDay(yearMonth(a, day.get(Calendar.MONTH)), 10);
		}
		dayMenu(a, day, 1);
		pickColour(0); // none
		click(shown(a, R.id.month_arrow_view));
		// After the colour is set to none, the year page's colour list for that month must be
		// empty.
		assertEquals(0, ((YearAdapter) yearMonth(a, day.get(Calendar.MONTH)).getAdapter()).getColorList().size());
	}

	/** Picks the colour at the position of the day menu's colour grid. */
	private static void pickColour(int position) {
		// The first GridView in the latest dialog is the colour grid; the position also serves as
		// the item id.
		GridView colours = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).get(0);
		colours.performItemClick(colours.getChildAt(position), position, position);
		idle();
	}

	/** Long-presses the day on the month page and picks the row of the day menu. */
	private static void dayMenu(MainActivity a, Calendar day, int row) {
		// The long press must be handled, and the day menu is then the latest dialog.
		assertTrue(panel(a, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).performLongClick());
		idle();
		// The first ListView in the menu dialog holds its rows, picked by index.
		ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
		menu.performItemClick(menu.getChildAt(row), row, row);
		idle();
	}

	@Test
	public void aDayOffAndADayColourSetInTheDayMenuStayOnTheirDaysAfterARestartEastOfUtc() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		Calendar off = Calendar.getInstance();
		off.set(Calendar.DAY_OF_MONTH, 10);
		// Moves a weekend day forward to a weekday, so the day off is not one the calendar already
		// marks. The 10th becomes at most the 12th.
		while (off.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || off.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			off.add(Calendar.DAY_OF_MONTH, 1);
		}
		Calendar coloured = (Calendar) off.clone();
		// One week later, so at most the 19th and still in the same month.
		coloured.add(Calendar.DAY_OF_MONTH, 7);
		MainActivity a = start();
		dayMenu(a, off, 0); // holiday setting
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// The day off is picked from the choice list and confirmed with the positive button.
		choice.getListView().performItemClick(choice.getListView().getChildAt(0), 0, 0); // day off
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		dayMenu(a, coloured, 1); // day colour
		pickColour(2);
		// Colour-grid position 0 is none, so picking position 2 is expected to give the second
		// entry of date_frame_colors.
		int colour = app.getResources().getIntArray(R.array.date_frame_colors)[1];

		// A new start shows the month from stored data, so both marks must have been saved.
		a = start();
		int y = off.get(Calendar.YEAR);
		int m = off.get(Calendar.MONTH);
		for (int d = 1; d <= off.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			Calendar c = (Calendar) off.clone();
			c.set(Calendar.DAY_OF_MONTH, d);
			boolean weekend = c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
			// A panel background marks a day off: every Saturday and Sunday, plus the chosen day,
			// and no other day.
			assertEquals("day off " + d, weekend || d == off.get(Calendar.DAY_OF_MONTH), panel(a, y, m, d).getBackground() != null);
			Drawable panelColour = panel(a, y, m, d).findViewById(R.id.colorPanel).getBackground();
			// The colour shows as a ColorDrawable on the panel's colorPanel; only the coloured day
			// may match the expected colour.
			boolean hasColour = panelColour instanceof ColorDrawable && ((ColorDrawable) panelColour).getColor() == colour;
			assertEquals("colour " + d, d == coloured.get(Calendar.DAY_OF_MONTH), hasColour);
		}
	}

	@Test
	public void aMonthInsideTheSixDayTableShowsItsLabels() {
		// the six-day labels shown, as the view settings store them
		ContentValues setting = new ContentValues();
		setting.put("view_type", "0");
		setting.put("start_week", 1);
		setting.put("isVisibleRokuyo", 1);
		// Stores a settings row. The update below points every calendarviews row's
		// monthly_setting_uri at it, since the selection is null.
		Uri row = app.getContentResolver().insert(Uri.parse(BASE + "viewAppSettings"), setting);
		ContentValues view = new ContentValues();
		view.put("monthly_setting_uri", row.toString());
		app.getContentResolver().update(Uri.parse(BASE + "calendarviews"), view, null, null);
		MainActivity a = start();
		click(shown(a, R.id.month_arrow_view));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Steps back five years at a time through the year page's year buttons while the year
		// stays above 2015. Each step clicks the button labelled with that year.
		for (int y = year - 5; y > 2015; y -= 5) {
			for (Button b : find(shown(a, R.id.the_year_frag), Button.class)) {
				if (b.isShown() && b.getText().toString().equals(String.valueOf(y))) {
					click(b);
					break;
				}
			}
		}
		// The year the year page now shows is read from its adapter's mYear field by reflection.
		int shownYear = (Integer) ReflectionHelpers.getField(yearMonth(a, Calendar.MAY).getAdapter(), "mYear");
		tapDay(yearMonth(a, Calendar.MAY), 10);
		assertEquals(shownYear + "/5", month(a));
		int labels = 0;
		for (ImageView image : find(shownMonth(a).getRootView(), ImageView.class)) {
			if (image.isShown() && image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 38) {
				Bitmap label = ((BitmapDrawable) image.getDrawable()).getBitmap();
				// the label fits its 38x19 image: nothing is drawn at its left edge
				boolean drawn = false;
				for (int y = 0; y < label.getHeight(); y++) {
					// Shifting the pixel right by 24 leaves its alpha. The left column must be
					// fully transparent, while the label must draw at least one pixel somewhere.
					assertEquals(0, label.getPixel(0, y) >>> 24);
					for (int x = 0; x < label.getWidth(); x++) {
						drawn |= label.getPixel(x, y) >>> 24 != 0;
					}
				}
				assertTrue(drawn);
				labels++;
			}
		}
		// One six-day label for each of the 42 panels.
		assertEquals(42, labels);
		// the year flips' animations have ended: the today button works again
		click(shown(a, R.id.today_btn));
		assertEquals(month(Calendar.getInstance()), month(a));
	}

	/** Stores a one-hour event at 10:00 on the day that repeats by the rule, as a sync stores one; returns its id. */
	private long repeating(String title, Calendar day, String rrule) {
		// The event is stored with end 0 and then given a repeat rule and a duration of P3600S,
		// one hour, as the update on events/id.
		Calendar start = (Calendar) day.clone();
		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 0);
		long id = storeEvent(title, start.getTimeInMillis(), 0, 0);
		ContentValues v = new ContentValues();
		v.put("rrule", rrule);
		v.put("duration", "P3600S");
		app.getContentResolver().update(Uri.parse(BASE + "events/" + id), v, null, null);
		return id;
	}

	private static int[] onScreen(View v) {
		int[] at = new int[2];
		// getLocationOnScreen fills the array with the view's top-left x and y.
		v.getLocationOnScreen(at);
		return at;
	}

	/** The labels drawn on the day's panel of the shown month page. */
	private static List<String> labelsOn(MainActivity a, Calendar day) {
		View panel = panel(a, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		int[] p = onScreen(panel);
		List<String> on = new ArrayList<String>();
		for (LabelView label : find((View) shownMonth(a).getParent(), LabelView.class)) {
			int[] l = onScreen(label);
			// A label belongs to the panel when its top-left corner lies inside the panel's
			// bounds, left and top edges included, right and bottom excluded.
			if (l[0] >= p[0] && l[0] < p[0] + panel.getWidth() && l[1] >= p[1] && l[1] < p[1] + panel.getHeight()) {
				on.add((String) ReflectionHelpers.getField(label, "mText"));
			}
		}
		return on;
	}

	@Test
	public void aWeeklyEventWithoutAWeekdayRepeatsOnItsStartWeekdayOnTheMonthAndWeekPages() {
		Calendar day = Calendar.getInstance();
		if (day.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		Calendar start = (Calendar) day.clone();
		// The series starts one week before the checked day, on the same weekday, and its rule
		// carries no BYDAY.
		start.add(Calendar.DAY_OF_MONTH, -7);
		long id = repeating("Yoga", start, "FREQ=WEEKLY;WKST=SU");
		MainActivity a = start();
		// The checked day carries exactly one label, the repeated event's.
		assertEquals(java.util.Arrays.asList("Yoga"), labelsOn(a, day));
		click(onPage(a, 12)); // this week's page
		View week = shown(a, R.id.weekly_main_ll);
		Calendar utc = Calendar.getInstance(UTC);
		utc.clear();
		utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		List<Integer> columns = new ArrayList<Integer>();
		for (View v : find(week, View.class)) {
			// The day's header is tagged with its UTC midnight and the event's label with its id,
			// so exactly these two views match.
			if (v.isShown() && (String.valueOf(id).equals(v.getTag()) || String.valueOf(utc.getTimeInMillis()).equals(v.getTag()))) {
				columns.add(onScreen(v)[0]);
			}
		}
		assertEquals(2, columns.size()); // the day's head and the label, one above the other
		assertEquals(columns.get(0), columns.get(1));
	}

	@Test
	public void aMonthlyEventWithoutADayRuleRepeatsOnItsStartDayOfMonth() {
		Calendar start = Calendar.getInstance();
		// The series starts on the 10th with no BYMONTHDAY, so next month's 10th must carry the
		// label.
		start.set(Calendar.DAY_OF_MONTH, 10);
		repeating("Rent", start, "FREQ=MONTHLY;WKST=SU");
		MainActivity a = start();
		click(onPage(a, 40)); // month_select_right_btn
		Calendar next = (Calendar) start.clone();
		next.add(Calendar.MONTH, 1);
		assertEquals(java.util.Arrays.asList("Rent"), labelsOn(a, next));
	}
}
