/*
 * Lets the user pick which data sets to back up and name the backup file. One data set is always
 * offered; up to two others appear only when a matching app is installed. onCreate binds each
 * checkbox to a boolean flag that its listener flips on every change, so each flag must start
 * equal to its checkbox state. The Shukatsu option appears only on a Japan-locale device where
 * that app is installed and an activity in it can be started. Next turns the flags and a
 * cleaned-up file name into extras for BackupRestoreAttentionActivity and closes this screen,
 * while Cancel just closes it.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * バックアップ用のアプリ選択画面
 *
 */
public class BackupActivity extends Activity {
    
    /**
     * Tag passed to LogWriter for the install and selection messages below.
     */
    private final String TAG = BackupActivity.class.getSimpleName();
    
    private Context mContext;
    private CheckBox appElenoteCheck;
    private CheckBox appShukatsuCheck;
    private CheckBox appAgeCheck;
    private Button nextButton;
    private Button cancelButton;
    /**
     * Selection flags read by the Next handler; each stays equal to its checkbox only by toggling
     * on every change, never by reading the checkbox or isChecked.
     */
    private boolean mElenoteIsChecked = false;
    private boolean mShukatsuIsChecked = false;
    private boolean mAgeIsChecked = false;
    private String mDefaultBackupFileName;

    /**
     * Keys for the extras put on the intent to BackupRestoreAttentionActivity; the string values,
     * not the field names, are what the intent carries.
     */
    private final String backupElenote = "BACKUP_ELENOTE";
    private final String backupShukatsu = "BACKUP_SHUKATSU";
    private final String TAG_BACKUP_AGEDIARY = "BACKUP_AGEDIARY";
    private final String layoutChange = "LAYOUT_CHANGE";   
    private final String backupFileName = "BACKUP_FILE_NAME";
    /**
     * Compared with each installed application's process name, and used with the class below as
     * the explicit target of the version check.
     */
    private final String mShukatsuPackage = "jp.co.velbemex.android.shukatsu";
    private final String mShukatsuBackupClass = "jp.co.velbemex.android.shukatsu.contents.BackupRestoreProgressActivity";
    private final String TAG_AGEDIARY_PACKAGE = "jp.co.velbemex.android.elenotehd.calendarview.agediary";
    private final String TAG_AGEDIARY_BACKUP_CLASS = "jp.co.velbemex.android.elenotehd.calendarview.agediary.BackupRestoreProgressActivity";
    
    /**
     * Action set on the intent that shukatsuAppVersionCheck sends to the Shukatsu activity.
     */
    private final String mShukatsuCheckAction = "jp.co.velbemex.android.elenotehd.intent.action.SHUKATSU_VERSION_CHECK";
    private LinearLayout appShukatsu;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept only for building toasts and reading string resources.
        mContext = this;
        
        setTitle(R.string.backup_title);
        setContentView(R.layout.bk_backup_selection) ;
        
