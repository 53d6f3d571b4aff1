/*
 * Robolectric tests that walk the app's start-up chain one activity at a time. start launches
 * whatever activity an intent names and drains the main looper. click presses a button, checks
 * that the activity finished itself and returns the intent it started next, which feeds the
 * following start call. The first-start test checks the preference values each step writes to the
 * app's shared preferences file. The widget test creates a weekly widget, clicks its root and
 * checks that, before permission is accepted, a notice dialog is shown instead of forwarding, and
 * that the activity finishes only once that dialog is confirmed.
 */
package jp.co.velbemex.android.elenotehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.velbemex.android.elenotehd.appwidget.Weekly4x2;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;

/**
 * Start-up from the launcher or a widget up to the main screen's intent: the user-permission
 * screen, the save-location choice and the holiday screen on a first start, straight to the
 * main screen on a later one.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Must name the same preferences file the app writes, or the assertions on stored keys read an
     * empty file.
     */
    private final SharedPreferences settings =
            context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);

    /** Starts the activity that the intent names and returns it. */
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and visible; idling the looper
        // then runs posted work such as startActivity or finish.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Clicks the button and returns the intent that the activity started then. */
    private Intent click(Activity activity, int buttonId) {
        assertTrue(activity.findViewById(buttonId).performClick());
        ShadowLooper.idleMainLooper();
        // Each start-up screen finishes itself after forwarding, which this asserts for every
        // step.
        assertTrue(activity.isFinishing());
        // Removes the intent from the shadow's queue, so a second call returns a later intent or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartGoesFromPermissionThroughSaveLocationAndHolidaySkipToMainScreen() throws Exception {
        // The launcher activity shows nothing on a first start and forwards straight to the
        // permission screen.
        Activity dummy = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertTrue(dummy.isFinishing());
        Intent next = shadowOf(dummy).getNextStartedActivity();
        assertEquals(UserPermissionActivity.class.getName(), next.getComponent().getClassName());

        next = click(start(next), R.id.acceptButton);
        assertTrue(settings.getBoolean("user_permission_accept", false));
        assertEquals(SettingSaveLocationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("first_settings", false));

        Activity saveLocation = start(next);
        RadioGroup group = (RadioGroup) saveLocation.findViewById(R.id.save_loc_radio);
        // The local option is preselected, and confirming it stores "local" as save_location.
        assertEquals(R.id.loc_velbemex, group.getCheckedRadioButtonId());
        next = click(saveLocation, R.id.selectButton);
        assertEquals("local", settings.getString("save_location", null));
        assertEquals(LoadHolidayActivity.class.getName(), next.getComponent().getClassName());

        next = click(start(next), R.id.noButton);
        assertTrue(settings.getBoolean("first_settings", false));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // No extras means the main screen is opened plainly, not with the first_settings flag used
        // earlier.
        assertNull(next.getExtras());
    }

    /** Taps the root of a weekly widget placed on the home screen and returns the intent it sends. */
    private Intent tapWeeklyWidget() {
        org.robolectric.shadows.ShadowAppWidgetManager widgets =
                shadowOf(AppWidgetManager.getInstance(context));
        // Creates the widget provider and inflates its layout so a real view can be clicked.
        int id = widgets.createWidget(Weekly4x2.class, R.layout.widget_weekly);
        assertTrue(widgets.getViewFor(id).findViewById(R.id.widget_root).performClick());
        // Widget clicks start activities from the application, not from an activity, so the intent
        // is read from the application shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void widgetStartBeforePermissionShowsNoticeAndCloses() throws Exception {
        Activity dummy = start(tapWeeklyWidget());
        // Before permission is accepted nothing is forwarded; the activity stays open behind the
        // notice until its positive button is pressed.
        assertNull(shadowOf(dummy).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.WidgetInfomation),
                shadowOf(dialog).getMessage().toString());
        assertFalse(dummy.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dummy.isFinishing());
    }
}
