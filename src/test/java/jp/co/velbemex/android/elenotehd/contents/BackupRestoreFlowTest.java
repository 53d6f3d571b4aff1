package jp.co.velbemex.android.elenotehd.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import jp.co.velbemex.android.elenotehd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreFlowTest {

    @Test
    public void backupSelectionHandsTheChoiceToConfirmationAndProgress() {
        BackupActivity selection = Robolectric.buildActivity(BackupActivity.class).setup().get();
        assertTrue(((CheckBox) selection.findViewById(R.id.app_elenote_check)).isChecked());
        // no age diary app is installed: its box must not be pre-checked
        assertFalse(((CheckBox) selection.findViewById(R.id.app_age_check)).isChecked());
        EditText name = (EditText) selection.findViewById(R.id.backup_file_name);
        String defaultName = name.getText().toString();
        assertTrue(defaultName, defaultName.matches("\\d{8}_\\d{6}"));

        name.setText("");
        selection.findViewById(R.id.backupNext).performClick();
        Intent toAttention = shadowOf(selection).getNextStartedActivity();
        assertEquals(BackupRestoreAttentionActivity.class.getName(), toAttention.getComponent().getClassName());
        assertEquals(defaultName, toAttention.getStringExtra("BACKUP_FILE_NAME"));
        assertTrue(toAttention.getBooleanExtra("BACKUP_ELENOTE", false));
        assertFalse(toAttention.getBooleanExtra("BACKUP_AGEDIARY", true));
        assertTrue(selection.isFinishing());

        BackupRestoreAttentionActivity attention = Robolectric.buildActivity(BackupRestoreAttentionActivity.class, toAttention).setup().get();
        attention.findViewById(R.id.backupExecute).performClick();
        Intent toProgress = shadowOf(attention).getNextStartedActivity();
        assertEquals(BackupRestoreProgressActivity.class.getName(), toProgress.getComponent().getClassName());
        assertEquals(defaultName, toProgress.getStringExtra("BACKUP_FILE_NAME"));
        assertFalse(toProgress.getBooleanExtra("BACKUP_AGEDIARY", true));
    }

    @Test
    public void nothingCheckedIsRefused() {
        BackupActivity selection = Robolectric.buildActivity(BackupActivity.class).setup().get();
        ((CheckBox) selection.findViewById(R.id.app_elenote_check)).setChecked(false);
        selection.findViewById(R.id.backupNext).performClick();
        assertNull(shadowOf(selection).getNextStartedActivity());
        assertEquals(selection.getString(R.string.checkbox_no_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupWritesTheFilesAndShowsTheEndScreen() {
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            public void execute(Runnable r) { r.run(); }
        });
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BackupRestoreProgressActivity.class)
                .putExtra("LAYOUT_CHANGE", true).putExtra("BACKUP_FILE_NAME", "bk1");
        BackupRestoreProgressActivity progress = Robolectric.buildActivity(BackupRestoreProgressActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        File folder = new File(Environment.getExternalStorageDirectory(), "VELBEMEX/BACKUP/bk1");
        assertTrue(new File(folder, "bk1_calendar").exists());
        assertTrue(new File(folder, "bk1_contents").exists());
        assertTrue(new File(folder, "bk1_jp.co.velbemex.android.elenotehd.preference.xml").exists());

        Intent toEnd = shadowOf(progress).getNextStartedActivity();
        assertEquals(BackupRestoreEndActivity.class.getName(), toEnd.getComponent().getClassName());
        BackupRestoreEndActivity end = Robolectric.buildActivity(BackupRestoreEndActivity.class, toEnd).setup().get();
        assertEquals("\"bk1\"", ((TextView) end.findViewById(R.id.backup_file_name_end)).getText().toString());
    }

    @Test
    public void restoreSelectionOffersOnlyWhatTheBackupHolds() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RestoreSelectActivity.class)
                .putExtra("RESTORE_FILE", "bk1")
                .putExtra("RESTORE_ELENOTE_BACKUP_FILE_STATUS", true);
        RestoreSelectActivity select = Robolectric.buildActivity(RestoreSelectActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, select.findViewById(R.id.chk_restore_elenote).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.chk_restore_agediary).getVisibility());

        select.findViewById(R.id.restoreNext).performClick();
        Intent toAttention = shadowOf(select).getNextStartedActivity();
        assertEquals(BackupRestoreAttentionActivity.class.getName(), toAttention.getComponent().getClassName());
        assertFalse(toAttention.getBooleanExtra("LAYOUT_CHANGE", true));
        assertTrue(toAttention.getBooleanExtra("RESTORE_ELENOTE", false));
        assertFalse(toAttention.getBooleanExtra("RESTORE_AGEDIARY", true));
        assertEquals("bk1", toAttention.getStringExtra("RESTORE_FILE"));
    }

    @Test
    public void restoreOfAnEmptyBackupIsRefused() {
        RestoreSelectActivity select = Robolectric.buildActivity(RestoreSelectActivity.class).setup().get();
        select.findViewById(R.id.restoreNext).performClick();
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals(select.getString(R.string.check_no_backupfile), ShadowToast.getTextOfLatestToast());
    }
}
