package jp.co.velbemex.android.elenotehd.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import jp.co.velbemex.android.elenotehd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetResourceManagerTest {

    @Test
    public void withoutADesignPackageTheAppsOwnWidgetImagesAreUsed() {
        Context context = RuntimeEnvironment.getApplication();
        int[] palette = context.getResources().getIntArray(R.array.event_colors17);
        WidgetResourceManager manager = new WidgetResourceManager(context);

        assertEquals(R.drawable.wm_event_bg_12, manager.getWidgetBackgroundResourceId(palette[11]));
        assertEquals(R.drawable.wm_event_marker_06, manager.getWidgetMarkerResourceId(palette[5] + 0x020103));
        assertEquals(R.drawable.wd_event_marker_12, manager.getWidgetDailyMarkerResourceId(palette[11]));
        assertEquals(R.drawable.wm_panel, manager.getmWmPanelDrawableId());
        assertEquals(7, manager.getmResources().obtainTypedArray(manager.getmAppwidgetWeekNames()).length());
        assertNotEquals(0, manager.getmWaBodyTodayDrawableId());
    }
}
