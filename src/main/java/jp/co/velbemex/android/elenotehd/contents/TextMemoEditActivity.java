/*
 * Lets the user write or edit a text memo whose body is kept in a UTF-8 .txt file on external
 * storage, while its title and file path are kept in a database row reached through TextMemoDAO.
 * onCreate fills the title and body fields either from intent extras (when there is no action) or
 * by looking up the row named in the data URI, and reads the body with getText. On register,
 * getTitleText copies the fields into title and text. saveData then either creates a new file and
 * inserts a row, or overwrites the file and updates the row. The result intent carries the title,
 * path, database row ID and return URI, and the database is opened for each use and closed in
 * finally blocks.
 */
package jp.co.velbemex.android.elenotehd.contents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.TextTitles;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TextMemoDAO;
import jp.co.velbemex.android.elenotehd.util.DirectoryChecker;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * テキスト編集画面クラス
 *
 */
public class TextMemoEditActivity extends Activity {
	
	private static final String TAG = TextMemoEditActivity.class.getSimpleName();
	
	private Context mContext;
	
	private ContentDBHelper dbHelper; 
	private SQLiteDatabase db;
	private TextMemoDAO dataDAO;
	
	/** テキスト入力領域 */
	private EditText titleEt,textEt;
	/** キャンセル・登録ボタン */
	private Button cancelBt,registBt;
	/** 登録するデータのタイトル */
	private String title;
	/** 登録するデータのテキスト */
	private String text;
	
	/** 登録するデータのファイルパス */
	private String path;
	
	/**
	 * 0 means there is no existing row, and retUri is only built when this is nonzero.
	 */
	private int rowID;
	
	/** 呼び出し元に返すURI */
	private String retUri;
	
	/**
	 * An empty path marks a new memo: getText then reads nothing, and saveData creates a new file.
	 */
	public TextMemoEditActivity(){
		this.rowID =0;
		this.title = "";
		this.path = "";
	}
	
