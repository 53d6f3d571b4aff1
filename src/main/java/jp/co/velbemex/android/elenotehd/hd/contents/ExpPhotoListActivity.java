/*
 * Shows the stored photo memos in a four-column grid, lets the user tick some of them and, on
 * Register, links the ticked photos to a target record and returns, under result code EDIT, the
 * titles and URIs changed during the visit. Database work follows one pattern: a new
 * ContentDBHelper opens a writable connection, a PhotoMemoDAO runs one operation, and the
 * connection is closed in finally. setList reloads every record this way and is called again after
 * each change to rebuild the grid adapter. A long press opens a context menu whose groups are
 * enabled by clipboard state, the link count and whether the image file exists. The Add button
 * starts the camera with a timestamped path kept in fields, and onActivityResult stores that
 * photo, writes a thumbnail and rebuilds the grid.
 */
package jp.co.velbemex.android.elenotehd.hd.contents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.velbemex.android.elenotehd.InformationListDialog;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.adapter.CalledAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.ExpPhotoMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.PhotoMemoData;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.PhotoMemoDAO;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.util.BitmapProcessing;
import jp.co.velbemex.android.elenotehd.util.DirectoryChecker;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Activity state lives in fields that the grid, button and dialog listeners share. Those listeners
 * run after the method that created them has returned, so they read the fields' current values,
 * not copies.
 */
public class ExpPhotoListActivity extends Activity {
    private ContentDBHelper dbHelper;
    private PhotoMemoDAO dataDAO;
    private SQLiteDatabase db;

    private static final String TAG = "ExpPhotoListActivity";
    private static final String MY_NAME = "Photomemo";

    /**
     * Context menu item ids, offset from Menu.FIRST so each is distinct; onContextItemSelected
     * switches on them, while the group numbers given in onCreateContextMenu decide which items
     * are enabled.
     */
    private static final int CONTEXT_MENU_DISPLAY = (Menu.FIRST + 0);
    private static final int CONTEXT_MENU_DELETE = (Menu.FIRST + 1);
    private static final int CONTEXT_MENU_CHANGE = (Menu.FIRST + 2);
    private static final int CONTEXT_MENU_OUTPUT = (Menu.FIRST + 3);
    private static final int CONTEXT_MENU_REGISTER = (Menu.FIRST + 4);
    private static final int CONTEXT_MENU_COPY = (Menu.FIRST + 5);
    private static final int CONTEXT_MENU_PAST = (Menu.FIRST + 6);
    private static final int CONTEXT_MENU_SHARE = (Menu.FIRST + 7);
    /**
     * Row ids that setList marks as checked when it rebuilds records; indexOf boxes the int id and
     * compares by value.
     */
    private final List<Integer> checkTrueData = new ArrayList<Integer>();

    /**
     * Number of links the target already holds, read from the infoSize extra; Register accepts a
     * selection only while this count plus the ticked count stays at 20 or below.
     */
    private int infoCnt = 0;
    /**
     * Timestamp name and full file path of the photo the Add button asked the camera to write;
     * onActivityResult reads both, and does nothing while photoPath is still null.
     */
    private String photoTitle;
    private String photoPath;

    // リストのデータを保持する
    private List<ListData> myData;

    // アダプタ
    private CalledAdapter adapter;

    // ココにコンテキストメニューで選んだアイテムに関する情報を入れる
    private AdapterView.AdapterContextMenuInfo info;

    /**
     * Static, so one handler is shared by every instance of this activity; setHandler replaces it
     * for all of them.
     */
    private static Handler mHandler;

    /**
     * Pending result lists kept in step: each retitle or delete appends one title and one URI
     * together, so index i of both lists describes the same row. Register and Cancel copy them
     * into parallel arrays.
     */
    private final List<String> retTitleList = new ArrayList<String>();
    private final List<String> retUriList = new ArrayList<String>();
    /**
     * Prefix that, followed by a decimal row id, forms the URI naming a photo memo in clipboard
     * entries, link inserts and the returned lists.
     */
    private static final String retURI = "content://jp.co.velbemex.android."
            + "elenotehd.contents/photomemo/";

    /**
     * Result code passed to setResult by updateTitle, Register and Cancel.
     */
    private static final int EDIT = 5;

    /**
     * Link target used when tabFlag is 1: the row id and owner name from the rowid and name
     * extras.
     */
    private int rowidNow;
    private String myName;
    private String rowIDNow;
    /**
     * Chooses where Register puts links: 1 links to myName and rowidNow, any other value links to
     * the calendar entry selected in Dsi.
     */
    private int tabFlag;
    private InformationClipboard information;
    /**
     * Shared calendar state; when its getSelectnum returns -1, Register finishes without linking.
     */
    private final DateStorageInfo Dsi = DateStorageInfo.getInstance();
    private String mLocationName;
    private Button registerBt;
    private Button addBt;
    private Button cancelBt;
    private GridView gv;
    private Context mContext;
    /**
     * Title editor for the retitle dialog, created anew each time that action runs; updateTitle
     * also reads it, so it is null until the dialog has been opened once.
     */
    private EditText changeEt;

