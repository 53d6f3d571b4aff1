/*
 * Drives the main screen, which hosts the calendar pages in a child design page, and works through
 * events the way a user enters, changes, deletes and searches them from its buttons. open() pauses
 * the main screen, clicks a button, captures the activity that the design page started for a
 * result, and builds it. back() hands that screen's result to the design page and resumes, so each
 * open() must be followed by its back() before the next open(). Fixtures go into the calendar
 * provider's events, reminders and information tables. Checks read those tables back, along with
 * the scheduled alarms and posted notifications shadowed by Robolectric and the pages' views.
 */
package jp.co.velbemex.android.elenotehd.hd;

import static jp.co.velbemex.android.elenotehd.Host.dispatchResult;
import static jp.co.velbemex.android.elenotehd.Host.find;
import static jp.co.velbemex.android.elenotehd.Host.idle;
import static jp.co.velbemex.android.elenotehd.Host.storeEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.calendar.CalendarEditPlanActivity;

import jp.co.velbemex.android.elenotehd.Host;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TodoDAO;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LabelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Events entered, changed and found from the main screen's own buttons. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EventScreensTest {
	/**
	 * The calendar provider's tables for events, their reminders and the links between entries.
	 */
	private static final Uri EVENTS = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/events");
	private static final Uri REMINDERS = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/reminders");
	private static final Uri INFORMATION = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/information");
	/**
	 * Indexed by Calendar.DAY_OF_WEEK − 1. Sunday is 1 and gives "SU"; Thursday, 5, gives "TH".
	 */
	private static final String[] BYDAY = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
	private Context app;
	/**
	 * Set by startMain(). Its activity is the main screen, and the tests pause, resume and send
	 * new intents through it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the preferences are in place before the main screen
		// starts.
		SharedPreferences.Editor e = app.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE).edit();
		e.putBoolean("user_permission_accept", true);
		e.putString("save_location", "local");
		e.commit();
	}

	private void startMain(Intent intent) {
		controller = Host.startMain(intent);
		main = controller.get();
	}

	private void startMain() {
		controller = Host.startMain(1);
		main = controller.get();
	}

	/** The main screen's design page, the child that holds the calendar pages. */
	private MainActivity page() {
		// The design page is the LocalActivityManager's current activity; the pages' views and
		// started activities live there.
		return (MainActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Clicks the view of the main screen with the id and runs the entry screen it starts. */
	private <T extends Activity> T open(View button, Class<T> type) {
		// The main screen is paused while the entry screen runs and resumed in back().
		controller.pause();
		button.performClick();
		idle();
		// The design page, not the main screen, starts the entry screen, so its shadow holds the
		// intent and request code.
		ShadowActivity.IntentForResult started = shadowOf(page()).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// setup() runs the entry screen through create, start and resume with the captured intent.
		T screen = Robolectric.buildActivity(type, started.intent).setup().get();
		// Stored for back(); a second open() before back() would overwrite it.
		pending = started;
		return screen;
	}

	private ShadowActivity.IntentForResult pending;

	/** Hands the entry screen's result to the design page, as the activity group does, and resumes. */
	private void back(Activity screen) {
		// The entry screen must have finished itself, for example after Done, before its result is
		// passed on.
		assertTrue(screen.isFinishing());
		// The request code lets the design page match the result to the screen it started.
		dispatchResult(main, page(), pending.requestCode, screen);
		controller.resume();
		idle();
	}

	private void typeTime(View timeButton, String hhmm) {
		timeButton.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		int[] keys = { R.id.Button_Zero, R.id.Button_One, R.id.Button_Two, R.id.Button_Three, R.id.Button_Four,
				R.id.Button_Five, R.id.Button_Six, R.id.Button_Seven, R.id.Button_Eight, R.id.Button_Nine };
		// Focus goes to the hour field first; then each digit is pressed. c − '0' turns '1' into
		// index 1, so "1030" presses one, zero, three, zero.
		d.findViewById(R.id.hour2).findViewById(R.id.Input_TimePicker).requestFocus();
		for (char c : hhmm.toCharArray()) {
			d.findViewById(keys[c - '0']).performClick();
		}
		d.findViewById(R.id.Button_Init).performClick();
	}

	private static void pickDate(View dateButton, Calendar day) {
		dateButton.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the picker's date directly, confirms, and runs the main looper so the date listener
		// updates the button.
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Cursor event(String title) {
		// The title is passed as a selection argument. moveToFirst() must succeed, with the title
		// as the failure message, and the returned cursor sits on the first match.
		Cursor c = app.getContentResolver().query(EVENTS, null, "title=?", new String[] { title }, null);
		assertTrue(title, c.moveToFirst());
		return c;
	}

	private static String get(Cursor c, String column) {
		// getColumnIndexOrThrow fails loudly on a misspelt column name instead of reading index
		// −1.
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/** Every label text of the month page on screen. */
	private List<String> monthLabels() {
		List<String> labels = new ArrayList<String>();
		collect(main.getWindow().getDecorView(), labels);
		return labels;
	}

	/**
	 * Walks the whole view tree depth first, keeping only LabelViews that are shown.
	 */
	private static void collect(View v, List<String> labels) {
		if (v instanceof LabelView && v.isShown()) {
			labels.add((String) ReflectionHelpers.getField(v, "mText"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), labels);
			}
		}
	}

	/** Stores a weekly event from 10:30 to 11:30 with a 10-minute reminder, as the add screen stores one. */
	private long insertWeekly(String title, Calendar start) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", 1);
		v.put("title", title);
		v.put("dtstart", start.getTimeInMillis());
		// dtend 0 with a P3600S duration: a repeating event's length comes from the duration, one
		// hour.
		v.put("dtend", 0);
		v.put("duration", "P3600S");
		// BYDAY is the start's own weekday, for example "TU" for a Tuesday start.
		v.put("rrule", "FREQ=WEEKLY;WKST=SU;BYDAY=" + BYDAY[start.get(Calendar.DAY_OF_WEEK) - 1]);
		v.put("allDay", 0);
		v.put("hasAlarm", 1);
		v.put("eventStatus", 1);
		v.put("eventTimezone", TimeZone.getDefault().getID());
		Uri uri = app.getContentResolver().insert(EVENTS, v);
		long id = Long.parseLong(uri.getLastPathSegment());
		// The new row's id is known only after the insert, so a second update sets _sync_id to it.
		// Exceptions to the series point back to this id.
		v = new ContentValues();
		v.put("_sync_id", id);
		app.getContentResolver().update(uri, v, null, null);
		v = new ContentValues();
		// A 10-minute reminder, so each instance's alarm falls at its start minus 600,000 ms.
		v.put("event_id", id);
		v.put("minutes", 10);
		app.getContentResolver().insert(REMINDERS, v);
		return id;
	}

	/** Taps the day on the month page: the day page's list. */
	private ListView dayList(Calendar day) {
		// Panels are tagged with the day's UTC midnight, so the local day is rebuilt in UTC.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		View panel = shown(View.class, String.valueOf(utc.getTimeInMillis()));
		panel.performClick();
		idle();
		// the_frag3 is the day page, and its first ListView is the day list.
		return find(shownWithId(R.id.the_frag3), ListView.class).get(0);
	}

	/** Taps the day on the month page, then its first event in the day list: its details page shows. */
	private void showDetails(Calendar day) {
		ListView list = dayList(day);
		assertTrue("the day list", list.getCount() > 0);
		// A fresh row built by the adapter stands in for the tapped child at position 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
	}

	private <T extends View> T shown(Class<T> type, Object tag) {
		for (T v : find(page().getWindow().getDecorView(), type)) {
			// tag.equals(...) takes the expected tag first, so views without a tag simply fail to
			// match.
			if (v.isShown() && tag.equals(v.getTag())) {
				return v;
			}
		}
		throw new AssertionError("no " + tag);
	}

	/** The details page's button with the id. */
	private View details(int id) {
		for (View v : find(page().getWindow().getDecorView(), View.class)) {
			if (v.getId() == id && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("no details button");
	}

	/** On the edit screen: a new title, Done, and the scope chosen from the list (-1 for none). */
	private void editAndSave(CalendarEditPlanActivity edit, String title, int scope) {
		((TextView) edit.findViewById(R.id.TitleEdit)).setText(title);
		edit.findViewById(R.id.CompleteButton).performClick();
		// A one-off event asks no scope, so −1 skips the list and goes straight to back().
		if (scope >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(scope);
		}
		back(edit);
	}

	/** Delete on the details page, the scope from the list (-1 for none), then the confirmation. */
	private void delete(int scope) {
		details(R.id.details_delete).performClick();
		idle();
		if (scope >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(scope);
			idle();
		}
		// The final confirmation; pressing the negative button instead leaves the event, as one
		// test does.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The same time of day the given number of weeks after (before, when negative) the day. */
	private static Calendar weeksAfter(Calendar day, int weeks) {
		Calendar later = (Calendar) day.clone();
		// Adding days keeps the local time of day, so each instance lands at the same time, for
		// example 10:30.
		later.add(Calendar.DAY_OF_MONTH, 7 * weeks);
		return later;
	}

	private static Calendar tomorrowAt1030() {
		Calendar day = the15thAt1030();
		// Calendar is lenient, so on the year's last day the day of year runs one past the end and
		// rolls into January 1 of the next year.
		day.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + 1); // on the month page
		return day;
	}

	/** The scheduled alarms: their trigger times, and the titles that their notifications will carry. */
	private Map<Long, String> alarms() {
		Map<Long, String> alarms = new HashMap<Long, String>();
		// Keyed by trigger time, with the title taken from each pending operation's saved intent.
		// Two alarms at the same time would collapse into one entry.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			alarms.put(alarm.getTriggerAtMs(), shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
		}
		return alarms;
	}

	private static Calendar the15thAt1030() {
		Calendar start = Calendar.getInstance();
		start.set(Calendar.DAY_OF_MONTH, 15);
		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 30);
		// Seconds and milliseconds are zeroed, so the millis compare exactly with the stored
		// dtstart and alarm times.
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		return start;
	}

	/** The reminder of a one-off event 12 minutes ahead fires: its notification's tap. */
	private Intent notificationTapFor(String title) {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, 12);
		start.set(Calendar.MILLISECOND, 0);
		// Starts 12 minutes ahead with a 10-minute reminder, so its alarm is due 2 minutes from
		// now. A start at 09:12 gives an alarm at 09:02.
		long id = storeEvent(title, start.getTimeInMillis(), start.getTimeInMillis() + 3600000L, 1);
		ContentValues v = new ContentValues();
		v.put("event_id", id);
		v.put("minutes", 10);
		app.getContentResolver().insert(REMINDERS, v);
		return tapOfNextAlarm();
	}

	/** The next alarm fires: the tap of the notification that it posts. */
	private Intent tapOfNextAlarm() {
		// Idling first lets the reminder be scheduled; the earliest alarm is then fired and the
		// looper run again so its notification is posted.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf(notifications()).getAllNotifications();
		// The newest notification's contentIntent holds the intent that a tap would start.
		return shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void assertDetailsOf(String title) {
		TextView shownTitle = (TextView) details(R.id.details_title_text);
		assertEquals(title, shownTitle.getText().toString());
		assertEquals(2, ScrollMain.getInstance().getScrollPage()); // scrolled as a tap in the day list scrolls
		// The notification that was tapped must be gone once its event's details are on show.
		assertEquals(0, shadowOf(notifications()).size());
	}

	/** The menu's search page: the word searched over its date range, the shown list of hits. */
	private ListView search(String word) {
		((TextView) shownWithId(R.id.TitleEdit)).setText(word);
		shownWithId(R.id.search).performClick();
		idle();
		return (ListView) shownWithId(R.id.search_list);
	}

	private View shownWithId(int id) {
		for (View v : find(page().getWindow().getDecorView(), View.class)) {
			if (v.getId() == id && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("nothing shown with id " + id);
	}

	@Test
	public void thisAndFollowingAndSwitchingASeriesToNoRepeat() {
		Calendar start = the15thAt1030();
		long series = insertWeekly("Tennis", start);
		startMain();
		Calendar next = weeksAfter(start, 1);
		showDetails(next);
		CalendarEditPlanActivity later = open(details(R.id.details_edit), CalendarEditPlanActivity.class);
		((TextView) later.findViewById(R.id.TitleEdit)).setText("Tennis later");
		later.findViewById(R.id.CompleteButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // this and following
		// the day list is told of the split series and the new one
		assertEquals(java.util.Arrays.asList(String.valueOf(series), get(event("Tennis later"), "_id")),
				java.util.Arrays.asList(shadowOf(later).getResultIntent().getStringArrayExtra("eventID")));
		back(later);

		showDetails(start);
		CalendarEditPlanActivity edit = open(details(R.id.details_edit), CalendarEditPlanActivity.class);
		((Spinner) edit.findViewById(R.id.RepeatSpinner)).setSelection(0); // no repeat
		((TextView) edit.findViewById(R.id.TitleEdit)).setText("");
		edit.findViewById(R.id.CompleteButton).performClick();
		assertTrue(!edit.isFinishing());
		assertEquals(String.valueOf(series), get(event("Tennis"), "_id"));

		// No scope is asked when the series becomes a single event, so −1 is passed.
		editAndSave(edit, "Tennis once", -1);
		Cursor once = event("Tennis once");
		// The single event has no rrule, and the old series row is deleted.
		assertEquals(null, get(once, "rrule"));
		assertEquals(0, app.getContentResolver().query(EVENTS, null, "_id=?", new String[] { String.valueOf(series) }, null).getCount());
	}

	@Test
	public void theSearchListsHitsWithoutCancelledInstancesAndATapShowsTheEvent() {
		Calendar start = the15thAt1030();
		insertWeekly("Yoga class", start);
		// A status 2 row with originalInstanceTime set marks that week's instance as cancelled,
		// like the row left by deleting one instance.
		ContentValues cancelled = new ContentValues(); // an instance deleted from the series
		Calendar next = weeksAfter(start, 1);
		cancelled.put("calendar_id", 1);
		cancelled.put("title", "Yoga class");
		cancelled.put("dtstart", next.getTimeInMillis());
		cancelled.put("dtend", next.getTimeInMillis() + 3600000L);
		cancelled.put("originalInstanceTime", next.getTimeInMillis());
		cancelled.put("eventStatus", 2);
		app.getContentResolver().insert(EVENTS, cancelled);
		startMain();
		shadowOf(main).clickMenuItem(R.id.menu_search);
		idle();

		// The lower-case word still finds "Yoga class", and only the uncancelled start instance
		// appears.
		ListView hits = search("yoga");
		assertEquals(2, hits.getAdapter().getCount()); // the day's header and the event
		View row = hits.getAdapter().getView(1, null, hits);
		assertEquals("Yoga class", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// The shown times come from the 10:30 start and the one-hour duration.
		assertEquals("10:30 - 11:30", ((TextView) row.findViewById(R.id.dt)).getText().toString());
		hits.performItemClick(row, 1, 1);
		idle();
		assertEquals("Yoga class", ((TextView) details(R.id.details_title_text)).getText().toString());

		search("karate");
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -3); // the search page's range, three months back to six ahead
		Calendar to = Calendar.getInstance();
		to.add(Calendar.MONTH, 6);
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy/MM/dd");
		// With no hit, the title line shows the range as yyyy/MM/dd dates, then "No results
		// found.".
		assertEquals(f.format(from.getTime()) + " - " + f.format(to.getTime()) + " No results found.",
				((TextView) shownWithId(R.id.TitleText)).getText().toString());
	}

	@Test
	public void aReminderNotificationsTapShowsItsEventsDetails() {
		// The tap intent starts the main screen from nothing. The second tap arrives via newIntent
		// while that screen is running.
		startMain(notificationTapFor("Dentist"));
		assertDetailsOf("Dentist");

		controller.newIntent(notificationTapFor("Haircut"));
		idle();
		assertDetailsOf("Haircut");
	}

	@Test
	public void aWeeklyEventsNotificationTappedOnAFreshStartShowsThatInstancesDates() {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, 12);
		start.set(Calendar.MILLISECOND, 0);
		// The first instance starts 12 minutes ahead, so its alarm is the next one due and its tap
		// starts the main screen.
		insertWeekly("Run club", start);
		startMain(tapOfNextAlarm());
		assertDetailsOf("Run club");
		// The start date uses the system date format and the time uses HH:mm, both taken from this
		// instance.
		assertEquals(android.text.format.DateFormat.getDateFormat(app).format(start.getTime()),
				((TextView) details(R.id.details_start_date_text)).getText().toString());
		assertEquals(new java.text.SimpleDateFormat("HH:mm").format(start.getTime()),
				((TextView) details(R.id.details_start_time_text)).getText().toString());
	}

	@Test
	public void deletingOneInstanceOfASplitSeriesLeavesNoAlarmForIt() {
		// The series starts a week before the checked day; the edit below splits it at that day,
		// and the delete then removes that day only.
		Calendar day = tomorrowAt1030();
		Calendar weekBefore = weeksAfter(day, -1);
		insertWeekly("Chess", weekBefore);
		startMain();
		showDetails(day);
		editAndSave(open(details(R.id.details_edit), CalendarEditPlanActivity.class), "Chess club", 2); // this and following
		showDetails(day);
		delete(0); // this one only
		Map<Long, String> alarms = alarms();
		// With a 10-minute reminder, a 10:30 instance would alarm at 10:20; no alarm may remain at
		// that time for the deleted day.
		assertTrue(alarms.toString(), !alarms.containsKey(day.getTimeInMillis() - 10 * 60000L));
		day.add(Calendar.DAY_OF_MONTH, 7); // the split series' next instance keeps its alarm
		assertTrue(alarms.toString(), alarms.containsKey(day.getTimeInMillis() - 10 * 60000L));
	}

	@Test
	public void movingAWeeklyEventsFirstInstanceArmsItsAlarm() {
		Calendar day = tomorrowAt1030();
		insertWeekly("Yoga", day);
		startMain();
		showDetails(day);
		CalendarEditPlanActivity edit = open(details(R.id.details_edit), CalendarEditPlanActivity.class);
		// Typed as 18:00 to 19:00, so the renamed instance's alarm is due at 17:50 under its new
		// title.
		typeTime(edit.findViewById(R.id.StartTimeButton), "1800");
		typeTime(edit.findViewById(R.id.StopTimeButton), "1900");
		editAndSave(edit, "Yoga late", 0); // this one only
		day.set(Calendar.HOUR_OF_DAY, 18);
		day.set(Calendar.MINUTE, 0);
		assertEquals("Yoga late", alarms().get(day.getTimeInMillis() - 10 * 60000L));
	}

	@Test
	public void aSeriesReminderKeepsItsTitleAfterOneInstanceIsRenamed() {
		Calendar day = tomorrowAt1030();
		Calendar weekBefore = weeksAfter(day, -1);
		insertWeekly("Book club", weekBefore);
		startMain();
		showDetails(day);
		editAndSave(open(details(R.id.details_edit), CalendarEditPlanActivity.class), "Book club party", 0); // this one only
		// The following week's instance still belongs to the series, and its alarm must carry the
		// series title, not the renamed one.
		day.add(Calendar.DAY_OF_MONTH, 7);
		Map<Long, String> alarms = alarms();
		assertEquals(alarms.toString(), "Book club", alarms.get(day.getTimeInMillis() - 10 * 60000L));
	}

	@Test
	public void editingAllOfASplitSeriesKeepsADeletedInstanceHidden() {
		Calendar start = the15thAt1030();
		Calendar weekBefore = weeksAfter(start, -1);
		insertWeekly("Karate", weekBefore);
		startMain();
		showDetails(start);
		// The split, then a deleted instance of the new series, then an edit of all. The deleted
		// week must stay empty in the day list afterwards.
		editAndSave(open(details(R.id.details_edit), CalendarEditPlanActivity.class), "Karate club", 2); // this and following
		Calendar next = weeksAfter(start, 1);
		showDetails(next);
		delete(0); // this one only
		showDetails(start);
		editAndSave(open(details(R.id.details_edit), CalendarEditPlanActivity.class), "Karate team", 1); // all
		assertEquals(0, dayList(next).getCount());
	}

	@Test
	public void theDetailsPageDeletesOneInstanceAndTheSeries() {
		Calendar start = the15thAt1030();
		long series = insertWeekly("Choir", start);
		startMain();
		Calendar next = weeksAfter(start, 1);

		showDetails(next);
		delete(0); // this one only
		// Deleting one instance leaves a row for it with status 2, whose _sync_id is the series
		// id.
		Cursor c = app.getContentResolver().query(EVENTS, null, "originalInstanceTime=?",
				new String[] { String.valueOf(next.getTimeInMillis()) }, null);
		assertTrue(c.moveToFirst());
		assertEquals("2", get(c, "eventStatus"));
		assertEquals(String.valueOf(series), get(c, "_sync_id"));

		showDetails(start);
		delete(1); // all
		c = app.getContentResolver().query(EVENTS, null, "_id=?", new String[] { String.valueOf(series) }, null);
		assertEquals(0, c.getCount());
	}

	@Test
	public void cancellingAOneOffsDeleteThenDeletingOneInstanceOfASeriesKeepsTheSeries() {
		Calendar start = the15thAt1030();
		long series = insertWeekly("Pottery", start);
		Calendar dayAfter = (Calendar) start.clone();
		dayAfter.add(Calendar.DAY_OF_MONTH, 1);
		// A one-off event the next day, whose delete is cancelled with the negative button below.
		storeEvent("Plumber", dayAfter.getTimeInMillis(), dayAfter.getTimeInMillis() + 3600000L, 0);
		startMain();
		showDetails(dayAfter);
		details(R.id.details_delete).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		Calendar next = weeksAfter(start, 1);
		showDetails(next);
		delete(0); // this one only
		// The series row is still there under its id with its title.
		assertEquals(String.valueOf(series), get(event("Pottery"), "_id"));
		Cursor c = app.getContentResolver().query(EVENTS, null, "originalInstanceTime=?",
				new String[] { String.valueOf(next.getTimeInMillis()) }, null);
		assertTrue(c.moveToFirst());
		assertEquals("2", get(c, "eventStatus"));
	}

	@Test
	public void theDetailsPageEditsOneInstanceAndTheSeriesAndCopies() {
		Calendar start = the15thAt1030();
		long series = insertWeekly("Piano lesson", start);
		startMain();

		Calendar next = weeksAfter(start, 1);
		showDetails(next);
		editAndSave(open(details(R.id.details_edit), CalendarEditPlanActivity.class), "Piano moved", 0); // this one only
		Cursor moved = event("Piano moved");
		// The moved instance is a new row whose originalInstanceTime is that week's start and
		// whose _sync_id is the series id.
		assertEquals(String.valueOf(next.getTimeInMillis()), get(moved, "originalInstanceTime"));
		assertEquals(String.valueOf(series), get(moved, "_sync_id"));
		assertEquals(String.valueOf(series), get(event("Piano lesson"), "_id"));

		showDetails(start);
		editAndSave(open(details(R.id.details_edit), CalendarEditPlanActivity.class), "Piano lessons", 1); // all
		Cursor all = event("Piano lessons");
		// Editing all keeps the rule with the start's weekday and the one-hour duration.
		assertEquals("FREQ=WEEKLY;WKST=SU;BYDAY=" + BYDAY[start.get(Calendar.DAY_OF_WEEK) - 1], get(all, "rrule"));
		assertEquals("P3600S", get(all, "duration"));
		// the moved instance stays the series' exception
		assertEquals(String.valueOf(series), get(all, "_sync_id"));
		// The 10-minute reminder stays attached to the edited series row.
		Cursor r = app.getContentResolver().query(REMINDERS, null, "event_id=?", new String[] { get(all, "_id") }, null);
		assertTrue(r.moveToFirst());
		assertEquals("10", get(r, "minutes"));

		showDetails(start);
		details(R.id.details_copy).performClick();
		idle();
		// The copy's confirmation button starts a new edit screen, which is run like any other.
		editAndSave(open(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE), CalendarEditPlanActivity.class),
				"Piano copy", -1);
		Cursor copy = event("Piano copy");
		// The copy keeps the rule and the start time of the instance it was copied from.
		assertEquals(get(all, "rrule"), get(copy, "rrule"));
		assertEquals(String.valueOf(start.getTimeInMillis()), get(copy, "dtstart"));
		// event() asserts the row exists, so the source series must still be there after the copy.
		event("Piano lessons");
	}

	@Test
	public void editingAnEventFromItsDetailsKeepsItsInformationLinks() {
		Calendar start = the15thAt1030();
		long id = storeEvent("Tax return", start.getTimeInMillis(), start.getTimeInMillis() + 3600000L, 0);
		TodoData todo = new TodoData();
		todo.setTitle("Collect receipts");
		String target = "content://jp.co.velbemex.android.elenotehd.contents/todo/"
				+ new TodoDAO(new ContentDBHelper(app).getWritableDatabase(), app).insert(todo);
		new InformationClipboard(app).insertInformationData("Calendar", (int) id, target); // the todo attached to it
		startMain();
		showDetails(start);
		editAndSave(open(details(R.id.details_edit), CalendarEditPlanActivity.class), "Tax return filed", -1);
		// The link must follow the edited event, matched by _myName 'Calendar' and the event's
		// current id.
		Cursor c = app.getContentResolver().query(INFORMATION, null, "_myName='Calendar' AND _myRowId=?",
				new String[] { get(event("Tax return filed"), "_id") }, null);
		assertTrue("the todo stays attached", c.moveToFirst());
		assertEquals(target, get(c, "_targetUri"));
	}

	@Test
	public void doneAfterTheEditScopeDialogIsCancelledAsksAgainAndSaves() {
		Calendar start = the15thAt1030();
		insertWeekly("Drawing class", start);
		startMain();
		showDetails(start);
		CalendarEditPlanActivity edit = open(details(R.id.details_edit), CalendarEditPlanActivity.class);
		edit.findViewById(R.id.CompleteButton).performClick();
		// cancel() acts as Back on the scope dialog, so no scope is chosen and the screen stays
		// open.
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // back, no choice
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.CompleteButton).performClick();
		assertTrue("the scope is asked again", ShadowAlertDialog.getLatestAlertDialog().isShowing());
		((TextView) edit.findViewById(R.id.TitleEdit)).setText("Drawing classes");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // all
		back(edit);
		event("Drawing classes");
	}

	@Test
	public void aNoonEventShowsPmOnTheTwelveHourClockAndKeepsItsStartWhenSaved() {
		// The system time format is set to 12-hour before the screen starts.
		android.provider.Settings.System.putString(app.getContentResolver(), "time_12_24", "12");
		Calendar noon = the15thAt1030();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		storeEvent("Lunch", noon.getTimeInMillis(), noon.getTimeInMillis() + 3600000L, 0);
		startMain();
		showDetails(noon);
		CalendarEditPlanActivity edit = open(details(R.id.details_edit), CalendarEditPlanActivity.class);
		// 12:30 stays 12:30 in the 12-hour form with "pm", written with two spaces; the saved
		// start must be unchanged.
		assertEquals("12:30  pm", ((TextView) edit.findViewById(R.id.StartTimeButton)).getText().toString());
		editAndSave(edit, "Lunch", -1);
		assertEquals(String.valueOf(noon.getTimeInMillis()), get(event("Lunch"), "dtstart"));
	}

	@Test
	public void theAddButtonStoresAWeeklyEventWithAReminderAndAnAllDayEvent() {
		startMain();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		day.set(Calendar.HOUR_OF_DAY, 10);
		day.set(Calendar.MINUTE, 30);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);

		RegistrationDetailsDialog entry = open(page().findViewById(R.id.regist_btn), RegistrationDetailsDialog.class);
		// Done with an empty title must leave the screen open.
		entry.findViewById(R.id.CompleteButton).performClick();
		assertTrue("an empty title is refused", !entry.isFinishing());
		((TextView) entry.findViewById(R.id.TitleEdit)).setText("Swimming");
		pickDate(entry.findViewById(R.id.StartDayButton), day);
		typeTime(entry.findViewById(R.id.StartTimeButton), "1030");
		typeTime(entry.findViewById(R.id.StopTimeButton), "1130");
		((Spinner) entry.findViewById(R.id.RepeatSpinner)).setSelection(2); // weekly
		entry.findViewById(R.id.AddAlarmImageButton).performClick();
		((Spinner) entry.findViewById(R.id.NotifySpinner)).setSelection(1); // 10 minutes before
		entry.findViewById(R.id.CompleteButton).performClick();
		back(entry);

		entry = open(page().findViewById(R.id.regist_btn), RegistrationDetailsDialog.class);
		((TextView) entry.findViewById(R.id.TitleEdit)).setText("Holiday trip");
		((android.widget.CheckBox) entry.findViewById(R.id.AllDayCheck)).setChecked(true);
		// The all-day event is given the same day; the screen's other fields are left as they are.
		pickDate(entry.findViewById(R.id.StartDayButton), day);
		entry.findViewById(R.id.CompleteButton).performClick();
		back(entry);

		Cursor c = event("Swimming");
		// dtstart is the picked day at the typed 10:30, with seconds and milliseconds zero.
		assertEquals(String.valueOf(day.getTimeInMillis()), get(c, "dtstart"));
		assertEquals("FREQ=WEEKLY;WKST=SU;BYDAY=" + BYDAY[day.get(Calendar.DAY_OF_WEEK) - 1],
				get(c, "rrule"));
		assertEquals("P3600S", get(c, "duration"));
		Cursor r = app.getContentResolver().query(REMINDERS, null, "event_id=?", new String[] { get(c, "_id") }, null);
		assertTrue(r.moveToFirst());
		assertEquals("10", get(r, "minutes"));
		// The earliest scheduled alarm must be the weekly event's, 10 minutes (600,000 ms) before
		// its start.
		assertEquals(day.getTimeInMillis() - 10 * 60000L,
				shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().getTriggerAtMs());
		c = event("Holiday trip");
		assertEquals("1", get(c, "allDay"));
		// The all-day event is stored in the UTC zone, not the device zone.
		assertEquals("UTC", get(c, "eventTimezone"));
		List<String> labels = monthLabels(); // right after Done, on the month page on screen
		assertTrue(labels.toString(), labels.contains("Swimming"));
		assertTrue(labels.toString(), labels.contains("Holiday trip"));
	}
}
