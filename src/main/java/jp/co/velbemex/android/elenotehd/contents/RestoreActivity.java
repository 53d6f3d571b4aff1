/*
 * Lists the backup folders found under the VELBEMEX/BACKUP directory of external storage and hands
 * the chosen one to RestoreSelectActivity. setList walks that directory tree, creates one
 * RestoreData per folder and pairs it with files whose names contain both the folder name and a
 * category keyword. onCreate builds the adapter from that list. Its click handler then reads the
 * same mRestoreList in setIntentStart, which copies the names, paths and flags into intent extras
 * under the key constants and closes this screen.
 */
package jp.co.velbemex.android.elenotehd.contents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.adapter.NormalAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.RestoreData;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 *  restore 
 */

public class RestoreActivity extends Activity{

	
	private static final String TAG = RestoreActivity.class.getSimpleName();

//Restore Data	
	private final String restoreFileName 	= "RESTORE_FILE";
	/**
	 * The string constants from here on are intent extra keys, and setIntentStart puts one value
	 * under each of them.
	 */
	private final String restoreFilePath 	= "RESTORE_FILE_PATH";
	private final String restoreFileCalendarDbName 	= "RESTORE_CALENDAR_DB";
	private final String restoreFileCalendarDbPath 	= "RESTORE_CALENDAR_DB_PATH";
	private final String restoreFileMainDbName 	= "RESTORE_MAIN_DB";
	private final String restoreFileMainDbPath 	= "RESTORE_MAIN_DB_PATH";
	private final String restoreFileContentsDbName 	= "RESTORE_CONTENTS_DB";
	private final String restoreFileContentsDbPath 	= "RESTORE_CONTENTS_DB_PATH";
	private final String restoreElenoteBackupFileStatus 	= "RESTORE_ELENOTE_BACKUP_FILE_STATUS";

	/**
	 * Receives the same age flag as TAG_RESTORE_AGEDIARY_STATUS, so the flag is available under
	 * two keys.
	 */
	private final String RESTORE_AGE = "RESTORE_AGEDIARY";
	
	private final String restoreFileInformationDbName =  "RESTORE_INFORMATION_DB";
	private final String restoreFileInformationDbPath =  "RESTORE_INFORMATION_DB_PATH";
	private final String restoreFileShukatsuDbName = "RESTORE_SHUKATSU_DB";
	private final String restoreFileShukatsuDbPath = "RESTORE_SHUKATSU_DB_PATH";
	private final String restoreShukatsuBackupFileStatus 	= "RESTORE_SHUKATSU_BACKUP_FILE_STATUS";

	/**
	 * This key is kept apart from restoreShukatsuBackupFileStatus, so the age flag put under it
	 * leaves the shukatsu flag in the intent as it is.
	 */
	private final String TAG_RESTORE_AGEDIARY_STATUS = "RESTORE_AGEDIARY_BACKUP_FILE_STATUS";
	/**
	 * Keys for the name and path of the file that matched age_database.
	 */
	private final String TAG_RESTORE_AGEDIARY_DB_NAME = "RESTORE_AGEDIARY_DB";
	private final String TAG_RESTORE_AGEDIARY_DB_PATH = "RESTORE_AGEDIARY_DB_PATH";

	//context
	private Context mContext;	
	
//Restore Data List
	private List<ListData> mRestoreList;	

//Restore Path
	private final String restoreSdCardPath = "/VELBEMEX/BACKUP/";

//ListView	
	private ListView mListView;
	private NormalAdapter mAdapter;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//context
		mContext =this;

		setTitle( R.string.restore_list_title );
		
	    setContentView(R.layout.bk_restore_list);
	    mListView	= (ListView)findViewById(R.id.restore_file_list);
	    