        // The flag is set true together with the checkbox and before the listener is attached, so
        // the first toggle turns both off together.
        mElenoteIsChecked = true;
		appElenoteCheck = (CheckBox) findViewById(R.id.app_elenote_check);
		appElenoteCheck.setChecked(true);
		appElenoteCheck.setOnCheckedChangeListener(new OnCheckedChangeListener(){
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	// エレノート選択orアプリなし　
	        	if (!mElenoteIsChecked) {
		            mElenoteIsChecked = true;
	        	// エレノート未選択
	        	} else {
	        		mElenoteIsChecked = false;
	        	}
	        	// The box already holds isChecked when this runs, so this call changes nothing and
	        	// does not fire the listener again.
	        	appElenoteCheck.setChecked(isChecked);
	        }
	    });
        
		// If the age diary app is absent, appAgeCheck is never bound and mAgeIsChecked stays
		// false, so that data set is never requested.
		if(ageAppInstallCheck()) {
	        appAgeCheck = (CheckBox)findViewById(R.id.app_age_check);
	        appAgeCheck.setChecked(true);
	        mAgeIsChecked = true;
	        appAgeCheck.setOnCheckedChangeListener(new OnCheckedChangeListener(){
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            	if (!mAgeIsChecked) {
	                    mAgeIsChecked = true;
	            	} else {
	            		mAgeIsChecked = false;
	            	}
	            	appAgeCheck.setChecked(isChecked);
	            }
	        });
		}
		
		// Locale.equals needs both language and country to match, so only a ja_JP default shows
		// the Shukatsu option; elsewhere appShukatsuCheck stays null and mShukatsuIsChecked stays
		// false.
		if(Locale.JAPAN.equals(Locale.getDefault())) {
	        //Shukatsuバックアップ or 復元
	        appShukatsu = (LinearLayout) findViewById(R.id.chk_bk_Shukatsu);
	        appShukatsuCheck = (CheckBox)findViewById(R.id.app_shukatsu_check);
	        if (shukatsuAppInstallCheck()) {
		        // This call already starts the Shukatsu activity; only a thrown exception counts
		        // as a failed check, which hides the row and shows the version message.
		        if (!shukatsuAppVersionCheck()) {
		            appShukatsu.setVisibility(View.GONE);
		            appShukatsuCheck.setClickable(false);
		            Toast toast = Toast.makeText(mContext, mContext.getString(R.string.versioncheck_shukatsu), Toast.LENGTH_LONG);
		            toast.show();
		        } else { 
		        	LogWriter.d(TAG, "Shukatsu Check:" + true);
		        	mShukatsuIsChecked = true;
		            appShukatsuCheck.setChecked(true);
		        }
	        } else {
	            // Not installed: the row is hidden and the box left unchecked, which matches the
	            // flag's initial false.
	            appShukatsu.setVisibility(View.GONE);
	            appShukatsuCheck.setClickable(false);
	        }
	        // Attached after the initial setChecked(true) so that setting up the box does not flip
	        // the flag away from true.
	        appShukatsuCheck.setOnCheckedChangeListener(new OnCheckedChangeListener(){
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            	// 就活選択orアプリなし　
	            	if (!mShukatsuIsChecked) {
			            mShukatsuIsChecked = true;
		            // 就活未選択
	            	} else {
	            		mShukatsuIsChecked = false;
	            	}
	            	appShukatsuCheck.setChecked(isChecked);
	            }
	        });
		}
        
        // Default name from the current time, fifteen characters: eight date digits, an
        // underscore, six time digits; with no locale given, the device default locale formats it.
        SimpleDateFormat     	sDateFormat     = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date                 	sDate;
        long                 	sTime;
        sDate = new Date();
        sTime = sDate.getTime();
        final EditText          edit          	= (EditText)findViewById(R.id.backup_file_name);
        mDefaultBackupFileName = sDateFormat.format( new Date( sTime ) );
        edit.setText(mDefaultBackupFileName);
        
        nextButton = (Button)findViewById(R.id.backupNext);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { 
                // 次へボタン
                //  1.Elenoteバックアップ選択時 →　Elenoteバックアップ
                //  2.Shukatsu選択時　→　Shukatsuバックアップ
                //  3.Elenoteバックアップ/Shukatsuバックアップ選択時　→　両方バックアップ
                //  4.ElenoteバックアップもShukatsuバックアップも選択なし　→　警告
                
                LogWriter.d(TAG, "mBackupFileName:" + edit.getText().toString());

                // Looks up the same view as the outer edit, so both read the same text.
                final EditText edit = (EditText)findViewById(R.id.backup_file_name);
                String editbackupFileName = edit.getText().toString();
                
                // Removes every line separator (a newline on Android) from the name; the branches
                // are exclusive, so a name that had one then skips the empty and space checks
                // below.
                if(editbackupFileName.contains(System.getProperty("line.separator"))) {
                    editbackupFileName = editbackupFileName.replace(System.getProperty("line.separator"), "");
			    // ファイル名が未入力の場合
                } else if(editbackupFileName.equals("")) {
                    editbackupFileName = mDefaultBackupFileName;
			    // ファイル名にスペースが含まれる場合
                } else if(editbackupFileName.contains(" ")) {
                	editbackupFileName = mDefaultBackupFileName;
                } else {
                    editbackupFileName = edit.getText().toString();
                }
                
                // With nothing selected, only a short toast is shown and the screen stays open.
                if (!mElenoteIsChecked && !mShukatsuIsChecked && !mAgeIsChecked) {
                    // Elenote 未選択 and Shukatsu未選択
                    Toast toast = Toast.makeText(mContext, mContext.getString(R.string.checkbox_no_check), Toast.LENGTH_SHORT);
                    toast.show();
                    
                } else {
                    
                    // layoutChange is always true here; the three flags and the chosen file name
                    // travel as extras.
                    Intent intent = new Intent(BackupActivity.this, BackupRestoreAttentionActivity.class);
                    intent.putExtra(layoutChange, true);
                    intent.putExtra(backupElenote, mElenoteIsChecked);
                    intent.putExtra(backupShukatsu, mShukatsuIsChecked);
                    intent.putExtra(TAG_BACKUP_AGEDIARY, mAgeIsChecked);
                    intent.putExtra(backupFileName, editbackupFileName);
                    startActivity(intent);
                    
                    // Finishing right after startActivity removes this screen from the back stack,
                    // so Back from the next screen does not return here.
                    BackupActivity.this.finish();
                }
            }
        });
        
        cancelButton = (Button)findViewById(R.id.backupCancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { 
                // キャンセルボタン
                BackupActivity.this.finish();
            }
        });
    
        

    }
    
    /**
     * Scans every installed application and returns true at the first one whose process name
     * equals the Shukatsu package exactly; an empty list gives false.
     */
    private boolean shukatsuAppInstallCheck() {
        
        // アプリ一覧取得 確認 ***************************************
        PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> packageList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packageList) {
            // The package's process must match exactly: this app's own process name is a prefix of
            // the age diary package, so a substring test would always find it. The first hit ends the scan.
            if(mShukatsuPackage.equals(applicationInfo.processName)) {
                LogWriter.d(TAG, "Install Check" + applicationInfo.processName);
                return true;
            }
        }
        LogWriter.d(TAG, "Install Check Not Installed");
        return false;
    }
    
    /**
     * Same exact-match scan against the age diary package, without logging.
     */
    private boolean ageAppInstallCheck() {
    	
        // アプリ一覧取得 確認 ***************************************
        PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> packageList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packageList) {
            // The same exact test as the Shukatsu check, against the age diary package.
            if(TAG_AGEDIARY_PACKAGE.equals(applicationInfo.processName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Starts the Shukatsu activity in a new task and returns true whenever startActivity does not
     * throw; it reads no version number itself.
     */
    private boolean shukatsuAppVersionCheck() {
        // 就活アプリのActivityを起動 *******************************************
        try {
            Intent intent = new Intent();
            intent.setClassName(mShukatsuPackage, mShukatsuBackupClass);
            intent.setAction(mShukatsuCheckAction);
            intent.setType("text/plain");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent); 
            return true;
        } catch (Exception e) {
            // Any exception, such as ActivityNotFoundException when the class or action cannot be
            // resolved, is treated as a failed check.
            return false;
        }
    }
}
