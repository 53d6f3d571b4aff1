/*
 * Receives content that other apps share through ACTION_SEND or ACTION_SEND_MULTIPLE. It copies
 * each shared image, text or audio file into folders under external storage and records each copy
 * as a memo row through the matching DAO. onCreate reads the intent and calls saveShareData.
 * saveShareData picks the memo kind from the MIME type and hands each Uri to the save method for
 * that kind, and the combined boolean picks the message the dialog shows. Each save method opens
 * its own writable database and closes it in finally, names its copy with a millisecond timestamp,
 * and refuses files inside this app's own data directory.
 */
package jp.co.velbemex.android.elenotehd;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velbemex.android.elenotehd.contents.container.PhotoMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.TextTitles;
import jp.co.velbemex.android.elenotehd.contents.container.VoiceTitles;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.PhotoMemoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TextMemoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.VoiceMemoDAO;
import jp.co.velbemex.android.elenotehd.util.BitmapProcessing;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class ShareDialogActivity extends Activity {
    private Context mContext;

    private Intent sharedIntent;

    private static final String TAG = ShareDialogActivity.class.getSimpleName();

    /**
     * Seventeen digits down to milliseconds; copies and their titles are told apart only by this
     * stamp.
     */
    private static final String DATEFORMAT = "yyyyMMddHHmmssSSS";

    /**
     * Computed once, when the class loads, from the external storage root at that moment.
     */
    private static final String PHOTO_FOLDERPATH = getSdCardPath() + "/VELBEMEX/PHOTO/";

    /**
     * Thumbnails sit inside the photo folder and reuse the photo's timestamp name, so a photo and
     * its thumbnail have the same file name in different folders.
     */
    private static final String THUMBNAILPATH = getSdCardPath() + "/VELBEMEX/PHOTO/Thumbnails/";

    /**
     * Kind codes chosen in saveShareData; TYPE_PHOTO is also the fallback when the MIME type
     * matches none of the checks.
     */
    private static final int TYPE_PHOTO = 0;

    private static final int TYPE_TEXT = 1;

    private static final int TYPE_VOICE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the save methods, which use it for the database helper, the content resolver,
        // toasts and the application info.
        mContext = this;

        // ダイアログのレイアウトを指定
        setContentView(R.layout.share_dialog_act);

        // Only the top folder is created here; each save method creates its own subfolder before
        // writing.
        File velbemexFolder = new File(Environment.getExternalStorageDirectory().toString() + "/VELBEMEX/");
        if (!velbemexFolder.exists()) {
            velbemexFolder.mkdirs();
        }

        sharedIntent = getIntent();

        // Saving runs synchronously on the UI thread before the message is set, so the dialog
        // shows its result only after every copy has finished.
        boolean status = saveShareData();

        TextView statusText = (TextView)findViewById(R.id.share_message);

        if (status) {
        	statusText.setText(R.string.share_complete);
        } else {
        	statusText.setText(R.string.share_uncomplete);
        }

        // The dialog stays open until this button finishes the activity.
        View closeButton = findViewById(R.id.close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });

    }
    /**
     *共有データを保存
     */
    public boolean saveShareData(){
		// Starts as photo, so a MIME type containing none of "image", "text" or "audio" is handled
		// as a photo.
		int type = TYPE_PHOTO;
		boolean status = true;
        if (sharedIntent.getType().indexOf("image") != -1) {
            type = TYPE_PHOTO;
        }
        else if (sharedIntent.getType().indexOf("text") != -1) {
            type = TYPE_TEXT;
        }
        else if (sharedIntent.getType().indexOf("audio") != -1) {
            type = TYPE_VOICE;
        }
        if (Intent.ACTION_SEND.equals(sharedIntent.getAction())) {
        	// For text this can be null when only EXTRA_TEXT is shared; saveShareTextData takes a
        	// null Uri as the signal to write the text itself.
        	Uri uri = (Uri)sharedIntent.getParcelableExtra(Intent.EXTRA_STREAM);

        	switch (type) {
	        	case TYPE_PHOTO:
	        		status = saveSharePhotoData(uri);
	        		break;

	        	case TYPE_TEXT:
	        		status = saveShareTextData(uri);
	        		break;

	        	case TYPE_VOICE:
	        		status = saveShareVoiceData(uri);
	        		break;

	        	default:
	        		break;
        	}

        } else {
            // With any other action status stays true, so the dialog shows the complete message
            // without anything being saved.
            if (Intent.ACTION_SEND_MULTIPLE.equals(sharedIntent.getAction())) {
            	LogWriter.d(TAG, "Share getSide-----------MULTIPLE");

            	List<Uri> uriList = new ArrayList<Uri>();

            	// The empty list created above is replaced by the list the intent carries.
            	uriList = sharedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            	// Each Uri is saved on its own, and &= turns the overall result false if any one
            	// save fails while the later items are still tried.
            	for (int uriCnt = 0; uriCnt < uriList.size(); uriCnt++) {
	            	switch (type) {
			        	case TYPE_PHOTO:
			        		status &= saveSharePhotoData(uriList.get(uriCnt));
			        		break;

			        	case TYPE_TEXT:
			        		status &= saveShareTextData(uriList.get(uriCnt));
			        		break;

			        	case TYPE_VOICE:
			        		status &= saveShareVoiceData(uriList.get(uriCnt));
			        		break;

			        	default:
			        		break;
	            	}

            	}
            }
        }
        return status;
    }

    /**
     *共有のフォトメモデータを保存
     */
    public boolean saveSharePhotoData(Uri uri) {
        // Each call opens and closes its own connection, so a multiple share opens the database
        // once per Uri.
        SQLiteDatabase db = null;
        Boolean dbOpened = false;
    	PhotoMemoDAO dataDAO = null;
        boolean status = true;

    	try {
    		// dbOpened starts false, so this branch runs on every call and db is never read before
    		// it is assigned.
    		if((dbOpened == false) || (db.isOpen() == false)){
	            ContentDBHelper dbHelper = new ContentDBHelper(mContext);

				db = dbHelper.getWritableDatabase();
		        dataDAO = new PhotoMemoDAO(db);
			}

            //共有されたuriからファイルパスを取得
            PhotoMemoData newData = new PhotoMemoData();

            File file = null;

            // A file Uri gives the path directly; any other scheme is resolved by reading the
            // MediaStore DATA column of the first query row, and a null cursor or no rows leaves
            // file null, so nothing is saved while status stays true.
            if(uri.getScheme().equals("file")){
                file = new File(uri.getPath());
            }else{
                ContentResolver cr = mContext.getContentResolver();
                Cursor cursor = cr.query(uri, null, null, null, null);
                if(cursor != null){
                    if(cursor.moveToNext()){
                        file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    }
                    cursor.close();
                }
            }

            // Canonical paths are compared, so a Uri that leads through links or ".." segments
            // into this app's data directory is still caught; such a file is dropped and reported
            // as a failure.
            if (file != null && isAppPrivateFile(file)) {
                file = null;
                status = false;
            }

            if (file != null) {

            	LogWriter.d(TAG, "getShareFilePath + file---------" + file.getPath());

            	Date date = new Date();
        		SimpleDateFormat df = new SimpleDateFormat(DATEFORMAT);
        		String time = df.format(date);


        		File photoFolder = new File(PHOTO_FOLDERPATH);
        		if(!photoFolder.exists()){
        			photoFolder.mkdirs();
        		}
        		// The copy always gets a .jpg name, whatever the source format.
        		File copyFile = new File(PHOTO_FOLDERPATH + time + ".jpg");

	            // transferTo copies the whole source between channels; the channels are closed
	            // here only on success, and any exception goes straight to the catch.
	            FileChannel copyFrom = new FileInputStream(file).getChannel();

	            FileChannel copyTo = new FileOutputStream(copyFile).getChannel();
	            //チャネル間でコピー
	            copyFrom.transferTo(0, copyFrom.size(), copyTo);

        		copyFrom.close();
        		copyTo.close();

        		if (copyFile!= null) {
        			newData.setPath(copyFile.getPath());
	        		LogWriter.d(TAG, "getSharefileTitle-------->" + copyFile.getName());

	        		// The title is the copy's name without its extension, so a copy named
	        		// stamp.jpg gets the title stamp.
	        		int point = copyFile.getName().lastIndexOf(".");
	        		String copyFileTitle = copyFile.getName();
	        		if (point != -1) copyFileTitle = copyFile.getName().substring(0, point);
	        		newData.setTitle(copyFileTitle);

	        		// The row is inserted before the thumbnail is made, so a thumbnail failure
	        		// leaves the memo recorded but makes the method return false.
	        		dataDAO.insert(newData);

	        		// The thumbnail is built from the copy, not from the shared source.
	        		Bitmap bitmap = BitmapProcessing.resizeSquareBitmap(copyFile.getPath());

	        		File thumbnailFile = new File(THUMBNAILPATH);
		        	if(!thumbnailFile.exists()){
		        		thumbnailFile.mkdirs();
		        	}

	        		FileOutputStream fos = new FileOutputStream(THUMBNAILPATH+time+".jpg");

	        		// Written as quality-100 JPEG to THUMBNAILPATH under the same timestamp name
	        		// as the photo.
	        		bitmap.compress(CompressFormat.JPEG, 100, fos);
	        		fos.close();
        		}

            }
    	} catch(Exception e) {
    		// Any failure, whether in file access, copying or the database, reports false; finally
    		// still closes db.
    		status = false;
    		return status;
    	} finally {
    		if (db != null) db.close();
    	}
    	return status;
    }

    /**
     *共有のテキストデータを保存
     */
    public boolean saveShareTextData(Uri uri){
        SQLiteDatabase db = null;
        boolean status = true;
    	try {
	        ContentDBHelper dbHelper = new ContentDBHelper(mContext);
			db = dbHelper.getWritableDatabase();

	        TextMemoDAO dataDAO = new TextMemoDAO(db);

	        //共有されたuriからファイルパスを取得
	        TextTitles newData = new TextTitles();

	        File file = null;
	        // A null Uri means plain text shared through EXTRA_TEXT rather than a file.
	        if(uri != null){
	            LogWriter.d(TAG, "Share getSide----------getUri--->" + uri.toString());
	            if(uri.getScheme().equals("file")){
	                file = new File(uri.getPath());
	            }else{
	                ContentResolver cr = mContext.getContentResolver();
	                Cursor cursor = cr.query(uri, null, null, null, null);
	                if(cursor != null){
	                    if(cursor.moveToNext()){
	                    	// The path comes from the Images DATA column, which MediaStore names
	                    	// "_data" for every media kind, so it also resolves text entries.
	                    	file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
	                    }
	                    cursor.close();
	                }
	            }
	            if (file != null && isAppPrivateFile(file)) {
	                file = null;
	                status = false;
	            }
	            if (file != null) {

	            	LogWriter.d(TAG, "getShareFilePath + file---------" + file.getPath());

	            	Date date = new Date();
	        		SimpleDateFormat df = new SimpleDateFormat(DATEFORMAT);
	        		String time = df.format(date);

	        		File textFile = new File(Environment.getExternalStorageDirectory().toString() + "/VELBEMEX/TEXT/");
		        	if(!textFile.exists()){
		        		textFile.mkdirs();
		        	}

	        		// Saved with a .txt name regardless of the source extension.
	        		File copyFile = new File(Environment.getExternalStorageDirectory().toString() + "/VELBEMEX/TEXT/" + time + ".txt");

		            FileChannel copyFrom = new FileInputStream(file).getChannel();

		            FileChannel copyTo = new FileOutputStream(copyFile).getChannel();
		            //チャネル間でコピー
		            copyFrom.transferTo(0, copyFrom.size(), copyTo);

	        		copyFrom.close();
	        		copyTo.close();

	        		if (copyFile!= null) {
	            		LogWriter.d(TAG, "getShareFilePath + copyFile---------" + copyFile.getPath());
	        			newData.setFilename(copyFile.getPath());
		        		LogWriter.d(TAG, "getSharefileTitle-------->" + copyFile.getName());

		        		int point = copyFile.getName().lastIndexOf(".");
		        		String copyFileTitle = copyFile.getName();
		        		if (point != -1) copyFileTitle = copyFile.getName().substring(0, point);
		        		newData.setTitlename(copyFileTitle);

		        		dataDAO.insert(newData);
	        		}
	            }
	        } else {
	            LogWriter.d(TAG, "Share getSide----------getUri--->null");
	            String title = "";
	            // EXTRA_TEXT must be present here; the title is taken from EXTRA_TITLE, else
	            // EXTRA_SUBJECT, else the first line of the text.
	            String getUriStr = sharedIntent.getExtras().getCharSequence(Intent.EXTRA_TEXT).toString();
	            LogWriter.d(TAG, "Share getSide----------getEXTRA_TEXT->" + getUriStr);
	            if(sharedIntent.getExtras().getCharSequence(Intent.EXTRA_TITLE) != null) {
	            	title = sharedIntent.getExtras().getCharSequence(Intent.EXTRA_TITLE).toString();
	                LogWriter.d(TAG, "Share getSide----------getEXTRA_TITLE->" + getUriStr);
	            }
	            else if(sharedIntent.getExtras().getCharSequence(Intent.EXTRA_SUBJECT) != null) {
	            	title = sharedIntent.getExtras().getCharSequence(Intent.EXTRA_SUBJECT).toString();
	            }
	            else { //なければ本文の先頭をタイトルとしてセット、但し、はじめに改行が続いた場合、その最初の文を取得
	                LogWriter.d(TAG, "Share getSide---------->getEXTRA_TITLE->null");
	            	// Group 1 takes leading newlines, group 2 the first non-empty line (dot stops
	            	// at line ends), and the (?s) tail the rest; for "\n\nShopping list for
	            	// Saturday\nmilk" the line is "Shopping list for Saturday", cut below to
	            	// "Shopping lis". Text made only of newlines does not match, so the title
	            	// stays empty.
	            	Pattern titlePattern = Pattern.compile("(\\n*)(.+)(\\n*)((?s).*)");
	                Matcher matcher = titlePattern.matcher(getUriStr);
	                if(matcher.matches()){
	                	title = matcher.group(2);
	                	if(title.length() > 12){
	                		title  = title.substring(0,12);
	                	}
	                }
	            }
	            Date date = new Date();
	        	DateFormat df = new SimpleDateFormat(DATEFORMAT);
	        	String time = df.format(date);

	        	File textFile = new File(Environment.getExternalStorageDirectory().toString() + "/VELBEMEX/TEXT/");
	        	if(!textFile.exists()){
	        		textFile.mkdirs();
	        	}

	        	String path =  Environment.getExternalStorageDirectory().toString() + "/VELBEMEX/TEXT/" + time + ".txt";
	            // Written as UTF-8 to a new timestamped path, replacing any file of the same name.
	            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path,false), "UTF-8"));
	            bw.write(getUriStr);
	            bw.close();
	            // This branch builds its own TextTitles; newData is used only when a file is
	            // copied.
	            TextTitles newTextData = new TextTitles();
	        	newTextData.setFilename(path);
	        	newTextData.setTitlename(title);
	        	dataDAO.insert(newTextData);
	        }
    	}catch(Exception e){
    		status = false;
    		e.printStackTrace();
    	} finally {
	        if(db != null) db.close();
    	}
        return status;
    }
    /**
     *音声データ保存
     */
    public boolean saveShareVoiceData(Uri uri) {
        SQLiteDatabase db = null;
        boolean status = true;
    	try {
	        ContentDBHelper dbHelper = new ContentDBHelper(mContext);
			db = dbHelper.getWritableDatabase();

	        VoiceMemoDAO dataDAO = new VoiceMemoDAO(db);

	        VoiceTitles newData = new VoiceTitles();

	        File file = null;
	        // Stays "0" when no duration can be found, and is then stored as the record time.
	        String dataDuration = "0";
	        LogWriter.d("VoiceMemoActivity", "---Share getSide->" + uri.toString());
	        if(uri.getScheme().equals("file")){
	        	// For file Uris the duration comes from preparing a MediaPlayer on the path;
	        	// getDuration is in milliseconds, so it is divided by 1000 before formatting.
	        	MediaPlayer mp = new MediaPlayer();
	        	mp.setDataSource(uri.getPath());
	        	mp.prepare();
	        	dataDuration = getTime(mp.getDuration()/1000);
	        	LogWriter.d("VoiceMemoActivity", "duration----->" + dataDuration);
	        	if (dataDuration == null || dataDuration.equals("0")) {
	        		Toast.makeText(mContext, R.string.voiceErrorMessage, Toast.LENGTH_SHORT).show();
	        	} else {
	        		file = new File(uri.getPath());
	        	}
	        }else{
	        	ContentResolver cr =mContext.getContentResolver();
	            Cursor cursor = cr.query(uri, null, null, null, null);
	            if (cursor != null) {
	                if (cursor.moveToNext()) {
	                	// For other Uris the path comes from the Audio DATA column; the duration
	                	// comes from DURATION in milliseconds if present, else from a "recordtime"
	                	// column taken as already formatted, else a toast is shown and the
	                	// duration stays "0".
	                	file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
	                	if (cursor.getColumnIndex(MediaStore.Audio.Media.DURATION) != -1) {
	                		// For example, DURATION "125000" becomes 125 seconds and is formatted
	                		// as "02:05".
	                		dataDuration = getTime(Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)))/1000);
	                	} else {
		                	if (cursor.getColumnIndex("recordtime")!=-1){
		                		dataDuration = cursor.getString(cursor.getColumnIndex("recordtime"));
		                	} else {
		                		Toast.makeText(mContext, R.string.voiceErrorMessage, Toast.LENGTH_SHORT).show();
		                	}
	                	}
	                }
	                cursor.close();
	            }
	        }
	        if (file != null && isAppPrivateFile(file)) {
	            file = null;
	            status = false;
	        }
	        if (file != null) {

	        	LogWriter.d("VoiceMemoActivity", "getShareFilePath + file---------" + file.getPath());

	        	Date date = new Date();
	        	SimpleDateFormat df = new SimpleDateFormat(DATEFORMAT);
	        	String time = df.format(date);

	        	// The Voice folder is created here too, as nothing may have been recorded yet.
	        	File copyFile = new File(Environment.getExternalStorageDirectory().toString() + "/VELBEMEX/Voice/" + time + ".3gp");
	        	// Creates VELBEMEX/Voice if it is absent; the copy always gets a .3gp name.
	        	copyFile.getParentFile().mkdirs();

	            FileChannel copyFrom = new FileInputStream(file).getChannel();

	            FileChannel copyTo = new FileOutputStream(copyFile).getChannel();
	            //チャネル間でコピー
	            copyFrom.transferTo(0, copyFrom.size(), copyTo);

	        	copyFrom.close();
	        	copyTo.close();

	        	if (copyFile!= null) {
	        		LogWriter.d("VoiceMemoActivity", "getShareFilePath + copyFile---------" + copyFile.getPath());
	        		newData.setFilename(copyFile.getPath());
	        		LogWriter.d("VoiceMemoActivity", "getSharefileTitle-------->" + copyFile.getName());

	        		int point = copyFile.getName().lastIndexOf(".");
	        		String copyFileTitle = copyFile.getName();
	        		if (point != -1) copyFileTitle = copyFile.getName().substring(0, point);
	        		newData.setTitlename(copyFileTitle);
	        		// The record time is stored in its formatted "mm:ss" form, or as read from the
	        		// provider.
	        		newData.setRecordtime(dataDuration);
	        		dataDAO.insert(newData);
	        	}

	        }
    	} catch (Exception e) {
    		status = false;
    	} finally {
    		if (db != null) db.close();
    	}
        return status;
    }

    /**
     *アプリ専用領域内のファイルかどうかを判定
     */
    private boolean isAppPrivateFile(File file) throws IOException {
        // Both sides are canonical; a path counts as private if it equals dataDir or starts with
        // dataDir plus a separator, and the separator keeps "/d/appX" from matching "/d/app".
        String dataDir = new File(mContext.getApplicationInfo().dataDir).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    }

    /**
     *sdカードのパスを取得
     */
    public static String getSdCardPath() {

		// Returns the primary external storage root, which the static folder paths are built from.
		File file = Environment.getExternalStorageDirectory();
		return file.toString();
    }

    /**
     * 時間フォーマットを整える
     */
    public final String getTime(int mill) {

        String retTime;

        // Callers pass whole seconds; 125 gives min 2 and sec 5, so "02:05".
        int sec = mill % 60;
        int min = mill / 60;

        // Minutes are not carried into hours and are padded only below 10, so 3700 gives "61:40".
        if (min < 10) {
            retTime = "0" + min + ":";
        } else {
            retTime = min + ":";
        }

        if (sec < 10) {
            retTime += "0" + sec;
        } else {
            retTime += sec;
        }

        return retTime;
    }
}
