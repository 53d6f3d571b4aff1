/*
 * Runs one backup or one restore of the app's three SQLite databases and two shared-preferences
 * XML files on an AsyncTask, picked by a boolean extra in the launching intent. A backup copies
 * each file from private storage into a folder named after the backup set under external storage.
 * A restore copies chosen external files back over the private ones. onCreate reads the extras
 * into fields and starts BackupTask or RestoreTask, whose onPostExecute shows a failure toast or
 * forwards the extras to an end screen or another package's activity, then finishes. Flags set in
 * onPreExecute block the Back key while a task runs.
 */
package jp.co.velbemex.android.elenotehd.contents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class BackupRestoreProgressActivity extends Activity {
    
    private static final String     TAG = BackupRestoreProgressActivity.class.getSimpleName();
    
    /**
     * Set to this activity in onCreate; both tasks and the copy helpers use it instead of the
     * Context passed to execute().
     */
    private Context                 mContext = null;
    /**
     * Extra keys. This key's boolean picks backup (true) or restore (false), and the outgoing
     * intents reuse it with the same meaning.
     */
    private final String            layoutChange = "LAYOUT_CHANGE";
    private final String            backupFileName = "BACKUP_FILE_NAME";
    private final String 		    mCalendarDb = "calendar";
    private final String 		    mMainDb = "main_database";
    private final String 		    mContentsDb = "contents";
    /**
     * Read from the restore intent and only passed on to the next activity; no file is copied with
     * it here.
     */
    private String                  mRestoreFileInformationDbName;
    private String                  mRestoreFileInformationDbPath;
    private final String            backupShukatsu = "BACKUP_SHUKATSU";
    /**
     * Name of the backup set. It becomes the folder name and the prefix of each copied file, e.g.
     * "B1" gives "B1_calendar" inside folder "B1".
     */
    private String                  mBackupFileName = null;
    /**
     * Set by backupDbToSd to the full backup folder path. backupPreferences refuses to run while
     * it is null, so at least one database copy must come first.
     */
    private String                  mBackupFilePath = null;
    private final String            restoreShukatsu = "RESTORE_SHUKATSU";
    private final String            restoreFileName = "RESTORE_FILE";
    private final String            restoreFilePath = "RESTORE_FILE_PATH";
    private final String            restoreFileCalendarDbName = "RESTORE_CALENDAR_DB";
    private final String            restoreFileCalendarDbPath = "RESTORE_CALENDAR_DB_PATH";
    private final String            restoreFileMainDbName = "RESTORE_MAIN_DB";
    private final String            restoreFileMainDbPath = "RESTORE_MAIN_DB_PATH";
    private final String            restoreFileContentsDbName = "RESTORE_CONTENTS_DB";
    private final String            restoreFileContentsDbPath = "RESTORE_CONTENTS_DB_PATH";
    private final String            restoreFileInformationDbName = "RESTORE_INFORMATION_DB";
    private final String            restoreFileInformationDbPath = "RESTORE_INFORMATION_DB_PATH";
    private final String            restoreFileShukatsuDbName = "RESTORE_SHUKATSU_DB";
    private final String            restoreFileShukatsuDbPath = "RESTORE_SHUKATSU_DB_PATH";
    /**
     * Like the information-database fields, these are only passed on to the next activity in the
     * restore chain.
     */
    private String                  mRestoreFileShukatsuDbName;
    private String                  mRestoreFileShukatsuDbPath;
    private String                  mRestoreFileAgeDbName;
    private String                  mRestoreFileAgeDbPath;
    private final String            TAG_RESTORE_AGEDIARY_DB_NAME = "RESTORE_AGEDIARY_DB";
    private final String            TAG_RESTORE_AGEDIARY_DB_PATH = "RESTORE_AGEDIARY_DB_PATH";
    
    /**
     * Restore-set name, used as the prefix of the preference files to restore, and the folder
     * those files are read from.
     */
    private String                  mRestoreFileName = null;
    private String                  mRestoreFilePath = null;
    private final List<String>      mRestoreCancelFilePath = null;
    /**
     * Appended to the external storage root, then the backup-set name. The leading and trailing
     * slashes keep the joined path well formed.
     */
    private final String            backupSdCardPath = "/VELBEMEX/BACKUP/";
    /**
     * Joined with the app's dataDir to reach the private shared-preferences folder, so source and
     * target names are file names, not paths.
     */
    private final String            sharedPreferencesDir = "/shared_prefs/";
    private final String            backupPreferencesFileDef = "jp.co.velbemex.android.elenotehd.preference.xml";
    /**
     * Follows the name Android gives an app's default shared preferences, package name plus
     * "_preferences.xml"; it is copied alongside the other preferences file.
     */
    private final String            backupPreferencesFile = "jp.co.velbemex.android.elenotehd_preferences.xml";
    /**
     * Per-database restore names and source paths from the intent. A name equal to "" skips that
     * database in RestoreTask.
     */
    private String                  mRestoreFileCalendarDbName = null;
    private String                  mRestoreFileCalendarDbPath = null;
    private String                  mRestoreFileMainDbName = null;
    private String                  mRestoreFileMainDbPath = null;
    private String                  mRestoreFileContentsDbName = null;
    private String                  mRestoreFileContentsDbPath = null;
    private BackupTask              mBackupTask = null;
    private RestoreTask             mRestoreTask = null;
    /**
     * True from a task's onPreExecute until its onPostExecute; dispatchKeyEvent reads these flags
     * to swallow Back while copying.
     */
    private boolean                 mBackupTaskControl = false;
    private boolean                 mRestoreTaskControl = false;
    /**
     * These two flags choose where onPostExecute goes next: the local end screen, the activity in
     * mShukatsuPackage, or the one in TAG_AGEDIARY_PACKAGE.
     */
    private boolean                 mShukatsuIsChecked = false;
    private boolean                 mAgeIsChecked = false;
    /**
     * Package and class of the activity started after this one when only mShukatsuIsChecked is
     * set; it is reached with an explicit component and the shared action below.
     */
    private final String            mShukatsuPackage = "jp.co.velbemex.android.shukatsu";
    private final String            mShukatsuBackupClass =
                                          "jp.co.velbemex.android.shukatsu.contents.BackupRestoreProgressActivity";
    private final String            mBackupRestoreAction = "jp.co.velbemex.android.elenotehd.intent.action.BACKUP_RESTORE";
    /**
     * Target when mAgeIsChecked is set, whether or not mShukatsuIsChecked is; that flag is
     * forwarded so the next step can continue the chain.
     */
    private final String            TAG_AGEDIARY_PACKAGE = "jp.co.velbemex.android.elenotehd.calendarview.agediary";
    private final String            TAG_AGEDIARY_BACKUP_CLASS =
                                          "jp.co.velbemex.android.elenotehd.calendarview.agediary.BackupRestoreProgressActivity";
    private final String            TAG_BACKUP_AGEDIARY       = "BACKUP_AGEDIARY";
    
    /**
     * Reads every extra into fields before starting a task, because the tasks and the forwarding
     * intents take their values only from these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.bk_backup_restore_progress);
        
        Intent intent = getIntent();
        
        // The default of true means an intent without this extra starts a backup.
        if (intent.getBooleanExtra(layoutChange, true)) {
            // backup
            mBackupFileName = intent.getStringExtra(backupFileName);
            LogWriter.d(TAG, "mBackupFileName:" + mBackupFileName);
            // The field's own value, false, is the default, so an absent extra means the other
            // package is not chained.
            mShukatsuIsChecked = intent.getBooleanExtra(backupShukatsu, mShukatsuIsChecked);
            mAgeIsChecked = intent.getBooleanExtra(TAG_BACKUP_AGEDIARY, mAgeIsChecked);
            mBackupTask = new BackupTask();
            // The task ignores its Context argument and works through the mContext field.
            mBackupTask.execute(mContext);
        } else {
            // restore
            mRestoreFileName = intent.getStringExtra(restoreFileName);
            LogWriter.d(TAG, "mRestoreFileName:" + mRestoreFileName);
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
            mShukatsuIsChecked = intent.getBooleanExtra(backupShukatsu, mShukatsuIsChecked);
            mAgeIsChecked = intent.getBooleanExtra(TAG_BACKUP_AGEDIARY, mAgeIsChecked);
            mRestoreFileAgeDbName = intent.getStringExtra(TAG_RESTORE_AGEDIARY_DB_NAME);
            mRestoreFileAgeDbPath = intent.getStringExtra(TAG_RESTORE_AGEDIARY_DB_PATH);
            mAgeIsChecked = intent.getBooleanExtra(TAG_BACKUP_AGEDIARY, mAgeIsChecked);
            
            // Only restore names and paths are read here; mBackupFileName stays null and is
            // forwarded as null by RestoreTask.
            mRestoreTask = new RestoreTask();
            mRestoreTask.execute(mContext);
        }
    }
    
    /**
     * backupDbToSd
     * argument's parameter :
     *              context     :Context
     *              backupDb    :Db name
     *              backupFile  :Backup file name
     *              backupFolder:Backup folder name
     *              backupFilePath:Backup base path on external storage
     * return : boolean          :true:backupDb is success
     *                           :false:backupDb is failure
     * summary : this is backup of Db
     * */
    private boolean backupDbToSd(Context context, String backupDb, String backupFile,
                                 String backupFolder, String backupFilePath) {
        // Copies the private database backupDb to backupFilePath + backupFolder + "/" + backupFile
        // under external storage, creating the folder if needed. If the database does not exist
        // yet, it writes an empty file instead, so every backup set has the same file list.
        boolean            lRet = true;
        FileChannel        lChannelSource = null;
        FileChannel        lChannelTarget = null;
        File               lSdCardFilePath = null;
        File               lNullDbFile = null;
        
        try {
            // Both names must be single path components, so neither can climb out of the backup
            // folder. String.valueOf turns a null folder into the text "null", which passes this
            // check.
            if (!isPlainFileName(String.valueOf(backupFolder)) || !isPlainFileName(backupFile)) {
                lRet = false;
                return lRet;
            }
            // The shared field is set here, so later backupPreferences calls write into the same
            // folder.
            mBackupFilePath = Environment.getExternalStorageDirectory().getPath()
                              + backupFilePath + backupFolder;
            
            File            filePathToSaved = new File(mBackupFilePath);
            // mkdirs creates missing parent folders too. It fails on an unwritable or unmounted
            // external store, and the backup then stops here with false.
            if (!filePathToSaved.exists()) {
                if (!filePathToSaved.mkdirs()) {
                    lRet = false;
                    return lRet;
                }
            }
            
            // getDatabasePath resolves the name in the app's private database folder; the file
            // there is what gets copied.
            String fileDb = context.getDatabasePath(backupDb).getPath();
            String fileSd = mBackupFilePath + "/" + backupFile;
            lNullDbFile = new File(fileDb);
            // When the database is missing, only the three known names get an empty placeholder.
            // Any other name writes nothing, leaves both channels null, and still returns true.
            if (!lNullDbFile.exists()) {
                // DBが無い場合は空ファイルを作成
                LogWriter.d(TAG, "Tmp File:" + fileSd);
                if (mCalendarDb.equals(backupDb)) {
                    lSdCardFilePath = new File(fileSd);
                    lSdCardFilePath.createNewFile();
                } else if (mMainDb.equals(backupDb)) {
                    lSdCardFilePath = new File(fileSd);
                    lSdCardFilePath.createNewFile();
                } else if (mContentsDb.equals(backupDb)) {
                    lSdCardFilePath = new File(fileSd);
                    lSdCardFilePath.createNewFile();
                    LogWriter.d(TAG, "mContentsDb File:" + backupDb);
                }
            } else {
                //ローカルファイルを読み込みストリームに渡す準備
                lChannelSource = new FileInputStream(fileDb).getChannel();
                //SDカードに保存
                lChannelTarget = new FileOutputStream(fileSd).getChannel();
            }
            // The source channel is non-null only when a real database was opened, which skips the
            // placeholder case.
            if (lChannelSource != null) {
                // Copies the whole file from offset 0 to its size in one transferTo call, then
                // closes both channels.
                lChannelSource.transferTo(0, lChannelSource.size(), lChannelTarget);
                
                lChannelSource.close();
                lChannelTarget.close();
            }
            
        } catch (Exception e) {
            // Any I/O error is logged and reported as false. BackupTask still tries the remaining
            // files and then counts this one as a failure.
            LogWriter.d(TAG, "Exception:" + e);
            lRet = false;
        }
        return lRet;
    }
    
    /**
     * backupPreferences
     * argument's parameter :　Context
     *                        backupPreferences: preferences file name
     *                        backupPreferencesFileName: backup preferences file name
     *                        
     * return : boolean          :true:backupDb is success
     *                           :false:backupDb is failure
     * summary : this is backup of preferences
     * */
    private boolean backupPreferences(Context context,
                                      String backupPreferences, String backupPreferencesFileName) {
        // Copies a shared-preferences XML file from the app's data folder into the current backup
        // folder under backupPreferencesFileName. A missing source becomes an empty placeholder,
        // like backupDbToSd.
        boolean            lRet = true;
        FileChannel        lChannelSource = null;
        FileChannel        lChannelTarget = null;
        File               lNullDbFile = null;
        
        // mBackupFilePath is null until backupDbToSd has reached the folder step, so calling this
        // first fails at once instead of writing to "null/...".
        if (mBackupFilePath == null || !isPlainFileName(backupPreferencesFileName)) {
            lRet = false;
            return lRet;
        }
        
        //バックアップ元準備
        String  fileDb = context.getApplicationInfo().dataDir
                         + sharedPreferencesDir + backupPreferences;
        //バックアップ先準備
        String  fileSd = mBackupFilePath + "/" + backupPreferencesFileName;
        
        try {
            lNullDbFile = new File(fileDb);
            LogWriter.d(TAG, "lNullDbFile:" + lNullDbFile);
            // Only the two known preference names get an empty placeholder; with any other missing
            // name nothing is written and the result stays true.
            if (!lNullDbFile.exists()) {
                LogWriter.d(TAG, "Tmp File:" + mBackupFilePath);
                if (backupPreferencesFileDef.equals(backupPreferences)) {
                    File    mPreferencesDef = new File(fileSd);
                    mPreferencesDef.createNewFile();
                    LogWriter.d(TAG, "backupPreferencesFileDef:" + backupPreferences);
                } else if (backupPreferencesFile.equals(backupPreferences)) {
                    File    mPreferences = new File(fileSd);
                    mPreferences.createNewFile();
                    LogWriter.d(TAG, "backupPreferencesFile:" + backupPreferences);
                }
            } else {
                //ローカルファイルを読み込みストリームに渡す準備
                lChannelSource = new FileInputStream(fileDb).getChannel();
                //SDカードに保存
                lChannelTarget = new FileOutputStream(fileSd).getChannel();
            }
            // A placeholder leaves the source channel null, so no copy is attempted.
            if (lChannelSource != null) {
                lChannelSource.transferTo(0, lChannelSource.size(), lChannelTarget);
                
                lChannelSource.close();
                lChannelTarget.close();
            }
            LogWriter.d(TAG, "from fileDb=" + fileDb
                        + " To fileSd=" + fileSd);
        } catch (Exception e) {
            LogWriter.d(TAG, "Exception:" + e);
            lRet = false;
        }
        return lRet;
    }
    
    /**
     * restoreDbFromSd
     * argument's parameter :　Context
     *                        restoreDb: restore Db name
     *                        restoreFile: restore file name
     *                        restoreFilePath: restore file path 
     * return : boolean          :true:restore is success
     *                           :false:restore is failure
     * summary : this is restore of Db
     * */
    private boolean restoreDbFromSd(Context context,
                                    String restoreDb, String restoreFile, String restoreFilePath) {
        // Copies the external file at restoreFilePath over the private database named restoreDb.
        // The restoreFile argument is only a label here; the full source path decides what is
        // read.
        boolean            lRet = true;
        
        try {
            LogWriter.d(TAG, "restoreDbFromSd");
            //リストア復旧準備
            String      fileDb = context.getDatabasePath(restoreDb).getPath();
            //リストア元準備
            String  fileSd = restoreFilePath;
            // The source is used exactly as given, with no folder prefix or name check, so callers
            // must pass a complete path.
            LogWriter.d(TAG, "Restore File:" + fileSd);
            //SDカードのファイルを読み込みストリームに渡す準備
            FileChannel lChannelSource = new FileInputStream(fileSd).getChannel();
            //復元
            FileChannel lChannelTarget = new FileOutputStream(fileDb).getChannel();
            // FileOutputStream truncates the target first, so the old database is replaced, not
            // merged.
            lChannelSource.transferTo(0, lChannelSource.size(), lChannelTarget);
            
            lChannelSource.close();
            lChannelTarget.close();
            LogWriter.d(TAG, "To fileDb=" + fileDb
                        + " from fileSd=" + fileSd);
        } catch (Exception e) {
            // A missing source, unreadable file or write error gives false; RestoreTask ORs this
            // into mFailed.
            LogWriter.d(TAG, "Exception:" + e);
            lRet = false;
        }
        return lRet;
    }
    
    /**
     * isPlainFileName
     * summary : true if the name is a single path component
     * */
    private static boolean isPlainFileName(String name) {
        // Accepts a name only if it is non-null, is not "." or "..", and has no '/', platform
        // separator or NUL character. For example "B1_calendar" passes, while "../x" and "a/b"
        // fail.
        return name != null
               && !".".equals(name) && !"..".equals(name)
               && name.indexOf('/') < 0
               && name.indexOf(File.separatorChar) < 0
               && name.indexOf('\0') < 0;
    }
    
    /**
     * deleteDb
     * argument's parameter :　Context
     *                        deleteDb: delete Db name
     * return : boolean          :true:delete is success
     *                           :false:delete is failure
     * summary : this is delete of Db
     * */
    private boolean deleteDb(Context context, String deleteDb) {
        boolean             lRet = true;
        
        try {
            String          fileDb = context.getDatabasePath(deleteDb).getPath();
            File            deleteFilePath = new File(fileDb);
            //ファイルの削除
            deleteFilePath.delete();
        } catch (Exception e) {
            LogWriter.d(TAG, "Exception:" + e);
            lRet = false;
        }
        return lRet;
    }
    
    /**
     * restorePreferencesFromSd
     * argument's parameter :　Context
     *                        restorePreferences: restore preferences file name
     *                        restorePreferencesFile: restore preferences file name 
     * return : boolean          :true:restore is success
     *                           :false:restore is failure
     * summary : this is restore of Preferences
     * */
    private boolean restorePreferencesFromSd(Context context, String restorePreferences,
                                             String restorePreferencesFile) {
        
        boolean             lRet = true;
        
        if (!isPlainFileName(restorePreferencesFile)) {
            lRet = false;
            return lRet;
        }
        
        //リストア復旧準備
        String      fileDb = context.getApplicationInfo().dataDir
                             + sharedPreferencesDir + restorePreferences;
        //リストア元準備
        String      fileSd = mRestoreFilePath + "/" + restorePreferencesFile;
        
        // Reads mRestoreFilePath + "/" + restorePreferencesFile and overwrites the app's private
        // preferences file. Unlike a backup, a missing source here is a failure, not a
        // placeholder.
        try {
            //SDカードのファイルを読み込みストリームに渡す準備
            FileChannel lChannelSource = new FileInputStream(fileSd).getChannel();
            //復元
            FileChannel lChannelTarget = new FileOutputStream(fileDb).getChannel();
            lChannelSource.transferTo(0, lChannelSource.size(), lChannelTarget);
            
            lChannelSource.close();
            lChannelTarget.close();
            LogWriter.d(TAG, "from fileSd=" + fileSd
                        + " To fileDb=" + fileDb);
            
        } catch (Exception e) {
            LogWriter.d(TAG, "Exception:" + e);
            
            lRet = false;
        }
        return lRet;
    }
    
    /**
     * backupCancel
     * argument's parameter :　file list
     * return : boolean          :true:backup delete is success
     *                           :false:backup delete is failure
     * summary : deletes the backup files recursively
     * */
    private boolean backupCancel(File fileList) {
        //復元失敗時にバックアップファイルを削除
        boolean lRet = false;
        // Deletes fileList depth-first: each child first, then the directory itself. It stops and
        // returns false at the first child that cannot be deleted, and returns false outright
        // while mBackupFilePath is null.
        if (mBackupFilePath != null) {
            // SDカードにディレクトリがあれば
            if (fileList.isDirectory()) {
                // File.list returns names only, so each child is rebuilt from its parent before
                // the recursive call.
                String[] subFile = fileList.list();
                // ディレクトリ内のファイルをすべて削除
                for (int i = 0; i < subFile.length; i++) {
                    LogWriter.d(TAG, "deleteFile:" + subFile[i]);
                    // 削除対象ファイルのフルパスを指定して再帰的に削除
                    if (!backupCancel(new File(fileList, subFile[i]))) {
                        LogWriter.d(TAG, "deleteFile failed");
                        return lRet;
                    }
                }
            }
            // ディレクトリ内ファイルがすべて削除されればルートディレクトリを削除して終了
            LogWriter.d(TAG, "deleteDir");
            // Reached for plain files and for directories whose children are all gone; the result
            // is whatever File.delete reports.
            lRet =  fileList.delete();
        }
        return lRet;
    }
    
    /**
     * restoreCancel
     * argument's parameter :　file list
     * return : boolean          :true:restore delete is success
     *                           :false:restore delete is failure
     * summary : restores the saved Db files and deletes the backup files
     * */
    private boolean restoreCancel(File fileList) {
        //復元失敗時にリストアファイルを削除
        boolean lRet = false;
        boolean calendarDb = false;
        boolean mainDb = false;
        boolean contentsDb = false;
        try {
            if (!mRestoreCancelFilePath.isEmpty()) {
                if (mRestoreCancelFilePath.get(0) != null) {
                    LogWriter.d(TAG, "restoreCalendarDbFileTmp:" + mRestoreCancelFilePath.get(0));
                    calendarDb = restoreDbFromSd(mContext, mCalendarDb
                                      , mRestoreFileCalendarDbName,
                                        mRestoreCancelFilePath.get(0));
                }
                if (mRestoreCancelFilePath.get(1) != null) {
                    LogWriter.d(TAG, "restoreMainDbFileTmp:" + mRestoreCancelFilePath.get(1));
                    mainDb = restoreDbFromSd(mContext, mMainDb
                                      , mRestoreFileMainDbName,
                                        mRestoreCancelFilePath.get(1));
                }
                if (mRestoreCancelFilePath.get(2) != null) {
                    LogWriter.d(TAG, "restoreContentsDbFileTmp:" + mRestoreCancelFilePath.get(2));
                    contentsDb = restoreDbFromSd(mContext, mContentsDb
                                      , mRestoreFileContentsDbName,
                                        mRestoreCancelFilePath.get(2));
                }
                if (!(calendarDb || mainDb || contentsDb)) {
                    LogWriter.d(TAG, "No RestoreTmpFile1. Need not to restore.");
                    lRet = true;
                    return lRet;
                } else {
                    backupCancel(fileList);
                    lRet = true;
                    return lRet;
                }
            } else {
                backupCancel(fileList);
                LogWriter.d(TAG, "No RestoreTmpFile2. Need not to restore.");
                lRet = true;
                return lRet;
            }
        } catch (Exception e) {
            backupCancel(fileList);
            LogWriter.d(TAG, "Exception at Restore." + e);
            lRet = false;
        }
        return lRet;
    }
    
    
    /**
     * backup BackupTask
     * summary : this is backup of Task
     * */
    private class BackupTask extends AsyncTask<Context, Integer, Void> {
        
        /**
         * Set on the worker thread and read in onPostExecute, which AsyncTask runs on the main
         * thread after doInBackground returns.
         */
        private boolean mFailed = false;
        
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the Back-key block is in place
            // before any file is touched.
            setProgressBarVisibility(true);
            mBackupTaskControl = true;
            LogWriter.d(TAG, "mBackupTaskControl" + mBackupTaskControl);
        }
        
        @Override
        protected Void doInBackground(Context... params) {
            try {
                // Copies the three databases, then the two preference files, in this order. The
                // first database copy sets mBackupFilePath, which the preference copies need.
                if (mBackupTaskControl) {
                    //カレンダーバックアップ
                    boolean calendarDb = backupDbToSd(mContext, mCalendarDb
                                                          , mBackupFileName + "_" + mCalendarDb
                                                          , mBackupFileName, backupSdCardPath);
                    if (calendarDb) {
                        LogWriter.d(TAG, "mCalendarDb backup");
                    }
                    
                    // Each copy runs even if an earlier one failed, so as many files as possible
                    // reach the backup folder before the result is judged.
                    boolean mainDb = backupDbToSd(mContext, mMainDb
                                                      , mBackupFileName + "_" + mMainDb
                                                      , mBackupFileName, backupSdCardPath);
                    if (mainDb) {
                        LogWriter.d(TAG, "mMainDb backup");
                    }
                    boolean contentsDb = backupDbToSd(mContext, mContentsDb
                                                          , mBackupFileName + "_" + mContentsDb
                                                          , mBackupFileName, backupSdCardPath);
                    if (contentsDb) {
                        LogWriter.d(TAG, "mContentsDb backup");
                    }
                    //ユーザ設定のバックアップ
                    boolean prefDef = backupPreferences(mContext, backupPreferencesFileDef,
                                      mBackupFileName + "_" + backupPreferencesFileDef);
                    // The preference files get the same backup-set prefix, e.g. "B1_" before the
                    // preferences file name, so a restore can find them by name.
                    boolean pref = backupPreferences(mContext,
                                      backupPreferencesFile, mBackupFileName + "_" +
                                      backupPreferencesFile);
                    // One failure among the five marks the whole backup failed. For example, true,
                    // true, false, true, true gives mFailed = true.
                    mFailed = !(calendarDb && mainDb && contentsDb && prefDef && pref);
                }
            } catch (Exception e) {
                LogWriter.d(TAG, "Exception:" + e);
                mFailed = true;
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // On failure the flag is cleared and the activity finishes after a toast; the chain to
            // the end screen or other packages does not start.
            if (mFailed) {
                Toast.makeText(mContext, R.string.backup_failed, Toast.LENGTH_LONG).show();
                mBackupTaskControl = false;
                finish();
                return;
            }
            // With neither flag set, the local end screen gets layoutChange true and the set name
            // to show.
            if (!mShukatsuIsChecked && !mAgeIsChecked) {
                Intent intent = new Intent(BackupRestoreProgressActivity.this,
                                           BackupRestoreEndActivity.class);
                intent.putExtra(layoutChange, true);
                intent.putExtra(backupFileName, mBackupFileName);
                BackupRestoreProgressActivity.this.startActivity(intent);
                
                mBackupTaskControl = false;
                LogWriter.d(TAG, "mBackupTaskControl" + mBackupTaskControl);
                finish();
            } else if (!mAgeIsChecked &&
                       mShukatsuIsChecked) {
                // Only mShukatsuIsChecked: the activity in another package is started with
                // FLAG_ACTIVITY_NEW_TASK, which starting an explicit activity outside this app's
                // task needs, and is given the same backup-set name.
                Intent intent = new Intent();
                intent.setClassName(mShukatsuPackage, mShukatsuBackupClass);
                intent.setAction(mBackupRestoreAction);
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 就活アプリ
                intent.putExtra(layoutChange, true);
                intent.putExtra(backupFileName, mBackupFileName);
                BackupRestoreProgressActivity.this.startActivity(intent);
                mBackupTaskControl = false;
                LogWriter.d(TAG, "mBackupTaskControl" + mBackupTaskControl);
                finish();
            } else {
                // Any case with mAgeIsChecked lands here. The mShukatsuIsChecked value rides
                // along, so both flags set gives the TAG_AGEDIARY_PACKAGE activity first, with
                // mShukatsuIsChecked true.
                Intent intent = new Intent();
                intent.setClassName(TAG_AGEDIARY_PACKAGE,
                            TAG_AGEDIARY_BACKUP_CLASS);
                intent.setAction(mBackupRestoreAction);
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(layoutChange, true);
                intent.putExtra(backupFileName, mBackupFileName);
                intent.putExtra(backupShukatsu, mShukatsuIsChecked);
                BackupRestoreProgressActivity.this.startActivity(intent);
                mBackupTaskControl = false;
                LogWriter.d(TAG, "mBackupTaskControl" + mBackupTaskControl);
                finish();
            }
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogWriter.d(TAG, "onCancelled:backup Cancel");
        }
    }
    
    /**
     * restore RestoreTask
     * summary : this is restore of Task
     * */
    private class RestoreTask extends AsyncTask<Context, Integer, Void> {
        
        /**
         * Restore result for onPostExecute. It only ever gets ORed toward true, so one failed step
         * marks the whole restore failed.
         */
        private boolean mFailed = false;
        
        @Override
        protected void onPreExecute() {
            setProgressBarVisibility(true);
            mRestoreTaskControl = true;
            LogWriter.d(TAG, "mRestoreTaskControl" + mRestoreTaskControl);
        }
        
        @Override
        protected Void doInBackground(Context... params) {
            try {
                // Restores up to three databases from their given full paths, then both preference
                // files from mRestoreFilePath. A null database name throws here and is caught
                // below as a failure.
                if (mRestoreTaskControl) {
                    //復旧
                    if (!mRestoreFileCalendarDbName.equalsIgnoreCase("")) {
                        // The empty-string check lets the caller skip a database that is not in
                        // the chosen set; a failed copy does not stop the others.
                        mFailed |= !restoreDbFromSd(mContext, mCalendarDb
                                        , mRestoreFileCalendarDbName,
                                        mRestoreFileCalendarDbPath);
                    }
                    if (!mRestoreFileMainDbName.equalsIgnoreCase("")) {
                        mFailed |= !restoreDbFromSd(mContext, mMainDb
                                        , mRestoreFileMainDbName,
                                        mRestoreFileMainDbPath);
                    }
                    if (!mRestoreFileContentsDbName.equalsIgnoreCase("")) {
                        mFailed |= !restoreDbFromSd(mContext, mContentsDb
                                        , mRestoreFileContentsDbName,
                                        mRestoreFileContentsDbPath);
                    }
                    //ユーザ設定の復元
                    mFailed |= !restorePreferencesFromSd(mContext, backupPreferencesFileDef,
                                             mRestoreFileName + "_" + backupPreferencesFileDef);
                    // Preference files are found by naming convention, restore-set name + "_" +
                    // file name, matching what BackupTask wrote.
                    mFailed |= !restorePreferencesFromSd(mContext, backupPreferencesFile,
                                             mRestoreFileName + "_" + backupPreferencesFile);
                }
            } catch (Exception e) {
                LogWriter.d(TAG, "Exception:" + e);
                mFailed = true;
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // A failed restore shows a toast and finishes without forwarding, so no other
            // package's restore runs after a partial one.
            if (mFailed) {
                Toast.makeText(mContext, R.string.restore_failed, Toast.LENGTH_LONG).show();
                mRestoreTaskControl = false;
                finish();
                return;
            }
            //リストア終了画面表示
            if (!mShukatsuIsChecked && !mAgeIsChecked) {
                // The end screen gets only layoutChange false; it needs no file names after a
                // restore.
                Intent intent = new Intent(BackupRestoreProgressActivity.this,
                                           BackupRestoreEndActivity.class);
                intent.putExtra(layoutChange, false);
                BackupRestoreProgressActivity.this.startActivity(intent);
                
                mRestoreTaskControl = false;
                LogWriter.d(TAG, "mRestoreTaskControl" + mRestoreTaskControl);
                finish();
            } else if (!mAgeIsChecked && mShukatsuIsChecked) {
                // Forwards every restore extra read in onCreate so the activity in
                // mShukatsuPackage can restore its own databases from the same set.
                Intent intent = new Intent();
                intent.setClassName(mShukatsuPackage, mShukatsuBackupClass);
                intent.setAction(mBackupRestoreAction);
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                // 就活アプリ
                intent.putExtra(layoutChange, false);
                // mBackupFileName is still null in restore mode, so this extra is null.
                intent.putExtra(backupFileName, mBackupFileName);
                intent.putExtra(restoreFileName, mRestoreFileName);
                intent.putExtra(restoreFilePath, mRestoreFilePath);
                intent.putExtra(backupShukatsu, mShukatsuIsChecked);
                intent.putExtra(restoreFileInformationDbName, mRestoreFileInformationDbName);
                intent.putExtra(restoreFileInformationDbPath, mRestoreFileInformationDbPath);
                intent.putExtra(restoreFileShukatsuDbName, mRestoreFileShukatsuDbName);
                intent.putExtra(restoreFileShukatsuDbPath, mRestoreFileShukatsuDbPath);
                BackupRestoreProgressActivity.this.startActivity(intent);
                mBackupTaskControl = false;
                LogWriter.d(TAG, "mBackupTaskControl" + mBackupTaskControl);
                finish();
            } else {
                // Same forwarding as the branch above, plus the TAG_RESTORE_AGEDIARY_DB_NAME and
                // path extras the TAG_AGEDIARY_PACKAGE activity needs.
                Intent intent = new Intent();
                intent.setClassName(TAG_AGEDIARY_PACKAGE,
                            TAG_AGEDIARY_BACKUP_CLASS);
                intent.setAction(mBackupRestoreAction);
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                intent.putExtra(layoutChange, false);
                intent.putExtra(backupFileName, mBackupFileName);
                intent.putExtra(restoreFileName, mRestoreFileName);
                intent.putExtra(restoreFilePath, mRestoreFilePath);
                intent.putExtra(backupShukatsu, mShukatsuIsChecked);
                intent.putExtra(restoreFileInformationDbName, mRestoreFileInformationDbName);
                intent.putExtra(restoreFileInformationDbPath, mRestoreFileInformationDbPath);
                intent.putExtra(restoreFileShukatsuDbName, mRestoreFileShukatsuDbName);
                intent.putExtra(restoreFileShukatsuDbPath, mRestoreFileShukatsuDbPath);
                intent.putExtra(TAG_RESTORE_AGEDIARY_DB_NAME, mRestoreFileAgeDbName);
                intent.putExtra(TAG_RESTORE_AGEDIARY_DB_PATH, mRestoreFileAgeDbPath);
                BackupRestoreProgressActivity.this.startActivity(intent);
                mBackupTaskControl = false;
                LogWriter.d(TAG, "mBackupTaskControl" + mBackupTaskControl);
                finish();
            }
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogWriter.d(TAG, "onCancelled:restore Cancel");
        }
    }
    
    
    /**
     * dispatchKeyEvent
     * summary : this is key down check
     * */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows a Back key-down while either task flag is true, so the screen cannot be left
        // mid-copy. Key-up events and every other key fall through to the normal handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mBackupTaskControl) {
                    LogWriter.d(TAG, "mBackupTaskControl:" + mBackupTaskControl);
                    return true;
                } else if (mRestoreTaskControl) {
                    LogWriter.d(TAG, "mRestoreTaskControl:" + mRestoreTaskControl);
                    return true;
                }
            }
        }
        
        // After onPostExecute clears the flags, or when no task ran, Back behaves as usual.
        return super.dispatchKeyEvent(event);
    }
}
