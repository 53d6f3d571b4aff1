/*
 * Shows the end screen after a backup or a restore, chosen by the LAYOUT_CHANGE extra, which falls
 * back to backup when absent. Backup mode also shows the received file name. Both modes close only
 * through their button.
 */
package jp.co.velbemex.android.elenotehd.contents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import jp.co.velbemex.android.elenotehd.R;

public class BackupRestoreEndActivity extends Activity {

	private final String layoutChange = "LAYOUT_CHANGE";
	private final String backupFileName = "BACKUP_FILE_NAME";

	private Button closeButton;
	private String mBackupFileName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		boolean layoutChange = intent.getBooleanExtra(this.layoutChange, true);
		if (layoutChange) {
			// Only the backup screen shows the file name, so restore mode leaves it null.
			mBackupFileName = intent.getStringExtra(backupFileName);
			makeBackupLayout();
		} else {
			makeRestoreLayout();
		}
	}

	/**
	 * バックアップ成功時画面作成
	 */
	private void makeBackupLayout() {
		this.setTitle(R.string.backup_end_title);
		setContentView(R.layout.bk_backup_end);

		TextView setBackupFileName = (TextView) findViewById(R.id.backup_file_name_end);
		// Matches ja_JP exactly. A file name a.zip shows as 【a.zip】 on a Japan-set device. Any
		// other locale, including Japanese with another country or none, shows "a.zip". A missing
		// extra appears as null inside the marks.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			setBackupFileName.setText("【" + mBackupFileName + "】");
		} else {
			setBackupFileName.setText("\"" + mBackupFileName + "\"");
		}

		/** 成功画面を閉じる */
		closeButton = (Button) findViewById(R.id.backupEnd);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * リストア成功時画面作成
	 */
	private void makeRestoreLayout() {
		this.setTitle(R.string.restore_end_title);
		setContentView(R.layout.bk_restore_end);

		/** 成功画面を閉じる */
		closeButton = (Button) findViewById(R.id.restoreEnd);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
