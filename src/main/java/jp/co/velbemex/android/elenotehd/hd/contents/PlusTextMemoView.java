/*
 * Builds the text memo panel for PlusInfoFragment: a four-column GridView filled from the text
 * memo table, plus an add button that the caller wires up. setList reads every row through
 * TextMemoDAO, marks rows whose IDs are in checkTrueData as checked, and closes the database when
 * done, so each database method reopens it when it finds it closed. Context menu choices are
 * handled in one of two ways. Copy and paste work here through InformationClipboard. Delete, title
 * change and register post a Message to the static handler set by setHandler, with an "id" of 0, 1
 * or 2. The receiver is then expected to call deleteEx, getChangeEt followed by updateTitle, or
 * registrationExtra with the same position.
 */
package jp.co.velbemex.android.elenotehd.hd.contents;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.adapter.NormalAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.TextMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.TextTitles;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TextMemoDAO;
import jp.co.velbemex.android.elenotehd.util.DirectoryChecker;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * [画面] 新・追加パネル(テキストメモ)のView
 * @description 
 * {@link PlusInfoFragment}から利用される。
 * 
 */
public class PlusTextMemoView {

	/** コンテキストメニュー(編集) */
	private static final int CONTEXT_MENU_EDIT = Menu.FIRST;
	
	/** コンテキストメニュー(削除) */
	private static final int CONTEXT_MENU_DELETE = Menu.FIRST + 1;
	
	/** コンテキストメニュー(タイトルを変更) */
	private static final int CONTEXT_MENU_CHANGE = Menu.FIRST + 2;
	
	/** コンテキストメニュー(出力) */
	private static final int CONTEXT_MENU_OUTPUT = Menu.FIRST + 3;
	
	/** コンテキストメニュー(登録) */
	private static final int CONTEXT_MENU_REGISTER = Menu.FIRST + 4;
	
	/** コンテキストメニュー(コピー) */
	private static final int CONTEXT_MENU_COPY = Menu.FIRST + 5;
	
	/** コンテキストメニュー(ペースト(コピーしたコンテンツを貼り付け)) */
	private static final int CONTEXT_MENU_PAST = Menu.FIRST + 6;
	
	/** コンテキストメニュー(共有) */
	private static final int CONTEXT_MENU_SHARE = Menu.FIRST + 7;
	
	/**
	 * タグ
	 */
	private static final String TAG = PlusTextMemoView.class.getSimpleName();
	
	/** リスト内の一行分のデータ(複数行まとめてリストになる) */
	private List<ListData> myData;
	
	/** メモ一覧を表示するグリッド */
	private GridView gv;
	
	/** リストの数 */
	private int listSize = 0;
	
	/** テキストメモのコンテンツURI */
	private static final String retURI = "content://jp.co.velbemex.android.elenotehd.contents/textmemo/";
	/** タイトルを変更したメモのタイトルのリスト */
	private final List<String> retTitleList = new ArrayList<String>();
	/** タイトルを変更したメモのURIのリスト */
	private final List<String> retUriList = new ArrayList<String>();
	/** チェック状態にする行IDのリスト */
	private final List<Integer> checkTrueData = new ArrayList<Integer>();
	
	/** 情報登録時のコンテンツ種別名 */
	private static final String MY_NAME = "Textmemo";
	
	/** 情報クリップボード */
	private InformationClipboard information;
	/** データベース宣言 */
	private SQLiteDatabase db;
	/** データベースヘルパ宣言 */
	private ContentDBHelper dbHelper;
	/** データベースオブジェクト */
	private TextMemoDAO dataDAO;
	/** 編集テキスト(タイトル名を編集) */
	private EditText changeEt;
	/** アダプターに適応させるもの(リストと手動のViewを動的に紐づける) */
	private NormalAdapter adapter;
	/** コピー対象の行ID */
	private String rowIDNow;
	/** 選択中のコンテキストメニュー情報 */
	private AdapterView.AdapterContextMenuInfo info; 
	
	/** メニュー操作を通知するハンドラ */
	private static Handler mHandler;

	/** インフレータ(メモテキストレイアウトに対応する) */
	private LayoutInflater inflater;
	/** テキストメモView */
	View view;
	/** グリッドレイアウト(テキストメモの全体枠) */
	private LinearLayout textGridLayout;
	/** テキスト追加ボタン(新規メモ追加ボタン) */
	ImageButton textAddBtn;
	
	/** コンテキスト */
	Context context;
	/**
	 * Fragment that created this view, stored by the constructor.
	 */
	PlusInfoFragment mPIF;
	

