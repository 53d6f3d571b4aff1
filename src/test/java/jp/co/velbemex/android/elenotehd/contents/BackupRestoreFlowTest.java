package jp.co.velbemex.android.elenotehd.contents;

import static jp.co.velbemex.android.elenotehd.Host.runAsyncTasksInline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.TextTitles;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TextMemoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TodoDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreFlowTest {

    @Test
    public void backupSelectionHandsTheChoiceToConfirmationAndProgress() {
        BackupActivity selection = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // The app's own box starts checked, so a default backup includes it.
        assertTrue(((CheckBox) selection.findViewById(R.id.app_elenote_check)).isChecked());
        // no age diary app is installed: its box must not be pre-checked
        assertFalse(((CheckBox) selection.findViewById(R.id.app_age_check)).isChecked());
        EditText name = (EditText) selection.findViewById(R.id.backup_file_name);
        String defaultName = name.getText().toString();
        // The default name is eight digits, an underscore and six digits; the failure message
        // shows the actual name.
        assertTrue(defaultName, defaultName.matches("\\d{8}_\\d{6}"));

        // The field is emptied, yet the extra below still carries the default name, so an empty
        // name falls back to it.
        name.setText("");
        selection.findViewById(R.id.backupNext).performClick();
        Intent toAttention = shadowOf(selection).getNextStartedActivity();
        assertEquals(BackupRestoreAttentionActivity.class.getName(), toAttention.getComponent().getClassName());
        assertEquals(defaultName, toAttention.getStringExtra("BACKUP_FILE_NAME"));
        assertTrue(toAttention.getBooleanExtra("BACKUP_ELENOTE", false));
        assertFalse(toAttention.getBooleanExtra("BACKUP_AGEDIARY", true));
        // Selection finishes once it has started the attention screen.
        assertTrue(selection.isFinishing());

        // The attention screen is built from the exact intent that selection sent, so it receives
        // the same extras.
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
        // With every box unchecked, Next starts nothing and only shows the checkbox_no_check
        // toast.
        selection.findViewById(R.id.backupNext).performClick();
        assertNull(shadowOf(selection).getNextStartedActivity());
        assertEquals(selection.getString(R.string.checkbox_no_check), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Provider base URIs; a table name is appended, as in CALENDAR + "events".
     */
    private static final String CALENDAR = "content://jp.co.velbemex.android.elenotehd.calendar/";
    private static final String CONTENTS = "content://jp.co.velbemex.android.elenotehd.contents/";

    /** Clicks the screen's button (if any) and opens the screen that it starts, running its tasks at once. */
    private static Activity next(Activity screen, int button) throws Exception {
        // A button id of 0 means the screen has already started its successor by itself, as the
        // progress screen does when its work ends or the restore list does on an item click.
        if (button != 0) {
            screen.findViewById(button).performClick();
        }
        // Idling the main looper first lets the click's posted work run, so the started intent is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The started class is loaded by the component's name, so a chain of next() calls needs no
        // knowledge of which screen comes next.
        Activity started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // The second idle runs the new screen's own posted work, with tasks inline, so a progress
        // screen has already started the end screen when next() is called on it with 0.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /**
     * Joins the first column of every row, each followed by ";": one row "Team lunch" gives "Team
     * lunch;", and no rows give "".
     */
    private static String titles(ContentResolver resolver, String uri, String column) {
        Cursor cursor = resolver.query(Uri.parse(uri), new String[] {column}, null, null, null);
        String titles = "";
        while (cursor.moveToNext()) {
            titles += cursor.getString(0) + ";";
        }
        cursor.close();
        return titles;
    }

    @Test
    public void backupThenRestoreBringsBackEventsTodosMemosAndThePreferences() throws Exception {
        // AsyncTasks run on the calling thread, so the backup and restore work completes within
        // the looper idles in next().
        runAsyncTasksInline();
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues event = new ContentValues();
        event.put("calendar_id", 1);
        event.put("title", "Team lunch");
        event.put("dtstart", 1700000000000L);
        event.put("dtend", 1700003600000L);
        event.put("eventTimezone", "UTC");
        event.put("allDay", 0);
        event.put("hasAlarm", 0);
        // The event goes in through the calendar provider, and the later delete and query reach it
        // through the same URI.
        resolver.insert(Uri.parse(CALENDAR + "events"), event);
        SQLiteDatabase db = new ContentDBHelper(app).getWritableDatabase();
        TodoData todo = new TodoData();
        todo.setTitle("Call the bank");
        new TodoDAO(db, app).insert(todo);
        TextTitles memo = new TextTitles();
        // Only the memo's path is set; no file is created at it.
        memo.setFilename(new File(app.getFilesDir(), "memo.txt").getPath());
        memo.setTitlename("Shopping");
        new TextMemoDAO(db).insert(memo);
        db.close();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes the preferences file at once, so these values are on disk before the
        // backup runs.
        preferences.edit().putString("account", "someone@example.com").putBoolean("show_term", false).commit();

        // Three steps: Next on selection opens attention, Execute opens progress, and progress
        // starts the end screen on its own, hence the 0.
        Activity end = next(next(next(Robolectric.buildActivity(BackupActivity.class).setup().get(), R.id.backupNext),
                R.id.backupExecute), 0);
        assertEquals(BackupRestoreEndActivity.class, end.getClass());

        // Each delete must remove exactly one row, which proves the data existed and leaves each
        // table empty before the restore.
        assertEquals(1, resolver.delete(Uri.parse(CALENDAR + "events"), "title = ?", new String[] {"Team lunch"}));
        assertEquals(1, resolver.delete(Uri.parse(CONTENTS + "todo"), null, null));
        assertEquals(1, resolver.delete(Uri.parse(CONTENTS + "textmemo"), null, null));
        // The preferences are cleared, so the file check at the end can only pass if the restore
        // wrote them back.
        preferences.edit().clear().commit();

        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        ListView backups = (ListView) restore.findViewById(R.id.restore_file_list);
        // Picks the first listed backup, the one just made, through the list's item click
        // listener.
        backups.performItemClick(null, 0, backups.getAdapter().getItemId(0));
        // The item click has already started the selection screen, so the first next() uses 0.
        // restoreNext and restoreExecute follow, and the progress screen ends by itself.
        end = next(next(next(next(restore, 0), R.id.restoreNext), R.id.restoreExecute), 0);
        assertEquals(BackupRestoreEndActivity.class, end.getClass());

        assertEquals("Team lunch;", titles(resolver, CALENDAR + "events", "title"));
        assertEquals("Call the bank;", titles(resolver, CONTENTS + "todo", "titlename"));
        assertEquals("Shopping;", titles(resolver, CONTENTS + "textmemo", "titlename"));
        // the app reads the restored preferences file when it starts again
        String saved = new String(Files.readAllBytes(new File(app.getApplicationInfo().dataDir,
                "shared_prefs/" + app.getPackageName() + "_preferences.xml").toPath()), "UTF-8");
        // The raw XML must hold both the account string and the boolean in the form
        // SharedPreferences writes it, value="false".
        assertTrue(saved, saved.contains("someone@example.com") && saved.contains("\"show_term\" value=\"false\""));
    }

    @Test
    public void restoreSelectionOffersOnlyWhatTheBackupHolds() {
        // Names backup "bk1" and marks only the app's own backup file as present, with no age
        // diary flag.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RestoreSelectActivity.class)
                .putExtra("RESTORE_FILE", "bk1")
                .putExtra("RESTORE_ELENOTE_BACKUP_FILE_STATUS", true);
        RestoreSelectActivity select = Robolectric.buildActivity(RestoreSelectActivity.class, start).setup().get();
        // Only the choice the backup holds is offered; the age diary box is hidden.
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

    /** A backup "bk1" holding the given files, with the age diary app installed: its row picked in the restore list. */
    private static Activity restoreSelection(String... files) throws Exception {
        // A backup lives in VELBEMEX/BACKUP/<name> under external storage, and its files carry the
        // backup name as a prefix, as in "bk1_calendar.db".
        File folder = new File(Environment.getExternalStorageDirectory(), "VELBEMEX/BACKUP/bk1");
        folder.mkdirs();
        for (String file : files) {
            // The files are created empty; only their names are set.
            new File(folder, file).createNewFile();
        }
        // Registers a package under the age diary's package name with the shadow package manager,
        // so the screens see that app as installed.
        PackageInfo ageDiary = new PackageInfo();
        ageDiary.packageName = "jp.co.velbemex.android.elenotehd.calendarview.agediary";
        ageDiary.applicationInfo = new ApplicationInfo();
        ageDiary.applicationInfo.packageName = ageDiary.packageName;
        ageDiary.applicationInfo.processName = ageDiary.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(ageDiary);
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        ListView backups = (ListView) restore.findViewById(R.id.restore_file_list);
        backups.performItemClick(null, 0, backups.getAdapter().getItemId(0));
        // The item click has already started the selection screen, so next() is called with no
        // button.
        return next(restore, 0);
    }

    @Test
    public void anAgeDiaryUntickedOnTheRestoreSelectionIsNotRestored() throws Exception {
        // Both a calendar database and an age database are in the backup, and the age app is
        // installed, so the age box is shown and starts checked.
        Activity select = restoreSelection("bk1_calendar.db", "bk1_age_database.db");
        CheckBox age = (CheckBox) select.findViewById(R.id.app_age_check);
        assertTrue(age.isShown());
        assertTrue(age.isChecked());
        // Unticking the box leaves RESTORE_ELENOTE true and makes RESTORE_AGEDIARY false in the
        // attention intent.
        age.performClick();
        select.findViewById(R.id.restoreNext).performClick();
        Intent toAttention = shadowOf(select).getNextStartedActivity();
        assertTrue(toAttention.getBooleanExtra("RESTORE_ELENOTE", false));
        assertFalse(toAttention.getBooleanExtra("RESTORE_AGEDIARY", true));
    }

    @Test
    public void aBackupOfTheAgeDiaryAloneIsRestoredWithoutShukatsu() throws Exception {
        // Only the age database is present, so the app's own choice is hidden, and the restore
        // goes ahead with age diary on and shukatsu off.
        Activity select = restoreSelection("bk1_age_database.db");
        assertEquals(View.GONE, select.findViewById(R.id.chk_restore_elenote).getVisibility());
        select.findViewById(R.id.restoreNext).performClick();
        Intent toAttention = shadowOf(select).getNextStartedActivity();
        // If no screen was started, the assertion message is the latest toast text, which shows
        // why.
        assertNotNull(ShadowToast.getTextOfLatestToast(), toAttention);
        assertTrue(toAttention.getBooleanExtra("RESTORE_AGEDIARY", false));
        assertFalse(toAttention.getBooleanExtra("RESTORE_SHUKATSU", true));
    }

    @Test
    public void restoreOfAnEmptyBackupIsRefused() {
        // Started with no extras, the screen has no backup-file flags, so Next starts nothing and
        // shows check_no_backupfile.
        RestoreSelectActivity select = Robolectric.buildActivity(RestoreSelectActivity.class).setup().get();
        select.findViewById(R.id.restoreNext).performClick();
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals(select.getString(R.string.check_no_backupfile), ShadowToast.getTextOfLatestToast());
    }
}
