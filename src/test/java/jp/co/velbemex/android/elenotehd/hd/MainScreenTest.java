package jp.co.velbemex.android.elenotehd.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import jp.co.velbemex.android.elenotehd.calendar.view.MonthlyCalendarView;
import jp.co.velbemex.android.elenotehd.DummyActivity;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.MonthlyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.contents.TranslucentActivity;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.WeeklyCalendarFragment;
import jp.co.velbemex.android.elenotehd.util.LabelView;

/** The main screen, started the way DummyActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainScreenTest {
	private Context app;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor e = app.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE).edit();
		e.putBoolean("user_permission_accept", true);
		e.putString("save_location", "local");
		e.commit();
	}

	/** Starts the main screen as DummyActivity does, for the page act (1 month, 2 week, 3 day). */
	private MainActivity start(int act) {
		MonthlyCalendarFragment.byWidgetActNo = act;
		WeeklyCalendarFragment.byWidgetActNo = act;
		Intent intent = new Intent(app, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("widget_call_act", act);
		return start(intent);
	}

	private MainActivity start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity a = controller.get();
		idle();
		return a;
	}

	private void idle() {
		// the pages read on threads and AsyncTasks, which post back to the main looper
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}

	private static void save(android.app.Activity a, String name) {
		android.view.View root = a.getWindow().getDecorView();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		try {
			java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png");
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (java.io.IOException ex) {
			throw new AssertionError(ex);
		}
	}

	/** Every view of the given type under root, in drawing order. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The month page on show: the MonthlyCalendarView that is shown on screen. */
	public static MonthlyCalendarView shownMonth(Activity a) {
		for (MonthlyCalendarView v : find(a.getWindow().getDecorView(), MonthlyCalendarView.class)) {
			if (v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("no month page shown");
	}

	/**
	 * The month page on show holds 42 date panels (MonthlyCalendarView tags each with its date, UTC
	 * midnight) covering every day of the given month, each panel showing its day number.
	 */
	private static void assertShowsMonth(MainActivity a, int year, int month) {
		MonthlyCalendarView page = shownMonth(a);
		List<String> shown = new ArrayList<String>();
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		for (ViewGroup panel : find(page, ViewGroup.class)) {
			if (panel.getTag() instanceof String) {
				day.setTimeInMillis(Long.parseLong((String) panel.getTag()));
				String date = day.get(Calendar.YEAR) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH);
				shown.add(date);
				ImageView number = find(panel, ImageView.class).get(0);
				assertEquals(date, String.valueOf(day.get(Calendar.DAY_OF_MONTH)), number.getContentDescription());
			}
		}
		assertEquals(42, shown.size());
		day.clear();
		day.set(year, month, 1);
		for (int d = 1; d <= day.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			assertTrue(shown.toString(), shown.contains(year + "/" + (month + 1) + "/" + d));
		}
	}

	@Test
	public void startsOnTheCurrentMonthWithItsDates() {
		MainActivity a = start(1);
		save(a, "month");
		Calendar now = Calendar.getInstance();
		assertShowsMonth(a, now.get(Calendar.YEAR), now.get(Calendar.MONTH));
	}

	/** Clicks the control of the month page on show that MonthlyCalendarFragmentView renumbers id. */
	private void clickOnMonthPage(MainActivity a, int id) {
		View monthPage = shownMonth(a);
		while (monthPage.findViewById(id) == null) {
			monthPage = (View) monthPage.getParent();
		}
		monthPage.findViewById(id).performClick();
		idle();
	}

	@Test
	public void theRightArrowTurnsToTheNextMonth() {
		MainActivity a = start(1);
		clickOnMonthPage(a, 40); // month_select_right_btn
		save(a, "next-month");
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		assertShowsMonth(a, next.get(Calendar.YEAR), next.get(Calendar.MONTH));
	}

	@Test
	public void anEventStoredForTodayShowsOnTheMonthPage() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 10);
		today.set(Calendar.MINUTE, 0);
		ContentValues v = new ContentValues();
		v.put("calendar_id", 1);
		v.put("title", "Dentist");
		v.put("dtstart", today.getTimeInMillis());
		v.put("dtend", today.getTimeInMillis() + 3600000L);
		v.put("allDay", 0);
		v.put("hasAlarm", 0);
		v.put("eventStatus", 1); // as AccessCalendar stores an event
		v.put("eventTimezone", TimeZone.getDefault().getID());
		app.getContentResolver().insert(Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events"), v);

		MainActivity a = start(1);
		save(a, "month-event");
		List<String> labels = new ArrayList<String>();
		for (LabelView label : find((View) shownMonth(a).getParent(), LabelView.class)) {
			labels.add((String) ReflectionHelpers.getField(label, "mText"));
		}
		assertTrue(labels.toString(), labels.contains("Dentist"));
	}

	private static void assertWeekShown(MainActivity a) {
		// the week page's design layout, weekly_calendar_layout, is on show in place of the month grid
		boolean weekShown = false;
		for (View v : find(a.getWindow().getDecorView(), View.class)) {
			weekShown |= v.getId() == R.id.weekly_main_ll && v.isShown();
		}
		assertTrue(weekShown);
		for (MonthlyCalendarView month : find(a.getWindow().getDecorView(), MonthlyCalendarView.class)) {
			assertFalse(month.isShown());
		}
	}

	@Test
	public void aWidgetAskingForTheWeekOpensTheWeekPage() {
		MainActivity a = start(2);
		save(a, "week");
		assertWeekShown(a);
	}

	@Test
	public void theMonthWeekTabSwitchesToTheWeekAndRemembersIt() {
		MainActivity a = start(1);
		clickOnMonthPage(a, 12); // month_tab_rl, the month/week tab
		save(a, "week-by-tab");
		assertWeekShown(a);
		assertFalse(app.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE)
				.getBoolean("last_act_is_monthly", true));
	}

	@Test
	public void theTodoWidgetsStartOpensTheTodoPanel() {
		MainActivity a = start(4);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TranslucentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(0, next.getIntExtra("tabId", -1)); // the TODO tab
	}

	@Test
	public void aWidgetAskingForTheWeekWhileTheMonthIsShownSwitchesToTheWeek() {
		MainActivity a = start(1);
		Intent intent = new Intent(app, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("widget_call_act", 2);
		controller.newIntent(intent);
		idle();
		save(a, "week-new-intent");
		assertWeekShown(a);
	}

	// DummyActivity turns last_act/last_act_is_monthly into the page (2 = week) and hands it on as
	// widget_call_act, from which MainActivity sets the pages.
	@Test
	public void aLaterStartOpensTheWeekPageLastUsed() {
		start(2);
		// the launcher's start: DummyActivity reads the page last used and starts the main screen on it
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, launch).setup().get();
		Intent main = shadowOf(dummy).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity again = start(main);
		save(again, "week-again");
		assertWeekShown(again);
	}

	@Test
	public void aWidgetAskingForTheDayOpensTheDayPage() {
		MainActivity a = start(3);
		save(a, "day");
		DisplayScrollView pages = find(a.getWindow().getDecorView(), DisplayScrollView.class).get(0);
		// the day page sits two screen widths in, after the year and the month/week pages (ScrollMain)
		assertEquals(2 * pages.getWidth(), pages.getScrollX());
	}
}
