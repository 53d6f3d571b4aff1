/*
 * Builds the photo memo panel: a four-column grid of records read from the content database, plus
 * an add button the host gets through getPhotoAddBtn. The record list is passed back into the
 * context-menu methods, and their positions index it. Copy and paste act at once through
 * InformationClipboard, while delete, title change and register are posted as messages to the
 * static handler. createPhotoMemoView must run first, because it creates the clipboard object that
 * createContextMenu reads.
 */
package jp.co.velbemex.android.elenotehd.hd.contents;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import jp.co.velbemex.android.elenotehd.contents.container.PhotoMemoData;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.PhotoMemoDAO;
import jp.co.velbemex.android.elenotehd.util.DirectoryChecker;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class PlusPhotoMemoView extends Activity {
	private GridView gv;

	private NormalAdapter adapter;

	private InformationClipboard information;

	private List<ListData> myData;

	private static final String MY_NAME = "Photomemo";
	private static final String TAG = PlusPhotoMemoView.class.getSimpleName();

	/**
	 * Static, so all instances share one handler and setHandler replaces it for every one of them;
	 * while it is null, the delete, change and register items post nothing.
	 */
	private static Handler mHandler = null;

	private int listSize;
	private final List<Integer> checkTrueData = new ArrayList<Integer>();

	// -------------------------------------------------------------------------
	/*
	 * Contents DB
	 */
	// -------------------------------------------------------------------------
	/** 対象データベース */
	private ContentDBHelper dbHelper = null;
	/** SQLiteDatabase */
	private SQLiteDatabase db = null;
	/** データベースアクセスオブジェクト */
	private PhotoMemoDAO dataDAO = null;

	// for context menu
	private static final int CONTEXT_MENU_DISPLAY = 1; // 表示
	private static final int CONTEXT_MENU_DELETE = 2; // 削除
	private static final int CONTEXT_MENU_CHANGE = 3; // 項目変更
	private static final int CONTEXT_MENU_OUTPUT = 4; // カレンダーへ出力
	private static final int CONTEXT_MENU_REGISTER = 5; // 項目追加
	private static final int CONTEXT_MENU_COPY = 6; // コピー
	private static final int CONTEXT_MENU_PAST = 7; // 貼り付け
	private static final int CONTEXT_MENU_SHARE = 8;

	private EditText changeEt;
	private String rowIDNow;
	View view;
	PlusInfoFragment mPIF;
	Context context;
	/**
	 * Set by contextItemSelected and read by getPosition, so getPosition is only valid after a
	 * menu item has been chosen; onDestroy clears it.
	 */
	private AdapterView.AdapterContextMenuInfo info;

	/**
	 * Only stores the fragment and context; nothing is inflated and no database is opened until
	 * createPhotoMemoView.
	 */
	public PlusPhotoMemoView(PlusInfoFragment mPIF, Context context) {
		this.mPIF = mPIF;
		this.context = context;
	}

	/**
	 * フォトメモのビューを生成する。
	 *
	 */
	public View createPhotoMemoView() {
		LayoutInflater layoutInflater = null;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.plus_photo_layout, null);
		information = new InformationClipboard(context);
		// フォトメモ用の親レイアウト
		LinearLayout photoParentRL = (LinearLayout) view
				.findViewById(R.id.plus_photo_parent);
		// 写真のグリッドレイアウトを入れる
		LinearLayout photoGridLayout = (LinearLayout) view
				.findViewById(R.id.photo_grid_layout);
		// Records are loaded from the database before the adapter is built on them.
		myData = setList();
		adapter = new NormalAdapter(context, myData);

		gv = new GridView(context);
		// Four columns of width 128; the grid goes into photo_grid_layout, while the returned view
		// is the outer plus_photo_parent layout.
		gv.setNumColumns(4); // 列数を指定
		gv.setColumnWidth(128);
		gv.setFocusable(true);
		// 画像を横方向と縦方向の真ん中に配置します
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(adapter); // アダプター設定

		photoGridLayout.addView(gv);

		// フォトメモ用の追加ボタン
		photoAddBtn = (ImageButton) view.findViewById(R.id.photo_add_btn);
		return photoParentRL;
	}

	public int getPosition() {
		return info.position;
	}

	public GridView getGridView() {
		return gv;
	}

	// フォトメモ用の追加ボタン
	private ImageButton photoAddBtn;

	public ImageButton getPhotoAddBtn() {
		return photoAddBtn;
	}

	/**
	 * Opens a writable database, reads every photo memo and copies its title, path and row id into
	 * new records, then closes the database in finally. Exceptions are swallowed, so a failed read
	 * returns whatever list myData holds at that point.
	 */
	public final List<ListData> setList() {
		dbHelper = new ContentDBHelper(context);

		try {
			db = dbHelper.getWritableDatabase();
			dataDAO = new PhotoMemoDAO(db);
			myData = new ArrayList<ListData>();
			List<PhotoMemoData> dataList = dataDAO.findAll();
			listSize = dataList.size();

			// Example: if checkTrueData holds 7, the record with row id 7 gets check 1 and every
			// other record gets 0.
			for (int i = 0; i < listSize; i++) {
				PhotoMemoData myRecord = new PhotoMemoData();
				myRecord.setTitle(dataList.get(i).getTitle());
				myRecord.setPath(dataList.get(i).getPath());
				myRecord.setRowID(dataList.get(i).getRowID());

				// チェック状態をセットする
				if (checkTrueData.indexOf(myRecord.getRowid()) != -1) {
					LogWriter.d(TAG, "Check=====1");
					myRecord.setCheck(1);
				} else {
					LogWriter.d(TAG, "Check=====0");
					myRecord.setCheck(0);
				}
				myData.add(myRecord);
			}
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return myData;
	}


	public void setHandler(Handler handler) {
		mHandler = handler;
		LogWriter.d(TAG, "mHandler0: " + mHandler);
	}

	// -------------------------------------------------------------------------
	/*
	 * コンテキストメニュー生成時処理
	 */
	// -------------------------------------------------------------------------
	public final void createContextMenu(ContextMenu menu,
			View v, ContextMenu.ContextMenuInfo menuInfo, List<ListData> myData) {
		// コンテクスト・メニュー・タイトル
		menu.setHeaderTitle(R.string.ContextMenuTitle);
		// The checks below act on menu groups: 0 holds share, display, change and copy, 1 paste, 2
		// calendar output, 3 register, and 4 delete, which nothing here disables.
		menu.add(0, CONTEXT_MENU_SHARE, 0, R.string.ContextMenuShare);
		// 表示
		menu.add(0, CONTEXT_MENU_DISPLAY, 0, R.string.ContextMenuDisplay);
		// 削除
		menu.add(4, CONTEXT_MENU_DELETE, 0, R.string.delete);
		// 項目変更
		menu.add(0, CONTEXT_MENU_CHANGE, 0, R.string.ChangeTitle);
		// カレンダーへ出力
		menu.add(2, CONTEXT_MENU_OUTPUT, 0, R.string.ContextMenuOutPut);
		// 項目追加
		menu.add(3, CONTEXT_MENU_REGISTER, 0, R.string.ContextMenuRegister);
		// コピー
		menu.add(0, CONTEXT_MENU_COPY, 0, R.string.ContextMenuCopy);
		// 貼り付け
		menu.add(1, CONTEXT_MENU_PAST, 0, R.string.ContextMenuPast);

		if (!information.isInformationClipboard()) {
			// コピーが無い場合、メニューのグループ１を無効
			menu.setGroupEnabled(1, false);
		}
		AdapterView.AdapterContextMenuInfo selectInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The number of calendar entries for the selected row sets two limits. For example, a
		// count of 0 disables output, and a count of 20 or more disables register and paste while
		// output stays enabled.
		if (information.getInformationCnt(MY_NAME,
				myData.get(selectInfo.position).getRowid()) <= 0) {
			// カレンダーへ出力項目がない場合、メニューのグループ２を無効
			menu.setGroupEnabled(2, false);
		}

		if (information.getInformationCnt(MY_NAME,
				myData.get(selectInfo.position).getRowid()) >= 20) {
			// カレンダーへ出力されている項目が２０以上の場合
			// メニューのグループ３「追加」、１「貼り付け」を無効化
			menu.setGroupEnabled(3, false);
			menu.setGroupEnabled(1, false);
		}
		PhotoMemoData record = new PhotoMemoData();
		record = (PhotoMemoData) myData.get(selectInfo.position);
		// A missing file disables groups 0 to 3 whatever the checks above decided, which leaves
		// only delete usable.
		if (!DirectoryChecker.isExistsFile(record.getPath())) {
			// ファイルがなければ、もしくは選択したリストのパスがなければ
			// メニューグループ０、１、２、３を無効に
			menu.setGroupEnabled(0, false); // 共有、表示、項目変更、コピー
			menu.setGroupEnabled(1, false); // 貼り付け
			menu.setGroupEnabled(2, false); // カレンダーへ出力
			menu.setGroupEnabled(3, false); // 項目追加
		}

	}

	// -------------------------------------------------------------------------
	/*
	 * コンテキストメニューのボタン押下時の処理
	 */
	// -------------------------------------------------------------------------
	public final void contextItemSelected(MenuItem item,
			List<ListData> myData) {
		info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// 位置決め
		LogWriter.d(TAG, "info.position = " + info.position);
		Bundle bundle = new Bundle();
		int posi = info.position;
		Message msg = new Message();

		// 表示
		switch (item.getItemId()) {
		// Only copy, paste, delete, change and register are handled here; any other item id leaves
		// the method without effect.
		case CONTEXT_MENU_COPY:
			// コピー処理
			information = new InformationClipboard(context);
			// Copy stores a content URI ending in the row id, which paste later reads back.
			rowIDNow = Integer.toString((myData.get(info.position)).getRowid());

			String uri = "content://jp.co.velbemex.android.elenotehd.contents/photomemo/"
					+ rowIDNow;
			information.setInformationUri(uri);
			break;
		case CONTEXT_MENU_PAST:
			// 貼り付け処理
			information = new InformationClipboard(context);
			String informationUri = information.getInformationUri();
			// An empty URI means there is nothing to paste, and the item is ignored with no
			// message. A URI whose data no longer exists shows the paste error toast. Otherwise
			// the entry is inserted only when hasNoInformationData returns true for this row.
			if (!informationUri.equals("")) {
				if (information.isExistData(informationUri)) {
					int num = ((myData.get(info.position)).getRowid());
					if (information.hasNoInformationData(informationUri, num,
							MY_NAME)) {
						information.insertInformationData(MY_NAME, num,
								informationUri);
					}
				} else {
					String pastErrorStr = context.getResources().getString(
							R.string.pastErrorMessage);
					Toast.makeText(context, pastErrorStr, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case CONTEXT_MENU_DELETE:
			// Delete, change and register only post a bundle with the position and an id of 3, 4
			// or 5; nothing more happens here, and the message is dropped when no handler is set.
			bundle.putInt("position", posi);
			bundle.putInt("id", 3);
			msg.setData(bundle);

			if (mHandler != null) {
				mHandler.sendMessage(msg);

			}
			break;
		case CONTEXT_MENU_CHANGE:
			bundle.putInt("position", posi);
			bundle.putInt("id", 4);
			msg.setData(bundle);

			if (mHandler != null) {
				mHandler.sendMessage(msg);

			}
			break;
		case CONTEXT_MENU_REGISTER:
			bundle.putInt("position", posi);
			bundle.putInt("id", 5);
			msg.setData(bundle);

			if (mHandler != null) {
				mHandler.sendMessage(msg);

			}
			break;
		}
	}

	/**
	 * Creates the edit field filled with the record's title and keeps it, since updateTitle later
	 * reads its text; this must be called before updateTitle.
	 */
	public EditText getChangeEt(int position, List<ListData> myData) {
		changeEt = new EditText(context);
		changeEt.setSingleLine();
		changeEt.setText(((PhotoMemoData) myData.get(position)).getTitle());
		return changeEt;
	}

	// -------------------------------------------------------------------------
	/*
	 * コンテキストメニューのボタン（削除）押下時の処理
	 */
	// -------------------------------------------------------------------------
	public void deleteEx(int position, List<ListData> myData) {
		// Deletes the row through a newly opened database, then removes the clipboard entries for
		// that path and row. Exceptions are swallowed.
		String pathData = ((PhotoMemoData) (myData.get(position))).getPath();
		String rowIDData = Integer.toString((myData.get(position)).getRowid());
		// 行IDとパスがある場合のみ削除する
		if (!rowIDData.equals("")) {
			if (!pathData.equals("")) {
				// db is reset first, so the open check always passes and each delete creates a new
				// helper and connection.
				db = null;
				try {
					if (db == null || !db.isOpen()) {
						dbHelper = new ContentDBHelper(context);

						// データベースを操作可能な状態にする
						db = dbHelper.getWritableDatabase();

						dataDAO = new PhotoMemoDAO(db);

					}
					dataDAO.delete(Integer.parseInt(rowIDData));
					information = new InformationClipboard(context);
					information.deleteInformationAllExecute(pathData,
							Integer.parseInt(rowIDData), MY_NAME);
				} catch (Exception e) {
				} finally {
					if (db != null)
						db.close();
				}
			}
			// Toast 削除完了のメッセージを表示
			Toast.makeText(context, R.string.DeleteOkMessage,
					Toast.LENGTH_SHORT).show();
		}
	}

	// -------------------------------------------------------------------------
	/*
	 * コンテキストメニューに表示したAlertDialogに渡されたタイトルのバリデーションチェック
	 */
	// -------------------------------------------------------------------------
	public final int checkBrank(String inputTitle) {
		// Returns 1 when the title is blank after trimming and 0 otherwise; for example, "  "
		// trims to "" and gives 1, while " a " gives 0.
		int returnValues = 0;
		// 入力データのトリムをとる。
		inputTitle = inputTitle.trim();
		if (inputTitle.equals("") || inputTitle == null)
			returnValues = 1;
		return returnValues;
	}

	/**
	 * Writes the edited title to the database, then sets it on the in-memory record as well, so
	 * the list passed in carries the new title. Database errors are swallowed, but the record and
	 * the toast are still updated.
	 */
	public void updateTitle(int position, List<ListData> myData) {
		String pathData = ((PhotoMemoData) (myData.get(position))).getPath();
		String rowIDData = Integer.toString((myData.get(position)).getRowid());
		dbHelper = new ContentDBHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			dataDAO = new PhotoMemoDAO(db);
			PhotoMemoData newData = new PhotoMemoData();
			newData.setPath(pathData);
			newData.setTitle(changeEt.getText().toString());
			newData.setRowID(rowIDData);
			dataDAO.update(newData);
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
		PhotoMemoData addRecord = (PhotoMemoData) myData.get(position);
		addRecord.setTitle(changeEt.getText().toString());
		Toast.makeText(context, R.string.ChangeTitleMessage, Toast.LENGTH_SHORT)
				.show();
	}

	// -------------------------------------------------------------------------
	/*
	 * コンテキストメニューのボタン（項目追加）押下時の処理
	 */
	// -------------------------------------------------------------------------
	public void registrationExtra(int position, List<ListData> myData) {

		information = new InformationClipboard(context);
		rowIDNow = Integer.toString(myData.get(position).getRowid());

		// The plus-tab flag is set to 1 before the new clipboard entry is created for this row.
		information.setPlusTabFlag(1);
		information.newInformation(MY_NAME, myData.get(position).getRowid());
	}

	// --------------------------------------------------------------------------
	/*
	 * onDestroy()時の処理
	 */
	// --------------------------------------------------------------------------
	@Override
	public void onDestroy() {

		// Closes a connection left open; setList, deleteEx and updateTitle close theirs in
		// finally, so this usually finds it already closed.
		if (db != null && db.isOpen()) {
			db.close();
		}

		// Clearing info makes getPosition unusable until the next menu selection.
		if (info != null) {
			info = null;
		}

		// The static handler stays: a refreshed panel's view, built before this one is destroyed,
		// shares it.
	}
}