	/** Called when the activity is first created. */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.text_memo_input);
		
		//コンテキスト保持
		mContext = this;
		
		//DB接続
		dbHelper = new ContentDBHelper(mContext);
		try {
			db = dbHelper.getWritableDatabase();
			dataDAO = new TextMemoDAO(db);

			
			// 編集するメモコンテンツのロー番号とタイトル、ファイルパスを保持
			if(getIntent() != null) {
				// Launched without an action, the caller passes rowID, Title and Path as extras.
				if(getIntent().getAction() == null)
				{
					this.rowID = getIntent().getIntExtra("rowID",0);//ROW番号取得
					this.title = getIntent().getStringExtra("Title");//タイトル取得
					this.path = getIntent().getStringExtra("Path");//ファイルパス
					
					if(this.rowID != 0) {
						// For example, rowID 12 gives a URI ending in "/textmemo/12".
						retUri = "content://jp.co.velbemex.android.elenotehd.contents/textmemo/" + Integer.toString(this.rowID);

					}
				}
				else if(getIntent().getAction().equals("jp.co.velbemex.android.intent.action.VIEW"))
				{
					// The row ID is the second path segment of the data URI, so a URI ending in
					// "textmemo/12" gives 12, and the title and path are then read from that
					// database row.
					this.rowID = Integer.parseInt((String) getIntent().getData().getPathSegments().get(1));
					
					TextTitles data;
					data = dataDAO.findById(this.rowID);
					this.title = data.getTitlename();
					this.path = data.getFilename();
					
					retUri = getIntent().getStringExtra("uri");
					LogWriter.d(TAG, "index------->" + retUri);
				}
			}
			
			//テキスト読み込み 
			text = getText(this.path);
			
			String head = mContext.getResources().getString(R.string.text_input);
			setTitle(head);
			
			//タイトル入力領域を保持
			titleEt = (EditText)this.findViewById(R.id.text_title);
			//タイトル入力領域に読み込んだタイトルをセット
			titleEt.setText(this.title);
			
			//テキスト入力領域を保持
			textEt = (EditText)this.findViewById(R.id.text_input);
			//テキスト入力領域に保持したテキストをセット
			textEt.setText(this.text);
			
			//更新ボタン押下処理
			registBt = (Button)findViewById(R.id.text_input_registButton);
			registBt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v){
					try {
						
						// The finally block in onCreate has already closed the connection, so each
						// click opens a new one and builds a new DAO before saving.
						db = dbHelper.getWritableDatabase();
						dataDAO = new TextMemoDAO(db);
						
						//テキスト・タイトル取得
						getTitleText();
						
						// With an empty title nothing is saved and no result is set, but finish
						// below still closes the screen.
						if(title.equals("")){
							//タイトルがなければ保存しない
						}else{
							saveData();
							Intent intent = new Intent();
							intent.putExtra("Title",title);
							intent.putExtra("Path",path);
							
							// The row ID is looked up by path after saving, so a newly inserted
							// memo reports its new row ID.
							intent.putExtra("rowID", getRowIDDB());
							
							String[] changeTitleArray = new String[1];
							changeTitleArray[0] = title;
							String[] retUriArray = new String[1];
							retUriArray[0] = retUri;
							
							// 新しく追加した場合
							intent.putExtra("titleArray", changeTitleArray);
							intent.putExtra("uriArray", retUriArray);
							
							// 編集したものを引数として渡す
							intent.putExtra("retChangeTitle", changeTitleArray);
							intent.putExtra("retChangeUri", retUriArray);
							
							// The titleArray/uriArray extras and the retChangeTitle/retChangeUri
							// extras hold the same one-element arrays.
							TextMemoEditActivity.this.setResult(RESULT_OK, intent);
						}
					} catch (Exception e) {
						LogWriter.d(TAG, e.toString());
						Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
						// Returning here skips finish, so the screen stays open with the error
						// toast; the finally block still closes the connection.
						return;
						
					}
					finally {
						if (db != null) {
							db.close();
						}
					}
					finish();
				}
			});
			//キャンセルボタン押下処理
			cancelBt = (Button)findViewById(R.id.text_input_cancelButton);
			cancelBt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(final View v){
					finish();
				}
			});
	
		}catch(Exception e){
			// Any failure during setup ends onCreate without a message, and the finally block
			// still closes the connection.
			return;
		}finally {
			if (db != null) {
				db.close();
			}
		}
	
	}
	
	 
	
	/**
	 * Must run before saveData, which writes these two fields to the file and the database.
	 */
	public final void getTitleText() {
		title = titleEt.getText().toString();
		text = textEt.getText().toString();
	}
	
	//データの保存
	public final void saveData(){
		
		if(DirectoryChecker.isSDcard()){
			
			if(path.equals("")){
				
				try{
					
					// getFilePath replaces this.path with a new timestamp-named file, which is
					// opened with append set to false.
					getFilePath();
					BufferedWriter stw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path,false),"UTF-8"));
					
					stw.write(text);
					stw.close();
					
					TextTitles newData = new TextTitles();
					newData.setFilename(path);
					newData.setTitlename(title);
					
					// An insert result of -1 is treated as a failure and reported through the
					// catch below.
					if(dataDAO.insert(newData) == -1){
						throw new IOException("insert failed");
					}
					
				}catch (Exception e){
					e.printStackTrace();
					// The path is reset so that a later save builds a fresh file path instead of
					// taking the update branch.
					path = "";
					throw new RuntimeException(e);
				}
				
			}
			//更新の場合
			else if(isInTextFolder(path)){
				// Only paths inside VELBEMEX/TEXT are overwritten; a path outside that folder is
				// neither written nor updated in the database.
				try{
					BufferedWriter stw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path,false),"UTF-8"));
					
					stw.write(text);
					stw.close();
					
					TextTitles newData = new TextTitles();
					newData.setRowid(this.rowID);
					newData.setFilename(this.path);
					newData.setTitlename(this.title);
					
					// The row is matched by rowID, so a changed title replaces the stored one
					// while the path stays the same.
					dataDAO.update(newData);
				}catch (Exception e){
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
		}
		else{
			//SDカードがない場合のメッセージ
			Toast.makeText(mContext, R.string.SDcardMessage, Toast.LENGTH_SHORT).show();
		}
	}
	
	//作成するファイルのパスを取得
	public final void getFilePath(){
		
		File ex_path = Environment.getExternalStorageDirectory();
		
		// This local variable shadows the path field, which is only assigned at the end.
		String path = ex_path.toString() + "/VELBEMEX/TEXT/";
		
		//ディレクトリがなければ作成
		boolean isDirectory = (new File(path)).exists();
		if(!isDirectory){
			File newPath = new File(path);
			newPath.mkdirs();
		}
		
		//ファイル名を作成
		Date nowDate = new Date();
		// The name has 17 digits (year, month, day, hour, minute, second, millisecond) followed by
		// ".txt".
		DateFormat d = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String name = d.format(nowDate);
		
		this.path = path + name + ".txt";
	}
	
	//パスがテキスト保存フォルダ内を指しているか判定
	private boolean isInTextFolder(final String target){
		try{
			// Canonical paths resolve ".." and links before comparing, and the trailing separator
			// keeps a sibling folder such as TEXT2 from matching.
			String base = new File(Environment.getExternalStorageDirectory(), "VELBEMEX/TEXT").getCanonicalPath() + File.separator;
			return new File(target).getCanonicalPath().startsWith(base);
		}catch(IOException e){
			return false;
		}
	}
	
	
	//外部ストレージに保存してあるファイルを読み込む
	//引数：読み込むファイルのパス
	//戻り値：読み込んだテキスト
	public final String getText(final String path){
		
		//ファイルが選択されていなければ読み込み処理を行わない
		String allText = "";
		
		// An empty path, or one outside the text folder, returns "" without opening any file.
		if(!path.equals("") && isInTextFolder(path)){
			
			try{
				//ファイル読み込み
				FileReader fr = new FileReader(path);
				BufferedReader br = new BufferedReader(fr);
				
				// 1行ずつのデータ用のString
				String str = "";
				
				//ファイルの最後まで読み込み
				while((str = br.readLine()) != null){
					// Each line gets "\n", so the result always ends with a newline; a file
					// holding "a\nb" comes back as "a\nb\n".
					allText = allText + str+"\n";
				}
				br.close();
				return allText;
				
			}catch(Exception e){
				LogWriter.d(TAG,e.toString());
				// On a read error the text gathered so far is returned, so it may be partial.
				return allText;
			}
		}else {
			return allText;
		}
	}
	    public final int getRowIDDB(){
	    	// getRowIdquery returns the row ID as a string, which is parsed to an int here.
	    	return Integer.parseInt(dataDAO.getRowIdquery(this.path));
	    }
}
