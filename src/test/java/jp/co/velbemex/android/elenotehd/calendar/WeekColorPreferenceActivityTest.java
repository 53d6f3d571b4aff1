/*
 * Tests the activity that shows seven weekday rows with colours read from the WeekColors table for
 * the setting_id in its intent. Tapping a row starts ViewSettingColorPicker with that row's colour
 * under "argb". A returned colour replaces the row's entry, refreshes the row, and is sent back
 * with RESULT_OK as a seven-element "colors" array. With no setting_id and view_type 1, the rows
 * stored under setting −2 are expected, not those under −1.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.util.ViewSettingColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WeekColorPreferenceActivityTest {

    /**
     * Writes seven rows straight into the database through ContentDBHelper, bypassing the
     * provider: week 1 to 7 take colors[0] to colors[6].
     */
    private static void storeColors(int settingId, int[] colors) {
        SQLiteDatabase db = new ContentDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int week = 1; week <= 7; week++) {
            ContentValues v = new ContentValues();
            v.put("setting_id", settingId);
            v.put("week", week);
            v.put("color", colors[week - 1]);
            db.insert("WeekColors", null, v);
        }
        db.close();
    }

    /**
     * Reads a row's swatch colour by building that row through the adapter; it assumes the
     * colorImage background is a ColorDrawable and would throw ClassCastException otherwise.
     */
    private static int rowColor(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((ColorDrawable) row.findViewById(R.id.colorImage).getBackground()).getColor();
    }

    @Test
    public void showsStoredColorsAndReturnsThePickedOne() {
        // Sunday red, Saturday blue, the weekdays between black.
        int[] stored = {0xFFFF0000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF0000FF};
        storeColors(5, stored);
        // Rows under setting −2 exist as well, so the assertions show that setting 5's rows are
        // the ones displayed.
        storeColors(-2, new int[] {1, 1, 1, 1, 1, 1, 1});
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WeekColorPreferenceActivity.class)
                .putExtra("setting_id", 5).putExtra("view_type", 1);
        WeekColorPreferenceActivity activity = Robolectric.buildActivity(WeekColorPreferenceActivity.class, start).setup().get();
        ListView list = activity.getListView();
        assertEquals(7, list.getAdapter().getCount());
        View sunday = list.getAdapter().getView(0, null, list);
        // Position 0 is labelled Sunday, matching week 1 in storeColors.
        assertEquals("Sunday", ((TextView) sunday.findViewById(R.id.weekTag)).getText().toString());
        assertEquals(0xFFFF0000, rowColor(list, 0));
        assertEquals(0xFF0000FF, rowColor(list, 6));

        // Clicking position 6 (Saturday) is expected to pass that row's stored blue to the picker.
        shadowOf(list).performItemClick(6);
        ShadowActivity shadow = shadowOf(activity);
        Intent toPicker = shadow.getNextStartedActivity();
        assertEquals(ViewSettingColorPicker.class.getName(), toPicker.getComponent().getClassName());
        assertEquals(0xFF0000FF, toPicker.getIntExtra("argb", 0));

        // Delivers the picker's result for the intent it was started with; only index 6 of the
        // returned array should change.
        shadow.receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("argb", 0xFF00FF00));
        // Cloned so the stored array stays as written for comparison.
        int[] expected = stored.clone();
        expected[6] = 0xFF00FF00;
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertArrayEquals(expected, shadow.getResultIntent().getIntArrayExtra("colors"));
        assertEquals(0xFF00FF00, rowColor(list, 6));
    }

    @Test
    public void withoutASettingTheViewTypeDefaultsAreShown() {
        // Distinct first and last colours under −2 and all 9s under −1 tell the two default sets
        // apart.
        storeColors(-2, new int[] {0xFF111111, 2, 3, 4, 5, 6, 0xFF777777});
        storeColors(-1, new int[] {9, 9, 9, 9, 9, 9, 9});
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WeekColorPreferenceActivity.class)
                .putExtra("view_type", 1);
        WeekColorPreferenceActivity activity = Robolectric.buildActivity(WeekColorPreferenceActivity.class, start).setup().get();
        assertEquals(0xFF111111, rowColor(activity.getListView(), 0));
        assertEquals(0xFF777777, rowColor(activity.getListView(), 6));
    }
}
