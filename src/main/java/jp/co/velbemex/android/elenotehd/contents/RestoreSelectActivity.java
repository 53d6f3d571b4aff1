/*
 * Shows the screen where the user picks what to restore from a chosen backup. It reads from the
 * launching Intent which backups the file holds (Elenote, Shukatsu, age diary) and the file and
 * database names and paths. It then shows a checkbox row only for each target that can be
 * restored. Each row needs its backup flag; the age diary row also needs its app installed, and
 * the Shukatsu row needs a Japan locale, the app installed and a successful version-check launch.
 * Each checkbox listener flips a matching m...IsChecked flag. Next forwards those flags and every
 * received path to BackupRestoreAttentionActivity under the same extra keys, or shows a toast when
 * nothing can proceed.
 */
package jp.co.velbemex.android.elenotehd.contents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * リストア時のアプリケーション選択
 */
public class RestoreSelectActivity extends Activity {
    /**
     * Tag passed to every LogWriter.d call below.
     */
    private static final String TAG = RestoreSelectActivity.class.getSimpleName();

    /**
     * Intent extra keys; each key read in onCreate is written back under the same name by the Next
     * button, so incoming file and database values pass through unchanged.
     */
    private final String layoutChange = "LAYOUT_CHANGE";
    private final String restoreElenote = "RESTORE_ELENOTE";
    private final String restoreShukatsu = "RESTORE_SHUKATSU";
    private final String RESTORE_AGE = "RESTORE_AGEDIARY";
    private final String restoreFileName = "RESTORE_FILE";
    private final String restoreFilePath = "RESTORE_FILE_PATH";
    private final String restoreFileCalendarDbName = "RESTORE_CALENDAR_DB";
    private final String restoreFileCalendarDbPath = "RESTORE_CALENDAR_DB_PATH";
    private final String restoreFileMainDbName = "RESTORE_MAIN_DB";
    private final String restoreFileMainDbPath = "RESTORE_MAIN_DB_PATH";
    private final String restoreFileContentsDbName = "RESTORE_CONTENTS_DB";
    private final String restoreFileContentsDbPath = "RESTORE_CONTENTS_DB_PATH";
    private final String restoreElenoteBackupFileStatus = "RESTORE_ELENOTE_BACKUP_FILE_STATUS";
    private final String TAG_RESTORE_AGEDIARY_STATUS = "RESTORE_AGEDIARY_BACKUP_FILE_STATUS";
    private final String restoreFileInformationDbName = "RESTORE_INFORMATION_DB";
    private final String restoreFileInformationDbPath = "RESTORE_INFORMATION_DB_PATH";
    private final String restoreFileShukatsuDbName = "RESTORE_SHUKATSU_DB";
    private final String restoreFileShukatsuDbPath = "RESTORE_SHUKATSU_DB_PATH";
    private final String restoreShukatsuBackupFileStatus = "RESTORE_SHUKATSU_BACKUP_FILE_STATUS";

    private Button cancelButton;
    private Button nextButton;
    private CheckBox appElenoteCheck;
    private CheckBox appShukatsuCheck;
    private CheckBox appAgeCheck;

    private Context mContext;
    private LinearLayout appElenote;
    private LinearLayout appShukatsu;

    /**
     * Set to false wherever the Shukatsu row is hidden or made unclickable; mAgeCheck below
     * becomes true only when the age diary row is shown.
     */
    private boolean mShukatsuCheck = true;
    private boolean mAgeCheck = false;
    /**
     * Current selection for each target, sent on Next; each starts false and turns true only when
     * its row is shown and pre-checked.
     */
    private boolean mElenoteIsChecked = false;
    private boolean mShukatsuIsChecked = false;
    private boolean mAgeIsChecked = false;
    private String mRestoreFile;
    private String mRestoreFilePath;
    private String mRestoreFileCalendarDbName;
    private String mRestoreFileCalendarDbPath;
    private String mRestoreFileMainDbName;
    private String mRestoreFileMainDbPath;
    private String mRestoreFileContentsDbName;
    private String mRestoreFileContentsDbPath;

