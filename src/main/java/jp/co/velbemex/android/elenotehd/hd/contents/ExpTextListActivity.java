/*
 * Shows every stored text memo in a four-column grid where a tap toggles a check mark, and
 * attaches the checked memos, as content URIs, either to a given note or to the date currently
 * selected in DateStorageInfo. setList loads the grid from the text-memo table through
 * TextMemoDAO. It is called again after an add, an edit, a delete or a title change so the grid
 * matches the database. A long press on an item opens a context menu to edit, delete, rename,
 * share, or copy and paste information links through InformationClipboard. Title changes and
 * deletions collect in retTitleList and retUriList, which the register, cancel and updateTitle
 * paths copy into the result intent.
 */
package jp.co.velbemex.android.elenotehd.hd.contents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.InformationListDialog;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.TextMemoEditActivity;
import jp.co.velbemex.android.elenotehd.contents.adapter.CalledAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.ExpTextMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.TextTitles;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TextMemoDAO;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.util.DirectoryChecker;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class ExpTextListActivity extends Activity {

	private static final String MY_NAME = "Textmemo";
	private static final String TAG = "ExpTextListActivity";
	private static Handler mHandler;

	// ContextMenu
	private static final int CONTEXT_MENU_EDIT = Menu.FIRST;
	/**
	 * Item ids run on from Menu.FIRST and onContextItemSelected switches on them. Enabling is
	 * controlled separately, through the group ids passed to menu.add in onCreateContextMenu.
	 */
	private static final int CONTEXT_MENU_DELETE = Menu.FIRST + 1;
	private static final int CONTEXT_MENU_CHANGE = Menu.FIRST + 2;
	private static final int CONTEXT_MENU_OUTPUT = Menu.FIRST + 3;
	private static final int CONTEXT_MENU_REGISTER = Menu.FIRST + 4;
	private static final int CONTEXT_MENU_COPY = Menu.FIRST + 5;
	private static final int CONTEXT_MENU_PAST = Menu.FIRST + 6;
	private static final int CONTEXT_MENU_SHARE = Menu.FIRST + 7;

	/**
	 * Result code given to setResult by the register, cancel and updateTitle paths. EDIT - 1,
	 * which is 4, is also the request code used for the information list dialog.
	 */
	private static final int EDIT = 5;
	ImageButton textAddBtn;

	private Button addBt;
	private Button registerBt;
	private Button cancelBt;
	private LinearLayout textGridLayout;
	private GridView gv;
	private CalledAdapter adapter;
	/**
	 * Row id of the target note, read from the "rowid" extra; the register handler inserts under
	 * it when tabFlag is 1.
	 */
	private int rowidNow;

	private EditText changeEt;
	private SQLiteDatabase db;
	private ContentDBHelper dbHelper;
	private TextMemoDAO dataDAO;

	/**
	 * Assigned only in the register handler, from the save_location preference; deleteEx passes
	 * whatever value it holds at that moment.
	 */
	private String mLocationName;

	private Context mContext;

	// DB
	private List<ListData> myData;
	// List Size
	private int listSize = 0;
	/**
	 * A value of 1 attaches the checked memos to note rowidNow under the name myName; any other
	 * value attaches them to the selected calendar date.
	 */
	private int tabFlag;
	private String myName;
	private String rowIDNow;
	// 変更時の値を保存するList
	private final List<String> retTitleList = new ArrayList<String>();
	private final List<String> retUriList = new ArrayList<String>();

	/**
	 * Count of information items the caller already holds, from the "infoSize" extra; register
	 * refuses once this plus the checked count reaches 21.
	 */
	private int infoCnt = 0;

	private InformationClipboard information;

	// 現在選択されている日付
	private final DateStorageInfo Dsi = DateStorageInfo.getInstance();
	// チェックをつけるデータ
	private final List<Integer> checkTrueData = new ArrayList<Integer>();

	// 各ノートのURIを作るための変数
	private static final String retURI = "content://jp.co.velbemex.android.elenotehd.contents/textmemo/";

	/**
	 * Set in onContextItemSelected and read later by the dialog button callbacks, so it holds the
	 * position of the item that was last long-pressed.
	 */
	private AdapterView.AdapterContextMenuInfo info;

	/**
	 * Reads the caller's extras, builds the grid in code, fills it through setList and wires the
	 * three buttons. Without extras, infoCnt, rowidNow and tabFlag stay 0 and myName stays null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.exp_text_list);
		// Stretches the window to full width while keeping it only as tall as its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LogWriter.d(TAG, "onCreate");

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			infoCnt = bundle.getInt("infoSize");
			rowidNow = bundle.getInt("rowid");
			myName = bundle.getString("name");
			tabFlag = bundle.getInt("tabFlag");
		}

		LinearLayout textParentRL = (LinearLayout) findViewById(R.id.exp_text_parent);
		textParentRL.setBackgroundColor(Color.WHITE);
		this.information = new InformationClipboard(this.mContext);
		// グリット
		textGridLayout = (LinearLayout) findViewById(R.id.exp_text_grid_layout);
		// The grid is created here instead of in the layout file and then added to textGridLayout.
		this.gv = new GridView(this.mContext);
		this.gv.setNumColumns(4);
		this.gv.setColumnWidth(310);
		this.gv.setFocusable(true);
		this.gv.setGravity(Gravity.CENTER);
		// Registering the grid makes a long press on an item open the menu built by
		// onCreateContextMenu.
		this.registerForContextMenu(this.gv);
		this.gv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				ImageView imageCheck = (ImageView) ((LinearLayout) view).findViewById(R.id.check);
				// The item id is used as an index into myData. The check value flips between 0 and
				// 1, and the icon is swapped to match.
				if (myData.get((int) id).getCheck() == 0) {
					imageCheck.setBackgroundResource(R.drawable.btn_check_on);
					myData.get((int) id).setCheck(1);
				} else {
					imageCheck.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
					myData.get((int) id).setCheck(0);
				}
			}
		});
		// setList also sets listSize, which the register handler uses as its loop bound.
		this.adapter = new CalledAdapter(this.mContext, setList());
		this.gv.setAdapter(adapter);
		textGridLayout.addView(gv);

		addBt = (Button) findViewById(R.id.exp_text_add_btn);
		registerBt = (Button) findViewById(R.id.exp_text_regist_btn);
		cancelBt = (Button) findViewById(R.id.exp_text_cansel_btn);

		registerBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {

				List<String> retUriStr = new ArrayList<String>();
				List<String> retTitleStr = new ArrayList<String>();

				// The check state is read from each grid item, and the row id and title for the
				// result are taken from myData at the same index.
				for (int i = 0; i < ExpTextListActivity.this.listSize; i++) {
					ExpTextMemoData view = (ExpTextMemoData) ExpTextListActivity.this.gv.getItemAtPosition(i);
					if (view.getCheck() == 1) {
						ExpTextMemoData retRecord = new ExpTextMemoData();
						retRecord = (ExpTextMemoData) ExpTextListActivity.this.myData.get(i);
						// The URI is retURI followed by the row id, so row 7 gives a URI ending in
						// textmemo/7.
						retUriStr.add(retURI + retRecord.getRowid());
						retTitleStr.add(retRecord.getTitle());
					}
				}

				// Limits the total to 20: with infoCnt 18, selecting 2 passes (20), while
				// selecting 3 gives 21 and shows the infoCntOver toast, leaving the activity open.
				if (ExpTextListActivity.this.infoCnt + retUriStr.size() < 21) {

					Intent intent = new Intent();
					// The lists are copied into arrays because the intent extras here are string
					// arrays.
					String[] retUri = new String[retUriStr.size()];
					for (int i = 0; i < retUriStr.size(); i++) {
						retUri[i] = retUriStr.get(i);
					}
					String[] retTitle = new String[retTitleStr.size()];
					for (int i = 0; i < retTitleStr.size(); i++) {
						retTitle[i] = retTitleStr.get(i);
					}
					intent.putExtra("retUri", retUri);
					intent.putExtra("retTitle", retTitle);

					if (null != retUri) {

						// 保存場所
						SharedPreferences sp;
						// When save_location is "google", which is also the default, dates are
						// keyed under "CalendarGoogle"; any other value gives "Calendar".
						sp = ExpTextListActivity.this.mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
						String psLocation = sp.getString("save_location", "google");
						if ("google".equals(psLocation)) {
							ExpTextListActivity.this.mLocationName = "CalendarGoogle";
						} else {
							ExpTextListActivity.this.mLocationName = "Calendar";
						}
						// 新規Note作成か既存NoteにinformationをINSERT
						if (ExpTextListActivity.this.tabFlag == 1) {
							// In note mode every checked URI is inserted under myName and
							// rowidNow. This path does not call hasNoInformationData first.
							for (int i = 0; i < retUri.length; i++) {
								ExpTextListActivity.this.information.insertInformationData(myName, rowidNow, retUri[i]);
							}
							finish();
						} else {
							for (int i = 0; i < retUri.length; i++) {
								// A selected number of -1 closes the database and finishes at
								// once, before any insert and without setting a result.
								if (ExpTextListActivity.this.Dsi.getSelectnum() == -1) {
									db.close();
									finish();
									return;
								} else {
									// An insert happens only when hasNoInformationData returns true
									// for this URI, date number and location. This keeps a note
									// from being added twice to the same date.
									if (ExpTextListActivity.this.information.hasNoInformationData(retUri[i], ExpTextListActivity.this.Dsi.getSelectnum(),
											mLocationName) == true) {
										ExpTextListActivity.this.information.insertInformationData(mLocationName, ExpTextListActivity.this.Dsi.getSelectnum(), retUri[i]);
									}
								}
							}
						}
					}

					// Title changes and deletions made during this session go back to the caller
					// along with the selection.
					String[] retChangeUri = new String[ExpTextListActivity.this.retUriList.size()];
					String[] retChangeTitle = new String[ExpTextListActivity.this.retTitleList.size()];

					for (int i = 0; i < ExpTextListActivity.this.retUriList.size(); i++) {
						retChangeUri[i] = ExpTextListActivity.this.retUriList.get(i);
						retChangeTitle[i] = ExpTextListActivity.this.retTitleList.get(i);
					}

					intent.putExtra("retChangeUri", retChangeUri);
					intent.putExtra("retChangeTitle", retChangeTitle);

					setResult(EDIT, intent);
					db.close();
					finish();
				} else {
					Toast.makeText(ExpTextListActivity.this.mContext, R.string.infoCntOver, Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				LogWriter.d(TAG, "cancel");

				// Cancel returns only the pending title changes and deletions, never the checked
				// memos.
				Intent intent = new Intent();
				String[] retChangeUri = new String[ExpTextListActivity.this.retUriList.size()];
				String[] retChangeTitle = new String[ExpTextListActivity.this.retTitleList.size()];

				for (int i = 0; i < ExpTextListActivity.this.retUriList.size(); i++) {
					retChangeUri[i] = ExpTextListActivity.this.retUriList.get(i);
					retChangeTitle[i] = ExpTextListActivity.this.retTitleList.get(i);
				}

				intent.putExtra("retChangeUri", retChangeUri);
				intent.putExtra("retChangeTitle", retChangeTitle);

				setResult(EDIT, intent);
				db.close();
				finish();
			}
		});

		addBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				LogWriter.d(TAG, "add");
				// An empty title, an empty path and rowID 0 open the editor for a new memo.
				// Request code 0 lets onActivityResult reload the grid when it returns RESULT_OK.
				Intent i = new Intent(ExpTextListActivity.this.mContext, TextMemoEditActivity.class);
				i.putExtra("Title", "");
				i.putExtra("Path", "");
				i.putExtra("rowID", 0);
				startActivityForResult(i, 0);
			}
		});
	}

	/**
	 * Switches on the result code only, so RESULT_OK from the add editor (0), the edit editor (1)
	 * or the information dialog (4) reloads the grid. Other result codes leave it unchanged.
	 */
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogWriter.d(TAG, "onActivityResult");
		switch (resultCode) {
		case RESULT_OK:
			// A successful edit or add reloads the grid from the database; the pending change
			// lists are kept.
			adapter.clear();
			adapter = new CalledAdapter(this.mContext, setList());
			gv.setAdapter(adapter);
			break;
		}
	}

	/**
	 * Rebuilds myData from findAll, with one ExpTextMemoData per row in DAO order, and sets
	 * listSize. It creates a new helper and database only when db is null or closed, and closes db
	 * in finally, so the database is closed when each call returns. On an exception the list built
	 * so far is returned.
	 */
	@SuppressWarnings("null")
	public final List<ListData> setList() {

		myData = new ArrayList<ListData>();

		try {
			if (db == null || !db.isOpen()) {
				dbHelper = new ContentDBHelper(this.mContext);
				LogWriter.d(TAG, "dbHelper: " + dbHelper);
				db = dbHelper.getWritableDatabase();
				dataDAO = new TextMemoDAO(db);
			}

			List<TextTitles> dataList = dataDAO.findAll();
			// Set before the loop, so listSize is the full row count even if a later row fails.
			listSize = dataList.size();
			for (int i = 0; i < dataList.size(); i++) {
				ExpTextMemoData MyRecord = new ExpTextMemoData();
				MyRecord.setTitle(dataList.get(i).getTitlename());
				MyRecord.setPath(dataList.get(i).getFilename());
				MyRecord.setRowid(dataList.get(i).getRowid());
				// DB再取得で前にあった画像チェックを付けなおす
				if (checkTrueData.indexOf(MyRecord.getRowid()) != -1) {
					LogWriter.d(TAG, "Check=====1");
					MyRecord.setCheck(1);
				} else {
					LogWriter.d(TAG, "Check=====0");
					MyRecord.setCheck(0);
				}
				myData.add(MyRecord);
			}
		} catch (Exception e) {
			;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return myData;
	}

	/**
	 * Returns 1 when the title is empty after trimming and 0 otherwise: "   " gives 1 and " a "
	 * gives 0.
	 */
	public final int checkBrank(final String Title) {
		int errFlg = 0;
		String mTitle = "";
		mTitle = Title.trim();
		if (mTitle.equals("") || mTitle == null) {
			errFlg = 1;
		}
		return errFlg;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
		LogWriter.d(TAG, "mHandler0: " + mHandler);
}

	/**
	 * When the memo's path is not empty, deletes its row and removes its information links by
	 * path, row id and mLocationName. With an empty path, neither step runs.
	 */
	public void deleteEx(int position, List<ListData> myData) {
		LogWriter.d(TAG, "deleteEx: " + ((ExpTextMemoData) myData.get(0)).getPath());
		String mPath = ((ExpTextMemoData) myData.get(position)).getPath();
		int mRowID = myData.get(position).getRowid();
		if (!mPath.equals("")) {
			// Clearing db forces the check below to open a fresh helper and connection, which the
			// finally block closes.
			db = null;
			try {
				if (db == null || !db.isOpen()) {
					dbHelper = new ContentDBHelper(this.mContext);
					db = dbHelper.getWritableDatabase();
					dataDAO = new TextMemoDAO(db);
				}
				dataDAO.delete(mRowID);
				LogWriter.d(TAG, "deleteEx: " + mPath);
				LogWriter.d(TAG, "deleteEx: " + mRowID);
				LogWriter.d(TAG, "deleteEx: " + mLocationName);
				information = new InformationClipboard(this.mContext);
				information.deleteInformationAllExecute(mPath, mRowID, mLocationName);
				
			} catch (Exception e) {
				;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

	}

	/**
	 * Creates a single-line field filled with the current title and stores it in changeEt, which
	 * updateTitle reads later.
	 */
	public EditText getChangeEt(int position, List<ListData> myData) {
		changeEt = new EditText(this.mContext);
		changeEt.setSingleLine();
		changeEt.setText(((ExpTextMemoData) myData.get(position)).getTitle());
		return changeEt;
	}

	/**
	 * Marks the plus-tab flag with 1 and starts a new information entry for this memo under the
	 * name "Textmemo".
	 */
	public void registrationExtra(int position, List<ListData> myData) {

		information = new InformationClipboard(this.mContext);
		LogWriter.d(TAG, "rowIDNow" + mLocationName);
		LogWriter.d(TAG, "rowIDNow" + myData.get(position).getRowid());
		information.setPlusTabFlag(1);
		information.newInformation(MY_NAME, myData.get(position).getRowid());
	}

	/**
	 * Reads the new title from changeEt, so getChangeEt must run first. It updates the row,
	 * reloads the grid, records the change and sets an EDIT result that carries every change made
	 * so far.
	 */
	public void updateTitle(EditText title, int posi, List<ListData> myData) {

		int position = myData.get(posi).getRowid();
		String mPath = ((ExpTextMemoData) myData.get(posi)).getPath();
		String mTitle = changeEt.getText().toString();

		TextTitles newData = new TextTitles();
		newData.setFilename(mPath);
		newData.setTitlename(mTitle);
		newData.setRowid(position);

		try {
			if (db == null || !db.isOpen()) {
				dbHelper = new ContentDBHelper(this.mContext);
				db = dbHelper.getWritableDatabase();
				dataDAO = new TextMemoDAO(db);
			}
			dataDAO.update(newData);
			ExpTextMemoData mRecord = (ExpTextMemoData) myData.get(posi);
			mRecord.setTitle(mTitle);
			// Reloading through setList reads the rows back from the table, so the grid shows the
			// title as stored.
			adapter = new CalledAdapter(this.mContext, setList());
			gv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			Toast.makeText(this.mContext, R.string.ChangeTitleMessage, Toast.LENGTH_SHORT).show();

			retTitleList.add(changeEt.getText().toString());
			retUriList.add(retURI + mRecord.getRowid());

			Intent intent = new Intent();
			// The arrays hold the whole history of changes, not just this one, so the latest
			// setResult replaces any earlier one.
			String[] retChangeUri = new String[retUriList.size()];
			String[] retChangeTitle = new String[retTitleList.size()];
			for (int i = 0; i < retUriList.size(); i++) {
				retChangeUri[i] = retUriList.get(i);
				retChangeTitle[i] = retTitleList.get(i);
			}

			intent.putExtra("retChangeUri", retChangeUri);
			intent.putExtra("retChangeTitle", retChangeTitle);

			setResult(EDIT, intent);

		} catch (Exception e) {
			;
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	// ロングタップ
	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {

		// Group ids control enabling: 0 is copy, 1 paste, 2 output, 3 register and 4 delete. Edit,
		// rename and share use Menu.NONE and are never disabled here.
		menu.setHeaderTitle(R.string.ContextMenuTitle);

		menu.add(Menu.NONE, CONTEXT_MENU_SHARE, Menu.NONE, R.string.ContextMenuShare);

		menu.add(Menu.NONE, CONTEXT_MENU_EDIT, Menu.NONE, R.string.ContextMenuEdit);
		menu.add(4, CONTEXT_MENU_DELETE, Menu.NONE, R.string.delete);
		menu.add(Menu.NONE, CONTEXT_MENU_CHANGE, Menu.NONE, R.string.ChangeTitle);
		menu.add(2, CONTEXT_MENU_OUTPUT, Menu.NONE, R.string.ContextMenuOutPut);
		menu.add(3, CONTEXT_MENU_REGISTER, Menu.NONE, R.string.ContextMenuRegister);
		menu.add(0, CONTEXT_MENU_COPY, Menu.NONE, R.string.ContextMenuCopy);
		menu.add(1, CONTEXT_MENU_PAST, Menu.NONE, R.string.ContextMenuPast);

		// クリップボードにinformation無し、もしくは20以上ある場合は貼り付け無効
		if (!information.isInformationClipboard()) {
			menu.setGroupEnabled(1, false);
		}
		// 選択されているItemのポジションを取得
		AdapterView.AdapterContextMenuInfo selectInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Output needs at least one link on this memo. At 20 or more links, register and paste are
		// turned off, so a count of 20 leaves output on but disables both.
		if (this.information.getInformationCnt("Textmemo", myData.get(selectInfo.position).getRowid()) <= 0) {
			menu.setGroupEnabled(2, false);
		}
		if (this.information.getInformationCnt("Textmemo", myData.get(selectInfo.position).getRowid()) >= 20) {
			menu.setGroupEnabled(3, false);
			menu.setGroupEnabled(1, false);
		}
		ExpTextMemoData record = new ExpTextMemoData();
		record = (ExpTextMemoData) myData.get(selectInfo.position);
		// When the memo's file is missing, copy, paste, output and register are disabled, leaving
		// edit, delete, rename and share.
		if (!DirectoryChecker.isExistsFile(record.getPath())) {
			menu.setGroupEnabled(0, false);
			menu.setGroupEnabled(1, false);
			menu.setGroupEnabled(2, false);
			menu.setGroupEnabled(3, false);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	// ロングタップ時
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Stored in the field so the delete and rename dialog callbacks can read the same position
		// later.
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case CONTEXT_MENU_EDIT:
			Intent i = new Intent(this.mContext, TextMemoEditActivity.class);
			ExpTextMemoData memoData = (ExpTextMemoData) myData.get(info.position);
			i.putExtra("Title", memoData.getTitle());
			i.putExtra("Path", memoData.getPath());
			i.putExtra("rowID", memoData.getRowid());
			// Closes any open connection before handing off to the editor, which works with the
			// same data.
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
			// Request code 1 marks an edit; onActivityResult reloads the grid when it returns
			// RESULT_OK.
			startActivityForResult(i, 1);
			break;
		case CONTEXT_MENU_DELETE:

			AlertDialog.Builder alert = new AlertDialog.Builder(this.mContext);
			alert.setTitle(R.string.TextMemoAPP);
			alert.setMessage(R.string.DeleteMessage);

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {

					// The position is read when OK is pressed, from the info field set for the
					// long-pressed item.
					String mPath = ((ExpTextMemoData) ExpTextListActivity.this.myData.get(info.position)).getPath();
					int mRowID = ExpTextListActivity.this.myData.get(info.position).getRowid();
					if (!mPath.equals("")) {
						// Clearing db forces a fresh helper and connection for this delete, which
						// the finally block closes.
						db = null;
						try {
							if (db == null || !db.isOpen()) {
								dbHelper = new ContentDBHelper(ExpTextListActivity.this.mContext);
								db = dbHelper.getWritableDatabase();
								dataDAO = new TextMemoDAO(db);
							}
							dataDAO.delete(mRowID);
						} catch (Exception e) {
							;
						} finally {
							if (db != null) {
								db.close();
							}
						}
						// Information削除を実行
						information.deleteInformationAllExecute(mPath, mRowID, MY_NAME);
					}

					// 各Noteに対応するURIを作る
					retTitleList.add(mContext.getResources().getString(R.string.informationNoTitle));
					// The deleted memo is reported to the caller by its URI, paired with the
					// no-title string. This is recorded even when an empty path skipped the
					// delete.
					retUriList.add(retURI + mRowID);

					// Clears the old adapter and builds a new one, so the deleted row disappears
					// from the grid.
					adapter.clear();
					adapter = new CalledAdapter(ExpTextListActivity.this.mContext, setList());
					gv.setAdapter(adapter);
				}
			}).setNegativeButton(R.string.cancel, null).show();

			break;
		case CONTEXT_MENU_CHANGE:
			changeEt = new EditText(this.mContext);
			changeEt.setSingleLine();
			changeEt.setText(((ExpTextMemoData) myData.get(info.position)).getTitle());
			AlertDialog.Builder alertChange = new AlertDialog.Builder(this.mContext);
			alertChange.setTitle(R.string.ChangeTitle).setView(changeEt).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {

					// A blank title only shows an error dialog; the row and the grid keep the old
					// title.
					if (checkBrank(changeEt.getText().toString()) == 1) {
						AlertDialog.Builder ErrorAlert = new AlertDialog.Builder(ExpTextListActivity.this.mContext);
						ErrorAlert.setTitle(R.string.ChangeTitle).setMessage(R.string.ChangeTitleError).show();
					} else {
						int position = ExpTextListActivity.this.myData.get(info.position).getRowid();
						String mPath = ((ExpTextMemoData) ExpTextListActivity.this.myData.get(info.position)).getPath();
						String mTitle = changeEt.getText().toString();

						TextTitles newData = new TextTitles();
						newData.setFilename(mPath);
						newData.setTitlename(mTitle);
						newData.setRowid(position);
						// Clearing db forces a fresh helper and connection for this update, which
						// the finally block closes.
						db = null;
						try {
							if (db == null || !db.isOpen()) {
								dbHelper = new ContentDBHelper(ExpTextListActivity.this.mContext);
								db = dbHelper.getWritableDatabase();
								dataDAO = new TextMemoDAO(db);
							}
							dataDAO.update(newData);
						} catch (Exception e) {
							;
						} finally {
							if (db != null) {
								db.close();
							}
						}
						// Unlike updateTitle, this path edits the cached record and notifies the
						// adapter instead of reloading from the table.
						ExpTextMemoData mRecord = (ExpTextMemoData) myData.get(info.position);
						mRecord.setTitle(mTitle);
						adapter.notifyDataSetChanged();
						Toast.makeText(ExpTextListActivity.this.mContext, R.string.ChangeTitleMessage, Toast.LENGTH_SHORT).show();

						// This records the change without calling setResult; the register or
						// cancel handler later passes it to the caller.
						retTitleList.add(changeEt.getText().toString());
						retUriList.add(retURI + mRecord.getRowid());
					}
				}
			}).setNegativeButton(R.string.cancel, null).show();

			break;

		case CONTEXT_MENU_OUTPUT:
			// Opens the information list for this memo with request code EDIT - 1, which is 4.
			// Returning RESULT_OK reloads the grid through onActivityResult.
			Intent mIntent = new Intent(this.mContext, InformationListDialog.class);
			mIntent.putExtra("myName", MY_NAME);
			mIntent.putExtra("myRowId", myData.get(info.position).getRowid());
			mIntent.putExtra("isContents", true);
			((Activity) this.mContext).startActivityForResult(mIntent, (EDIT - 1));
			break;

		case CONTEXT_MENU_REGISTER:
			registrationExtra(info.position, myData);
			break;
		case CONTEXT_MENU_COPY:
			// Copy puts a URI of the same form as retURI plus the row id on the clipboard, for a
			// later paste onto any item.
			this.rowIDNow = Integer.toString(myData.get(info.position).getRowid());
			String uri = "content://jp.co.velbemex.android.elenotehd.contents/textmemo/" + rowIDNow;
			this.information.setInformationUri(uri);
			break;
		case CONTEXT_MENU_PAST:
			// An empty clipboard URI does nothing, and a URI whose data no longer exists shows
			// pastErrorMessage. Otherwise the URI is linked to this memo under "Textmemo", unless
			// hasNoInformationData reports that the link already exists.
			String informationUri = this.information.getInformationUri();
			if (!informationUri.equals("")) {
				if (this.information.isExistData(informationUri)) {
					int rowID = myData.get(info.position).getRowid();
					if (this.information.hasNoInformationData(informationUri, rowID, MY_NAME)) {
						this.information.insertInformationData(MY_NAME, rowID, informationUri);
					}
				} else {
					Toast.makeText(this.mContext, this.mContext.getResources().getString(R.string.pastErrorMessage), Toast.LENGTH_SHORT).show();
				}
			}
			break;
			
		case CONTEXT_MENU_SHARE:

			ExpTextMemoData mytext = new ExpTextMemoData();
			mytext = (ExpTextMemoData) myData.get(info.position);
			// The memo's file path is sent as a plain-text stream through an ACTION_SEND intent,
			// built from a file URI.
			String filePath = mytext.getPath();

			Intent sendintent = new Intent();

			sendintent.setAction(Intent.ACTION_SEND);
			sendintent.setType("text/plain");			
			
			sendintent.putExtra(Intent.EXTRA_STREAM, Uri.parse(Uri.fromFile(new File(filePath)).toString()));

			startActivity(sendintent);
			
			break;
		}
		// The result of the superclass is returned for every item, handled or not.
		return super.onContextItemSelected(item);
	}
}
