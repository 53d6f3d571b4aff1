/*
 * Checks with Robolectric how ColorPaletteManager maps an event colour to its images. A colour
 * from the event_colors17 palette gets the matching marker, all-day background and cd marker
 * drawables, and a colour slightly off that palette gets the image of its nearest entry. With the
 * "save_location" preference set to "local", the local palette and its typed-array drawables apply
 * instead.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import jp.co.velbemex.android.elenotehd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPaletteManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Compares constant states rather than Drawable objects, because every getDrawable call
     * returns a new Drawable, while drawables loaded from the same resource share one constant
     * state.
     */
    private static void assertDrawable(Resources res, int expectedId, Drawable actual) {
        assertSame(res.getDrawable(expectedId).getConstantState(), actual.getConstantState());
    }

    @Test
    public void googleColorsMapToTheirPaletteImages() {
        Resources res = context.getResources();
        int[] palette = res.getIntArray(R.array.event_colors17);
        ColorPaletteManager manager = new ColorPaletteManager(context, context);

        // palette[5] is the sixth entry, so it pairs with the images numbered 06: indices count
        // from zero, and the image names count from one.
        assertDrawable(res, R.drawable.cm_event_color_06, manager.getMarkerDrawable(palette[5]));
        assertDrawable(res, R.drawable.cm_event_allday_color_06, manager.getBackgroundDrawable(palette[5]));
        assertDrawable(res, R.drawable.cd_event_color_06, manager.getCdMarkerDrawable(palette[5]));
        // a colour off the palette takes the image of the closest palette colour
        int near = palette[5] + 0x020103;
        // A separate manager built with the one-argument constructor must still resolve the
        // shifted colour to the 06 marker.
        assertDrawable(res, R.drawable.cm_event_color_06, new ColorPaletteManager(context).getMarkerDrawable(near));
    }

    @Test
    public void localStorageUsesTheLocalPalette() {
        context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE)
                .edit().putString("save_location", "local").commit();
        // commit saves the preference synchronously, before the manager below is constructed.
        Resources res = context.getResources();
        int[] local = res.getIntArray(R.array.local_event_colors);
        ColorPaletteManager manager = new ColorPaletteManager(context, context);

        // Index 2 of the typed array is the drawable paired with local[2]; getResourceId returns
        // the default 0 when the entry is not a resource, and the assertion would then fail.
        int expected = res.obtainTypedArray(R.array.local_cm_event_color).getResourceId(2, 0);
        assertDrawable(res, expected, manager.getMarkerDrawable(local[2]));
        int expectedAllDay = res.obtainTypedArray(R.array.local_cm_event_allday_color).getResourceId(2, 0);
        assertDrawable(res, expectedAllDay, manager.getBackgroundDrawable(local[2]));
    }
}
