/*
 * Robolectric tests, run in a landscape tablet configuration, that open screens from the main
 * screen's options menu and check what each shows and what it starts next. Each test goes through
 * openFromMenu, which clicks a menu item and builds whichever activity that click asked for from
 * the recorded intent. setUp stores the needed preferences before each test, and tearDown resets
 * the shared AsyncTask shadow state afterwards.
 */
package jp.co.velbemex.android.elenotehd.hd;

import static jp.co.velbemex.android.elenotehd.Host.runAsyncTasksInline;
import static jp.co.velbemex.android.elenotehd.Host.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.AppListDialog;
import jp.co.velbemex.android.elenotehd.DummyActivity;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.VersionInfoActivity;
import jp.co.velbemex.android.elenotehd.calendar.RefillViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.velbemex.android.elenotehd.StandIns;

/** Items of the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainMenuTest {
	/**
	 * Package prefix for design apps: "wood" gives the installed package, and "night" gives the
	 * package searched for in the market URI.
	 */
	private static final String DESIGN = "jp.co.velbemex.android.elenotehd.design.";

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so both values are stored before any test starts an
		// activity.
		app.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE).edit()
				.putBoolean("user_permission_accept", true).putString("save_location", "local").commit();
	}

	@After
	public void tearDown() {
		// AsyncTask shadow state is static and outlives a single test, so it is reset after each
		// one.
		ShadowPausedAsyncTask.reset();
	}

	/** Starts the main screen on the month page, picks the menu item and opens the screen it starts. */
	private Activity openFromMenu(int item) throws Exception {
		MainActivity main = startMain(1).get();
		shadowOf(main).clickMenuItem(item);
		// Holds only the last started intent; if the click starts nothing, next is null and the
		// lookup below throws.
		Intent next = shadowOf(main).getNextStartedActivity();
		// The class is resolved from the intent's component, and setup drives the new activity
		// through create, start and resume with that intent.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
	}

	@Test
	public void theRefillCatalogueListsTheDesignsThatAreNotInstalled() throws Exception {
		StandIns.install();
		runAsyncTasksInline();
		PackageInfo wood = new PackageInfo();
		wood.packageName = DESIGN + "wood";
		wood.applicationInfo = new ApplicationInfo();
		wood.applicationInfo.packageName = wood.packageName;
		// With wood installed, the test expects only the two other designs, Pastel and Night, to
		// be listed.
		shadowOf(app.getPackageManager()).installPackage(wood);

		Activity refill = openFromMenu(R.id.menu_refill);
		assertEquals(RefillViewActivity.class, refill.getClass());
		// Runs work posted to the main looper so the adapter is filled before its rows are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) refill.findViewById(R.id.refillView);
		assertEquals(2, rows.getAdapter().getCount());
		String[] names = {"Pastel", "Night"};
		for (int i = 0; i < names.length; i++) {
			android.view.View row = rows.getAdapter().getView(i, null, rows);
			// Lets each row finish work posted while it is built, so its image drawable is set
			// before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertNotNull(names[i], ((ImageView) row.findViewById(R.id.img)).getDrawable());
		}

		// Position 1 is Night, so the market search names DESIGN + "night".
		rows.performItemClick(null, 1, 1);
		assertEquals("market://search?q=pname:" + DESIGN + "night",
				shadowOf(refill).getNextStartedActivity().getData().toString());
	}

	@Test
	public void theAppListOpensFromTheMenu() throws Exception {
		Activity list = openFromMenu(R.id.menu_app_list);
		assertEquals(AppListDialog.class, list.getClass());
		// the apps that answer the maker's MAIN action: here this app alone
		ListView rows = (ListView) list.findViewById(R.id.appList);
		// Exactly one row is expected.
		assertEquals(1, rows.getAdapter().getCount());
		android.view.View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(app.getString(R.string.app_name), ((TextView) row.findViewById(R.id.app_label)).getText().toString());

		// Clicking that row is expected to start DummyActivity.
		rows.performItemClick(row, 0, 0);
		assertEquals(DummyActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theVersionScreenOpensFromTheMenuWithTheInstalledVersionName() throws Exception {
		Activity version = openFromMenu(R.id.menu_version);
		assertEquals(VersionInfoActivity.class, version.getClass());
		assertEquals("Version 1.0", ((TextView) version.findViewById(R.id.versionString)).getText().toString());
	}
}
