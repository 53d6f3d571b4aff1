/*
 * Shows voice memos stored in SQLite as a four-column grid and drives one MediaPlayer through a
 * player strip that has a play/stop button, a seek bar and elapsed and remaining time labels. Rows
 * read by VoiceMemoDAO become VoiceMemoData items for the grid. A tap on a cell selects it and
 * prepares a player, and the button then starts or stops that player. Context menu actions either
 * act directly on the clipboard helper or post a Message carrying "id" and "position" to a Handler
 * installed with setHandler. The player, button, seek bar, labels, handler, selected position and
 * selected cell are static, so every instance shares them, and the constructor rebinds the widgets
 * to its own layout. A SeekThread refreshes the strip every 500 ms and waits on this instance's
 * monitor while the player is idle; voiceMemoPlay and stopVoiceMemo wake it.
 */
package jp.co.velbemex.android.elenotehd.hd.contents;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.adapter.NormalAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.VoiceMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.VoiceTitles;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.VoiceMemoDAO;
import jp.co.velbemex.android.elenotehd.util.DirectoryChecker;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * 拡張　音声メモ画面のクラス
 */
public class PlusVoiceMemoView {

	/** ListDataのDB名 */
	private static final String MY_NAME = "Voicememo";

	/**
	 * Log tag passed to LogWriter.
	 */
	private static final String TAG = PlusVoiceMemoView.class.getSimpleName();

	/** 音声メモリスト */
	private List<ListData> myData;

	/** Fragment用Context */
	Context context;

	/** リストアダプタ */
	private NormalAdapter adapter;

	/** グリッドビュー */
	private GridView gv;
	/**
	 * Container LinearLayout01 that receives voiceView in createVoiceMemoView.
	 */
	private LinearLayout linearLayout;

	/** シークバー更新間隔(ミリ秒) */
	private static final int THREAD_VALUE = 500;

	/** ListDataレコード */
	private VoiceMemoData myRecord;

	/** 音声メモAddボタン */
	private ImageButton voiceAddBtn;

	/** 再生一時停止ボタン */
	private static ImageButton start;

	/** シークバー */
	private static SeekBar seekBar;

	/**
	 * Row ids that setList marks as checked: a record whose row id appears here gets check 1, and
	 * every other record gets 0.
	 */
	private final List<Integer> checkTrueData = new ArrayList<Integer>();

	/** メッセージ用ハンドラ */
	private static Handler mHandler;

	// コンテキストメニュー
	/** 再生 */
	private static final int CONTEXT_MENU_PLAY = 1;
	/** 削除 */
	private static final int CONTEXT_MENU_DELETE = 2;
	/** 名前を変更 */
	private static final int CONTEXT_MENU_CHANGE = 3;
	/** 出力 */
	private static final int CONTEXT_MENU_OUTPUT = 4;
	/** よく使う項目に追加 */
	private static final int CONTEXT_MENU_REGISTER = 5;
	/** コピー */
	private static final int CONTEXT_MENU_COPY = 6;
	/** 貼り付け */
	private static final int CONTEXT_MENU_PAST = 7;
	/** 共有する */
	private static final int CONTEXT_MENU_SHARE = 8;

	/** 音声メモ再生用メディアプレイヤー */
	private static MediaPlayer mp;

	/** テキストビュー */
	private static TextView tv;
	/**
	 * Remaining-time label, written with a leading "-" when playback starts from the menu or the
	 * button.
	 */
	private static TextView retTv;

	/** 文字列の時間 */
	private String strRetTime;

	/**
	 * Path of the memo loaded into the shared player; createMediaPlayer and voiceMemoPlay both
	 * build a File from it, so it must be set before either runs.
	 */
	private static String filePath;

	/** 停止状態フラグ */
	private static int stopFlag;

	/** シーク可能か */
	private boolean canSeek = false;

	/**
	 * Grid index of the selected memo, set by setPosition; the button's touch handler uses it to
	 * pick the record to play.
	 */
	private static int position;

	/** シークの場所 */
	private static int seekPlace;

	/** ビューのポジション */
	private AdapterView.AdapterContextMenuInfo info;

	/** グリッドビュー */
	private static View sVoiceGridView;
	/**
	 * Clipboard and link helper, created again for each menu operation.
	 */
	private InformationClipboard information;
	/**
	 * Row id as text, used to build the content URI for copy.
	 */
	private String rowIDNow;
	/**
	 * Total recording length in seconds from getSeconds; onSeekChanged subtracts elapsed seconds
	 * from it.
	 */
	private int recTime;

	/**
	 * Each method that uses the database reopens it when it is null or closed and closes it in
	 * finally, so no connection stays open between calls.
	 */
	private SQLiteDatabase db;
	private ContentDBHelper mDbHelper;
	private VoiceMemoDAO dataDAO;
	/**
	 * Scaled highlight bitmap for the selected cell; recycled before a new one replaces it.
	 */
	private Bitmap image;