        // setList fills mRestoreList before the listener can run, and the listener reads from that
        // list.
        mAdapter = new NormalAdapter( mContext, setList());
		mListView.setAdapter(mAdapter);
	    
	    
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // The row id, cast to int, is used as the index into mRestoreList, not the
				 // position.
				 setIntentStart(position, (int) id, mRestoreList);
			 }
		});

	}

	/**
	 * リストを設定します。
	 * 
	 * @return List<Data>
	 */
	public List<ListData> setList() {
		// Each call replaces the shared list, so the click handler always reads the most recent
		// scan.
		mRestoreList = new ArrayList<ListData>();
		List<String> fileList = new ArrayList<String>();
		List<String> filePathList = new ArrayList<String>();
		List<String> dirList = new ArrayList<String>();
		List<String> dirNameList = new ArrayList<String>();
		List<String> dirPathList = new ArrayList<String>();
		RestoreData restoreData = new RestoreData();
		
        File sdCard = Environment.getExternalStorageDirectory();
        
        // The root is only a starting point for the scan: it is never added to dirNameList, so it
        // gets no entry of its own.
        dirList.add(sdCard.getPath()+restoreSdCardPath);

		LogWriter.d(TAG, "SDCARD_PATH:"+sdCard.getPath());
		LogWriter.d(TAG, "Dir Exist");
		
		//Directory Check
		for(int i=0; i<dirList.size(); i++) {
			File subDirList = new File(dirList.get(i));
			String[] subFileName = subDirList.list();
			// File.list returns null when the path is not a directory or cannot be read, and in
			// that case the entry adds nothing.
			if(subFileName != null){
				for(int j=0; j<subFileName.length; j++) {
					File subFile = new File(subDirList.getPath()+"/"+subFileName[j]);
					if(subFile.isDirectory()) {
						LogWriter.d(TAG, "Directory:"+subFileName[j]);
						dirList.add(subDirList.getPath()+"/"+subFileName[j]);
						// Folder path and name are added together, and so are file path and name
						// below, so the same index refers to one entry in each pair of lists.
						dirPathList.add(subDirList.getPath()+"/"+subFileName[j]);
						dirNameList.add(subFileName[j]);
					} else {
						LogWriter.d(TAG, "etc:"+subFileName[j]);
						filePathList.add(subDirList.getPath()+"/"+subFileName[j]);
						fileList.add(subFileName[j]);
					}
				}
			}
		}
		
		// Category keywords, tested in this order for every file.
		String[] checkArray = {"calendar", "main_database", "contents","Information" ,"_shukatsu", "age_database"};
		// One RestoreData is created per folder found at any depth, with all three flags starting
		// as false.
		for(int i=0; i<dirNameList.size(); i++) {
			restoreData = new RestoreData();		
			restoreData.setName(dirNameList.get(i));
			restoreData.setPath(dirPathList.get(i));
			restoreData.setElenoteBackupFile(false);
			restoreData.setShukatsuBackupFile(false);

			restoreData.setAgeBackupFile(false);

			LogWriter.d(TAG, "getName:"+restoreData.getName());
			LogWriter.d(TAG, "getPath:"+restoreData.getPath());
			
			//Import files Path check
			for(int j=0; j<fileList.size(); j++) {
				// A file counts for this folder only if its name contains the folder name. The
				// first matching keyword decides the category, so for folder bk1 the file
				// bk1_main_database.db sets the main database fields. When several files match one
				// category, the last one scanned stays.
				if(fileList.get(j).contains(dirNameList.get(i)) 
						&& fileList.get(j).toString().contains(checkArray[0])
						&& !fileList.get(j).toString().contains("agediary")){
					restoreData.setCalendarDbFileName(fileList.get(j).toString());
					restoreData.setCalendarDbFilePath(filePathList.get(j).toString());
					LogWriter.d(TAG, "getCalendarName:"+restoreData.getCalendarDbName());
					LogWriter.d(TAG, "getCalendarPath:"+restoreData.getCalendarDbPath());
					// Matches for calendar, main_database and contents set the elenote flag, while
					// Information and _shukatsu set the shukatsu flag.
					restoreData.setElenoteBackupFile(true);
				} else if(fileList.get(j).contains(dirNameList.get(i)) 
						&& fileList.get(j).toString().contains(checkArray[1])
						&& !fileList.get(j).toString().contains("agediary")) {
					restoreData.setMainDbFileName(fileList.get(j).toString());
					restoreData.setMainDbFilePath(filePathList.get(j).toString());
					LogWriter.d(TAG, "getMainDbName:"+restoreData.getMainDbName());
					LogWriter.d(TAG, "getMainDbPath:"+restoreData.getMainDbPath());
					restoreData.setElenoteBackupFile(true);
				} else if(fileList.get(j).contains(dirNameList.get(i)) 
						&& fileList.get(j).toString().contains(checkArray[2])
						&& !fileList.get(j).toString().contains("agediary")) {
					restoreData.setContentsDbFileName(fileList.get(j).toString());
					restoreData.setContentsDbFilePath(filePathList.get(j).toString());
					LogWriter.d(TAG, "getContentsDbName:"+restoreData.getContentsDbName());
					LogWriter.d(TAG, "getContentsDbPath:"+restoreData.getContentsDbPath());
					restoreData.setElenoteBackupFile(true);
				} else if(fileList.get(j).contains(dirNameList.get(i)) 
						&& fileList.get(j).toString().contains(checkArray[3])
						&& !fileList.get(j).toString().contains("agediary")) {
					restoreData.setInformationDbFileName(fileList.get(j).toString());
					restoreData.setInformationDbFilePath(filePathList.get(j).toString());
					LogWriter.d(TAG, "getInformationDbName:"+restoreData.getInformationDbName());
					LogWriter.d(TAG, "getInformationDbPath:"+restoreData.getInformationDbPath());
					restoreData.setShukatsuBackupFile(true);
				} else if(fileList.get(j).contains(dirNameList.get(i)) 
						&& fileList.get(j).toString().contains(checkArray[4])
						&& !fileList.get(j).toString().contains("agediary")) {
					restoreData.setShukatsuDbFileName(fileList.get(j).toString());
					restoreData.setShukatsuDbFilePath(filePathList.get(j).toString());
					LogWriter.d(TAG, "getShukatsuDbName:"+restoreData.getShukatsuDbName());
					LogWriter.d(TAG, "getShukatsuDbPath:"+restoreData.getShukatsuDbPath());
					restoreData.setShukatsuBackupFile(true);
				} else if(fileList.get(j).contains(dirNameList.get(i)) 
						&& fileList.get(j).toString().contains(checkArray[5])) {
					restoreData.setmAgeDbBackupFile(fileList.get(j).toString());
					restoreData.setmAgeDbBackupFilePath(filePathList.get(j).toString());
					LogWriter.d(TAG, "getSAgeDbName:"+restoreData.getShukatsuDbName());
					LogWriter.d(TAG, "getAgeDbPath:"+restoreData.getShukatsuDbPath());
					restoreData.setAgeBackupFile(true);

				} else {
					LogWriter.d(TAG, "etc");
				}
			}
			// A folder is listed even when no file matched it, and its flags then stay false.
			mRestoreList.add(restoreData);
		}
		return mRestoreList;
	}
	
	/**
	 * 選択されたバックアップを渡して復元選択画面を開始します。
	 * 
	 * @param position 選択位置
	 * @param id 選択されたデータのID
	 * @param list バックアップのList
	 */
	public final void setIntentStart(int position, int id, List<ListData> list) {
		// The list holds only RestoreData objects built by setList, so this cast matches what the
		// list contains.
		LogWriter.d(TAG, "RestoreActivity:"+String.valueOf(list.get(id)));
		RestoreData restoreData = (RestoreData)list.get(id);

		LogWriter.d(TAG, "getName:"+restoreData.getName());
		LogWriter.d(TAG, "getPath:"+restoreData.getPath());
		LogWriter.d(TAG, "getCalendarName:"+restoreData.getCalendarDbName());
		LogWriter.d(TAG, "getCalendarPath:"+restoreData.getCalendarDbPath());
		LogWriter.d(TAG, "getMainDbName:"+restoreData.getMainDbName());
		LogWriter.d(TAG, "getMainDbPath:"+restoreData.getMainDbPath());
		LogWriter.d(TAG, "getContentsDbName:"+restoreData.getContentsDbName());
		LogWriter.d(TAG, "getContentsDbPath:"+restoreData.getContentsDbPath());
		LogWriter.d(TAG, "getInformationDbName:"+restoreData.getInformationDbName());
		LogWriter.d(TAG, "getInformationDbPath:"+restoreData.getInformationDbPath());
		LogWriter.d(TAG, "getShukatsuDbName:"+restoreData.getShukatsuDbName());
		LogWriter.d(TAG, "getShukatsuDbPath:"+restoreData.getShukatsuDbPath());
		
		// Every value from the selected entry goes into the intent under its key constant,
		// including null names for categories that were not found.
		Intent resotreSelect = new Intent(this, RestoreSelectActivity.class);
		resotreSelect.putExtra(restoreFileName, restoreData.getName());
		resotreSelect.putExtra(restoreFilePath, restoreData.getPath());
		resotreSelect.putExtra(restoreFileCalendarDbName, restoreData.getCalendarDbName());
		resotreSelect.putExtra(restoreFileCalendarDbPath, restoreData.getCalendarDbPath());
		resotreSelect.putExtra(restoreFileMainDbName, restoreData.getMainDbName());
		resotreSelect.putExtra(restoreFileMainDbPath, restoreData.getMainDbPath());
		resotreSelect.putExtra(restoreFileContentsDbName, restoreData.getContentsDbName());
		resotreSelect.putExtra(restoreFileContentsDbPath, restoreData.getContentsDbPath());
		resotreSelect.putExtra(restoreFileInformationDbName, restoreData.getInformationDbName());
		resotreSelect.putExtra(restoreFileInformationDbPath, restoreData.getInformationDbPath());
		resotreSelect.putExtra(restoreFileShukatsuDbName, restoreData.getShukatsuDbName());
		resotreSelect.putExtra(restoreFileShukatsuDbPath, restoreData.getShukatsuDbPath());
		// Both status flags are sent as booleans next to the file names.
		resotreSelect.putExtra(restoreElenoteBackupFileStatus, restoreData.getElenoteBackupFile());
		resotreSelect.putExtra(restoreShukatsuBackupFileStatus, restoreData.getShukatsuBackupFile());

		// This value goes under its own key, so the shukatsu status is kept for the next screen.
		resotreSelect.putExtra(TAG_RESTORE_AGEDIARY_STATUS, restoreData.isAgeBackupFile());
		resotreSelect.putExtra(RESTORE_AGE, restoreData.isAgeBackupFile());
		resotreSelect.putExtra(TAG_RESTORE_AGEDIARY_DB_NAME, restoreData.getmAgeDbBackupFile());
		resotreSelect.putExtra(TAG_RESTORE_AGEDIARY_DB_PATH, restoreData.getmAgeDbBackupFilePath());

		this.startActivity( resotreSelect );
		// finish closes this list, so it is not left open beneath the selection screen.
		finish();
	
	}
	
	
}