    /**
     * Whether the backup holds data for each target; taken from the Intent, defaulting to false
     * when the extra is missing.
     */
    private boolean mRestoreElenoteBackupFile = false;
    private String mRestoreFileInformationDbName;
    private String mRestoreFileInformationDbPath;
    private String mRestoreFileShukatsuDbName;
    private String mRestoreFileShukatsuDbPath;
    private boolean mRestoreShukatsuBackupFile = false;
    private boolean mRestoreAgeBackupFile = false;
    private String mRestoreFileAgeDb;
    private String mRestoreFileAgeDbPath;

    private final String mShukatsuPackage = "jp.co.velbemex.android.shukatsu";
    private final String mShukatsuBackupClass = mShukatsuPackage + ".contents.BackupRestoreProgressActivity";
    private final String mShukatsuCheckAction = "jp.co.velbemex.android.elenotehd.intent.action.SHUKATSU_VERSION_CHECK";
    private final String TAG_AGEDIARY_PACKAGE = "jp.co.velbemex.android.elenotehd.calendarview.agediary";

    /**
     * Cleared only when the backup has Shukatsu data but no Elenote data and the locale is not
     * Japan; while false, Next always shows the no-backup toast.
     */
    private boolean mShukatsuOnlyJapanese = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        Intent intent = getIntent();
        // getStringExtra returns null for an absent key, and such nulls are forwarded as they are
        // on Next.
        mRestoreFile = intent.getStringExtra(restoreFileName);
        mRestoreFilePath = intent.getStringExtra(restoreFilePath);

        mRestoreFileCalendarDbName = intent.getStringExtra(restoreFileCalendarDbName);
        mRestoreFileCalendarDbPath = intent.getStringExtra(restoreFileCalendarDbPath);

        mRestoreFileMainDbName = intent.getStringExtra(restoreFileMainDbName);
        mRestoreFileMainDbPath = intent.getStringExtra(restoreFileMainDbPath);

        mRestoreFileContentsDbName = intent.getStringExtra(restoreFileContentsDbName);
        mRestoreFileContentsDbPath = intent.getStringExtra(restoreFileContentsDbPath);

        // The field's initial false is the default, so a missing extra counts as no Elenote data.
        mRestoreElenoteBackupFile = intent.getBooleanExtra(restoreElenoteBackupFileStatus, mRestoreElenoteBackupFile);
        mRestoreAgeBackupFile = intent.getBooleanExtra(TAG_RESTORE_AGEDIARY_STATUS, mRestoreAgeBackupFile);
        mRestoreFileInformationDbName = intent.getStringExtra(restoreFileInformationDbName);
        mRestoreFileInformationDbPath = intent.getStringExtra(restoreFileInformationDbPath);

        mRestoreFileShukatsuDbName = intent.getStringExtra(restoreFileShukatsuDbName);
        mRestoreFileShukatsuDbPath = intent.getStringExtra(restoreFileShukatsuDbPath);

        mRestoreFileAgeDb = intent.getStringExtra(TAG_RESTORE_AGEDIARY_DB_NAME);
        mRestoreFileAgeDbPath = intent.getStringExtra(TAG_RESTORE_AGEDIARY_DB_PATH);

        mRestoreShukatsuBackupFile = intent.getBooleanExtra(restoreShukatsuBackupFileStatus, mRestoreShukatsuBackupFile);

        int restoreSelectActivityLayout = R.layout.bk_restore_selection;
        setTitle(R.string.restore_title);
        setContentView(restoreSelectActivityLayout);

        // Example: Elenote flag false, Shukatsu flag true, default locale en_US gives
        // mShukatsuOnlyJapanese false and an unclickable Elenote box.
        if (!mRestoreElenoteBackupFile) {
            if (mRestoreShukatsuBackupFile) {
                if (!Locale.JAPAN.equals(Locale.getDefault())) {
                    mShukatsuOnlyJapanese = false;
                    appElenoteCheck = (CheckBox) findViewById(R.id.app_elenote_check);
                    appElenoteCheck.setClickable(false);
                }
            }
        }

