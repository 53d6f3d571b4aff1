/*
 * Drives the app's settings screen under Robolectric the way a user reaches it. Each test starts
 * the main screen, picks the settings menu item and builds the settings activity from the intent
 * the main screen started for a result. It then clicks through one category and checks what comes
 * out in the SQLite tables, shared preferences, toasts and result code. Helpers run idle() after
 * each click or row pick so posted work finishes before the next step, and leave() hands the
 * settings' result back to the page that asked. Tests that run background tasks inline or change
 * proxy properties undo that in finally blocks.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import static jp.co.velbemex.android.elenotehd.Host.find;
import static jp.co.velbemex.android.elenotehd.Host.idle;
import static jp.co.velbemex.android.elenotehd.Host.runAsyncTasksInline;
import static jp.co.velbemex.android.elenotehd.Host.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;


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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.appwidget.Todo2x3;
import jp.co.velbemex.android.elenotehd.appwidget.Weekly4x2;
import jp.co.velbemex.android.elenotehd.appwidget.WidgetSettingData;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.util.ViewAppSettingData;
import jp.co.velbemex.android.elenotehd.calendar.view.MonthlyCalendarView;
import jp.co.velbemex.android.elenotehd.contents.BackupActivity;
import jp.co.velbemex.android.elenotehd.contents.RestoreActivity;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;

/** The settings, opened from the main screen's menu as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingsTest {
	private Context app;
	private SharedPreferences prefs;
	private MainActivity main;
	/**
	 * The start-for-result request the main screen made; its intent builds the settings activity
	 * and its requestCode is passed back in leave().
	 */
	private IntentForResult request;
	private SettingActivity settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
		// commit() writes synchronously, so these values are in place before any activity of the
		// test starts and reads them.
		prefs.edit().putBoolean("user_permission_accept", true).putBoolean("first_settings", true)
				.putString("save_location", "local").putInt("current_calendar_view", 1).commit();
		// reDrawReq is static, so it lives on across tests in the same JVM; clearing it keeps an
		// earlier test's value out of this one.
		SettingActivity.reDrawReq = false;
	}

	/** Starts the main screen, picks menu_setting and starts the settings it asks for. */
	private void openSettings() {
		main = startMain(1).get();
		// clickMenuItem reports whether the click was taken, so a missing or unhandled
		// menu_setting fails here rather than later.
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_setting));
		// Takes the next start-for-result the main screen made; the class check below proves it
		// was the settings that were asked for.
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), request.intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume with the same intent the
		// main screen built.
		settings = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
		idle();
	}

	/** Picks a category in the settings' list (0 views, 1 groups, 2 save location, 3 widgets, 4 TODO, 5 holidays). */
	private void section(int index) {
		// The category list is the list of the SettingFragment placed at setting_titles, so rows
		// are picked by their position in it.
		ListView titles = ((SettingActivity.SettingFragment) settings.getFragmentManager()
				.findFragmentById(R.id.setting_titles)).getListView();
		shadowOf(titles).performItemClick(index);
		idle();
	}

	private void click(int id) {
		// performClick returns true only when a click listener ran, so a button without a handler
		// fails the test at this point.
		assertTrue(settings.findViewById(id).performClick());
		idle();
	}

	private void clickRow(int listId, int position) {
		shadowOf((ListView) settings.findViewById(listId)).performItemClick(position);
		idle();
	}

	/**
	 * No idle() here: setting text posts nothing, and the click that follows does the idle.
	 */
	private void type(int id, String text) {
		((EditText) settings.findViewById(id)).setText(text);
	}

	/** Leaves the settings with the back key; returns the result the main screen is handed. */
	private int leave() {
		// The back key comes first so the activity can set its result as a user leaving would;
		// finish() then ends it so the result code can be read.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settings.finish();
		int result = shadowOf(settings).getResultCode();
		// the design page, a MainActivity inside the main screen, asked for the settings: the result is its
		// (ActivityGroup hands a child its result; Robolectric records no child as the requester)
		shadowOf(main.getLocalActivityManager().getCurrentActivity())
				.callOnActivityResult(request.requestCode, result, shadowOf(settings).getResultIntent());
		idle();
		return result;
	}

	private String groupName(long id) {
		// A fresh helper per call reads the row as stored, whatever the screen holds in memory;
		// null comes back when the id has no row.
		SQLiteDatabase db = new ContentDBHelper(app).getReadableDatabase();
		Cursor c = db.query("Calendars", new String[] {"displayName"}, "_id=?", new String[] {String.valueOf(id)}, null, null, null);
		String name = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return name;
	}

	@Test
	public void aNewGroupIsSavedAndRenamedAndAnEmptyNameIsRefused() {
		openSettings();
		section(1);
		ListView groups = (ListView) settings.findViewById(R.id.setting_calendar_group_list);
		// The new group is expected at the end of the list: with one group before, it should sit
		// at position 1 and the count should become 2.
		int before = groups.getCount();
		click(R.id.setting_calendar_group_new_Button);
		// Saving with the name still empty must be refused with the no-name toast and add no row.
		click(R.id.setting_edit_group_saveButton);
		assertEquals(app.getString(R.string.group_no_name_alert), ShadowToast.getTextOfLatestToast());
		type(R.id.setting_edit_group_groupName, "Work");
		click(R.id.setting_edit_group_saveButton);

		groups = (ListView) settings.findViewById(R.id.setting_calendar_group_list);
		assertEquals(before + 1, groups.getCount());
		SettingActivity.GroupData added = (SettingActivity.GroupData) groups.getItemAtPosition(before);
		assertEquals("Work", groupName(added.getId()));

		// Opening the saved row again must fill the editor with its stored name; renaming it then
		// changes the same row, found by the same id.
		clickRow(R.id.setting_calendar_group_list, before);
		assertEquals("Work", ((EditText) settings.findViewById(R.id.setting_edit_group_groupName)).getText().toString());
		type(R.id.setting_edit_group_groupName, "Office");
		click(R.id.setting_edit_group_saveButton);
		assertEquals("Office", groupName(added.getId()));
	}

	private long count(String table, String where, String... args) {
		SQLiteDatabase db = new ContentDBHelper(app).getReadableDatabase();
		// queryNumEntries with a null where counts every row of the table.
		long n = android.database.DatabaseUtils.queryNumEntries(db, table, where, args);
		db.close();
		return n;
	}

	@Test
	public void aNewViewIsSavedWithTwoGroupsAndRefusedWithNone() {
		openSettings();
		section(0);
		// Starts a new view and opens its group choice; the group made here joins the list the
		// choice shows.
		click(R.id.setting_calendar_view_Button);
		click(R.id.setting_groupSelectButton);
		// a second group, made from the group choice
		click(R.id.setting_group_new_Button);
		type(R.id.setting_edit_group_groupName, "Home");
		click(R.id.setting_edit_group_saveButton);
		clickRow(R.id.setting_group_selectList, 0);
		clickRow(R.id.setting_group_selectList, 1);
		click(R.id.setting_group_select_completeButton);
		type(R.id.setting_name_edit, "Trip");
		// This first completion is refused with the no-group toast and leaves no row named Trip.
		click(R.id.setting_edit_calendarview_completeButton);
		assertEquals(app.getString(R.string.alert_no_select_group), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("CalendarViews", "calendar_name=?", "Trip"));

		// Opening the choice again and completing it without touching any row is what gets the
		// view saved, linked to two groups.
		click(R.id.setting_groupSelectButton);
		click(R.id.setting_group_select_completeButton);
		type(R.id.setting_name_edit, "Trip");
		click(R.id.setting_edit_calendarview_completeButton);
		SQLiteDatabase db = new ContentDBHelper(app).getReadableDatabase();
		Cursor c = db.query("CalendarViews", new String[] {"_id", "weekly_view_package", "daily_view_package"},
				"calendar_name=?", new String[] {"Trip"}, null, null, null);
		assertTrue(c.moveToFirst());
		long id = c.getLong(0);
		// With no viewer chosen, the new view's weekly and daily viewers are the app's own
		// package.
		assertEquals(app.getPackageName(), c.getString(1));
		assertEquals(app.getPackageName(), c.getString(2));
		c.close();
		db.close();
		assertEquals(2, count("CalendarsWithView", "view_id=?", String.valueOf(id)));
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// The result hands the main screen the new view's id; the -1 default makes a missing extra
		// fail the check.
		assertEquals(id, shadowOf(settings).getResultIntent().getLongExtra("view_id", -1));
	}

	@Test
	public void viewSettingsChangedRedrawTheMainScreen() {
		openSettings();
		section(0);
		// Edits view 0's detail settings: row 0 chooses the week start, the check in row 2 shows
		// week numbers, and row 1 asks for colours.
		clickRow(R.id.setting_calendar_view_list, 0);
		click(R.id.setting_detailSelectButton);
		ListView prefs = (ListView) settings.findViewById(R.id.setting_app_SettingList);
		clickRow(R.id.setting_app_SettingList, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Monday
		// The check is clicked inside a row view the adapter builds on the spot, as a tap on the
		// check itself would be, not on the row.
		prefs.getAdapter().getView(2, null, prefs).findViewById(R.id.check).performClick(); // week numbers
		clickRow(R.id.setting_app_SettingList, 1);
		IntentForResult colors = shadowOf(settings).getNextStartedActivityForResult();
		int[] picked = new int[7];
		picked[0] = Color.RED; // Sunday
		// Feeds the colour screen's answer back as if it returned: seven slots with Sunday, slot
		// 0, set to red and the other six left at 0.
		shadowOf(settings).receiveResult(colors.intent, Activity.RESULT_OK, new Intent().putExtra("colors", picked));
		click(R.id.setting_app_CompleteButton);
		click(R.id.setting_edit_calendarview_completeButton);
		// Both editors are completed before leaving, and only then must the main screen get
		// RESULT_OK.
		assertEquals(Activity.RESULT_OK, leave());

		ViewAppSettingData shown = ((EleNoteApplication) app).getDesignManager(main).getCurrentData().getSettingData();
		// Picking item 1 (Monday) is stored as 2, the same number as Calendar.MONDAY.
		assertEquals(2, shown.getStart_week());
		assertTrue(shown.isVisibleWeek());
		assertEquals(Integer.valueOf(Color.RED), shown.getWeekColors().get(0));
		// Each day panel in a shown monthly page carries its time in milliseconds as a String tag;
		// the smallest is the first day drawn.
		long first = Long.MAX_VALUE;
		for (MonthlyCalendarView page : find(main.getWindow().getDecorView(), MonthlyCalendarView.class)) {
			for (ViewGroup panel : find(page, ViewGroup.class)) {
				if (page.isShown() && panel.getTag() instanceof String) {
					first = Math.min(first, Long.parseLong((String) panel.getTag()));
				}
			}
		}
		// Read in UTC, the first day drawn must be a Monday once the week starts there; for
		// example, a tag of 0 is a Thursday in UTC and would fail.
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		day.setTimeInMillis(first);
		assertEquals(Calendar.MONDAY, day.get(Calendar.DAY_OF_WEEK));
	}


	@Test
	public void theSaveLocationSwitchesToAViewThere() {
		openSettings();
		section(2);
		((RadioGroup) settings.findViewById(R.id.save_loc_radio)).check(R.id.loc_google);
		// After the switch, the current view id must point at a CalendarViews row kept in the new
		// location; a count of 1 means it does.
		click(R.id.save_loc_Button);
		assertEquals("google", prefs.getString("save_location", null));
		assertEquals(1, count("CalendarViews", "save_location=? and _id=?", "google", String.valueOf(prefs.getInt("current_calendar_view", -1))));
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	@Test
	public void aWidgetDetailIsSavedWithTodayAsStart() {
		openSettings();
		section(3);
		ListView widgets = (ListView) settings.findViewById(R.id.setting_widget_list);
		// Row 1 of the widget list is the weekly 4x2 widget; its details button is reached in a
		// row view the adapter builds.
		widgets.getAdapter().getView(1, null, widgets).findViewById(R.id.init_widget_details).performClick(); // weekly 4x2
		idle();
		Spinner start = (Spinner) settings.findViewById(R.id.setting_widget_detail_startWeeks_spinner);
		// The last spinner entry means today and is stored as -1 rather than as a day of the week.
		start.setSelection(start.getCount() - 1); // today
		((CheckBox) settings.findViewById(R.id.setting_widget_detail_visible_weeknum_check)).setChecked(true);
		click(R.id.setting_widget_detail_WidgetOK);
		// Reads the widget's settings back by its code, as stored, after OK.
		WidgetSettingData saved = new WidgetSettingData(app, Weekly4x2.WIDGET_CODE);
		assertEquals(-1, saved.getCalendarSettingData().getStartWeek());
		assertTrue(saved.getCalendarSettingData().isVisibleWeekNum());
	}

	@Test
	public void theTasksAccountChosenInTheTodoSettingsStoresItsTokenAndSyncs() throws Exception {
		// Background tasks run in the calling thread for this test; reset() in finally puts the
		// shadow back for the next test.
		runAsyncTasksInline();
		Account account = new Account("someone@example.com", "com.google");
		AccountManager manager = AccountManager.get(app);
		shadowOf(manager).addAccount(account);
		// The account manager shadow hands back this token for the tasks scope, so the sync needs
		// no real sign-in.
		manager.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/tasks", "token-settings");
		try {
			openSettings();
			section(4);
			clickRow(R.id.setting_todo_prefList, 5);
			((EditText) settings.findViewById(R.id.setting_todo_sync_accEdit)).setText(account.name);
			type(R.id.setting_todo_sync_passEdit, "secret");
			// the chooser cancelled: no token, so the form's first sync says so
			click(R.id.setting_todo_sync_ok);
			// The typed password must not be kept under "password" in the default preferences.
			assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("password"));
			IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
			OauthActivity oauth = Robolectric.buildActivity(OauthActivity.class, next.intent).setup().get();
			// Cancelling the account chooser makes the OAuth screen end without a token; its
			// result is then fed back to the settings by hand.
			ShadowAlertDialog.getLatestAlertDialog().cancel();
			idle();
			shadowOf(settings).receiveResult(next.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
			idle();
			assertEquals(app.getString(R.string.alert_no_auth), ShadowToast.getTextOfLatestToast());

			click(R.id.setting_todo_sync_ok);
			next = shadowOf(settings).getNextStartedActivityForResult();
			assertEquals(OauthActivity.class.getName(), next.intent.getComponent().getClassName());
			oauth = Robolectric.buildActivity(OauthActivity.class, next.intent).setup().get();
			// Item 0 of the chooser is used elsewhere for adding an account, so the existing
			// account is expected at item 1.
			assertEquals(account.name, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1]);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			idle();
			// Picking the account stores its token and name in the default preferences and ends
			// the OAuth screen.
			assertEquals("token-settings", PreferenceManager.getDefaultSharedPreferences(app).getString("todo_auth_tag", null));
			assertEquals(account.name, PreferenceManager.getDefaultSharedPreferences(app).getString("account", null));
			assertTrue(oauth.isFinishing());
			shadowOf(settings).receiveResult(next.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
			idle();
			SQLiteDatabase db = new jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper(app).getReadableDatabase();
			List<String> groups = new ArrayList<String>();
			for (TodoGroup group : new TodoGroupDAO(db).findAll()) {
				groups.add(group.getGroupName());
			}
			db.close();
			assertTrue(groups.toString(), groups.contains("My Tasks"));
			assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
			assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("isSync", false));
		} finally {
			ShadowPausedAsyncTask.reset();
		}
	}

	private List<Integer> todoGroups(int widgetCode) {
		List<Integer> ids = new ArrayList<Integer>();
		for (TodoGroup group : new WidgetSettingData(app, widgetCode).getTodoSettingData().getGroupList()) {
			ids.add(group.getGroupId());
		}
		return ids;
	}

	@Test
	public void theTodoWidgetKeepsItsGroupsWhenNoneIsTicked() {
		openSettings();
		section(3);
		List<Integer> before = todoGroups(Todo2x3.WIDGET_CODE);
		ListView widgets = (ListView) settings.findViewById(R.id.setting_widget_list);
		widgets.getAdapter().getView(3, null, widgets).findViewById(R.id.init_widget_details).performClick(); // the todo widget
		idle();
		click(R.id.setting_widget_detail_todogroup);
		// The fragment's checkList is cloned because clicking rows toggles that array in place;
		// the copy keeps which rows were ticked at the start.
		boolean[] ticked = ((SettingActivity.SettingSelectWidgetGroup) settings.getFragmentManager()
				.findFragmentById(R.id.setting_details)).checkList.clone();
		for (int i = 0; i < ticked.length; i++) {
			if (ticked[i]) {
				// Clicking every ticked row unticks them all, so the choice is confirmed with
				// nothing ticked.
				clickRow(R.id.setting_select_widget_group_List, i);
			}
		}
		click(R.id.setting_select_widget_group_okButton);
		click(R.id.setting_widget_detail_WidgetOK);
		// A non-empty list before makes the equality below prove the groups were kept rather than
		// that both lists were empty.
		assertFalse(before.isEmpty());
		assertEquals(before, todoGroups(Todo2x3.WIDGET_CODE));
	}

	@Test
	public void backupAndRestoreAreReachedFromTheSettings() {
		openSettings();
		section(6);
		// Rows 0 and 1 of category 6 start backup and restore with a plain start, not a start for
		// result.
		clickRow(R.id.setting_backup_restore_list, 0);
		assertEquals(BackupActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		clickRow(R.id.setting_backup_restore_list, 1);
		assertEquals(RestoreActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLastGroupAndTheViewInUseAreNotDeleted() {
		openSettings();
		section(1);
		clickRow(R.id.setting_calendar_group_list, 0);
		// Only one group exists at this point, so its delete is refused with a toast and the table
		// still holds one row.
		click(R.id.setting_edit_group_deleteButton);
		assertEquals(app.getString(R.string.group_not_deleteMsg), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("Calendars", null));
		section(0);
		clickRow(R.id.setting_calendar_view_list, 0);
		// View 1 is the current view set in setUp, so its delete is refused and its row stays.
		click(R.id.setting_edit_calendarview_deleteButton);
		assertEquals(app.getString(R.string.selected_view_not_deleteMsg), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("CalendarViews", "_id=?", "1"));
	}

	@Test
	public void anAccountAddedFromTheChooserGoesOnToItsTokenBeforeTheChooserCloses() throws Exception {
		Account account = new Account("someone@example.com", "com.google");
		AccountManager manager = AccountManager.get(app);
		// Only an authenticator is registered, so the chooser starts with no account to pick and
		// the user must add one.
		shadowOf(manager).addAuthenticator("com.google");
		openSettings();
		section(4);
		clickRow(R.id.setting_todo_prefList, 5);
		click(R.id.setting_todo_sync_ok);
		IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
		OauthActivity oauth = Robolectric.buildActivity(OauthActivity.class, next.intent).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // add account
		idle();
		shadowOf(manager).addAccount(account); // added on the account manager's own screen
		manager.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/tasks", "token-added");
		// runOneTask runs just the first queued main-looper task, the added account coming back;
		// the OAuth screen must still be open then, while its token is fetched.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the added account comes back
		assertFalse(oauth.isFinishing());
		// idle() runs the rest, after which the token is stored and the OAuth screen ends with
		// RESULT_OK.
		idle();
		assertEquals("token-added", PreferenceManager.getDefaultSharedPreferences(app).getString("todo_auth_tag", null));
		assertTrue(oauth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
	}

	@Test
	public void theHolidaysStayWhenTheirReloadCannotReachTheFeed() {
		// A known holiday row is stored first so the test can see whether a failed reload wipes
		// the table.
		SQLiteDatabase db = new ContentDBHelper(app).getWritableDatabase();
		ContentValues holiday = new ContentValues();
		holiday.put("date", 0L);
		holiday.put("title", "New Year");
		db.insert("HolidayTable", null, holiday);
		db.close();
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		// HTTP connections that follow the standard proxy properties go to local port 1, where
		// nothing listens, so the feed cannot be reached; the old values are restored in finally.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1"); // no network: nothing answers there
		runAsyncTasksInline();
		try {
			openSettings();
			section(5);
			click(R.id.setting_load_holiday_selectButton);
		} finally {
			ShadowPausedAsyncTask.reset();
			restore("http.proxyHost", host);
			restore("http.proxyPort", port);
		}
		// Checked after the finally, so the row must still be there once the reload has failed.
		assertEquals(1, count("HolidayTable", "title=?", "New Year"));
	}

	private static void restore(String property, String value) {
		// System.setProperty throws on a null value, so a property that was unset before is
		// cleared instead.
		if (value == null) {
			System.clearProperty(property);
		} else {
			System.setProperty(property, value);
		}
	}

	@Test
	public void aNewViewSavedWithTheDefaultSettingsLinksItsOwnCopy() {
		openSettings();
		section(0);
		click(R.id.setting_calendar_view_Button);
		click(R.id.setting_detailSelectButton);
		// Resets the detail settings to the defaults through the confirm dialog, then cancels the
		// editor, leaving the view on the default settings row.
		click(R.id.setting_app_toDefaultButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(R.id.setting_app_CancelButton);
		// Where the default settings row lives; the new view must not point at it.
		String defaultUri = PreferenceManager.getDefaultSharedPreferences(app).getString("default_app_setting_uri_0", null);
		click(R.id.setting_groupSelectButton);
		click(R.id.setting_group_select_completeButton);
		type(R.id.setting_name_edit, "Trip");
		click(R.id.setting_edit_calendarview_completeButton);
		SQLiteDatabase db = new ContentDBHelper(app).getReadableDatabase();
		Cursor c = db.query("CalendarViews", new String[] {"_id", "monthly_setting_uri"}, "calendar_name=?",
				new String[] {"Trip"}, null, null, null);
		assertTrue(c.moveToFirst());
		String id = c.getString(0);
		Uri copy = Uri.parse(c.getString(1));
		c.close();
		db.close();
		// The saved view gets its own copy: a different uri whose last segment is a
		// ViewappSettings row tied to the new view.
		assertFalse(copy.toString().equals(defaultUri));
		assertEquals(1, count("ViewappSettings", "_id=? and view_id=?", copy.getLastPathSegment(), id));
		// The default row stays unlinked, with view_id still null.
		assertEquals(1, count("ViewappSettings", "_id=? and view_id is null", Uri.parse(defaultUri).getLastPathSegment()));
	}

	@Test
	public void aViewWhoseViewerAppIsGoneKeepsItsSettingsWhenSaved() {
		// view 1's settings row, and its viewer app, since uninstalled
		SQLiteDatabase db = new ContentDBHelper(app).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("start_week", 2);
		row.put("view_id", 1);
		// insert returns the new row id, which ends the uri in the same form the app stores for a
		// settings row.
		String uri = "content://jp.co.velbemex.android.elenotehd.calendar/viewAppSettings/" + db.insert("ViewappSettings", null, row);
		ContentValues view = new ContentValues();
		// The package named here is not installed, so view 1's monthly viewer app cannot be found.
		view.put("monthly_view_package", "com.example.gone");
		view.put("monthly_setting_uri", uri);
		db.update("CalendarViews", view, "_id=1", null);
		db.close();
		openSettings();
		section(0);
		clickRow(R.id.setting_calendar_view_list, 0);
		// Saving view 1 unchanged must succeed, keep its settings uri and keep its one group link.
		click(R.id.setting_edit_calendarview_completeButton);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode()); // saved with its groups
		assertEquals(1, count("CalendarViews", "_id=1 and monthly_setting_uri=?", uri));
		assertEquals(1, count("CalendarsWithView", "view_id=1"));
	}
}