	/**
	 * Row id of the record being deleted in deleteEx.
	 */
	private int rowID;
	/**
	 * Number of rows read by the last setList.
	 */
	private int listSize;
	/**
	 * Rename field built by getChangeEt.
	 */
	private EditText changeEt;

	/**
	 * Outer panel inflated from plus_voice_layout; createVoiceMemoView returns its
	 * plus_voice_parent child.
	 */
	private final View view;
	/**
	 * Player strip (button, seek bar, labels, add button) inflated from voice_player_layout.
	 */
	private final View voiceView;

	private LayoutInflater inflater;

	/**
	 * Owning fragment, stored but not used by the code here.
	 */
	PlusInfoFragment mPIF;

    /**
     * コンストラクタ
     * 
     * @param mPif フラグメント
     * @param mContext コンテキスト
     */
	public PlusVoiceMemoView(PlusInfoFragment mPif, Context mContext){
		// The static widgets are replaced on every construction, so all static-based code drives
		// the player strip of the newest instance.
		mPIF = mPif;
		context = mContext;
        
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    	// Inflated with no parent; voiceView is attached to linearLayout only in
    	// createVoiceMemoView.
    	voiceView = inflater.inflate(R.layout.voice_player_layout, null);
    	view = inflater.inflate(R.layout.plus_voice_layout, null);

    	start = (ImageButton)voiceView.findViewById(R.id.voice_player_btn);
		// Handles raw touches instead of clicks; the button stays disabled until a memo is
		// selected or played.
		start.setOnTouchListener(new stopBtn());
		start.setEnabled(false);
		seekBar = (SeekBar)voiceView.findViewById(R.id.voice_seekBar);
		tv = (TextView) voiceView.findViewById(R.id.voice_playtime_text);
		retTv = (TextView) voiceView.findViewById(R.id.voice_lasttime_text);
	}

	/** 再生中のSEEKバーを保持 */
	private Thread seekThread = new SeekThread();

	/** シークバー再読み込み */
	private final Handler handler = new Handler();

	/**
     * 時間
     *
     * @param mill 現在の時間
     * @return 時間
     */
	public final String getTime(int mill) {
      // Takes whole seconds despite the parameter name and formats them as mm:ss, e.g. 125 gives
      // sec 5, min 2, so "02:05"; minutes never roll into hours, so 3725 gives "62:05".
      String retTime = "";
      int sec = mill % 60;
      int min = mill/ 60;

      if (min <10){
          retTime +=  "0" + min + ":";
      }else{
          retTime += min + ":";
      }
      if (sec <10){
          retTime += "0" + sec;
      }else{
          retTime += sec;
      }
      return retTime;
	}

	/**
	 * Posted by SeekThread to the Handler created with this object, so it runs on that Handler's
	 * Looper thread and can touch views. The seek bar takes milliseconds, and the labels take
	 * seconds: with recTime 90 and position 30500 ms, elapsed shows "00:30" and remaining
	 * "-01:00". Any exception, such as a null mp, is swallowed and the frame is skipped.
	 */
	private final Runnable onSeekChanged = new Runnable() {
      @Override
      public void run() {
          try {
              LogWriter.d(TAG,"SeekThreadRun: "+ String.valueOf(seekBar));

              seekBar.setProgress( mp.getCurrentPosition());
              tv.setText(getTime(mp.getCurrentPosition()/ 1000));
              strRetTime = getTime(recTime - mp.getCurrentPosition()/ 1000);
              retTv.setText("-"+ strRetTime);

          } catch (Exception e) {
          }
      }
	};

    /**
     * 音声メモViewを生成
     *
     * @return 音声メモView
     */
	public View createVoiceMemoView() {

    // Inflater is fetched again here although the constructor already set it.
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final LinearLayout voiceParentLayout = (LinearLayout)view.findViewById(R.id.plus_voice_parent);
  		final LinearLayout voiceGridLayout = (LinearLayout)	view.findViewById(R.id.voice_grid_layout);
  		linearLayout = (LinearLayout)view.findViewById(R.id.LinearLayout01);


  		// The adapter's list comes straight from the database through setList.
  		adapter = new NormalAdapter(context, setList());

      	// The grid is built in code and added to voice_grid_layout; tap and long-press listeners
      	// drive selection and playback.
      	gv = new GridView(context);
      	gv.setNumColumns(4);
      	gv.setColumnWidth(310);
      	gv.setFocusable(true);

      	gv.setGravity(Gravity.CENTER);
      	gv.setOnItemClickListener(new VoiceItemEvent());
      	gv.setOnItemLongClickListener(new VoiceLongClickEvent());
      	gv.setAdapter(adapter);

  		// Call this method only once per instance: voiceView has no parent only until the addView
  		// below, and adding it again would fail.
  		voiceGridLayout.addView(gv);

  	    // 音声メモAddボタンの取得
  		voiceAddBtn = (ImageButton)voiceView.findViewById(R.id.voice_add_btn);

  		// 再生一時停止ボタン処理
  		start.setBackgroundColor(0);
  		// The strip starts with the play icon; a transparent background leaves only the image
  		// visible.
  		start.setImageResource(R.drawable.ex_voice_play);

  		LogWriter.d(TAG,"createVoiceMemoView: "+ String.valueOf(seekBar));


  		// Both labels reset to a placeholder that uses a dot, unlike the colon format of getTime.
  		tv.setText("00.00");

  		retTv.setText("00.00");

  		// Attaches the shared player strip under the grid container.
  		linearLayout.addView(voiceView);

	// Returns plus_voice_parent, not the whole inflated panel.
	return voiceParentLayout;
	}