    /**
     * All setup runs in createPhotoMemoView, which sets mContext before setList needs it to open
     * the database.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPhotoMemoView();
    }

    /**
     * Loads every record from findAllExp into a new list of fresh ExpPhotoMemoData copies holding
     * title, path and row id, stores it in myData and returns it. The check value is 1 only for
     * ids in checkTrueData, so ticks held only on the previous records are not carried over. An
     * exception is caught and ignored: myData then holds the records copied so far, or its old
     * list if the failure came before the new one was made. Callers get detached data because the
     * connection is closed before returning.
     */
    public final List<ListData> setList() {
        dbHelper = new ContentDBHelper(mContext);
        try {
            db = dbHelper.getWritableDatabase();
            dataDAO = new PhotoMemoDAO(db);
            myData = new ArrayList<ListData>();

            // 一覧を取得
            List<ExpPhotoMemoData> dataList = dataDAO.findAllExp();
            for (int i = 0; i < dataList.size(); i++) {
                ExpPhotoMemoData myRecord = new ExpPhotoMemoData();
                myRecord.setTitle(dataList.get(i).getTitle());
                myRecord.setPath(dataList.get(i).getPath());
                myRecord.setRowID(dataList.get(i).getRowID());
                // For example, a row with id 7 gets check 1 only when 7 is in checkTrueData;
                // otherwise it gets 0.
                if (this.checkTrueData.indexOf(myRecord.getRowid()) != -1) {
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

    public void setHandler(final Handler handler) {
        mHandler = handler;
        LogWriter.d(TAG, "mHandler0: " + mHandler);
    }

    /**
     * Returns 1 when the title is empty after trimming surrounding whitespace, else 0; "   " trims
     * to "" and gives 1, while " a " gives 0. Title must not be null, because trim runs before any
     * test.
     */
    public final int checkBrank(final String Title) {
        int ret = 0;
        String judgeTitle = Title.trim();
        if (judgeTitle.equals("") || judgeTitle == null) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Saves the text of changeEt as the title of the record at position, keeping its path and row
     * id. It then copies the title into the in-memory record and sets result EDIT with the pending
     * change arrays. Unlike the retitle dialog, it neither appends to the pending lists nor
     * rebuilds the grid. A database failure is swallowed, so the toast and the in-memory change
     * still happen.
     */
    public void updateTitle(final int position,
            final List<ListData> myData) {
        Intent intent;

        String pathData = ((ExpPhotoMemoData) myData.get(position)) // 変更したいデータの取得
                .getPath();
        // The DAO receives the row id as a decimal string, which setRowID stores.
        String rowIDData = Integer.toString(myData.get(position).getRowid());
        dbHelper = new ContentDBHelper(mContext);
        try {
            db = dbHelper.getWritableDatabase();
            dataDAO = new PhotoMemoDAO(db);

            ExpPhotoMemoData newData = new ExpPhotoMemoData();
            newData.setPath(pathData);
            newData.setTitle(changeEt.getText().toString());
            newData.setRowID(rowIDData);

            dataDAO.updateExp(newData);
        } catch (Exception e) {

        } finally {
            if (db != null) {
                db.close();
            }
        }

        ExpPhotoMemoData addRecord = (ExpPhotoMemoData) myData.get(position);
        addRecord.setTitle(changeEt.getText().toString());

        Toast.makeText(mContext, R.string.ChangeTitleMessage, Toast.LENGTH_SHORT)
                .show();

        // リストに変更したものを表示させるために戻り値を投げる
        intent = new Intent();
        // Both arrays match the lists' sizes, and one loop fills both because the two lists always
        // grow together.
        String[] retChangeUri = new String[retUriList.size()];
        String[] retChangeTitle = new String[retTitleList.size()];
        for (int i = 0; i < retUriList.size(); i++) {
            retChangeUri[i] = retUriList.get(i);
            retChangeTitle[i] = retTitleList.get(i);
        }
        intent.putExtra("retChangeUri", retChangeUri);
        intent.putExtra("retChangeTitle", retChangeTitle);

        setResult(EDIT, intent);
    }

    /**
     * Starts adding information to the photo at position through a new InformationClipboard,
     * flagged with setPlusTabFlag(1) and keyed by MY_NAME and the row id. Replacing the
     * information field means later menu checks use this new instance.
     */
    public void registrationExtra(final int position,
            final List<ListData> myData) {
        information = new InformationClipboard(mContext);
        // 追加情報貼り付けタブとして渡す
        information.setPlusTabFlag(1);
        information.newInformation(
                MY_NAME,
                myData.get(position).getRowid());
    }

    /**
     * Builds the menu in five groups that are switched on or off as a whole: 0 share, display,
     * change and copy; 1 paste; 2 output; 3 register; 4 delete. The pressed row's link count
     * decides groups 2 and 3. With 0 links output is off; with 20 or more, register and paste are
     * off; at 5 links output and register are both on. Paste also needs a non-empty clipboard.
     */
    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(R.string.ContextMenuTitle);
        menu.add(0, CONTEXT_MENU_SHARE, 0, R.string.ContextMenuShare);
        menu.add(0, CONTEXT_MENU_DISPLAY, 0, R.string.ContextMenuDisplay);
        menu.add(4, CONTEXT_MENU_DELETE, 0, R.string.delete);
        menu.add(0, CONTEXT_MENU_CHANGE, 0, R.string.ChangeTitle);
        menu.add(2, CONTEXT_MENU_OUTPUT, 0, R.string.ContextMenuOutPut);
        menu.add(3, CONTEXT_MENU_REGISTER, 0, R.string.ContextMenuRegister);
        // コピー・貼り付け
        menu.add(0, CONTEXT_MENU_COPY, 0, R.string.ContextMenuCopy);
        menu.add(1, CONTEXT_MENU_PAST, 0, R.string.ContextMenuPast);

        // クリップボードが空なら貼り付けをグレーアウトさせる。
        if (information.isInformationClipboard() == false) {
            menu.setGroupEnabled(1, false); // 貼り付けグループ
        }

        // myData is indexed by the grid position, so it must list the same records in the same
        // order as the adapter.
        AdapterView.AdapterContextMenuInfo selectInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // 情報貼り付けの個数が無ければboolean値入れる
        if (0 >= information.getInformationCnt(MY_NAME,
                myData.get(selectInfo.position).getRowid())) {
            menu.setGroupEnabled(2, false);
        }
        // 情報貼り付けが20個以上あるならboolean値入れる
        if (20 <= information.getInformationCnt(MY_NAME,
                myData.get(selectInfo.position).getRowid())) {
            menu.setGroupEnabled(3, false);
            menu.setGroupEnabled(1, false);
        }

        ExpPhotoMemoData record = new ExpPhotoMemoData();
        record = (ExpPhotoMemoData) myData.get(selectInfo.position);

        // When the image file is gone, groups 0 to 3 are disabled, leaving delete as the only
        // active item, since group 4 is never disabled.
        if (!DirectoryChecker.isExistsFile(record.getPath())) {
            menu.setGroupEnabled(0, false);
            menu.setGroupEnabled(1, false);
            menu.setGroupEnabled(2, false);
            menu.setGroupEnabled(3, false);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Runs the chosen action for the pressed grid cell. myData is reloaded first, so info.position
     * indexes the database order, and ticks held only on the old records are dropped. pathData and
     * rowIDData are captured here and read by the dialog listeners after this method has returned.
     * Each case breaks to the super call, whose result is returned.
     */
    @Override
    public final boolean onContextItemSelected(final MenuItem item) {
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        LogWriter.d(TAG, "info.position = " + info.position);
        myData = setList();

        // 各種データの取得
        String pathData = ((ExpPhotoMemoData) myData.get(info.position)).getPath();
        String rowIDData = Integer.toString(myData.get(info.position).getRowid());

        switch (item.getItemId())
        {
            // Opens the file in any viewer that accepts a file URI with the image/jpeg type.
            case CONTEXT_MENU_DISPLAY: // 表示
                File imageDataFileContextMenu = new File(pathData);
                Intent intentImageContextMenu = new Intent(
                        Intent.ACTION_VIEW);
                intentImageContextMenu.setDataAndType(
                        Uri.fromFile(imageDataFileContextMenu),
                        "image/jpeg");

                startActivity(intentImageContextMenu);
                break;

            case CONTEXT_MENU_CHANGE: // 変更
                LogWriter.d(TAG, "info.position = " + info.position);
                // EditText作成
                changeEt = new EditText(mContext);
                // Single-line editor prefilled with the current title; the dialog's OK handler
                // reads its text at click time.
                changeEt.setSingleLine();
                // 編集前のタイトルをセットする。
                changeEt.setText(((ExpPhotoMemoData) myData
                        .get(info.position)).getTitle());

                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.ChangeTitle)
                        .setView(changeEt)
                        .setPositiveButton(R.string.OK,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {

                                        // タイトルの未入力処理
                                        if (checkBrank(changeEt.getText()
                                                .toString()) == 1) {
                                            // A blank title only shows an error dialog. The
                                            // database and pending lists stay untouched, and the
                                            // user must pick the action again to retry.
                                            new AlertDialog.Builder(mContext)
                                                    .setTitle(
                                                            R.string.ChangeTitle)
                                                    .setMessage(
                                                            R.string.ChangeTitleError)
                                                    .show();

                                        } else { // タイトルが未入力でない
                                            dbHelper = new ContentDBHelper(
                                                    mContext);
                                            // Reset so that the finally block closes only a
                                            // connection opened here.
                                            db = null;

                                            try {
                                                db = dbHelper
                                                        .getWritableDatabase();
                                                dataDAO = new PhotoMemoDAO(db);

                                                ExpPhotoMemoData newData = new ExpPhotoMemoData();
                                                newData.setPath(pathData);
                                                newData.setTitle(changeEt
                                                        .getText().toString());
                                                newData.setRowID(rowIDData);

                                                dataDAO.updateExp(newData);
                                            } catch (Exception e) {

                                            } finally {
                                                if (db != null) {
                                                    db.close();
                                                }
                                            }

                                            ExpPhotoMemoData addRecord = (ExpPhotoMemoData) myData
                                                    .get(info.position);
                                            addRecord.setTitle(changeEt
                                                    .getText().toString());

                                            // タイトル変更したのでリストに反映させる
                                            adapter.clear();
                                            // setList also replaces myData, so the new adapter and
                                            // myData again match the database after the title
                                            // change.
                                            adapter = new CalledAdapter(
                                                    mContext, setList());
                                            gv.setAdapter(adapter);

                                            Toast.makeText(
                                                    mContext,
                                                    R.string.ChangeTitleMessage,
                                                    Toast.LENGTH_SHORT).show();

                                            // リストに変更したものを表示させるために戻り値を投げる
                                            retTitleList.add(changeEt
                                                    .getText().toString());
                                            // One pair per retitle; retitling the same row twice
                                            // appends two pairs, and the later title comes later
                                            // in the returned arrays.
                                            retUriList.add(retURI
                                                    + addRecord.getRowid());
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.EnglishCancel, null)
                        .show();

                break;

            case CONTEXT_MENU_DELETE: // 削除
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.PhotoMemoAPP)
                        .setMessage(R.string.DeleteMessage)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {

                                        // Deletion and the pending entry both need a non-empty
                                        // path; with an empty path, only the toast, the list
                                        // removal and the reload happen.
                                        if (!rowIDData.equals("")) {
                                            if (!pathData.equals("")) {
                                                // Setting db to null makes the check below open a
                                                // fresh helper, connection and DAO on every delete.
                                                db = null;

                                                try {
                                                    if (db == null
                                                            || !db.isOpen()) {
                                                        dbHelper = new ContentDBHelper(
                                                                mContext);
                                                        db = dbHelper
                                                                .getWritableDatabase();
                                                        dataDAO = new PhotoMemoDAO(
                                                                db);
                                                    }
                                                    // 削除処理
                                                    dataDAO.delete(Integer
                                                            .parseInt(rowIDData));

                                                    // 削除時に紐づいてる情報もdeleteする
                                                    information
                                                            .deleteInformationAllExecute(
                                                                    pathData,
                                                                    Integer.parseInt(rowIDData),
                                                                    MY_NAME);
                                                } catch (Exception e) {

                                                } finally {
                                                    if (db != null) {
                                                        db.close();
                                                    }
                                                }

                                                // リストに変更したものを表示させるために戻り値を投げる
                                                retTitleList
                                                        .add(mContext
                                                                .getResources()
                                                                .getString(
                                                                        R.string.informationNoTitle));
                                                // A deleted row is reported as the no-title string
                                                // paired with its URI, added after the row and its
                                                // links were removed.
                                                retUriList
                                                        .add(retURI
                                                                + rowIDData);

                                            }
                                            Toast.makeText(mContext,
                                                    R.string.DeleteOkMessage,
                                                    Toast.LENGTH_SHORT).show();

                                        }
                                        // 削除処理
                                        myData.remove(info.position);

                                        // リスト更新
                                        adapter.clear();
                                        // The reload replaces myData, already shortened by the
                                        // removal, with the database contents. A row kept because
                                        // its path was empty therefore reappears.
                                        adapter = new CalledAdapter(mContext,
                                                setList());
                                        gv.setAdapter(adapter);

                                    }
                                }).setNegativeButton(R.string.cancel, null)
                        .show();

                break;

            case CONTEXT_MENU_PAST: // 貼り付け

                // A new instance reads the current clipboard URI.
                information = new InformationClipboard(mContext);
                String informationUri = information.getInformationUri();
                // 貼り付けの処理
                LogWriter.d(TAG, "harituke informationUri: "
                        + informationUri);
                // An empty URI means nothing was copied, so the paste does nothing and shows no
                // message.
                if (!informationUri.equals("")) {

                    // コピーを行った貼り付け元データが存在しているかチェック
                    if (information.isExistData(informationUri)) {

                        // The copied source must still exist, or the paste error toast is shown.
                        // Insertion happens only when hasNoInformationData returns true for this
                        // URI, row id and MY_NAME; otherwise nothing is inserted and no message
                        // appears.
                        int rowID = myData.get(info.position).getRowid();

                        // 貼り付けを行うデータと、貼り付け元データ同じか確認
                        if (information.hasNoInformationData(informationUri,
                                rowID, MY_NAME)) {

                            // 情報の追加を行う
                            information.insertInformationData(MY_NAME, rowID,
                                    informationUri);
                        }

                    } else {
                        Toast.makeText(mContext,
                                mContext.getResources().getString(
                                        R.string.pastErrorMessage),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case CONTEXT_MENU_OUTPUT: // 情報貼り付け
                // 貼り付けモードに入る
                Intent intent = new Intent(mContext,
                        InformationListDialog.class);
                // InformationListDialog is started through mContext, which is this activity, with
                // request code 4, the owner name, the row id and isContents set to true.
                intent.putExtra("myName", MY_NAME);
                intent.putExtra("myRowId", myData.get(info.position).getRowid());
                intent.putExtra("isContents", true);

                ((Activity) mContext).startActivityForResult(intent, 4);
                break;

            case CONTEXT_MENU_REGISTER: // 情報登録
                    // Starts registering information for this row; the register item is enabled
                    // only while the row has fewer than 20 links.
                    registrationExtra(info.position, myData);

                break;

            case CONTEXT_MENU_COPY: // コピー
                    LogWriter.d(TAG, "mContext: "
                            + mContext);
                    information = new InformationClipboard(mContext);
                    rowIDNow = Integer.toString(myData
                            .get(info.position).getRowid());

                    LogWriter.d(TAG, "rowIDNow: " + rowIDNow);

                    // The clipboard entry is retURI followed by the row id, for example the prefix
                    // then 12 for row 12; paste later checks that this source still exists.
                    String uri = retURI + rowIDNow;

                    information.setInformationUri(uri);
                    break;

            case CONTEXT_MENU_SHARE: // 共有
                // Sends the image as a file URI under the extra key named by Intent.EXTRA_STREAM,
                // with type image/jpeg.
                Intent shareintent = new Intent();
                shareintent.setAction(Intent.ACTION_SEND);
                shareintent.setType("image/jpeg");
                shareintent.putExtra(
                        "android.intent.extra.STREAM",
                        Uri.parse(Uri.fromFile(new File(pathData))
                                .toString()));

                startActivity(shareintent);
                break;

            default:
                break;
        }
        // Every handled action also returns what the super call returns.
        return super.onContextItemSelected(item);
    }

    /**
     * Sets mContext first, because setList, the adapters and every dialog use it. It then reads
     * the launch extras, builds the grid from setList and wires the click, Register, Cancel and
     * Add listeners. Without extras, infoCnt, rowidNow and tabFlag stay 0 and myName stays null.
     */
    public void createPhotoMemoView() {
        mContext = this;
        setContentView(R.layout.exp_photo_list);

        // 親ウィンドウに合わせる
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LogWriter.d(TAG, "onCreate");

        // Created here so onCreateContextMenu can query the clipboard before any menu action has
        // run.
        information = new InformationClipboard(mContext);
        // 渡されたデータを取得する
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            infoCnt = bundle.getInt("infoSize");
            rowidNow = bundle.getInt("rowid");
            myName = bundle.getString("name");
            tabFlag = bundle.getInt("tabFlag");
        }

        LinearLayout photoGridLayout = (LinearLayout) findViewById(R.id.exp_photo_grid_layout);

        adapter = new CalledAdapter(mContext, setList());

        // リストの作成
        gv = new GridView(mContext);
        gv.setNumColumns(4);
        gv.setColumnWidth(310);
        gv.setFocusable(true);
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(adapter);
        // Long presses on cells now reach onCreateContextMenu with an AdapterContextMenuInfo.
        registerForContextMenu(gv);

        // リストの選択
        photoGridLayout.addView(gv);
        // No built-in choice mode: ticks are held in each record's check field and drawn by the
        // click listener.
        gv.setChoiceMode(GridView.CHOICE_MODE_NONE);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                    final View view, final int position,
                    final long id) {
                ImageView imageCheck = (ImageView) ((LinearLayout) view)
                        .findViewById(R.id.check);
                // Toggles the tick of the record at index id in myData and swaps the check image
                // to match: a record with 0 becomes 1 and shows the on image, and a second click
                // restores 0 and the off image.
                if (myData.get((int) id).getCheck() == 0) {
                    imageCheck
                            .setBackgroundResource(R.drawable.btn_check_on);
                    myData.get((int) id).setCheck(1);
                } else {
                    imageCheck
                            .setBackgroundResource(R.drawable.btn_check_off_disable_focused);
                    myData.get((int) id).setCheck(0);
                }
            }
        });
        gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent,
                    final View view, final int position,
                    final long id) {
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        addBt = (Button) findViewById(R.id.exp_photo_add_btn);
        registerBt = (Button) findViewById(R.id.exp_photo_regist_btn);
        cancelBt = (Button) findViewById(R.id.exp_photo_cansel_btn);

        registerBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Gathers the ticked rows into two parallel lists of URIs and titles, in grid
                // order.
                List<String> retUriStr = new ArrayList<String>();
                List<String> retTitleStr = new ArrayList<String>();
                int datalength = myData.size();
                int adapterlength = adapter.getItems().size();

                // The loop runs to the smaller of the two sizes. A row counts when either myData's
                // or the adapter's copy has check 1, and the adapter's copy is used when both do.
                for (int i = 0; i < datalength
                        && i < adapterlength; i++) {
                    ExpPhotoMemoData retRecord = null;
                    ExpPhotoMemoData mydata = (ExpPhotoMemoData) myData
                            .get(i);
                    if (mydata.getCheck() == 1) {
                        retRecord = mydata;
                    }

                    ExpPhotoMemoData myadapter = (ExpPhotoMemoData) adapter
                            .getItem(i);
                    if (myadapter.getCheck() == 1) {
                        retRecord = myadapter;
                    }

                    if (retRecord != null) {
                        retUriStr.add(retURI + retRecord.getRowid());
                        LogWriter.d(TAG, "retUri->>" + retURI
                                + retRecord.getRowid());
                        retTitleStr.add(retRecord.getTitle());
                    }
                }

                // 情報貼り付け20個まで許可ロジック
                if ((infoCnt + retUriStr.size()) < 21) {

                    // At most 20 links per target: infoCnt 18 with 2 ticked gives 20 and passes.
                    // With 3 ticked it gives 21, so only the infoCntOver toast is shown and the
                    // screen stays open.
                    Intent intent = new Intent();
                    String[] retUri = new String[retUriStr.size()];
                    for (int i = 0; i < retUriStr.size(); i++) {
                        retUri[i] = retUriStr.get(i);
                    }
                    String[] retTitle = new String[retTitleStr
                            .size()];
                    for (int i = 0; i < retTitleStr.size(); i++) {
                        retTitle[i] = retTitleStr.get(i);
                    }
                    intent.putExtra("retUri", retUri);
                    intent.putExtra("retTitle", retTitle);

                    // メモ貼り付けの主コード
                    if (retUri != null) {
                        // The save_location preference picks the location name used for calendar
                        // links: a missing key or its default value gives CalendarGoogle, and any
                        // other value gives Calendar.
                        SharedPreferences pref = mContext
                                .getSharedPreferences(
                                        "jp.co.velbemex.android.elenotehd.preference",
                                        Context.MODE_PRIVATE);
                        String save_place = pref.getString(
                                "save_location",
                                "google");
                        if (save_place
                                .equals("google")) {
                            mLocationName = "CalendarGoogle";
                        } else {
                            mLocationName = "Calendar";
                        }
                        // With tabFlag 1, every URI is inserted for myName and rowidNow before
                        // finish is requested. finish does not leave this method, so the code
                        // after this branch still runs.
                        if (tabFlag == 1) {
                            // 貼り付け
                            for (int cnt = 0; cnt < retUri.length; cnt++) {
                                information.insertInformationData(
                                        myName, rowidNow, retUri[cnt]);
                            }
                            finish();
                        } else {
                            for (int cnt = 0; cnt < retUri.length; cnt++) {
                                // With no calendar entry selected (-1), the screen closes at once,
                                // before any link is made and without setting a result.
                                if (Dsi.getSelectnum() == -1) {
                                    db.close();
                                    finish();
                                    return;
                                }
                                // 同じ情報貼り付け子Activityの貼り付けは禁止
                                if (information.hasNoInformationData(
                                        retUri[cnt],
                                        Dsi.getSelectnum(),
                                        mLocationName)) {

                                    // 情報の追加を行う
                                    information.insertInformationData(
                                            mLocationName,
                                            Dsi.getSelectnum(),
                                            retUri[cnt]);
                                }
                            }
                        }
                    }

                    // 戻り値をセットし、終了
                    String[] retChangeUri = new String[retUriList
                            .size()];
                    // The pending retitle and delete lists go into the same Intent as the
                    // selection, so one EDIT result carries both.
                    String[] retChangeTitle = new String[retTitleList
                            .size()];
                    for (int i = 0; i < retUriList.size(); i++) {
                        retChangeUri[i] = retUriList.get(i);
                        retChangeTitle[i] = retTitleList.get(i);
                    }
                    intent.putExtra("retChangeUri", retChangeUri);
                    intent.putExtra("retChangeTitle", retChangeTitle);
                    setResult(EDIT, intent);

                    db.close();
                    finish();
                } else {
                    Toast.makeText(mContext, R.string.infoCntOver,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Cancel returns only the pending retitle and delete lists, under the same EDIT code, so
        // changes made here still reach the caller.
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                String[] retChangeUri = new String[retUriList.size()];
                String[] retChangeTitle = new String[retTitleList
                        .size()];
                for (int i = 0; i < retUriList.size(); i++) {
                    retChangeUri[i] = retUriList.get(i);
                    retChangeTitle[i] = retTitleList.get(i);
                }
                intent.putExtra("retChangeUri", retChangeUri);
                intent.putExtra("retChangeTitle", retChangeTitle);
                setResult(EDIT, intent);

                // Closes the last connection only if it is still open; each DAO use has normally
                // closed its own already.
                if (db != null && db.isOpen()) {
                    db.close();
                }
                finish();
            }
        });

        addBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Photos go under /VELBEMEX/PHOTO/ on external storage, and the folder is created
                // with its parents when it is absent.
                final String FOLDERPATH = new StringBuilder(getSdCardPath())
                        .append("/VELBEMEX/PHOTO/").toString();

                LogWriter.d(TAG, "add");
                Intent intentCamera = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                Bundle bundle = new Bundle();

                Date date = new Date();
                // The pattern gives a 17-digit timestamp down to milliseconds, so presses in
                // different milliseconds get different names. The same string later names the
                // thumbnail and the database title.
                DateFormat df = new SimpleDateFormat(
                        "yyyyMMddHHmmssSSS");
                photoTitle = df.format(date);

                // 保存先
                File file = new File(FOLDERPATH);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // カメラ起動
                LogWriter.d(TAG, "executeCamera");
                photoPath = new StringBuilder(FOLDERPATH).append(photoTitle)
                        .append(".jpg").toString();
                // EXTRA_OUTPUT asks the camera to write to photoPath; if no file is there
                // afterwards, onActivityResult copies the image from the returned content row.
                bundle.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.parse(Uri
                        .fromFile(new File(photoPath)).toString()));

                intentCamera.putExtras(bundle);

                // Request code 0; onActivityResult acts on resultCode and photoPath.
                startActivityForResult(
                        intentCamera,
                        0);

            }
        });

    }

    /**
     * Returns the external storage root. Photos live under /VELBEMEX/PHOTO/ and thumbnails under
     * /VELBEMEX/PHOTO/Thumbnails/ beneath it.
     */
    public static String getSdCardPath() {
        File file = Environment.getExternalStorageDirectory();
        return file.toString();
    }

    /**
     * Stores the photo taken through the Add button. It makes sure the image is at photoPath,
     * inserts a PhotoMemoData row, writes a downscaled JPEG thumbnail with the same name under
     * Thumbnails and rebuilds the grid. It acts on any RESULT_OK while photoPath is set, whatever
     * the request code. Failures in the database and thumbnail part are caught and ignored, and
     * the connection is closed in finally.
     */
    @Override
    public final void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogWriter.d(TAG, "onActivityResult");

        String THUMBNAILPATH = new StringBuilder(getSdCardPath()).append(
                "/VELBEMEX/PHOTO/Thumbnails/").toString();

        if (resultCode == RESULT_OK && photoPath != null) {

            // When nothing was written to photoPath, the image comes from the content URI in the
            // result: its DATA column names the file, which is copied to photoPath and then
            // removed from the provider.
            if (new File(photoPath).exists() == false) {
                if (data != null && data.getData() != null) {
                    ContentResolver cr = mContext.getContentResolver();
                    Cursor cursor = cr.query(data.getData(), null,
                            null, null, null);
                    LogWriter.d(TAG, "onActivityResult: cursor: "
                            + cursor);
                    if (cursor != null) {
                        // Only the first row of the query is used; an empty cursor skips the copy,
                        // so photoPath stays absent.
                        if (cursor.moveToNext()) {
                            String dummyPath = cursor
                                    .getString(cursor
                                            .getColumnIndex(MediaStore.Images.Media.DATA));
                            try {
                                FileChannel channelSource = new FileInputStream(
                                        dummyPath).getChannel();
                                FileChannel channelTarget = new FileOutputStream(
                                        photoPath)
                                        .getChannel();
                                LogWriter.d(TAG,
                                        "onActivityResult: channelTarget: "
                                                + channelTarget);
                                // Requests the whole source size, starting at offset 0, into the
                                // target channel.
                                channelSource.transferTo(0,
                                        channelSource.size(),
                                        channelTarget);
                                channelSource.close();
                                channelTarget.close();

                                // The provider entry is deleted only after the copy and both
                                // closes finish without an exception.
                                cr.delete(data.getData(), null, null);

                            } catch (FileNotFoundException e) {
                                LogWriter.d(TAG,
                                        "onActivityResult: FileNotFound1: ");
                                e.printStackTrace();
                            } catch (IOException e) {
                                LogWriter.d(TAG,
                                        "onActivityResult: IOException1: ");
                                e.printStackTrace();
                            }
                        }
                        cursor.close();
                    }
                }
            }

            // Stays 0 if the insert throws, and that 0 then becomes the row id of the appended
            // record.
            long _id = 0;

            ContentDBHelper mDbHelper = new ContentDBHelper(mContext);
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getWritableDatabase();
                dataDAO = new PhotoMemoDAO(db);

                // The inner catch lets thumbnail creation continue even when the row insert fails.
                try {
                    PhotoMemoData newData = new PhotoMemoData();
                    newData.setPath(photoPath);
                    newData.setTitle(photoTitle);

                    _id = dataDAO.insert(newData);

                    LogWriter.d(TAG, "onActivityResult: newData: "
                            + photoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogWriter.d(TAG, "photoPath: " + photoPath);

                // This first pass reads only the image dimensions into options and allocates no
                // pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath, options);

                // Each factor is dimension / bound + 1. For a 3000 x 4000 image (height x width),
                // this gives 3000/380+1 = 8 and 4000/420+1 = 10. The larger factor, 10, is used,
                // giving about 300 x 400 before any rounding the decoder applies.
                int scaleHeight = options.outHeight / 380 + 1;
                int scaleWidth = options.outWidth / 420 + 1;

                options.inJustDecodeBounds = false;
                options.inSampleSize = Math.max(scaleHeight, scaleWidth);

                Bitmap bitmap = BitmapProcessing.loadBitmap(photoPath,
                        options);

                // 保存先
                File file = new File(THUMBNAILPATH);
                // The Thumbnails folder is created with its parents when it is absent.
                if (!file.exists()) {
                    file.mkdirs();
                }

                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(new StringBuilder(
                            THUMBNAILPATH).append(photoTitle).append(".jpg")
                            .toString());
                    LogWriter.d(TAG,
                            "onActivityResult: FileOutputStream: ");
                } catch (FileNotFoundException e) {
                    LogWriter.d(TAG,
                            "onActivityResult: FileOutputStream: FileNotFoundException:");
                    e.printStackTrace();
                }

                // If the thumbnail stream could not be opened, output is null. The outer catch
                // then ends the method before setList runs and the grid is rebuilt.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

                // 独自クラスに画像タイトルを追加
                PhotoMemoData myRecord = new PhotoMemoData();
                myRecord.setTitle(photoTitle);
                myRecord.setPath(photoPath);
                // Marked as ticked and given the new row id, so it would count as selected if
                // Register read it.
                myRecord.setCheck(1);
                myRecord.setRowid((int) _id);
                LogWriter.d(TAG, "_id->" + _id);
                LogWriter.d(TAG,
                        "myRecord" + myRecord.getTitle());
                // The list is reloaded from the database, which already holds the new insert, and
                // then the new record is appended a second time. The grid below is rebuilt from
                // a fresh load of the database, so this appended copy does not survive.
                myData = setList();
                myData.add(myRecord);
                LogWriter.d(TAG, "onActivityResult: myData: " + myData);
                // Rebuilding the grid from the database makes the new photo appear. The pending
                // title and URI lists that the Cancel and Register buttons return are kept.
                adapter.clear();
                adapter = new CalledAdapter(mContext, setList());
                gv.setAdapter(adapter);
            } catch (Exception e) {

            } finally {
                // The connection opened at the start of this block is local, so closing it leaves
                // the db field untouched.
                if (db != null) {
                    db.close();
                }
            }
        }
    }

}
