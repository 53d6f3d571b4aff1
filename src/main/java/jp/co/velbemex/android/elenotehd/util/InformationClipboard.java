/*
 * Links a record, identified by a table name and a row id, to content items from other activities,
 * stored as rows of the Information table with an order number. One content URI can be kept as a
 * clipboard value in shared preferences; newInformation shows a dialog listing each activity that
 * answers a custom GET_CONTENT action, plus a paste entry when that value is set. Picking an
 * activity starts it for a result with the owner's details; picking paste adds the clipboard URI
 * to the owner unless the item is missing or already linked. Each database method opens its own
 * MainDBHelper connection and closes it before returning.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.InformationDAO;
import jp.co.velbemex.android.elenotehd.calendar.database.MainDBHelper;

/**
 * 情報クリップボード用クラス
 * 
 */
public class InformationClipboard extends Activity {

    /**
     * Preference, resolver, database and dialog calls all go through this Context rather than the
     * Activity this class extends; newInformation casts it to Activity to start the chosen
     * activity, so it must be an Activity there.
     */
    private final Context mContext;
    /**
     * Request code for startActivityForResult, so the result reaches that Activity's
     * onActivityResult with 3.
     */
    private final int INTENT_INFORMATION = 3;
    /**
     * Activities found by the latest newInformation call; dialog positions below its size index
     * into this list when an item is clicked.
     */
    private List<ResolveInfo> list = new ArrayList<ResolveInfo>();
    /**
     * Sent to the launched activity as the tabFlag extra.
     */
    private int plusTabFlag = 0;

    public InformationClipboard(Context context) {
        this.mContext = context;
    }

    /**
     * 情報クリップボードの存在チェック
     * 
     * @return boolean(true:値あり、false:値なし)
     */
    public final boolean isInformationClipboard() {
        // Empty string is the default, so a missing key and a stored empty URI both read as no
        // clipboard.
        SharedPreferences settings = mContext.getSharedPreferences(
                "jp.co.velbemex.android.elenotehd.preference", Activity.MODE_PRIVATE);
        String temp = settings.getString("information_clipboard", "");
        return !temp.equals("");
    }

    /**
     * 情報クリップボードのuri取得
     * 
     * @return uri(string)
     */
    public final String getInformationUri() {
        SharedPreferences settings = mContext.getSharedPreferences(
                "jp.co.velbemex.android.elenotehd.preference", Activity.MODE_PRIVATE);
        String temp = settings.getString("information_clipboard", "");
        return temp;
    }

    /**
     * Infomationのタイトル名称取得
     * 
     * @param uri
     * @return title(string)
     */
    public final String getInformationTitle(String uri) {
        String retTitle = "";
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(Uri.parse(uri), null, null, null, null);
        // The title comes from the titlename column of the first row; a null cursor or an empty
        // result leaves it empty.
        if (cursor != null) {
            if (cursor.moveToNext()) {
                retTitle = cursor.getString(cursor.getColumnIndex("titlename"));
            } else {
                retTitle = "";
            }
            cursor.close();
        }
        LogWriter.d("InformationClipboard", "retTitle--->" + retTitle);
        return retTitle;
    }

    /**
     * Informationデータ挿入処理
     * 
     * @param name
     *            テーブル名
     * @param rowID
     *            自分自身のレコードID
     * @param uri
     *            対象データのuri
     */
    public final void insertInformationData(String name, int rowID, String uri) {
        MainDBHelper mainHelper = new MainDBHelper(mContext);
        SQLiteDatabase db = mainHelper.getWritableDatabase();
        InformationDAO infoDAO = new InformationDAO(db);
        Cursor cursor = null;
        int ordNo = 0;

        String where = "_myName=? AND _myRowId=" + rowID;
        // Rows are sorted by _orderNo ascending, so the last row holds the highest number; with
        // existing numbers 1, 2 and 5 the new row gets 6, and with no rows it gets 1.
        cursor = infoDAO.query("Information", null, where, new String[] { name }, null, null, "_orderNo");
        if (cursor != null) {
            if (cursor.moveToLast()) {
                ordNo = cursor.getInt(cursor.getColumnIndex("_orderNo"));
            }
            cursor.close();
        }

        ordNo++;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_myName", name);
        contentValues.put("_myRowId", rowID);
        contentValues.put("_targetUri", uri);
        // The target URI is stored in both _targetUri and _iconUri.
        contentValues.put("_iconUri", uri);
        contentValues.put("_orderNo", ordNo);
        infoDAO.insert("Information", contentValues);
        db.close();
    }