	/**
	 * 音声メモリストのgetter処理
	 *
	 * @return 音声メモリストのgetter
	 */
	public GridView getGridView() {
		// Null until createVoiceMemoView has run.
		return this.gv;
	}

	/**
	 * 再生、一時停止ボタン処理のgetter
	 *
	 * @return 再生、一時停止ボタン処理
	 */
	public View getVoiceView(){
		return this.voiceView;
	}

	/**
	 * 音声メモAddボタンのgetter
	 *
	 * @return 音声メモAddボタン
	 */
	public ImageButton getvoiceAddBtn() {
		// Set only in createVoiceMemoView; null before it.
		return this.voiceAddBtn;
	}

    /**
     * コンテキストメニュー選択位置のgetter処理
     *
     * @return 選択位置
     */
	public int getPosition(){
		// info is set in contextItemSelected and cleared in onDestroy; calling this outside that
		// window throws a NullPointerException.
		return info.position;

	}

	/**
	 * 音声メモリストのSetter処理
	 *
	 * @return myData 音声メモリスト
	 */
	public final List<ListData> setList(){
		// Always builds a new list, so earlier references to myData keep the old rows.
		myData = new ArrayList<ListData>();

		try{
			// Reopens the connection when a previous call closed it; dataDAO is rebuilt together
			// with it.
			if(db == null || !db.isOpen()) {
				mDbHelper = new ContentDBHelper(context);
				db = mDbHelper.getWritableDatabase();
				dataDAO = new VoiceMemoDAO(db);
			}
		    //データを満たす。
		    final List<VoiceTitles> dataList = dataDAO.findAll();
		    // データを格納する。
		    listSize = dataList.size();

		    // Each VoiceTitles row maps to one VoiceMemoData with title, file path, row id and
		    // time string.
		    for(int i = 0; i < listSize; i++){
		    	final VoiceMemoData myRecord = new VoiceMemoData();
		    	myRecord.setTitle(dataList.get(i).getTitlename());
		    	myRecord.setPath(dataList.get(i).getFilename());
		    	myRecord.setRowid(dataList.get(i).getRowid());
		    	myRecord.setTime(dataList.get(i).getRecordtime());

		    	// checkTrueData is searched by row id, so the checked state follows the row even
		    	// when its grid position changes.
		    	if(checkTrueData.indexOf(myRecord.getRowid()) != -1){
		    		LogWriter.d(TAG,"Check=====1");
		    		myRecord.setCheck(1);
		    	}else{
		    		LogWriter.d(TAG,"Check=====0");
		    		myRecord.setCheck(0);
		    	}

		    	myData.add(myRecord);
		    }
		}catch (Exception e){
		}finally{
			// An exception anywhere above is swallowed, so the caller gets the rows copied so far,
			// possibly an empty list.
			if(db != null) {
				db.close();
			}
		}
		return myData;
	}