	/**
	 * コンストラクタ
	 * 
	 * @param mPIF
	 * @param context
	 */
	public PlusTextMemoView(PlusInfoFragment mPIF, Context context) {
		super();
		this.mPIF = mPIF;
		this.context = context;
	}

	/**
	 * テキストメモpadを生成する。(画面に出てた時のテキストメモ全体)
	 * 
	 * @return
	 */
	public View createTextMemoView() {
		
		// The inflater is fetched again on every call, so calling this twice builds a second,
		// independent panel and grid.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/* 各パネルのViewの作成(表示部からテキストメモパネルを取得) */
	    view = inflater.inflate(R.layout.plus_text_layout, null);
		/* テキストメモのテーブル全体のレイアウト(外枠)を取得  */
		LinearLayout textParentRL = (LinearLayout)view.findViewById(R.id.plus_text_parent);
		/* テキストメモのグリッドの表示(中の一覧) */
		textGridLayout = (LinearLayout)view.findViewById(R.id.text_grid_layout);
		// The grid is built in code and added to text_grid_layout, with four columns of 310 pixels
		// each.
		gv = new GridView(context);
	    gv.setNumColumns(4);
	    gv.setColumnWidth(310);
	    gv.setFocusable(true);
	    gv.setGravity(Gravity.CENTER);
	    // setList runs here, so the database is queried once per panel build and is closed again
	    // before the adapter receives the list.
	    adapter = new NormalAdapter(context, setList());
	    gv.setAdapter(adapter);
		textGridLayout.addView(gv);
		/* テキストメモグリッドの表示完了 */
		
		/* テキストメモ追加ボタンの表示 */
		textAddBtn = (ImageButton)view.findViewById(R.id.text_add_btn);

		// Returns the outer plus_text_parent layout rather than the inflated root; the root stays
		// in the view field.
		return textParentRL;
	}
	
	/**
	 * グリッドビュー部を獲得する。
	 * 
	 * @return
	 */
	public GridView getGridView() {
		return gv;
	}

	/**
	 * 新規テキストメモ追加ボタンを取得する。
	 * 
	 * @return
	 */
	public ImageButton getTextAddBtn() {
		return textAddBtn;
	}

	/**
	 * リスト内容を設定する(データベースからfindAllでとってくる)
	 * 
	 * @return
	 */
	public final List<ListData> setList() {

		// A new list is made on every call, so myData is replaced rather than appended to; if an
		// exception occurs, the list holds only the rows added before it.
		myData = new ArrayList<ListData>();
		try {
			/* 外部DBオープン */
			if (db == null || db.isOpen() == false) {
				// This reopens only when db is null or closed; the finally block below closes it,
				// so later calls normally take this branch and build a new helper and DAO.
				dbHelper = new ContentDBHelper(context);
				LogWriter.d(TAG, "dbHelper: " + dbHelper);
				db = dbHelper.getWritableDatabase();
				/* 処理DAO */
				dataDAO = new TextMemoDAO(db);
			}
			/* オブジェクト取得(データの一覧リスト)*/
			List<TextTitles> dataList = dataDAO.findAll();
			// Row count from the most recent load.
			this.listSize = dataList.size();
			/* オブジェクトから配列に取得 */
		    for (int i = 0; i < dataList.size(); i++) {
		    	TextMemoData MyRecord = new TextMemoData();
		    	MyRecord.setTitle(dataList.get(i).getTitlename());
		    	MyRecord.setPath(dataList.get(i).getFilename());
		    	MyRecord.setRowid(dataList.get(i).getRowid());
		    	
		    	// checkTrueData holds row IDs. With checkTrueData [3], the row whose rowid is 3
		    	// gets check 1 and every other row gets 0.
		    	if (checkTrueData.indexOf(MyRecord.getRowid()) != -1) {
		    		// チェック状態
			    	LogWriter.d(TAG,"Check=====1");
		    		MyRecord.setCheck(1);
		    	} else {
		    		// 非チェック状態
			    	LogWriter.d(TAG,"Check=====0");
		    		MyRecord.setCheck(0);
		    	}
		    	myData.add(MyRecord);
		    }
		} catch (Exception e) {
		} finally {
			// Closed whether the read succeeds or throws.
			if (db != null) {
				db.close();
			}
		}
		return myData;
	}

