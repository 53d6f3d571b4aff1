/*
 * Reads and writes photo_titles rows through a SQLiteDatabase that the caller supplies and also
 * opens and closes. Rows are keyed by SQLite's implicit rowid. PhotoMemoData and ExpPhotoMemoData
 * map onto the same three columns: update and updateExp share one private writer, and the finders
 * read cursor columns by position.
 */
package jp.co.velbemex.android.elenotehd.contents.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.contents.container.ExpPhotoMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.PhotoMemoData;

public class PhotoMemoDAO {
    private final SQLiteDatabase db;

    /**
     * The order of COLUMNS fixes the cursor positions the finders read: 0 rowid, 1 filename, 2
     * titlename.
     */
    public static final class Columns {
        /** テーブル名 */
        public static final String TABLE_NAME = "photo_titles";
        /** ＩＤカラム */
        public static final String COLUMN_ID = "rowid";
        /** ファイル名カラム (photo path) */
        public static final String COLUMN_FILENAME = "filename";
        /** タイトル名カラム */
        public static final String COLUMN_TITLENAME = "titlename";

        /** カラムの指定 */
        public static final String[] COLUMNS = {
                COLUMN_ID,
                COLUMN_FILENAME,
                COLUMN_TITLENAME
        };

        private Columns() {
            // nop.
        }
    }

    public PhotoMemoDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Only filename and titlename are written; SQLite assigns the rowid, which is returned, or -1
     * when the insert fails.
     */
    public final long insert(PhotoMemoData data) {
        ContentValues values = new ContentValues();

        values.put(Columns.COLUMN_FILENAME, data.getPath());
        values.put(Columns.COLUMN_TITLENAME, data.getTitle());

        long key = db.insert(Columns.TABLE_NAME, null, values);
        return key;
    }

    public final int update(PhotoMemoData data) {
        return update(data.getRowid(), data.getPath(), data.getTitle());
    }

    public final int updateExp(ExpPhotoMemoData data) {
        return update(data.getRowid(), data.getPath(), data.getTitle());
    }

    /**
     * Overwrites both columns of the row whose rowid equals id and returns how many rows changed,
     * 0 when no such row exists.
     */
    private int update(int id, String path, String title) {
        ContentValues values = new ContentValues();

        values.put(Columns.COLUMN_FILENAME, path);
        values.put(Columns.COLUMN_TITLENAME, title);

        String where = Columns.COLUMN_ID + " = ?";

        int count = db.update(Columns.TABLE_NAME, values, where, new String[] {String.valueOf(id)});
        return count;
    }

    public final List<PhotoMemoData> findAll() {
        List<PhotoMemoData> dataList = new ArrayList<PhotoMemoData>();

        // No selection and no sort order are given, so every row comes back in whatever order
        // SQLite returns.
        Cursor cursor = db.query(Columns.TABLE_NAME, Columns.COLUMNS, null, null, null, null, null);

        while (cursor.moveToNext()) {
            PhotoMemoData data = new PhotoMemoData();

            // These positions follow Columns.COLUMNS; reordering that array means changing these
            // indexes as well.
            data.setRowid(cursor.getInt(0));
            data.setPath(cursor.getString(1));
            data.setTitle(cursor.getString(2));
            dataList.add(data);
        }

        cursor.close();

        return dataList;
    }

    /**
     * Same query and mapping as findAll, but it builds ExpPhotoMemoData entries.
     */
    public final List<ExpPhotoMemoData> findAllExp() {
        List<ExpPhotoMemoData> dataList = new ArrayList<ExpPhotoMemoData>();

        Cursor cursor = db.query(Columns.TABLE_NAME, Columns.COLUMNS, null, null, null, null, null);

        while (cursor.moveToNext()) {
            ExpPhotoMemoData data = new ExpPhotoMemoData();

            data.setRowid(cursor.getInt(0));
            data.setPath(cursor.getString(1));
            data.setTitle(cursor.getString(2));
            dataList.add(data);
        }

        cursor.close();

        return dataList;
    }

    /**
     * Returns null when no row has this rowid; otherwise only the first matching row is read.
     */
    public final PhotoMemoData findById(int id) {
        String where = Columns.COLUMN_ID + " = ?";
        Cursor cursor = db.query(Columns.TABLE_NAME, Columns.COLUMNS, where,
                new String[] {String.valueOf(id)}, null, null, null);
        PhotoMemoData data = null;

        if (cursor.moveToNext()) {
            data = new PhotoMemoData();

            data.setRowid(cursor.getInt(0));
            data.setPath(cursor.getString(1));
            data.setTitle(cursor.getString(2));
        }
        cursor.close();

        return data;
    }

    /**
     * Returns the count of deleted rows, 0 for an unknown id; the photo file named in the row is
     * left as it is.
     */
    public final int delete(int id) {
        String where = Columns.COLUMN_ID + " = ?";
        int count = db.delete(Columns.TABLE_NAME, where, new String[] {String.valueOf(id)});
        return count;
    }
}