    /**
     * コンテキストメニューView生成
     *
     * @param menu コンテキストメニュー
     * @param v メニューを作成するビュー
     * @param menuInfo 追加情報
     * @param myData 音声メモリスト
     */
	public final void createContextMenu( ContextMenu menu, View v,
								   ContextMenuInfo menuInfo, List<ListData> myData){

		// A fresh helper is created so the clipboard state checked below is current for this menu.
		information = new InformationClipboard(context);

		menu.setHeaderTitle(R.string.ContextMenuTitle);
		// Group ids decide which items are disabled together: NONE holds share, play, rename and
		// copy; FIRST holds paste; FIRST+1 holds output; FIRST+2 holds register; FIRST+3 holds
		// delete.
		menu.add(Menu.NONE,CONTEXT_MENU_SHARE,Menu.NONE,R.string.ContextMenuShare);
		menu.add(Menu.NONE,CONTEXT_MENU_PLAY,Menu.NONE,R.string.ContextMenuPlay);
		menu.add(Menu.FIRST + 3, CONTEXT_MENU_DELETE,Menu.NONE,R.string.delete);
		menu.add(Menu.NONE,CONTEXT_MENU_CHANGE,Menu.NONE,R.string.ChangeTitle);
		menu.add(Menu.FIRST + 1,CONTEXT_MENU_OUTPUT,Menu.NONE,R.string.ContextMenuOutPut);
		menu.add(Menu.FIRST + 2, CONTEXT_MENU_REGISTER,Menu.NONE,R.string.ContextMenuRegister);
		menu.add(Menu.NONE, CONTEXT_MENU_COPY,Menu.NONE,R.string.ContextMenuCopy);
		menu.add(Menu.FIRST, CONTEXT_MENU_PAST,Menu.NONE,R.string.ContextMenuPast);


		// Paste is disabled when the clipboard holds nothing.
		if(!information.isInformationClipboard()) {
			menu.setGroupEnabled(Menu.FIRST, false);
		}

		
        // menuInfo must come from the grid, where position is the long-pressed index.
        final AdapterView.AdapterContextMenuInfo selectInfo =
        				(AdapterView.AdapterContextMenuInfo) menuInfo;

		// 関連付けられた情報がない場合、「出力」を無効にする。
  		if(information.getInformationCnt(MY_NAME,myData.get(selectInfo.position).getRowid()) <= 0) {
  	     	// Output needs at least one linked information entry.
  	     	menu.setGroupEnabled(Menu.FIRST + 1, false);
  		}

		// 関連付けられた情報が20件以上の場合、「よく使う項目に追加」と「貼り付け」を無効にする。
  		if(information.getInformationCnt(MY_NAME,myData.get(selectInfo.position).getRowid()) >= 20) {
  			// At 20 or more linked entries, register and paste are both disabled.
  			menu.setGroupEnabled(Menu.FIRST + 2, false);
  			menu.setGroupEnabled(Menu.FIRST, false);
  		}

  		final VoiceMemoData record = new VoiceMemoData();
  		final VoiceMemoData myRecord = (VoiceMemoData) myData.get(selectInfo.position);

        // When the audio file is missing, every group except delete (FIRST+3) is disabled, so an
        // entry whose file is gone can still be removed.
        if(!DirectoryChecker.isExistsFile(myRecord.getPath())){
	        menu.setGroupEnabled(Menu.NONE, false);
	        menu.setGroupEnabled(Menu.FIRST, false);
	        menu.setGroupEnabled(Menu.FIRST + 1, false);
	        menu.setGroupEnabled(Menu.FIRST + 2, false);
	   }
  }

