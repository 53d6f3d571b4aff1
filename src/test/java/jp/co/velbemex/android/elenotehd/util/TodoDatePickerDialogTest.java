package jp.co.velbemex.android.elenotehd.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TodoDatePickerDialogTest {

    private int[] picked;

    private final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            picked = new int[] {year, monthOfYear, dayOfMonth};
        }
    };

    private TodoDatePickerDialog show(boolean noneFlg) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TodoDatePickerDialog dialog = new TodoDatePickerDialog(activity, listener, 2026, 11, 24, noneFlg);
        dialog.show();
        return dialog;
    }

    @Test
    public void noneButtonReportsNoDate() {
        TodoDatePickerDialog dialog = show(true);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new int[] {0, 0, 0}, picked);
    }

    @Test
    public void setButtonReportsThePickedDateAndNoneIsAbsentWithoutTheFlag() {
        TodoDatePickerDialog dialog = show(false);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new int[] {2026, 11, 24}, picked);
    }
}
