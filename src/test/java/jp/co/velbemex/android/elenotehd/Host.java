package jp.co.velbemex.android.elenotehd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.co.velbemex.android.elenotehd.calendar.view.MonthlyCalendarView;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.MonthlyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.WeeklyCalendarFragment;

/** What the tests do on the host as a device or a user would: run the looper, start the main screen, read its views. */
public final class Host {
	private Host() {
	}

	/** Runs the main looper while the app's threads and AsyncTasks post back to it. */
	public static void idle() {
		// 20 rounds of 100 ms looper time (2 s in all) with 50 ms of real sleep after each (1 s in
		// all). The sleep lets background threads post their results before the next round runs
		// them.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				// An interrupt during the wait fails the test instead of being swallowed.
				throw new AssertionError(ex);
			}
		}
	}

	/** Has AsyncTasks run at once on the calling thread; onPostExecute runs when the main looper idles. */
	public static void runAsyncTasksInline() {
		// Every AsyncTask body then runs on the thread that calls execute(), usually the main
		// thread, before execute() returns.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/** Starts the main screen as DummyActivity starts it, on the page act (1 month, 2 week, 3 day, 4 the TODO panel). */
	public static ActivityController<MainActivity> startMain(int act) {
		// Set before the start because the fragments read these static fields. They keep their
		// value for later starts in the same test.
		MonthlyCalendarFragment.byWidgetActNo = act;
		WeeklyCalendarFragment.byWidgetActNo = act;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("widget_call_act", act);
		return startMain(intent);
	}

	/** Starts the main screen from the intent. */
	public static ActivityController<MainActivity> startMain(Intent intent) {
		// setup() takes the activity through create, start, resume and visible; idle() then lets
		// its loads finish.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller;
	}

	/** The launcher's start: DummyActivity works out the page and starts the main screen on it. */
	public static MainActivity start() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, launch).setup().get();
		Intent main = shadowOf(dummy).getNextStartedActivity();
		// The launcher's activity must hand straight on to the main screen; any other target fails
		// here.
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return startMain(main).get();
	}

	/**
	 * Hands the finished screen's result to the main screen's design page (page), which asked for it with
	 * requestCode, as the main screen's ActivityGroup does: by the page's embedded id, through the override
	 * that takes a caller (the shorter form, which Robolectric's receiveResult uses, skips the group's children).
	 */
	public static void dispatchResult(Activity main, Activity page, int requestCode, Activity done) {
		// The page is found by its mEmbeddedID inside the group. This overload takes an
		// android.app.ComponentCaller, so it needs an SDK that has that class.
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(page, "mEmbeddedID")),
				ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, shadowOf(done).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(done).getResultIntent()),
				ClassParameter.from(android.app.ComponentCaller.class, null),
				ClassParameter.from(String.class, "ACTIVITY_RESULT"));
	}

	/** Stores a timed event in the app's own calendar, as AccessCalendar stores one; returns its id. */
	public static long storeEvent(String title, long dtstart, long dtend, int hasAlarm) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", 1);
		v.put("title", title);
		v.put("dtstart", dtstart);
		v.put("dtend", dtend);
		// allDay 0 makes a timed event, so dtstart and dtend are used as given.
		v.put("allDay", 0);
		v.put("hasAlarm", hasAlarm);
		v.put("eventStatus", 1);
		v.put("eventTimezone", TimeZone.getDefault().getID());
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events"), v);
		// The id is the last path segment of the inserted row's URI. For example, ".../events/7"
		// gives 7.
		return Long.parseLong(uri.getLastPathSegment());
	}

	/** The text a view shows: a TextView's own, else its children's, each followed by '|'. */
	public static String text(View v) {
		// A TextView gives its own text without a '|'. A view that is neither a TextView nor a
		// group gives "". For example, a group holding TextViews "A" and "B" gives "A|B|".
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			text.append(text(((ViewGroup) v).getChildAt(i))).append('|');
		}
		return text.toString();
	}

	/** Every view of the given type under root, in drawing order. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root itself counts, then its children depth first, each before its own children.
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
			// isShown() is false when the view or any ancestor is hidden, so pages flipped out of
			// the ViewFlipper are skipped.
			if (v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("no month page shown");
	}
}
