package jp.co.velbemex.android.elenotehd.hd;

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
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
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
import org.robolectric.util.ReflectionHelpers;

import jp.co.velbemex.android.elenotehd.DummyActivity;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.view.MonthlyCalendarView;
import jp.co.velbemex.android.elenotehd.util.LabelView;

/** The calendar pages as a user flips through them, from the launcher's start of the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CalendarPagesTest {
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private Context app;
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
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

	/** The launcher's start: DummyActivity works out the page and starts the main screen on it. */
	private MainActivity start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, launch).setup().get();
		Intent main = shadowOf(dummy).getNextStartedActivity();
		MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		idle();
		return a;
	}

	private static void idle() {
		// the pages read on threads and AsyncTasks, which post back to the main looper
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(40);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}

	private static void click(View v) {
		assertTrue(v.performClick());
		idle();
	}

	private static <T extends View> List<T> find(View root, Class<T> type) {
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

	/** The view with the id on show. */
	private static View shown(MainActivity a, int id) {
		for (View v : find(a.getWindow().getDecorView(), View.class)) {
			if (v.getId() == id && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("not shown: " + id);
	}

	/** The control with the id on the month or week page on show (the pages renumber them). */
	private static View onPage(MainActivity a, int id) {
		View page = shown(a, R.id.monthly_weekly_fragment);
		for (View v : find(page, View.class)) {
			if (v.getId() == id && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("not on the page: " + id);
	}

	private static MonthlyCalendarView shownMonth(MainActivity a) {
		for (MonthlyCalendarView v : find(a.getWindow().getDecorView(), MonthlyCalendarView.class)) {
			if (v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("no month page shown");
	}

	/** The date panel of the shown month page (tagged with its UTC midnight). */
	private static ViewGroup panel(MainActivity a, int y, int m, int d) {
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
		for (ViewGroup p : find(shownMonth(a), ViewGroup.class)) {
			if (p.getTag() instanceof String) {
				days.add((String) p.getTag());
			}
		}
		assertEquals(42, days.size());
		Calendar c = Calendar.getInstance(UTC);
		c.setTimeInMillis(Long.parseLong(days.get(14)));
		return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1);
	}

	private static String month(Calendar c) {
		return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1);
	}

	/** The event labels of the shown month page. */
	private static List<String> labels(MainActivity a) {
		List<String> labels = new ArrayList<String>();
		for (LabelView label : find((View) shownMonth(a).getParent(), LabelView.class)) {
			labels.add((String) ReflectionHelpers.getField(label, "mText"));
		}
		return labels;
	}

	/** Stores a one-hour event at 10:00 on the day, as AccessCalendar stores one. */
	private void event(String title, Calendar day) {
		Calendar start = (Calendar) day.clone();
		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 0);
		ContentValues v = new ContentValues();
		v.put("calendar_id", 1);
		v.put("title", title);
		v.put("dtstart", start.getTimeInMillis());
		v.put("dtend", start.getTimeInMillis() + 3600000L);
		v.put("allDay", 0);
		v.put("hasAlarm", 0);
		v.put("eventStatus", 1);
		v.put("eventTimezone", TimeZone.getDefault().getID());
		app.getContentResolver().insert(Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events"), v);
	}

	private static int scrollX(MainActivity a) {
		return find(a.getWindow().getDecorView(), DisplayScrollView.class).get(0).getScrollX();
	}

	private static int pageWidth(MainActivity a) {
		return find(a.getWindow().getDecorView(), DisplayScrollView.class).get(0).getWidth();
	}

	@Test
	public void theStartShowsTodaysMonthWithItsLabelsNotTheDayList() {
		Calendar today = Calendar.getInstance();
		event("Dentist", today);
		MainActivity a = start();
		assertEquals(pageWidth(a), scrollX(a)); // the month page, not the day list beside it
		assertEquals(month(today), month(a));
		assertTrue(labels(a).toString(), labels(a).contains("Dentist"));
		// a tap on the day with the event lists it on the day page, and the month page stays
		click(panel(a, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
		assertEquals(pageWidth(a), scrollX(a));
	}

	@Test
	public void theArrowsFlipToTheNextAndPreviousMonthWithTheirLabelsAndTodayComesBack() {
		Calendar today = Calendar.getInstance();
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 15);
		next.add(Calendar.MONTH, 1);
		Calendar previous = (Calendar) next.clone();
		previous.add(Calendar.MONTH, -2);
		event("Next", next);
		event("Previous", previous);
		MainActivity a = start();
		click(onPage(a, 40)); // month_select_right_btn
		assertEquals(month(next), month(a));
		assertTrue(labels(a).toString(), labels(a).contains("Next"));
		click(onPage(a, 30)); // month_select_left_btn
		click(onPage(a, 30));
		assertEquals(month(previous), month(a));
		assertTrue(labels(a).toString(), labels(a).contains("Previous"));
		click(shown(a, R.id.today_btn));
		assertEquals(month(today), month(a));
	}

	@Test
	public void theWeekTabGoesBackToTheMonthAndTheNextStartKeepsIt() {
		MainActivity a = start();
		click(onPage(a, 12)); // the month page's month/week tab
		assertNotNull(shown(a, R.id.weekly_main_ll));
		assertFalse(prefs().getBoolean("last_act_is_monthly", true));
		click(onPage(a, 12)); // the week page's month/week tab
		shownMonth(a);
		assertTrue(prefs().getBoolean("last_act_is_monthly", false));
		shownMonth(start());
	}
}
