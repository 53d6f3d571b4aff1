package jp.co.velbemex.android.elenotehd.hd.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;

/** The settings, opened from the main screen's menu as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingsTest {
	private Context app;
	private SharedPreferences prefs;
	private MainActivity main;
	private IntentForResult request;
	private SettingActivity settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("user_permission_accept", true).putBoolean("first_settings", true)
				.putString("save_location", "local").putInt("current_calendar_view", 1).commit();
		SettingActivity.reDrawReq = false;
	}

	private static void idle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Starts the main screen, picks menu_setting and starts the settings it asks for. */
	private void openSettings() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_setting));
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), request.intent.getComponent().getClassName());
		settings = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
		idle();
	}

	/** Picks a category in the settings' list (0 views, 1 groups, 2 save location, 3 widgets, 4 TODO, 5 holidays). */
	private void section(int index) {
		ListView titles = ((SettingActivity.SettingFragment) settings.getFragmentManager()
				.findFragmentById(R.id.setting_titles)).getListView();
		shadowOf(titles).performItemClick(index);
		idle();
	}

	private void click(int id) {
		assertTrue(settings.findViewById(id).performClick());
		idle();
	}

	private void clickRow(int listId, int position) {
		shadowOf((ListView) settings.findViewById(listId)).performItemClick(position);
		idle();
	}

	private void type(int id, String text) {
		((EditText) settings.findViewById(id)).setText(text);
	}

	/** Leaves the settings with the back key; returns the result the main screen is handed. */
	private int leave() {
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settings.finish();
		int result = shadowOf(settings).getResultCode();
		shadowOf(main).receiveResult(request.intent, result, shadowOf(settings).getResultIntent());
		idle();
		return result;
	}

	private String groupName(long id) {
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
		int before = groups.getCount();
		click(R.id.setting_calendar_group_new_Button);
		click(R.id.setting_edit_group_saveButton);
		assertEquals(app.getString(R.string.group_no_name_alert), ShadowToast.getTextOfLatestToast());
		type(R.id.setting_edit_group_groupName, "Work");
		click(R.id.setting_edit_group_saveButton);

		groups = (ListView) settings.findViewById(R.id.setting_calendar_group_list);
		assertEquals(before + 1, groups.getCount());
		SettingActivity.GroupData added = (SettingActivity.GroupData) groups.getItemAtPosition(before);
		assertEquals("Work", groupName(added.getId()));

		clickRow(R.id.setting_calendar_group_list, before);
		assertEquals("Work", ((EditText) settings.findViewById(R.id.setting_edit_group_groupName)).getText().toString());
		type(R.id.setting_edit_group_groupName, "Office");
		click(R.id.setting_edit_group_saveButton);
		assertEquals("Office", groupName(added.getId()));
	}
}