	/**
     * コンテキストメニュー押下時
     *
     * @param item メニューアイテム
     * @param myData 音声メモリスト
     */
	public void contextItemSelected(MenuItem item, final List<ListData> myData){

		// Kept in the field so getPosition can report the selected index after the menu closes.
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		int posi = info.position;

        Bundle bundle = new Bundle();
        Message msg = new Message();


		information = new InformationClipboard(context);

        // Delete, rename and register only post a Message; whoever installed mHandler through
        // setHandler does the work, and mHandler must be set first.
        switch (item.getItemId()) {
	        case CONTEXT_MENU_PLAY:
	        	//再生ボタン
	        	myRecord =(VoiceMemoData) myData.get(info.position);

	        	//再生用グラフの時間を表示
	        	start.setEnabled(true);
				start.setVisibility(View.VISIBLE);
				// The selected memo becomes the one the shared player and button act on.
				filePath = myRecord.getPath();

				retTv.setText("-"+ myRecord.getTime());

				LogWriter.d(TAG,"contextItemSelected"+ retTv.getText());
				// substring(1) strips the "-" added above, e.g. "-01:30" becomes "01:30", which
				// getSeconds turns into 90.
				recTime = getSeconds(retTv.getText().toString().substring(1));

				// 音声メモの再生 (createMediaPlayer releases any existing player first)
				setMediaPlayer();
				// setMediaPlayer leaves mp null when the file is missing, and voiceMemoPlay then
				// does nothing.
				voiceMemoPlay();
				seekBar.setEnabled(true);
				//再生用グラフを表示
				((ImageView)sVoiceGridView.findViewById(R.id.voice_icon)).setBackgroundResource(R.drawable.ex_voice_play);
				break;
	        // Message id 6 asks the handler to delete the memo at "position".
	        case CONTEXT_MENU_DELETE:
        		msg = new Message();
        		posi = info.position;
        		bundle.putInt("position", posi);
        		bundle.putInt("id", 6);
        		msg.setData(bundle);

        		LogWriter.d(TAG,"mHandler1: "+ mHandler);
        		mHandler.sendMessage(msg);
	    		break;
	        // Message id 7 asks the handler to start renaming the memo at "position".
	        case CONTEXT_MENU_CHANGE:
        		msg = new Message();
        		posi = info.position;
        		//文字を変えたViewのイベント処理を担当Actへ投げる
        		bundle.putInt("position", posi);
        		bundle.putInt("id", 7);
        		msg.setData(bundle);

        		LogWriter.d(TAG,"mHandler1: "+ mHandler);
        		LogWriter.d(TAG,"position: "+ posi);
        		mHandler.sendMessage(msg);
				break;
	        // Output has no action in this method.
	        case CONTEXT_MENU_OUTPUT:
				break;
	        // Message id 8 asks the handler to register the memo at "position" as a frequently
	        // used item.
	        case CONTEXT_MENU_REGISTER:

				msg = new Message();

	    		bundle.putInt("position", posi);
	    		bundle.putInt("id", 8);
				msg.setData(bundle);

       			mHandler.sendMessage(msg);
				break;

	        case CONTEXT_MENU_COPY:
				String uri;

				rowIDNow = Integer.toString(myData.get(info.position).getRowid());
				// Builds a content URI from the row id, e.g. row 12 gives ".../voicememo/12", and
				// puts it on the clipboard.
				uri = "content://" + "jp.co.velbemex.android.elenotehd.contents" + "/voicememo/" + rowIDNow;
				information.setInformationUri(uri);
	        	break;
	        case CONTEXT_MENU_PAST:
	        	uri = information.getInformationUri();

				// An empty clipboard URI makes paste do nothing; a URI whose target is gone shows
				// an error toast instead.
				if(!uri.equals("")){
					if(information.isExistData(uri)) {
						final int rowID = myData.get(info.position).getRowid();
						// Data is inserted only when hasNoInformationData accepts this uri, rowid and
						// name.
						if(information.hasNoInformationData(uri,rowID, MY_NAME)){
							information.insertInformationData(MY_NAME,rowID,uri);
						}
					}else{
						//ファイルがありません。
						Toast.makeText(context, context.getResources().getString(R.string.pastErrorMessage),
																		Toast.LENGTH_SHORT).show();
					}
				}
	        break;

			default:
				break;
        }
	}
    /**
     * The handler is static, so installing it on one instance replaces it for all instances.
     */
    public void setHandler(final Handler handler) {
		mHandler = handler;
		LogWriter.d(TAG,"mHandler0: "+ mHandler);

	}

    /**
     * 削除処理
     *
     * @param position 削除する位置
     * @param myData 音声メモリスト
     */
	public void deleteEx(int position,List<ListData> myData) {

		// Logs element 0, so the list must not be empty.
		LogWriter.d(TAG, "deleteEx: "
				+ ((VoiceMemoData) myData.get(0)).getPath());
		information = new InformationClipboard(context);

    	this.myRecord = (VoiceMemoData) myData.get(position);
    	rowID = this.myRecord.getRowid();
    	// Overwrites the shared filePath, which the player uses later.
    	filePath = this.myRecord.getPath();

    	// An empty path skips the database and link deletion, but the success toast below is still
    	// shown.
    	if(!filePath.equals("")){

			// Cleared so the check below always opens a new connection.
			db = null;
        	try{

	        	if(db == null || !db.isOpen()) {
	        		mDbHelper = new ContentDBHelper(context);
	        		db = mDbHelper.getWritableDatabase();
	        		dataDAO = new VoiceMemoDAO(db);
	        	}

	    		// The memo row is deleted first, then all information links recorded for this file
	    		// and row id.
	    		dataDAO.delete(rowID);

	        	information.deleteInformationAllExecute(filePath, rowID, MY_NAME);

	        }catch (Exception e){
			}finally{

				if(db != null) {
					db.close();
				}
			}

    	}

    	// Shown even when the deletion above threw, because exceptions are swallowed.
    	Toast.makeText(context, R.string.DeleteOkMessage, Toast.LENGTH_SHORT).show();

    }

    /**
     * タイトルの更新処理
     *
     * @param position 更新する位置
     * @param myRecord 更新対象のレコード
     * @param changeEt 新しいタイトルの入力欄
     * @return 更新
     */
	public boolean updateTitle(int position,VoiceMemoData myRecord,EditText changeEt) {

		// Keeps row id, path and time, and replaces only the title with the edit field's text.
		final VoiceTitles newData = new VoiceTitles();

		newData.setRowid(myRecord.getRowid());
		newData.setFilename(myRecord.getPath());
		newData.setTitlename(changeEt.getText().toString());
		newData.setRecordtime(myRecord.getTime());
		try{

			if(db == null || !db.isOpen()) {
				mDbHelper = new ContentDBHelper(context);
				db = mDbHelper.getWritableDatabase();
				dataDAO = new VoiceMemoDAO(db);
			}

			dataDAO.update(newData);
			// Reloads the list after the update; setList closes db in its own finally.
			myData = setList();
			// Also writes the new title into the reloaded record at position.
			final VoiceMemoData addRecord = (VoiceMemoData) myData.get(position);
			addRecord.setTitle(changeEt.getText().toString());
	        Toast.makeText(context, R.string.ChangeTitleMessage, Toast.LENGTH_SHORT).show();

		}catch (Exception e){
			// true is returned on failure as well, so the result never signals an error.
			return true;
		}finally{
			if(db != null) {
				db.close();
			}
	 	}
	 	return true;
	}

