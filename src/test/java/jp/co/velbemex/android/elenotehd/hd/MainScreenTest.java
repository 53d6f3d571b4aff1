package jp.co.velbemex.android.elenotehd.hd;

import static jp.co.velbemex.android.elenotehd.Host.find;
import static jp.co.velbemex.android.elenotehd.Host.idle;
import static jp.co.velbemex.android.elenotehd.Host.start;
import static jp.co.velbemex.android.elenotehd.Host.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.view.MonthlyCalendarView;
import jp.co.velbemex.android.elenotehd.hd.contents.TranslucentActivity;

/** The main screen, started the way DummyActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainScreenTest {
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// These are the same preferences as in MainMenuTest, committed before the main screen
		// starts.
		SharedPreferences.Editor e = app.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE).edit();
		e.putBoolean("user_permission_accept", true);
		e.putString("save_location", "local");
		e.commit();
	}

	private static void assertWeekShown(MainActivity a) {
		// the week page's design layout, weekly_calendar_layout, is on show in place of the month grid
		boolean weekShown = false;
		for (View v : find(a.getWindow().getDecorView(), View.class)) {
			// isShown() is false if any ancestor is hidden. |= lets the check pass if any one
			// matching view is on show.
			weekShown |= v.getId() == R.id.weekly_main_ll && v.isShown();
		}
		assertTrue(weekShown);
		// Every month grid found must be hidden. The loop passes if none exists.
		for (MonthlyCalendarView month : find(a.getWindow().getDecorView(), MonthlyCalendarView.class)) {
			assertFalse(month.isShown());
		}
	}

	@Test
	public void aWidgetAskingForTheWeekOpensTheWeekPage() {
		MainActivity a = startMain(2).get();
		assertWeekShown(a);
	}

	@Test
	public void theTodoWidgetsStartOpensTheTodoPanel() {
		MainActivity a = startMain(4).get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TranslucentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		// The default of -1 keeps a missing extra from passing as tab 0.
		assertEquals(0, next.getIntExtra("tabId", -1)); // the TODO tab
	}

	@Test
	public void aWidgetAskingForTheWeekWhileTheMonthIsShownSwitchesToTheWeek() {
		ActivityController<MainActivity> controller = startMain(1);
		MainActivity a = controller.get();
		Intent intent = new Intent(app, MainActivity.class);
		// SINGLE_TOP with CLEAR_TOP hands the intent to the running instance through onNewIntent
		// instead of starting a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("widget_call_act", 2);
		controller.newIntent(intent);
		// The switch of page is posted, so the week can only be seen after idling.
		idle();
		assertWeekShown(a);
	}

	// DummyActivity turns last_act/last_act_is_monthly into the page (2 = week) and hands it on as
	// widget_call_act, from which MainActivity sets the pages.
	@Test
	public void aLaterStartOpensTheWeekPageLastUsed() {
		// This first start records the week as the page last used.
		startMain(2);
		// the launcher's start: DummyActivity reads the page last used and starts the main screen on it
		MainActivity again = start();
		assertWeekShown(again);
	}

	@Test
	public void aWidgetAskingForTheDayOpensTheDayPage() {
		MainActivity a = startMain(3).get();
		DisplayScrollView pages = find(a.getWindow().getDecorView(), DisplayScrollView.class).get(0);
		// the day page sits two screen widths in, after the year and the month/week pages (ScrollMain)
		assertEquals(2 * pages.getWidth(), pages.getScrollX());
	}
}