    /**
     * 情報クリップボードのuriを保存
     * 
     * @param uri
     */
    public final void setInformationUri(String uri) {
        SharedPreferences settings = mContext.getSharedPreferences(
                "jp.co.velbemex.android.elenotehd.preference", Activity.MODE_PRIVATE);
        // データを保存
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("information_clipboard", uri);
        editor.commit();
    }

    public final void newInformation(final String myName, final int myRowId) {

        final PackageManager manage = mContext.getPackageManager();
        final Intent intent = new Intent();
        intent.setAction("jp.co.velbemex.android.elenotehd.intent.action.GET_CONTENT");
        intent.setType("jp.co.velbemex.android.contents.cursor.item/*");
        list = manage.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        int listCount = list.size();
        String[] str = null;

        // Without a clipboard value the dialog lists only the activities; with one, a paste item
        // follows them at index listCount.
        if (!isInformationClipboard()) {
            str = new String[listCount];
            for (int i = 0; i < listCount; i++) {
                str[i] = list.get(i).loadLabel(manage).toString();
            }
        } else {
            str = new String[listCount + 1];
            for (int i = 0; i < listCount; i++) {
                str[i] = list.get(i).loadLabel(manage).toString();
            }
            // 貼り付け項目は最後に追加する
            str[listCount] = mContext.getResources().getString(R.string.ContextMenuPast);
        }

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.INFORMATION)
                .setItems(str, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Positions at or past list.size() can only be the paste item; with three
                        // activities, positions 0 to 2 launch and 3 pastes.
                        if (which >= list.size()) {
                            String uri = getInformationUri();
                            // Paste does nothing when no clipboard value is stored, is skipped
                            // silently when the owner already links this URI, and shows a toast
                            // when the target gives no row with a titlename column.
                            if (!uri.equals("")) {
                                if (isExistData(uri)) {
                                    if (hasNoInformationData(uri, myRowId, myName)) {
                                        insertInformationData(myName, myRowId, uri);
                                    }
                                } else {
                                    Toast.makeText(mContext,
                                            mContext.getResources().getString(R.string.pastErrorMessage),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            String packageName = list.get(which).activityInfo.packageName;
                            String actPath = list.get(which).activityInfo.name;

                            // The same intent used for the lookup is reused on every click, so
                            // each launch overwrites these extras and the class name; infoSize is
                            // the owner's current link count.
                            intent.putExtra("infoSize",
                                    getInformationCnt(myName, myRowId));
                            intent.putExtra("rowid", myRowId);
                            intent.putExtra("name", myName);
                            intent.putExtra("tabFlag", plusTabFlag);
                            intent.setClassName(packageName, actPath);

                            ((Activity) mContext).startActivityForResult(intent,
                                    INTENT_INFORMATION);
                        }
                    }
                }).show();
    }

    /**
     * Informationデータ取得処理
     * 
     * @param key
     *            キー値
     * @param rowId
     *            選択したNoteのID
     * @return retCnt(取得したデータ数)
     */
    public final int getInformationCnt(String key, int rowId) {
        int retCnt = 0;
        MainDBHelper mainHelper = new MainDBHelper(mContext);
        SQLiteDatabase db = mainHelper.getWritableDatabase();
        InformationDAO infoDAO = new InformationDAO(db);
        Cursor cursor = null;
        // The count covers every row with this table name and row id, whatever their target.
        String where = "_myName=? AND _myRowId=" + rowId;
        cursor = infoDAO
                .query("Information", null, where, new String[] { key }, null, null, null);
        if (cursor != null) {
            retCnt = cursor.getCount();
            cursor.close();
        }
        db.close();
        return retCnt;
    }

