/*
 * Shows a confirmation screen before a backup or a restore and, once the user confirms, hands the
 * job to one of three progress activities. onCreate reads the LAYOUT_CHANGE extra to pick the
 * mode, copies that mode's extras into fields, then builds the matching layout. The execute
 * listener later reads the same fields and packs them into a new Intent. It picks the target by
 * testing the three flags in a fixed order. The screen finishes itself after each launch and on
 * cancel.
 */
package jp.co.velbemex.android.elenotehd.contents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class BackupRestoreAttentionActivity extends Activity {
	private final String TAG = BackupRestoreAttentionActivity.class.getSimpleName();

	/**
	 * Intent extra keys shared with the activity that starts this screen and with the ones it
	 * starts. Each value must equal the key the other side reads: renaming a field is harmless,
	 * but changing a string breaks the handoff.
	 */
	private final String layoutChange = "LAYOUT_CHANGE";
	private final String backupFileName = "BACKUP_FILE_NAME";
	private final String backupElenote = "BACKUP_ELENOTE";
	private final String backupShukatsu = "BACKUP_SHUKATSU";
	private final String TAG_BACKUP_AGEDIARY = "BACKUP_AGEDIARY";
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
	private final String restoreFileInformationDbName = "RESTORE_INFORMATION_DB";
	private final String restoreFileInformationDbPath = "RESTORE_INFORMATION_DB_PATH";
	private final String restoreFileShukatsuDbName = "RESTORE_SHUKATSU_DB";
	private final String restoreFileShukatsuDbPath = "RESTORE_SHUKATSU_DB_PATH";
	private final String TAG_RESTORE_AGEDIARY_DB_NAME = "RESTORE_AGEDIARY_DB";
	private final String TAG_RESTORE_AGEDIARY_DB_PATH = "RESTORE_AGEDIARY_DB_PATH";

	private Button cancelButton;
	private Button executeButton;
	/**
	 * Set only in backup mode, so it stays null whenever the screen was opened for a restore.
	 */
	private String mBackupFileName;
	private String mRestoreFileName;
	private String mRestoreFilePath;
	/**
	 * Name and path pairs for each database in a restore set. All are read from extras in restore
	 * mode and stay null in backup mode or when an extra is absent.
	 */
	private String mRestoreFileCalendarDbName;
	private String mRestoreFileCalendarDbPath;
	private String mRestoreFileMainDbName;
	private String mRestoreFileMainDbPath;
	private String mRestoreFileContentsDbName;
	private String mRestoreFileContentsDbPath;
	private String mRestoreFileInformationDbName;
	private String mRestoreFileInformationDbPath;
	private String mRestoreFileShukatsuDbName;
	private String mRestoreFileShukatsuDbPath;
	private String mRestoreFileAgeDbName;
	private String mRestoreFileAgeDbPath;
	/**
	 * Selection flags. They start false and serve as the defaults for getBooleanExtra, so a
	 * missing extra leaves a flag false.
	 */
	private boolean mElenoteIsChecked = false;
	private boolean mShukatsuIsChecked = false;
	private boolean mAgeIsChecked = false;

	/**
	 * Explicit package, class and action used to start another installed package's backup/restore
	 * activity. If no such class is installed, startActivity throws ActivityNotFoundException.
	 */
	String mShukatsuPackage = "jp.co.velbemex.android.shukatsu";
	String mShukatsuBackupClass = "jp.co.velbemex.android.shukatsu.contents.BackupRestoreProgressActivity";
	String mBackupRestoreAction = "jp.co.velbemex.android.elenotehd.intent.action.BACKUP_RESTORE";
	private final String TAG_AGEDIARY_PACKAGE = "jp.co.velbemex.android.elenotehd.calendarview.agediary";
	private final String TAG_AGEDIARY_BACKUP_CLASS = "jp.co.velbemex.android.elenotehd.calendarview.agediary.BackupRestoreProgressActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Defaults to true, so an Intent without this extra opens the backup screen.
		boolean layoutChange = intent.getBooleanExtra(this.layoutChange, true);
		if (layoutChange) {
			// バックアップ
			mBackupFileName = intent.getStringExtra(backupFileName);
			// Backup mode reads the flags under the BACKUP_* keys.
			mElenoteIsChecked = intent.getBooleanExtra(backupElenote, mElenoteIsChecked);
			mShukatsuIsChecked = intent.getBooleanExtra(backupShukatsu, mShukatsuIsChecked);
			mAgeIsChecked = intent.getBooleanExtra(TAG_BACKUP_AGEDIARY, mAgeIsChecked);
			LogWriter.d(TAG, "mBackupFileName:" + mBackupFileName);
			makeBackupLayout();
		} else {
			// リストア
			mRestoreFileName = intent.getStringExtra(restoreFileName);
			mRestoreFilePath = intent.getStringExtra(restoreFilePath);
			mRestoreFileCalendarDbName = intent.getStringExtra(restoreFileCalendarDbName);
			mRestoreFileCalendarDbPath = intent.getStringExtra(restoreFileCalendarDbPath);
			mRestoreFileMainDbName = intent.getStringExtra(restoreFileMainDbName);
			mRestoreFileMainDbPath = intent.getStringExtra(restoreFileMainDbPath);
			mRestoreFileContentsDbName = intent.getStringExtra(restoreFileContentsDbName);
			mRestoreFileContentsDbPath = intent.getStringExtra(restoreFileContentsDbPath);
			mRestoreFileInformationDbName = intent.getStringExtra(restoreFileInformationDbName);
			mRestoreFileInformationDbPath = intent.getStringExtra(restoreFileInformationDbPath);
			mRestoreFileShukatsuDbName = intent.getStringExtra(restoreFileShukatsuDbName);
			mRestoreFileShukatsuDbPath = intent.getStringExtra(restoreFileShukatsuDbPath);
			mRestoreFileAgeDbName = intent.getStringExtra(TAG_RESTORE_AGEDIARY_DB_NAME);
			mRestoreFileAgeDbPath = intent.getStringExtra(TAG_RESTORE_AGEDIARY_DB_PATH);
			// Restore mode reads the flags under the RESTORE_* keys instead, and each keeps its
			// false default when its key is missing.
			mElenoteIsChecked = intent.getBooleanExtra(restoreElenote, mElenoteIsChecked);
			mShukatsuIsChecked = intent.getBooleanExtra(restoreShukatsu, mShukatsuIsChecked);
			mAgeIsChecked = intent.getBooleanExtra(RESTORE_AGE, mAgeIsChecked);

			makeRestoreLayout();
		}
	}

	/**
	 * バックアップ時画面作成
	 */
	private void makeBackupLayout() {
		this.setTitle(R.string.backup_attention_title);
		setContentView(R.layout.bk_backup_attetion);

		/** バックアップ実行 */
		executeButton = (Button) findViewById(R.id.backupExecute);
		// The listener reads the fields when clicked, not when it is set up, so it always sees the
		// values onCreate copied in.
		executeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogWriter.d(TAG, "mBackupFileName:" + mBackupFileName);
				// The first flag that is set decides the target. For example, with
				// mElenoteIsChecked and mAgeIsChecked both true, only the in-app activity starts,
				// and it receives the shukatsu and age flags.
				if (mElenoteIsChecked) {
					// BackupRestoreProgressアクティビティの起動
					Intent intent = new Intent(BackupRestoreAttentionActivity.this, BackupRestoreProgressActivity.class);
					// バックアップ
					intent.putExtra(layoutChange, true);
					// バックアップファイル名
					intent.putExtra(backupFileName, mBackupFileName);
					intent.putExtra(backupShukatsu, mShukatsuIsChecked);
					intent.putExtra(TAG_BACKUP_AGEDIARY, mAgeIsChecked);
					startActivity(intent);
					// Finishing right after startActivity takes this screen off the back stack, so
					// Back from the progress screen does not return here.
					finish();
				} else if (mAgeIsChecked) {
					Intent intent = new Intent();
					// The explicit class name means the Intent reaches only that activity. The
					// action and text/plain type travel with it for the receiver to inspect.
					intent.setClassName(TAG_AGEDIARY_PACKAGE, TAG_AGEDIARY_BACKUP_CLASS);
					// アクション
					intent.setAction(mBackupRestoreAction);
					intent.setType("text/plain");
					// Lets the other package's activity open in its own task rather than on top of
					// this one.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// This path forwards the shukatsu flag but not mAgeIsChecked.
					intent.putExtra(backupShukatsu, mShukatsuIsChecked);
					intent.putExtra(layoutChange, true);
					intent.putExtra(backupFileName, mBackupFileName);
					startActivity(intent);
					finish();
				} else {
					// 就活ノートアプリを起動
					Intent intent = new Intent();
					// Reached whenever neither mElenoteIsChecked nor mAgeIsChecked is set,
					// whatever mShukatsuIsChecked holds, including when no flag is set at all.
					intent.setClassName(mShukatsuPackage, mShukatsuBackupClass);
					// アクション
					intent.setAction(mBackupRestoreAction);
					intent.setType("text/plain");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(layoutChange, true);
					intent.putExtra(backupFileName, mBackupFileName);
					startActivity(intent);
					finish();
				}

			}
		});

		/** バックアップキャンセル */
		cancelButton = (Button) findViewById(R.id.backupExecuteCancel);
		// Cancel only closes the screen; nothing is started.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * リストア時画面作成
	 */
	private void makeRestoreLayout() {
		this.setTitle(R.string.restore_attention_title);
		setContentView(R.layout.bk_restore_attetion);

		/** リストア実行 */
		executeButton = (Button) findViewById(R.id.restoreExecute);
		executeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the same precedence as the backup screen: elenote first, then age, then the
				// other package.
				if (mElenoteIsChecked) {
					// BackupRestoreProgressアクティビティの起動
					Intent intent = new Intent(BackupRestoreAttentionActivity.this, BackupRestoreProgressActivity.class);
					// リストア
					intent.putExtra(layoutChange, false);
					// リストアファイル名
					intent.putExtra(restoreFileName, mRestoreFileName);
					// Every restore name and path is forwarded, all fourteen entries, including
					// the calendar, main and contents databases.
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
					intent.putExtra(TAG_RESTORE_AGEDIARY_DB_NAME, mRestoreFileAgeDbName);
					intent.putExtra(TAG_RESTORE_AGEDIARY_DB_PATH, mRestoreFileAgeDbPath);
					// The flags go out under the BACKUP_* keys here, not the RESTORE_* keys they
					// were read with.
					intent.putExtra(backupShukatsu, mShukatsuIsChecked);
					intent.putExtra(TAG_BACKUP_AGEDIARY, mAgeIsChecked);
					startActivity(intent);
					finish();
				} else if (mAgeIsChecked) {
					Intent intent = new Intent();
					intent.setClassName(TAG_AGEDIARY_PACKAGE, TAG_AGEDIARY_BACKUP_CLASS);
					// アクション
					intent.setAction(mBackupRestoreAction);
					intent.setType("text/plain");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// False tells the receiving activity to run a restore.
					intent.putExtra(layoutChange, false);
					// mBackupFileName is only set in backup mode, so this extra carries null here.
					intent.putExtra(backupFileName, mBackupFileName);
					intent.putExtra(backupShukatsu, mShukatsuIsChecked);

					// リストアファイル名
					intent.putExtra(restoreFileName, mRestoreFileName);
					intent.putExtra(restoreFilePath, mRestoreFilePath);
					// Only the file entry and the information, shukatsu and age database entries
					// are forwarded. The calendar, main and contents entries are not.
					intent.putExtra(restoreFileInformationDbName, mRestoreFileInformationDbName);
					intent.putExtra(restoreFileInformationDbPath, mRestoreFileInformationDbPath);
					intent.putExtra(restoreFileShukatsuDbName, mRestoreFileShukatsuDbName);
					intent.putExtra(restoreFileShukatsuDbPath, mRestoreFileShukatsuDbPath);
					intent.putExtra(TAG_RESTORE_AGEDIARY_DB_NAME, mRestoreFileAgeDbName);
					intent.putExtra(TAG_RESTORE_AGEDIARY_DB_PATH, mRestoreFileAgeDbPath);
					startActivity(intent);
					finish();
				} else {
					// 就活ノートアプリを起動
					Intent intent = new Intent();
					intent.setClassName(mShukatsuPackage, mShukatsuBackupClass);
					// インテント生成
					// アクション
					intent.setAction(mBackupRestoreAction);
					intent.setType("text/plain");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Same extras as the age path, sent to the class named by mShukatsuPackage and
					// mShukatsuBackupClass.
					intent.putExtra(layoutChange, false);
					intent.putExtra(backupFileName, mBackupFileName);
					intent.putExtra(backupShukatsu, mShukatsuIsChecked);
					// リストアファイル名
					intent.putExtra(restoreFileName, mRestoreFileName);
					intent.putExtra(restoreFilePath, mRestoreFilePath);
					intent.putExtra(restoreFileInformationDbName, mRestoreFileInformationDbName);
					intent.putExtra(restoreFileInformationDbPath, mRestoreFileInformationDbPath);
					intent.putExtra(restoreFileShukatsuDbName, mRestoreFileShukatsuDbName);
					intent.putExtra(restoreFileShukatsuDbPath, mRestoreFileShukatsuDbPath);
					intent.putExtra(TAG_RESTORE_AGEDIARY_DB_NAME, mRestoreFileAgeDbName);
					intent.putExtra(TAG_RESTORE_AGEDIARY_DB_PATH, mRestoreFileAgeDbPath);
					startActivity(intent);
					finish();
				}
			}
		});

		/** リストアキャンセル */
		cancelButton = (Button) findViewById(R.id.restoreExecuteCancel);
		// As on the backup screen, cancel closes without launching anything.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