	/**
	 * コンテキストメニュー作成
	 * 
	 * ◆体裁◆
	 * 共有：CONTEXT_MENU_SHARE
	 * 編集：CONTEXT_MENU_EDIT
	 * 削除：CONTEXT_MENU_DELETE
	 * タイトル変更：CONTEXT_MENU_CHANGE
	 * 出力：CONTEXT_MENU_OUTPUT
	 * 登録：CONTEXT_MENU_REGISTER
	 * コピー：CONTEXT_MENU_COPY
	 * ペースト:CONTEXT_MENU_PAST
	 * 
	 * @param menu
	 * @param v
	 * @param menuInfo
	 * @param myData
	 */
	public final void createContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, List<ListData> myData) {
		// コンテキストメニュータイトル設定
		
		menu.setHeaderTitle(R.string.ContextMenuTitle);
		/* コンテキストメニュー内容設定(グループ0:共有・編集・タイトル変更・コピー、1:ペースト、2:出力、3:登録、4:削除) */
		// 共有
		menu.add(Menu.NONE, CONTEXT_MENU_SHARE, Menu.NONE, R.string.ContextMenuShare);
		// 編集
		menu.add(Menu.NONE, CONTEXT_MENU_EDIT, Menu.NONE, R.string.ContextMenuEdit);	
		// 削除
		menu.add(4, CONTEXT_MENU_DELETE, Menu.NONE, R.string.delete);
		// タイトルの編集
		menu.add(Menu.NONE, CONTEXT_MENU_CHANGE, Menu.NONE, R.string.ChangeTitle);
		// 出力
		menu.add(2, CONTEXT_MENU_OUTPUT, Menu.NONE, R.string.ContextMenuOutPut);
		// なにかに登録する。
		menu.add(3, CONTEXT_MENU_REGISTER, Menu.NONE, R.string.ContextMenuRegister);
		// コピー
		menu.add(Menu.NONE, CONTEXT_MENU_COPY, Menu.NONE, R.string.ContextMenuCopy);
		// 貼り付け
		menu.add(1, CONTEXT_MENU_PAST, Menu.NONE, R.string.ContextMenuPast);

		/* 情報クリップボードを作成 */
		information = new InformationClipboard(context);
		
		/* 貼り付けが無効の場合はメニュー（ペースト機能）の方だけ、非活動化する。 */
		if (information.isInformationClipboard() == false) {
			// Group 1 (paste) is disabled when the information clipboard reports no usable
			// content.
			menu.setGroupEnabled(1, false);
		}
		/* コンテキストメニュー情報を取得 */
		AdapterView.AdapterContextMenuInfo selectInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		/* 情報が登録されていない場合は出力の機能を無効化する。 */
		if (information.getInformationCnt(MY_NAME, myData.get(selectInfo.position).getRowid()) <= 0){
			LogWriter.d(TAG, "kakutoujyouhouhyouji: " + myData.get(selectInfo.position).getRowid());
			LogWriter.d(TAG, "kakutoujyouhouhyouji: " + MY_NAME);
			// Output (group 2) stays enabled only when at least one information entry is
			// registered for this memo row under MY_NAME.
			menu.setGroupEnabled(2, false);
		}
		
		/* 登録されている情報が20件以上の場合は、登録およびペーストの機能を非活動にする。*/
		if (information.getInformationCnt(MY_NAME, myData.get(selectInfo.position).getRowid()) >= 20) {
			// At 20 or more entries, register and paste are both disabled; 19 entries leaves them
			// on, 20 turns them off.
			menu.setGroupEnabled(3, false);
			menu.setGroupEnabled(1, false);
		}
		
		/* 選択行のデータを取得 */
		TextMemoData MyRecord = new TextMemoData();
		// The cast relies on myData holding TextMemoData rows, as setList builds them.
		MyRecord = (TextMemoData) myData.get(selectInfo.position);
		/* ファイルの存在チェック(存在しない場合は削除以外を無効化) */
		if (DirectoryChecker.isExistsFile(MyRecord.getPath()) == false) {
			// When the memo's file is missing, groups 0 to 3 are disabled, leaving only delete
			// (group 4) usable.
			menu.setGroupEnabled(0, false);
			menu.setGroupEnabled(1, false);
			menu.setGroupEnabled(2, false);
			menu.setGroupEnabled(3, false);
		}
		LogWriter.d(TAG, "onCreateContextMenu: ");
	}

	/**
	 * コンテキストメニュー選択時の処理
	 * 
	 * @param item
	 * @param myData
	 */
	public void contextItemSelected(MenuItem item, List<ListData> myData){
		int posi;
		/* コンテキストメニュー情報を取得 */
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// A new Message and Bundle are made on each call; only delete, title change and register
		// send them.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		LogWriter.d(TAG, "onContextItemSelected: " + item);
		switch (item.getItemId()) {
			// 共有（処理なし）
		    case CONTEXT_MENU_SHARE:
		    	break;
		    // 編集(ログ出力のみ)
		    case CONTEXT_MENU_EDIT:
		    	LogWriter.d(TAG, "onContextItemSelected: " + context);
		    	LogWriter.d(TAG, "onContextItemSelected: " + item);
		    	
		       break;
		    // パネル削除処理を実行
		    case CONTEXT_MENU_DELETE:
			    // Delete posts the position with id 0; setHandler must have run first, because
			    // mHandler is used without a null check.
			    posi = info.position;
		    	bundle.putInt("position", posi);
		    	bundle.putInt("id",0);
		    	msg.setData(bundle);
		    	LogWriter.d(TAG, "mHandler1: " + mHandler);
		    	mHandler.sendMessage(msg);
		    	break;
		    // タイトル名を変更
		    case CONTEXT_MENU_CHANGE:
			    // Title change posts the position with id 1; the receiver is expected to fetch
			    // getChangeEt for that position.
			    posi = info.position;
		    	bundle.putInt("position", posi);
		    	bundle.putInt("id",1);
		    	msg.setData(bundle);
		    	LogWriter.d(TAG, "mHandler1: " + mHandler);
		    	mHandler.sendMessage(msg);

		    	break;
		    // 出力
		    case CONTEXT_MENU_OUTPUT:

		    	break;
		    // 登録処理
		    case CONTEXT_MENU_REGISTER:
			    // Register posts the position with id 2.
			    posi = info.position;
		    	bundle.putInt("position", posi);
		    	bundle.putInt("id",2);
		    	msg.setData(bundle);
		    	LogWriter.d(TAG, "mHandler1: " + mHandler);
		    	mHandler.sendMessage(msg);
		    	break;
		    // コピー(コンテンツのURIをクリップボードに保持する)
		    case CONTEXT_MENU_COPY:
				information = new InformationClipboard(context);
				/* コピーするコンテンツの保持 */
				rowIDNow = Integer.toString(myData.get(info.position).getRowid());
				String uri = retURI + rowIDNow;
				/* 情報コピー処理 */
				information.setInformationUri(uri);
			break;
			
		    // ペースト(貼り付け)
		    case CONTEXT_MENU_PAST:
		    	// クリップボードからURIを取得(コピーで取ったURIを使う)
				information = new InformationClipboard(context);
				// Paste proceeds only when the stored URI is non-empty and isExistData accepts it;
				// a non-empty URI that fails the check shows a short error toast.
				String pastURI = information.getInformationUri();
				if (! pastURI.equals("")) {
					/* クリップボードの有効チェック */
					if (information.isExistData(pastURI) == true) {
						/* 貼り付け対象の重複チェック */
						posi = info.position;
						// The paste target is the memo under the pressed row, identified by its
						// rowid.
						int id = myData.get(posi).getRowid();
						// The insert runs only when hasNoInformationData returns true for this URI,
						// row ID and content kind.
						if (information.hasNoInformationData(pastURI, id, MY_NAME) == true) {
							// 登録処理実行
							information.insertInformationData(MY_NAME, id, pastURI);
						}
					} else {
						// ペースト対象データが不正の場合のメッセージ表示
						Toast.makeText(context, context.getResources().getString(R.string.pastErrorMessage),Toast.LENGTH_SHORT).show();
					}
				}
		       break;
		}
	}

	/**
	 * ポジションを渡す。
	 * 
	 * @return
	 */
	public int getPosition(){
		// Position from the last contextItemSelected call. info is null before that call and after
		// onDestroy, so this must be called between those two points.
		return info.position;
	}
	
	/**
	 * 空白チェック
	 * 
	 * @param Title
	 * @return
	 */
	public final int checkBrank(String Title){
		// Title must be non-null. After trimming, the method returns 1 for blank and 0 otherwise:
		// "  " gives 1, " a " gives 0.
		String s = Title.trim();
		if (s.equals("") || s == null) {
			return 1;
		} else {	
			return 0;
		}
	}
	/**
	 * ハンドラ設定
	 */
	public void setHandler(Handler handler) {
		
		// The handler is static, so every instance shares whichever handler was set last.
		PlusTextMemoView.mHandler = handler;
		LogWriter.d(TAG, "mHandler0: " + PlusTextMemoView.mHandler);
	}

	/**
	 * 削除する。
	 */
	public void deleteEx(int position, List<ListData> myData){
		LogWriter.d(TAG, "deleteEx: " + ((TextMemoData) myData.get(0)).getPath());
		// Path and row ID are taken from the given list at position; nothing is deleted when the
		// path is empty.
		String uriPath = ((TextMemoData) myData.get(position)).getPath();
		int id = myData.get(position).getRowid();
		if (! uriPath.equals("")) {
			// 外部DBオープン
			db = null;
			// The memo row is deleted first, then every information entry tied to its path, row ID
			// and MY_NAME. The list passed in is not changed here.
			try {					
				// db was set to null just above, so this branch always runs and opens a fresh
				// connection.
				if (db == null || db.isOpen() == false) {
					//外部DBオープン
					dbHelper = new ContentDBHelper(context);
					//データベースオブジェクト
					db = dbHelper.getWritableDatabase();
					//TextMemoテーブル
					dataDAO = new TextMemoDAO(db);
				}					
				//外部DB削除処理
				dataDAO.delete(id);
				LogWriter.d(TAG, "deleteEx: "  + uriPath);
				LogWriter.d(TAG, "deleteEx: "  + id);
				LogWriter.d(TAG, "deleteEx: "  + MY_NAME);
				//情報クリップボード作成
				information = new InformationClipboard(context);
				//関連する情報を全て削除
				information.deleteInformationAllExecute (uriPath , id, MY_NAME) ;
				
			} catch (Exception e) {	
			} finally {
				// Closed even when the delete or the information cleanup throws.
				if (db != null) {
					db.close();
				}
			}
		}

	}
	
	/**
	 * タイトル名変更用のEditTextを作成する。
	 */
	
	public EditText getChangeEt (int position, List<ListData> myData) {	
		// A single-line EditText is created and prefilled with the row's title. It is kept in
		// changeEt because updateTitle reads the new title from this field, so this call must come
		// first.
		changeEt = new EditText(context);
		changeEt.setSingleLine();
		changeEt.setText(((TextMemoData) myData.get(position)).getTitle());
		return changeEt;
	}
	
	/**
	 * インフォメーションに登録する
	 */
	
	public void registrationExtra(int position, List<ListData> myData) {
		// The plus-tab flag is set to 1 before newInformation registers this memo's row ID under
		// MY_NAME.
		information = new InformationClipboard(context);
		rowIDNow = Integer.toString(myData.get(position).getRowid());
		LogWriter.d(TAG, "rowIDNowTextmemo");
		LogWriter.d(TAG, "rowIDNow" + myData.get(position).getRowid());
		information.setPlusTabFlag(1);
		information.newInformation(MY_NAME, myData.get(position).getRowid());
	}
	
	/**
	 * タイトル更新
	 * @param title
	 * @param posi
	 */
	public void updateTitle (EditText title, int posi, List<ListData> myData){
		
		// The row keeps its path and ID. The new title is read from changeEt, which getChangeEt
		// filled.
		int id = myData.get(posi).getRowid();
		String uriPath = ((TextMemoData) myData.get(posi)).getPath();
		String Title = changeEt.getText().toString();
		
		TextTitles newData = new TextTitles();
		newData.setFilename(uriPath);
		newData.setTitlename(Title);
		newData.setRowid(id);
			// 外部DBオープン
		try {					
			// Reopened here because setList and earlier calls close db after use.
			if (db == null || db.isOpen() == false) {
				//外部DBオープン
				dbHelper = new ContentDBHelper(context);
				//データベースオブジェクト
				db = dbHelper.getWritableDatabase();
				//TextMemoテーブル
				dataDAO = new TextMemoDAO(db);
			}
			//更新処理
			dataDAO.update(newData);	
			//アダプタに送る用の編集用データ1個を作る
			TextMemoData mRecord = new TextMemoData();
			//選択行のテキストメモデータを取得する。
			mRecord = (TextMemoData) myData.get(posi);
			//データを編集する。
			mRecord.setTitle(Title);
			//アダプタに変更を通達する。
			adapter = new NormalAdapter(context, setList());
			// The row in myData is retitled in place, and a new adapter is built from a fresh
			// setList, which reloads from the database and closes db again.
			adapter.notifyDataSetChanged();
			Toast.makeText(context, R.string.ChangeTitleMessage, Toast.LENGTH_SHORT).show();
			// Changed titles and their content URIs go into two parallel lists, sharing the same
			// index for each change.
			retTitleList.add(changeEt.getText().toString());
			retUriList.add(retURI + mRecord.getRowid());
		} catch (Exception e) {	
		} finally {
			if (db != null) {
				db.close();
			}
		}	
	}

	/**
	 * 画面破棄時の処理(DBのクローズとハンドラの解放)
	 */
	public void onDestroy() {
		
		// Closes db only if it is still open; other methods already close it after each use.
		if (db != null) {
			if (db.isOpen() == true) {
				db.close();
			}
		}

		// The static handler stays: a refreshed panel's view, built before this one is destroyed,
		// shares it.
		info = null;
	}

}
