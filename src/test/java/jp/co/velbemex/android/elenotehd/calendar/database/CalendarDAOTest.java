/*
 * Tests the calendar content provider at BASE through the app's ContentResolver under Robolectric.
 * Static helpers insert a one-hour event and a reminder row. The cases read events back through
 * the events view, check that inserting a reminder schedules a "Notification" alarm, and check how
 * a table-qualified selection, a where clause and a row URI combine on query, update and delete.
 * Information rows are checked by reading the main database directly, and the seeded local view is
 * followed to its default group.
 */
package jp.co.velbemex.android.elenotehd.calendar.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.TimeZone;

/** The app's own calendar served through the content provider. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDAOTest {
	private static final String BASE = "content://jp.co.velbemex.android.elenotehd.calendar/";

	private Application app;
	private ContentResolver cr;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
	}

	/**
	 * Inserts into calendar 1 an event lasting 3,600,000 ms that is flagged to have an alarm, in
	 * the default time zone, and returns the id from the last path segment of the inserted URI.
	 */
	static long insertEvent(ContentResolver cr, String title, long dtstart, String rrule, int allDay) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", 1);
		v.put("title", title);
		v.put("dtstart", dtstart);
		v.put("dtend", dtstart + 3600000L);
		v.put("allDay", allDay);
		v.put("hasAlarm", 1);
		v.put("rrule", rrule);
		v.put("eventTimezone", TimeZone.getDefault().getID());
		Uri uri = cr.insert(Uri.parse(BASE + "events"), v);
		return Long.parseLong(uri.getLastPathSegment());
	}

	static void insertReminder(ContentResolver cr, long eventId, int minutes) {
		ContentValues r = new ContentValues();
		r.put("event_id", eventId);
		r.put("minutes", minutes);
		cr.insert(Uri.parse(BASE + "reminders"), r);
	}

	@Test
	public void eventWithReminderIsReadBackAndArmsItsAlarm() {
		// One hour ahead in whole seconds: (now / 1000 + 3600) * 1000.
		long start = (System.currentTimeMillis() / 1000 + 3600) * 1000;
		long id = insertEvent(cr, "Dentist", start, null, 0);
		insertReminder(cr, id, 10);
		// Runs work posted to the main looper by the inserts, including the alarm scheduling
		// checked below.
		shadowOf(Looper.getMainLooper()).idle();

		Cursor c = cr.query(Uri.parse(BASE + "events/" + id), new String[] { "title", "dtstart", "color" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Dentist", c.getString(0));
		assertEquals(start, c.getLong(1));
		assertEquals(-14076772, c.getInt(2)); // colour of the seeded default group, through T_View
		c.close();
		c = cr.query(Uri.parse(BASE + "reminders"), new String[] { "minutes" }, "event_id=?", new String[] { Long.toString(id) }, null);
		assertTrue(c.moveToFirst());
		assertEquals(10, c.getInt(0));
		c.close();

		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
		assertNotNull(alarm);
		// Trigger = start − 600,000 ms, and the pending intent's action names the notification
		// step.
		assertEquals(start - 10 * 60 * 1000, alarm.getTriggerAtMs());
		assertEquals("Notification", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void eventsSelectionWithTableNameIsRewrittenForTheView() {
		long id = insertEvent(cr, "Meeting", 1700000000000L, null, 0);
		// Both the selection and the sort order qualify columns with "Events."; one row back means
		// the provider makes them work against the view it reads.
		Cursor c = cr.query(Uri.parse(BASE + "events"), new String[] { "title" }, "Events._id=?", new String[] { Long.toString(id) }, "Events._id");
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void anUpdateAsAnotherAppWritesItChangesTheRowsItsWhereArgumentsName() {
		insertEvent(cr, "Team lunch", 1700000000000L, null, 0);
		long other = insertEvent(cr, "Stand-up", 1700000000000L, null, 0);
		ContentValues v = new ContentValues();
		v.put("title", "Team dinner");
		// On the collection URI the where clause alone picks the row: one of the two events.
		assertEquals(1, cr.update(Uri.parse(BASE + "events"), v, "title = ?", new String[] { "Team lunch" }));
		v.put("title", "Retro");
		// On a row URI the where clause is applied together with the id; it names the same row
		// here, so one row changes.
		assertEquals(1, cr.update(Uri.parse(BASE + "events/" + other), v, "title = ?", new String[] { "Stand-up" }));

		// Sorted by title, "Retro" comes before "Team dinner".
		Cursor c = cr.query(Uri.parse(BASE + "events"), new String[] { "title" }, null, null, "title");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Retro", c.getString(0));
		c.moveToNext();
		assertEquals("Team dinner", c.getString(0));
		c.close();
	}

	@Test
	public void deletingAnEventByItsUriWithAnOrWhereLeavesOtherMatchingEvents() {
		long dentist = insertEvent(cr, "Dentist", 1700000000000L, null, 0);
		insertEvent(cr, "Haircut", 1700000000000L, null, 0);

		// Only one deletion is expected: the id from the URI must hold together with the whole OR
		// clause, so "Haircut" survives though it matches the OR.
		assertEquals(1, cr.delete(Uri.parse(BASE + "events/" + dentist), "title=? OR title=?",
				new String[] { "Haircut", "Dentist" }));

		Cursor c = cr.query(Uri.parse(BASE + "events"), new String[] { "title" }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Haircut", c.getString(0));
		c.close();
	}

	@Test
	public void informationLivesInTheMainDatabaseAndRowUrisNarrowTheChange() {
		ContentValues v = new ContentValues();
		v.put("_myName", "memo");
		v.put("_myRowId", 3);
		v.put("_targetUri", "content://x/3");
		v.put("_iconUri", "content://x/icon");
		v.put("_orderNo", 1);
		// Two rows that differ only in _myRowId; the returned URIs address each row.
		Uri a = cr.insert(Uri.parse(BASE + "information"), v);
		v.put("_myRowId", 4);
		Uri b = cr.insert(Uri.parse(BASE + "information"), v);

		ContentValues order = new ContentValues();
		order.put("_orderNo", 9);
		// With a row URI and no where clause, exactly that row is updated or deleted.
		assertEquals(1, cr.update(b, order, null, null));
		assertEquals(1, cr.delete(a, null, null));

		// Reads the Information table through MainDBHelper, not the provider, so the rows are
		// shown to live in the main database; only row 4 with order 9 should remain.
		SQLiteDatabase db = new MainDBHelper(app).getReadableDatabase();
		Cursor c = db.query("Information", new String[] { "_myRowId", "_orderNo" }, null, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(4, c.getInt(0));
		assertEquals(9, c.getInt(1));
		c.close();
	}

	@Test
	public void theDefaultLocalViewIsLinkedToTheDefaultGroup() {
		// Finds the local view's row, then follows its view_id to calendarviews and its
		// calendar_id to calendars by row URI.
		Cursor c = cr.query(Uri.parse(BASE + "calendarswithviews"), new String[] { "view_id", "calendar_id" },
				"save_location=?", new String[] { "local" }, null);
		assertTrue(c.moveToFirst());
		Cursor v = cr.query(Uri.parse(BASE + "calendarviews/" + c.getInt(0)), new String[] { "save_location" }, null, null, null);
		assertTrue(v.moveToFirst());
		assertEquals("local", v.getString(0));
		Cursor g = cr.query(Uri.parse(BASE + "calendars/" + c.getInt(1)), new String[] { "displayName" }, null, null, null);
		assertTrue(g.moveToFirst());
		// The linked group's displayName equals the default_calendar_group_name resource string.
		assertEquals(app.getString(jp.co.velbemex.android.elenotehd.R.string.default_calendar_group_name), g.getString(0));
		c.close();
		v.close();
		g.close();
	}
}
