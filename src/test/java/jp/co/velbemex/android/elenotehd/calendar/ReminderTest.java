/*
 * Tests the reminder path end to end under Robolectric. Each case inserts an event row and a
 * reminder row through the calendar content provider, then drains the main looper so the alarm
 * work started by the insert runs. It then reads or fires alarms through the shadow alarm manager.
 * Firing the earliest alarm runs its pending operation, which is expected to post a notification
 * and, for a repeating rule, arm the following occurrence. The boot cases cancel every alarm and
 * hand BOOT_COMPLETED straight to AlarmSet, then check which alarms it arms again.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import jp.co.velbemex.android.elenotehd.calendar.util.AlarmSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Reminders: AlarmSet arms them, NotificationSet posts them and arms the next occurrence. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private static final String BASE = "content://jp.co.velbemex.android.elenotehd.calendar/";
	/**
	 * Durations in milliseconds: MINUTE is 60,000 and WEEK is 604,800,000.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long WEEK = 7 * 24 * 60 * MINUTE;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday as 1 through
	 * Saturday as 7.
	 */
	private static final String[] BYDAY = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

	private Application app;
	private ContentResolver cr;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		// Shadow of the app's alarm manager, set up again for each test; tests list, peek and fire
		// scheduled alarms through it.
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Inserts a one-hour event at start with the given RRULE (null makes a one-off), then a
	 * reminder `minutes` before it, and returns the event id taken from the last path segment of
	 * the inserted URI.
	 */
	private long insertEventWithReminder(long start, String rrule, int minutes) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", 1);
		v.put("title", "Team meeting");
		v.put("dtstart", start);
		v.put("dtend", start + 60 * MINUTE);
		v.put("allDay", 0);
		v.put("hasAlarm", 1);
		v.put("rrule", rrule);
		v.put("eventTimezone", TimeZone.getDefault().getID());
		long id = Long.parseLong(cr.insert(Uri.parse(BASE + "events"), v).getLastPathSegment());
		ContentValues r = new ContentValues();
		r.put("event_id", id);
		r.put("minutes", minutes);
		cr.insert(Uri.parse(BASE + "reminders"), r);
		// Runs work the inserts posted to the main looper, so alarms exist before the caller
		// inspects them.
		shadowOf(Looper.getMainLooper()).idle();
		return id;
	}

	/**
	 * Weekly rule on the start's weekday in the default time zone; a start falling on a Wednesday
	 * gives BYDAY=WE.
	 */
	private static String weeklyOn(long start) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);
		return "FREQ=WEEKLY;WKST=SU;BYDAY=" + BYDAY[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * Imitates a restart: every scheduled alarm is cancelled, as a reboot would clear them, then
	 * BOOT_COMPLETED is handed directly to a new AlarmSet rather than broadcast.
	 */
	private void reboot() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			am.cancel(a.operation);
		}
		new AlarmSet().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
	}

	@Test
	public void firedReminderPostsNotificationThatOpensADeclaredActivity() {
		// Whole seconds from now plus 12 minutes, so the 10-minute reminder falls 2 minutes ahead
		// and is the next alarm.
		long start = (System.currentTimeMillis() / 1000) * 1000 + 12 * MINUTE;
		long id = insertEventWithReminder(start, null, 10);

		// Fires the earliest alarm and idles the looper so the receiver's notification work
		// completes before the checks.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Team meeting", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The tap intent carries eventID as an int extra and startTime as a long extra.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(id, tap.getIntExtra("eventID", -1));
		assertEquals(start, tap.getLongExtra("startTime", -1));
		// Resolving against the manifest shows the tap reaches a declared component;
		// targetActivity is filled for an activity-alias, whose target here is MainActivity.
		ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
		assertNotNull(target);
		assertEquals("jp.co.velbemex.android.elenotehd.hd.MainActivity", target.activityInfo.targetActivity);
		// a one-off event arms nothing more
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void weeklyEventArmsItsNextWeekWhenItFires() {
		long start = (System.currentTimeMillis() / 1000) * 1000 + 12 * MINUTE;
		insertEventWithReminder(start, weeklyOn(start), 10);

		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		assertNotNull(next);
		// Next trigger = start + 604,800,000 − 600,000 ms; a single remaining alarm means the
		// fired one was not kept.
		assertEquals(start + WEEK - 10 * MINUTE, next.getTriggerAtMs());
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void bootRearmsAPastWeeklyEventAtItsNextOccurrenceAndDropsAPastOneOff() {
		// Start two weeks ago plus an hour: the weekly event's next occurrence is start + 2 weeks,
		// about an hour from now, with its reminder at about 50 minutes ahead, while the one-off's
		// reminder is two weeks past.
		long start = (System.currentTimeMillis() / 1000) * 1000 - 2 * WEEK + 60 * MINUTE;
		insertEventWithReminder(start, weeklyOn(start), 10);
		insertEventWithReminder(start, null, 10);
		// a reboot drops every alarm
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			am.cancel(a.operation);
		}

		// delivered to AlarmSet alone: under Robolectric the widget UpdateReceiver would also get it
		new AlarmSet().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		// Only the weekly event's alarm is expected; the past one-off is not armed.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(start + 2 * WEEK - 10 * MINUTE, alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void bootRearmsAWeeklyEventWithoutAWeekdayOnItsStartDay() {
		long start = (System.currentTimeMillis() / 1000) * 1000 - 2 * WEEK + 60 * MINUTE;
		// A weekly rule with no BYDAY; the expected occurrence stays on the start's weekday.
		insertEventWithReminder(start, "FREQ=WEEKLY;WKST=SU", 10);
		reboot();

		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(start);
		// Adding 14 calendar days keeps the local wall-clock time across a daylight-saving change,
		// which adding 2 * WEEK milliseconds would not.
		next.add(Calendar.DAY_OF_MONTH, 14);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(next.getTimeInMillis() - 10 * MINUTE, alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void bootArmsAMonthlyEventOnSeveralMonthDaysAtItsNextFirstDay() {
		Calendar now = Calendar.getInstance();
		// The 1st at 09:00 two months back; GregorianCalendar is lenient, so January minus two
		// becomes November of the previous year.
		Calendar start = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) - 2, 1, 9, 0);
		insertEventWithReminder(start.getTimeInMillis(), "FREQ=MONTHLY;WKST=SU;BYMONTHDAY=1,15", 10);
		reboot();

		Calendar next = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1, 9, 0);
		// If the reminder for this month's 1st (08:50) is already past, the expected 1st moves to
		// next month.
		if (next.getTimeInMillis() - 10 * MINUTE < System.currentTimeMillis()) {
			next.add(Calendar.MONTH, 1);
		}
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(next.getTimeInMillis() - 10 * MINUTE, alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}
}