    /**
     * ChangeEtのgetter
     *
     * @param position 対象の位置
     * @param myData 音声メモリスト
     * @return changeEt 編集テキストボックス
     */
	public EditText getChangeEt(int position,List<ListData> myData){

		// A new single-line field is built on every call, prefilled with the current title.
		changeEt = new EditText(context);
		changeEt.setSingleLine();

		//番号順にデータを表示させているためPositionを参照し、操作を行う。
		changeEt.setText(((VoiceMemoData)myData.get(position)).getTitle());

		return changeEt;
	}

    /**
     * よく使う項目のリストに登録処理
     *
     * @param position 対象の位置
     * @param myData 音声メモリスト
     */
	public void registrationExtra(int position,List<ListData> myData){


		information = new InformationClipboard(context);

		//番号順にデータを表示させているためPositionを参照し、操作を行う。
		rowIDNow = Integer.toString(myData.get(position).getRowid());

		//タブフラグを保存。
		//0が拡張、1がプラス
		information.setPlusTabFlag(1);
		// Records this memo's row id under the "Voicememo" name as a frequently used item.
		information.newInformation(MY_NAME, myData.get(position).getRowid());

	}

	  /**
	   * "分:秒"または"時:分:秒"の文字列を秒数に変換
	   */
	  public final int getSeconds(String time){
	    	// Turns "mm:ss" or "h:mm:ss" into seconds, e.g. "01:30" gives 90 and "1:02:03" gives
	    	// 3723; only the first three parts are read. Fewer than two parts or a non-numeric
	    	// part throws, and a negative total, such as "-01:30" giving -30, is clamped to 0.
	    	int seconds= 0;
	        String[] cnt = time.split(":");

	    	if(cnt.length > 2){
	    		final int hour = Integer.parseInt(cnt[0]);
		    	final int minute = Integer.parseInt(cnt[1]);
		    	final int second = Integer.parseInt(cnt[2]);

		    	seconds = (minute * 60) + second + (hour * 60 * 60);
	    	}else{

	        	final int minute = Integer.parseInt(cnt[0]);
		    	final int second = Integer.parseInt(cnt[1]);

		    	seconds = (minute * 60) + second;
	    	}

	        if(seconds < 0){
	    		seconds = 0;
	    	}

	    	return seconds;
	    }

