/*
 * These tests drive UninstallReceiver by calling onReceive directly with the package intents that
 * the system would send. The packages are registered with Robolectric's package manager first. The
 * one test records a design package, installs a second without announcing it, and makes the first
 * the month design of a calendar view. It then checks the refill list in the preferences after the
 * app itself is replaced.
 */
package jp.co.velbemex.android.elenotehd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UninstallReceiverTest {
    private static final String DESIGN = "jp.co.velbemex.android.elenotehd.design.";

    private final Context app = RuntimeEnvironment.getApplication();

    private void install(String name) {
        // Only the package name is set; the receiver is given nothing else about the package.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The package broadcast that the system hands to the receiver. */
    private void broadcast(String action, String name) {
        // The intent's data is the "package:" URI carrying the package name.
        new UninstallReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + name)));
    }

    @Test
    public void anUpdateOfTheAppAddsNewDesignsAfterTheRecordedOnesWhoseCountersKeepTheirSlots() {
        install(DESIGN + "wood");
        // Only wood is announced; pastel is installed later without a broadcast, so only the
        // app-update broadcast can add it.
        broadcast(Intent.ACTION_PACKAGE_ADDED, DESIGN + "wood");
        install(DESIGN + "pastel");
        // the recorded design is now the month design of a calendar view
        ContentValues view = new ContentValues();
        view.put("calendar_name", "Wooden");
        view.put("save_location", "local");
        view.put("monthly_view_package", DESIGN + "wood");
        view.put("weekly_view_package", app.getPackageName());
        view.put("daily_view_package", app.getPackageName());
        SQLiteDatabase db = new ContentDBHelper(app).getWritableDatabase();
        // A local calendar view whose month design is wood, written straight into the app's
        // database.
        db.insert("CalendarViews", null, view);
        db.close();

        broadcast(Intent.ACTION_PACKAGE_REPLACED, app.getPackageName());

        SharedPreferences settings = app.getSharedPreferences(app.getPackageName() + ".preference", Context.MODE_PRIVATE);
        // Two entries: wood stays in slot 0, with the value stored under refilldata0ADDED kept,
        // and pastel is appended in slot 1.
        assertEquals(2, settings.getInt("refillnum", 0));
        assertEquals(DESIGN + "wood", settings.getString("refilldata0", null));
        assertEquals(1, settings.getInt("refilldata0ADDED", 0));
        assertEquals(DESIGN + "pastel", settings.getString("refilldata1", null));
    }
}
