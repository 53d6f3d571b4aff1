/*
 * Starts ViewSettingColorPicker with a colour in the "argb" intent extra. It checks that the
 * screen shows that colour split into alpha, red, green and blue values with matching seek bars.
 * It also checks that tapping a palette swatch and then Ok finishes with RESULT_OK and the
 * swatch's colour in the result's "argb" extra.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

import static jp.co.velbemex.android.elenotehd.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;

import jp.co.velbemex.android.elenotehd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ViewSettingColorPickerTest {

    /**
     * setup() runs create, start and resume, so the views are built and filled from the extra
     * before any of them is looked up.
     */
    private static ViewSettingColorPicker start(int argb) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewSettingColorPicker.class).putExtra("argb", argb);
        return Robolectric.buildActivity(ViewSettingColorPicker.class, intent).setup().get();
    }

    @Test
    public void splitsTheGivenColorIntoItsChannels() {
        // 0xFF102030 splits into alpha 0xFF = 255, red 0x10 = 16, green 0x20 = 32 and blue 0x30 =
        // 48; the G seek bar's progress is 32 as well.
        ViewSettingColorPicker opaque = start(0xFF102030);
        assertEquals("255", text(opaque.findViewById(R.id.TextA)));
        assertEquals("16", text(opaque.findViewById(R.id.TextR)));
        assertEquals("32", text(opaque.findViewById(R.id.TextG)));
        assertEquals("48", text(opaque.findViewById(R.id.TextB)));
        assertEquals(32, ((SeekBar) opaque.findViewById(R.id.SeekG)).getProgress());
    }

    @Test
    public void aSwatchPicksItsPaletteColorAndOkReturnsIt() {
        ViewSettingColorPicker picker = start(0xFF102030);
        int[] palette = picker.getResources().getIntArray(R.array.local_event_colors);
        // Color03, the third swatch, stands for index 2 of local_event_colors, which is the value
        // the result must carry.
        picker.findViewById(R.id.Color03).performClick();
        picker.findViewById(R.id.Ok).performClick();

        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(palette[2], shadow.getResultIntent().getIntExtra("argb", 0));
    }
}