	  /**
	   * Turns the button into a play/stop toggle. With stopFlag 1, any touch first releases the
	   * player so the next ACTION_UP rebuilds it. An ACTION_UP with no player loads the memo at
	   * position and plays it, while an ACTION_UP with a player stops it and sets stopFlag to 1.
	   */
	  private class stopBtn implements OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent motionevent) {
			if(stopFlag ==1){
				if(mp != null){
					mp.release();
				}
				mp = null;
				}
				if(motionevent.getAction() == MotionEvent.ACTION_DOWN){
	        	}else if(motionevent.getAction() == MotionEvent.ACTION_UP) {

	        		if(mp == null){

		        		myRecord = (VoiceMemoData)myData.get(position);
	 					filePath = myRecord.getPath();

	 					retTv.setText("-"+ myRecord.getTime());
	 					LogWriter.d(TAG,"contextItemSelected"+ retTv.getText());
	 					recTime = getSeconds(retTv.getText().toString().substring(1));

	     				LogWriter.d(TAG,"ItemEvent");

	     				// 音声メモの再生
	     				setMediaPlayer();
	     				// Resumes from the last recorded seek position when it is non-zero.
	     				if(mp != null && seekPlace != 0){
	     					mp.seekTo(seekPlace);
	     				}

	     				voiceMemoPlay();
	     				seekBar.setEnabled(true);
	     				//再生用グラフを表示
	     				((ImageView)sVoiceGridView.findViewById(R.id.voice_icon)).setBackgroundResource(R.drawable.ex_voice_play_big);
	     			}else{
	     				stopVoiceMemo();
	     				stopFlag =  1;
	     			}
	        	}
				// Consumes every touch event, so no click callback fires on the button.
				return true;
			}
		}

	/**
	 * Posts onSeekChanged to the front of the handler queue and then sleeps 500 ms. When a player
	 * exists but is not playing, it first waits on the outer instance's monitor until
	 * voiceMemoPlay or stopVoiceMemo calls notify. An interrupt from setMediaPlayer throws out of
	 * wait or sleep and ends the thread through the catch.
	 */
	private class SeekThread extends Thread {

        @Override
		public void run() {

        	try{
        		do{

	                handler.postAtFrontOfQueue(onSeekChanged);

                    if(mp != null && !mp.isPlaying()){
                        synchronized(PlusVoiceMemoView.this){
                        	LogWriter.d(TAG,"SeekThread");
                            PlusVoiceMemoView.this.wait();
                        }
                    }
                    sleep(THREAD_VALUE);
        		}while(true);
        	}catch(Exception e){
        		return;
        	}
        }
	}

	/**
	 * Afterwards mp is either a freshly prepared player for filePath or null; any earlier player
	 * is released first.
	 */
	private void createMediaPlayer(){

		final File file = new File(filePath);
		if(mp != null){
			mp.release();
		}
		mp = null;
		if(file.exists()){
			try{
	        	mp  = new MediaPlayer();
	        	mp.setDataSource(filePath);
	        	// prepare() is synchronous, so the player can report its duration as soon as this
	        	// returns.
	        	mp.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				if(mp != null){
					mp.release();
					mp = null;
				}
	        }

		}

	}

    /**
     * 音声再生 MediaPlayerの生成とリスナー設定
     */
	private void setMediaPlayer() {
		// createMediaPlayer leaves mp null when the file is missing or cannot be prepared.
		createMediaPlayer();
		// With no player, the seek thread is stopped and no listeners are attached.
		if(mp == null){
			seekThread.interrupt();
			return;
		}

		//再生時に実行するリスナー
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer player, int percent) {
				}
		});

		//エラー時に実行するリスナー
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int arg1, int arg2) {
					// Releases the failed player and prepares a new one for the same file;
					// returning false makes MediaPlayer call the completion listener as well.
					mp.release();

					createMediaPlayer();

					return false;
				}
		});

		//再生完了時に実行するリスナー
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				start.setVisibility(View.VISIBLE);
			    start.setImageResource(R.drawable.ex_voice_play);
			    start.setEnabled(true);
			    stopVoiceMemo();
			    stopFlag =  1;
			}
		});

		//再生準備整って実行されるリスナー
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				public void onPrepared(MediaPlayer player) {
					canSeek = true;
				}
		});

		// getDuration() is only meaningful after a successful prepare(), which mp has passed here.
		seekBar.setMax(mp.getDuration());
		LogWriter.d(TAG,"seekBar1: "+ mp.getDuration());

		// The listener is replaced on each setMediaPlayer call, so it always refers to the current
		// shared player through mp.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			/* ツマミがタッチされた時に呼ばれます。 */
			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
			}
			//ツマミの位置が変わると呼ばれます。
			@Override
			  public void onProgressChanged(SeekBar seekbar, int progress, boolean touch){
				   // Records the position while seeking is allowed, so the button handler can
				   // resume there.
				   if(canSeek) {
					   seekPlace = progress;
				   }
				   // touch is true only for user drags, so setProgress calls from onSeekChanged
				   // never cause a seekTo.
				   if(touch){
					   if(canSeek){
					         mp.seekTo(progress);
					   }
				   }
			}
		});

		// The previous SeekThread is interrupted before a new one is started on every call.
		seekThread.interrupt();
		// A new Thread object is needed each time, since a finished thread cannot be started
		// again; interrupting one that never started has no effect.
		seekThread = new SeekThread();
        seekThread.start();

	}

    /**
     * 音声再生ボタン処理
     */
	public final void voiceMemoPlay() {

    	// Toggles the shared player between pause and start, with no effect when the file is
    	// missing or mp is null. stopFlag 0 makes the next button touch take the stop branch.
    	final File file = new File(filePath);
    	stopFlag = 0;

    	if(file.exists()){

		    if((mp != null)&&(mp.isPlaying())) {
			    mp.pause();
			    start.setVisibility(View.VISIBLE);
			    start.setImageResource(R.drawable.ex_voice_play);
			}else if(mp != null){
		    	// 音声メモの再生
	        	mp.start();
			    start.setVisibility(View.VISIBLE);
	        	start.setImageResource(R.drawable.ex_voice_stop);

	        	// Wakes the SeekThread waiting on this instance; notify must be called while
	        	// holding the same monitor.
	        	synchronized(this){
	        		notify();
			    }
		    }
		}
	}

	/**
	 * 音声メモ再生停止
	 */
	public final void stopVoiceMemo() {

    	// Stops and releases the player, clears the seek position and resets the selected cell's
    	// icon. It then wakes the seek thread and prepares a new player for the same file through
    	// setMediaPlayer. An exception, such as a null sVoiceGridView, is printed and skips every
    	// step after it, including the new player.
    	try{
		    start.setVisibility(View.VISIBLE);
		    start.setImageResource(R.drawable.ex_voice_play);
		    start.setEnabled(true);

		    // Blocks seek bar input from reaching the player until seeking is allowed again.
		    canSeek = false;

	        if(mp != null){
		        mp.stop();
		        mp.release();
	        }


		    seekPlace = 0;

			View v;

			v = sVoiceGridView;

			final View view = v.findViewById(R.id.voice_icon);

			((ImageView)view).setBackgroundResource(R.drawable.expanse_icon_voice);

		    // Lets a waiting SeekThread continue; setMediaPlayer below interrupts it and starts a
		    // new one.
		    synchronized(this){
		        notify();
		    }

	        setMediaPlayer();

    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}

    /**
     * 音声再生用のポジションをset
     *
     * @param p ポジション値
     */
	private void setPosition(int p) {
		// Stored in a static field, so the button handler sees the index chosen on any instance.
		position = p;
	}

	private void setVoiceGridView(View v) {
		// The selected cell is static as well and is read by the play and stop code for its icon.
		sVoiceGridView = v;

	}

	/**
	 * A tap highlights the cell, stops any current playback and prepares, without starting, a
	 * player for the tapped memo.
	 */
	private class VoiceItemEvent implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			start.setEnabled(true);
			start.setVisibility(View.VISIBLE);

			myRecord =(VoiceMemoData) myData.get(arg2);
			retTv.setText(myRecord.getTime());
			recTime = getSeconds(retTv.getText().toString().substring(1));

			// Clears the highlight of the previously selected cell before a new one is drawn.
			if(sVoiceGridView != null ){
    			sVoiceGridView.setBackgroundColor(android.R.color.transparent);
			}

	 		// 選択したスタイルを反映
			final Resources r = context.getResources();

			// The previous cell no longer uses the old bitmap, so it is recycled before a new one
			// is decoded.
			if (image != null) {
	 			image.recycle();
	 		}

	 		image = BitmapFactory.decodeResource(r, R.drawable.ce_expansion_active);
	 		// The highlight is scaled to 200 by 50 pixels and set as the tapped cell's background.
	 		image = Bitmap.createScaledBitmap(image, 200, 50, false);
	 		final BitmapDrawable bd = new BitmapDrawable(r, image);

	 		view.setBackgroundDrawable(bd);

			// Stops the current memo before switching; stopVoiceMemo also rebuilds a player for
			// the old filePath, which setMediaPlayer below replaces.
			if(mp != null){
				stopVoiceMemo();
			}

			// Position and cell are saved before playback setup, because the button handler and
			// icon updates read them.
			setPosition(arg2);
			setVoiceGridView(view);

			myRecord =(VoiceMemoData)myData.get(position);
			filePath = myRecord.getPath();
			// 音声メモの再生準備
			setMediaPlayer();
			// stopFlag 1 makes the first button touch release this player and build a fresh one
			// that plays.
			stopFlag = 1;
		}
	}

	/**
	 * A long press selects and highlights the cell and stops playback but prepares no player.
	 * Returning false lets the grid go on to show the context menu, whose handlers then read the
	 * position and cell stored here.
	 */
	private class VoiceLongClickEvent implements	OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
											int posi, long id) {

			start.setEnabled(true);
			start.setVisibility(View.VISIBLE);

			myRecord =(VoiceMemoData) myData.get(posi);
			retTv.setText(myRecord.getTime());
			recTime = getSeconds(retTv.getText().toString().substring(1));

			if(sVoiceGridView != null ){
    			sVoiceGridView.setBackgroundColor(android.R.color.transparent);
			}

			if(mp != null){
				stopVoiceMemo();
			}

			setVoiceGridView(view);
	 		// 選択したスタイルを反映
			final Resources r = context.getResources();

			if (image != null) {
	 			image.recycle();
	 		}

	 		image = BitmapFactory.decodeResource(r, R.drawable.ce_expansion_active);
	 		image = Bitmap.createScaledBitmap(image, 200, 50, false);

	 		final BitmapDrawable bd = new BitmapDrawable(r, image);

	 		view.setBackgroundDrawable(bd);
			setPosition(posi);

			return false;
		}

	}

	// 端末のライフサイクルを制御
	public void onDestroy() {

		// Closes any connection still open and stops and releases the shared player.
		if(db != null && db.isOpen()){
			db.close();
		}
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
			mp = null;
		}

		// A refreshed panel's view, built before this one is destroyed, shares the static handler
		// and has put its own seek bar in the static field; those stay.
		if (seekBar == voiceView.findViewById(R.id.voice_seekBar)) {
			// Clearing the static field only when it still points at this instance's seek bar
			// leaves a newer instance's seek bar in place.
			seekBar = null;
		}
		// Clears the stored menu info, so getPosition cannot be called after this.
		info = null;

	}



}