        // The Elenote row starts checked and its flag starts true, so each later checked-state
        // change flips the flag in step with the box.
        if (mRestoreElenoteBackupFile) {
            mElenoteIsChecked = true;
            if(appElenoteCheck == null) {
                appElenoteCheck = (CheckBox) findViewById(R.id.app_elenote_check);
            }
            appElenoteCheck.setChecked(true);
            appElenoteCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!mElenoteIsChecked) {
                        mElenoteIsChecked = true;
                    }
                    else {
                        mElenoteIsChecked = false;
                    }
                    appElenoteCheck.setChecked(isChecked);
                };
            });
        }
        else {
            // Without Elenote data the row is hidden and mElenoteIsChecked stays false.
            appElenote = (LinearLayout)findViewById(R.id.chk_restore_elenote);
            appElenote.setVisibility(android.view.View.GONE);
            LogWriter.d(TAG, "Elenote Check:Gone");
        }

        // Both conditions must hold; otherwise the age diary row is hidden and mAgeIsChecked stays
        // false, so Next sends false for it.
        if (ageAppInstallCheck() && mRestoreAgeBackupFile) {
            appAgeCheck = (CheckBox) findViewById(R.id.app_age_check);
            mAgeCheck = true;
            mAgeIsChecked = true;
            appAgeCheck.setChecked(true);
            appAgeCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Flips on every change event rather than reading isChecked; because the flag
                    // starts true along with the box, the two stay equal.
                    if (!mAgeIsChecked) {
                        mAgeIsChecked = true;
                    } else {
                        mAgeIsChecked = false;
                    }
                    appAgeCheck.setChecked(isChecked);
                }

                ;
            });
        }else{
        LinearLayout appAge = (LinearLayout)findViewById(R.id.chk_restore_agediary);
        appAge.setVisibility(android.view.View.GONE);
        LogWriter.d(TAG, "Age Check:Gone");
     }

        // Locale.equals needs an exact match with ja_JP, so a default such as ja without a
        // country, or en_US, skips this block and the Shukatsu flags stay false.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            if (mRestoreShukatsuBackupFile){

                appShukatsu = (LinearLayout)findViewById(R.id.chk_restore_Shukatsu);

                appShukatsuCheck = (CheckBox) findViewById(R.id.app_shukatsu_check);
                // The row stays visible and checked only when the app is installed and the version
                // check launch succeeds.
                if(shukatsuAppInstallCheck()) {
                    // shukatsuAppVersionCheck actually starts the other app's activity, so this
                    // call has a visible side effect during onCreate.
                    if (!shukatsuAppVersionCheck()) {
                        appShukatsu.setVisibility(android.view.View.GONE);
                        appShukatsuCheck.setClickable(false);
                        mShukatsuCheck = false;
                        Toast toast = Toast.makeText(mContext, mContext.getString(R.string.versioncheck_shukatsu), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // The version check has already passed here, so the log records true.
                        LogWriter.d(TAG, "Shukatsu Check:" + true);
                            mShukatsuIsChecked = true;
                            appShukatsuCheck.setChecked(true);
                        }
                }else {
                        appShukatsu.setVisibility(android.view.View.GONE);
                        appShukatsuCheck.setClickable(false);
                        mShukatsuCheck = false;
                    // Calls shukatsuAppInstallCheck again, scanning the package list a second time
                    // to produce the logged value.
                    LogWriter.d(TAG, "Shukatsu Check:" + shukatsuAppInstallCheck());
                }
                // Attached in every branch here, including when the box was made unclickable; the
                // flag flips once per checked-state change.
                appShukatsuCheck.setOnCheckedChangeListener(new OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (!mShukatsuIsChecked) {
                            mShukatsuIsChecked = true;
                        }
                        else {
                            mShukatsuIsChecked = false;
                            }
                        appShukatsuCheck.setChecked(isChecked);
                        };
                    });
            }
            else {
                appShukatsu = (LinearLayout)findViewById(R.id.chk_restore_Shukatsu);
                appShukatsu.setVisibility(android.view.View.GONE);
                mShukatsuCheck = false;
                LogWriter.d(TAG, "Shukatsu Check:Gone");
            }
        }

        // Three outcomes: proceed when the locale rule allows and at least one box is ticked, else
        // a toast that depends on whether any backup data exists.
        nextButton = (Button)findViewById(R.id.restoreNext);
        nextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (mShukatsuOnlyJapanese) {
                    if (mElenoteIsChecked || mShukatsuIsChecked || mAgeIsChecked) {

                        Intent intent = new Intent(RestoreSelectActivity.this, BackupRestoreAttentionActivity.class);
                        intent.putExtra(layoutChange, false);
                        intent.putExtra(restoreElenote, mElenoteIsChecked);
                        intent.putExtra(restoreShukatsu, mShukatsuIsChecked);

                        // This sends the user's current mAgeIsChecked.
                        intent.putExtra(RESTORE_AGE, mAgeIsChecked);

                        intent.putExtra(restoreFileName, mRestoreFile);
                        intent.putExtra(restoreFilePath, mRestoreFilePath);

                        intent.putExtra(restoreFileCalendarDbName, mRestoreFileCalendarDbName);
                        intent.putExtra(restoreFileCalendarDbPath, mRestoreFileCalendarDbPath);

                        intent.putExtra(restoreFileMainDbName, mRestoreFileMainDbName);
                        intent.putExtra(restoreFileMainDbPath, mRestoreFileMainDbPath);

                        intent.putExtra(restoreFileContentsDbName, mRestoreFileContentsDbName);
                        intent.putExtra(restoreFileContentsDbPath, mRestoreFileContentsDbPath);

                        intent.putExtra(restoreFileInformationDbName, mRestoreFileInformationDbName);
                        intent.putExtra(restoreFileInformationDbPath, mRestoreFileInformationDbPath);
                        intent.putExtra(restoreFileShukatsuDbName, mRestoreFileShukatsuDbName);
                        intent.putExtra(restoreFileShukatsuDbPath, mRestoreFileShukatsuDbPath);

                        intent.putExtra(TAG_RESTORE_AGEDIARY_DB_NAME, mRestoreFileAgeDb);
                        intent.putExtra(TAG_RESTORE_AGEDIARY_DB_PATH, mRestoreFileAgeDbPath);

                    // finish() removes this screen, so backing out of the attention screen does
                    // not return here.
                    startActivity(intent);
                    finish();
                    } else {
                        // Distinguishes "data exists but nothing ticked" from "the file has no
                        // data for any target".
                        if (mRestoreElenoteBackupFile || mRestoreShukatsuBackupFile || mRestoreAgeBackupFile) {
                            Toast toast = Toast.makeText(mContext, mContext.getString(R.string.checkbox_no_check), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(mContext, mContext.getString(R.string.check_no_backupfile), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
                else {
                    // Reached only when mShukatsuOnlyJapanese was cleared, whatever is ticked.
                    Toast toast = Toast.makeText(mContext, mContext.getString(R.string.check_no_backupfile), Toast.LENGTH_SHORT);
                    toast.show();
                }
        }

        });

        cancelButton = (Button)findViewById(R.id.restoreCancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Static constants, so onCreate above can use them even though they are declared later.
     */
    private static final String TAG_RESTORE_AGEDIARY_DB_NAME = "RESTORE_AGEDIARY_DB";
    private static final String TAG_RESTORE_AGEDIARY_DB_PATH = "RESTORE_AGEDIARY_DB_PATH";

    /**
     * Scans every installed application and compares its processName exactly with the age diary
     * package name; returns false when none matches.
     */
    private boolean ageAppInstallCheck(){
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packageList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        boolean result = false;
        for (ApplicationInfo info : packageList) {
            // Exact match: this app's own process name is a prefix of the age diary package.
            if (TAG_AGEDIARY_PACKAGE.equals(info.processName)) {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * Same exact processName scan as ageAppInstallCheck, for the Shukatsu package.
     */
    private boolean shukatsuAppInstallCheck(){
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packageList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        boolean result = false;
        for (ApplicationInfo info : packageList) {
            if (mShukatsuPackage.equals(info.processName)) {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * Starts the Shukatsu backup activity with a custom action and text/plain type in a new task;
     * returns true only if startActivity throws nothing, and any exception (for example the class
     * not existing) is swallowed and yields false.
     */
    private boolean shukatsuAppVersionCheck() {
        boolean ret = false;
        try {
            Intent intent = new Intent();
            intent.setClassName(mShukatsuPackage, mShukatsuBackupClass);
            intent.setAction(mShukatsuCheckAction);
            intent.setType("text/plain");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            ret = true;
        } catch (Exception ex) {
        }
        return ret;
    }
}
