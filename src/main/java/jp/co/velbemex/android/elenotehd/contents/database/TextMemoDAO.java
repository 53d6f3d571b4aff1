/*
 * Reads and writes text_titles rows, each a file name and a title, through a SQLiteDatabase that
 * the caller opens and closes. Rows are addressed by SQLite's implicit rowid. The finders map
 * cursor columns into TextTitles objects by their position in Columns.COLUMNS.
 */
package jp.co.velbemex.android.elenotehd.contents.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.contents.container.TextTitles;

public class TextMemoDAO {
    private final SQLiteDatabase db;

    public static final class Columns {
        /** テーブル名 */
        public static final String TABLE_NAME = "text_titles";
        /** ＩＤカラム */
        public static final String COLUMN_ID = "rowid";
        /** ファイル名カラム */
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

    public TextMemoDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Writes filename and titlename only; it returns the new rowid, or -1 when SQLite rejects the
     * insert.
     */
    public final long insert(TextTitles data) {
        ContentValues values = new ContentValues();

        values.put(Columns.COLUMN_FILENAME, data.getFilename());
        values.put(Columns.COLUMN_TITLENAME, data.getTitlename());

        long key = db.insert(Columns.TABLE_NAME, null, values);
        return key;
    }

    /**
     * The key is data.getRowid(), so the object must come from a finder; one that was never read
     * back keeps rowid 0, which matches no rowid SQLite assigns, and 0 is returned.
     */
    public final int update(TextTitles data) {
        ContentValues values = new ContentValues();

        values.put(Columns.COLUMN_FILENAME, data.getFilename());
        values.put(Columns.COLUMN_TITLENAME, data.getTitlename());

        String where = Columns.COLUMN_ID + " = ?";

        int count = db.update(Columns.TABLE_NAME, values, where, new String[] {String.valueOf(data.getRowid())});
        return count;
    }

    /**
     * Returns every row, unordered, reading index 0 as rowid, 1 as filename and 2 as titlename, as
     * listed in Columns.COLUMNS.
     */
    public final List<TextTitles> findAll() {
        List<TextTitles> dataList = new ArrayList<TextTitles>();

        Cursor cursor = db.query(Columns.TABLE_NAME, Columns.COLUMNS, null, null, null, null, null);

        while (cursor.moveToNext()) {
            TextTitles data = new TextTitles();

            data.setRowid(cursor.getInt(0));
            data.setFilename(cursor.getString(1));
            data.setTitlename(cursor.getString(2));
            dataList.add(data);
        }

        cursor.close();

        return dataList;
    }

    /**
     * Finds the first row whose filename equals path and returns its rowid as a decimal string;
     * when nothing matches, the empty TextTitles keeps rowid 0, so the result is "0" rather than
     * null.
     */
    public final String getRowIdquery(String path) {
        String where = Columns.COLUMN_FILENAME + " = ?";

        Cursor cursor = db.query(Columns.TABLE_NAME, Columns.COLUMNS, where,
                new String[] {String.valueOf(path)}, null, null, null);

        TextTitles data = new TextTitles();

        if (cursor.moveToNext()) {
            data.setRowid(cursor.getInt(0));
            data.setFilename(cursor.getString(1));
            data.setTitlename(cursor.getString(2));
        }

        cursor.close();

        return Integer.toString(data.getRowid());
    }

    public final TextTitles findById(int id) {
        String where = Columns.COLUMN_ID + " = ?";
        Cursor cursor = db.query(Columns.TABLE_NAME, Columns.COLUMNS, where,
                new String[] {String.valueOf(id)}, null, null, null);
        TextTitles data = null;

        // Returns null for an unknown id; the cursor is closed on both branches before returning.
        if (cursor.moveToNext()) {
            data = new TextTitles();

            data.setRowid(cursor.getInt(0));
            data.setFilename(cursor.getString(1));
            data.setTitlename(cursor.getString(2));
            cursor.close();
        } else {
            cursor.close();
        }

        return data;
    }

    /**
     * Removes the row and returns how many rows were deleted; the memo's text file is not deleted
     * here.
     */
    public final int delete(int id) {
        String where = Columns.COLUMN_ID + " = ?";
        int count = db.delete(Columns.TABLE_NAME, where, new String[] {String.valueOf(id)});
        return count;
    }
}