    /**
     * Informationデータ検索処理
     * 
     * @param infoUri
     * @param myRowId
     * @param key
     * @return boolean(true:データなし、false:データあり)
     */
    public final boolean hasNoInformationData(String infoUri, int myRowId, String key) {
        // Returns true when there is no match.
        boolean ret = true;
        MainDBHelper mainHelper = new MainDBHelper(mContext);
        SQLiteDatabase db = mainHelper.getWritableDatabase();
        InformationDAO infoDAO = new InformationDAO(db);
        Cursor cursor = null;
        // A match needs the same table name, target URI and row id; the two strings are bound as
        // arguments while rowId is appended as a number.
        String where = "_myName=? AND _targetUri=? AND _myRowId=" + myRowId;
        cursor = infoDAO
                .query("Information", null, where, new String[] { key, infoUri }, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() >= 1) {
                // 既にデータが存在する
                ret = false;
                // The early return closes the cursor and the connection itself, as the fallthrough
                // path does below.
                cursor.close();
                db.close();
                return ret;
            } else {
                cursor.close();
            }
        }
        db.close();
        return ret;
    }

    /**
     * Informationデータ検索処理
     * 
     * @param myRowId
     *            選択したNoteのID
     * @param myName
     *            テーブル名
     * @return boolean(true:データなし、false:データあり)
     */
    public final boolean hasNoInformationData(int myRowId, String myName) {
        boolean ret = true;
        MainDBHelper mainHelper = new MainDBHelper(mContext);
        SQLiteDatabase db = mainHelper.getWritableDatabase();
        InformationDAO infoDAO = new InformationDAO(db);
        Cursor cursor = null;
        // Unlike the overload above, this ignores the target and only tells whether the owner has
        // any linked row; the sort order has no effect on the count.
        cursor = infoDAO.query("Information", null, "_myRowId=" + myRowId
                + " AND _myName=?", new String[] { myName }, null, null, "_orderNo");
        if (cursor != null) {
            if (cursor.getCount() >= 1) {
                cursor.close();
                db.close();
                return false;
            } else {
                cursor.close();
            }
        }
        db.close();
        return ret;
    }

    /**
     * <p>DESCRIPTION: ファイル削除処理</p>
     * @param deleteFilePath
     * @param rowid
     * @param name
     */
    public final void deleteInformationAllExecute(String deleteFilePath, int rowid, String name) {
        File f = new File(deleteFilePath);
        // The toast appears only when the file is absent; either way the owner's Information rows
        // are deleted next.
        if (f.exists()) {
            f.delete();
        }
        else{
            Toast.makeText(mContext, R.string.DeleteOkMessage, Toast.LENGTH_SHORT).show();
        }
        MainDBHelper mainHelper = new MainDBHelper(mContext);
        SQLiteDatabase db = mainHelper.getWritableDatabase();
        InformationDAO infoDAO = new InformationDAO(db);
        // Removes every row of the owner, not only the one pointing at the deleted file.
        String whereClause = "_myRowId=" + rowid + " AND _myName=?";
        infoDAO.delete("Information", whereClause, new String[] { name });
        db.close();
    }

    /**
     * データ存在チェック
     * 
     * @param uri
     * @return true :存在する
     */
    public final boolean isExistData(String uri) {
        boolean ret = false;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(Uri.parse(uri), null, null, null, null);

        // True needs a cursor, at least one row and a titlename column; a null cursor or an empty
        // result gives false.
        if (cursor != null) {
            if (cursor.moveToNext()) {
                if (cursor.getColumnIndex("titlename") != -1)
                    ret = true;
            }
            cursor.close();
        }
        LogWriter.d("InformationClipboard", "ret isExist--->" + ret);
        return ret;
    }

    /**
     * 選択したタブにより分岐する
     * 
     * @param flag
     */
    public void setPlusTabFlag(int flag) {
        // newInformation reads this value when an item is clicked, so a change applies to the next
        // activity launched.
        plusTabFlag = flag;
    }
}
