/*
 * Reads and writes rows of the voice_titles table through a SQLiteDatabase that the caller
 * supplies, turning each row into a VoiceTitles object and back. Insert and update copy the
 * filename, title name and record time into ContentValues and never write the rowid. SQLite
 * assigns the rowid, and update and delete use it to find rows. Every query selects the four
 * columns in the order of Columns.COLUMNS, so the reads by index 0 to 3 depend on that order. The
 * DAO never opens or closes the database; the caller owns its lifetime.
 */
package jp.co.velbemex.android.elenotehd.contents.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.contents.container.VoiceTitles;

public class VoiceMemoDAO {
    /**
     * Shared by every method and never closed here.
     */
    private final SQLiteDatabase db;

    /**
     * Holds the table and column names; COLUMNS fixes the positions that the cursor reads below
     * rely on.
     */
    public static final class Columns {
        /** テーブル名 */
        public static final String TABLE_NAME = "voice_titles";
        /** ＩＤカラム */
        public static final String COLUMN_ID = "rowid";
        /** ファイル名カラム */
        public static final String COLUMN_FILENAME = "filename";
        /** タイトル名カラム */
        public static final String COLUMN_TITLENAME = "titlename";
        /** 保存日時カラム */
        public static final String COLUMN_RECORDTIME = "recordtime";

        /** カラムの指定 */
        public static final String[] COLUMNS = {
                COLUMN_ID,
                COLUMN_FILENAME,
                COLUMN_TITLENAME,
                COLUMN_RECORDTIME
        };

        private Columns() {
            // nop.
        }
    }

    public VoiceMemoDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns the rowid that SQLiteDatabase.insert assigns, or -1 when the insert fails; any rowid
     * already in data is ignored.
     */
    public final long insert(VoiceTitles data) {
        ContentValues values = new ContentValues();

        values.put(Columns.COLUMN_FILENAME, data.getFilename());
        values.put(Columns.COLUMN_TITLENAME, data.getTitlename());
        values.put(Columns.COLUMN_RECORDTIME, data.getRecordtime());

        long key = db.insert(Columns.TABLE_NAME, null, values);
        return key;
    }

    /**
     * Overwrites all three text columns of the row whose rowid equals data.getRowid() and returns
     * how many rows changed, 0 when no row has that id.
     */
    public final int update(VoiceTitles data) {
        ContentValues values = new ContentValues();

        values.put(Columns.COLUMN_FILENAME, data.getFilename());
        values.put(Columns.COLUMN_TITLENAME, data.getTitlename());
        values.put(Columns.COLUMN_RECORDTIME, data.getRecordtime());

        // With rowid 12 this clause reads "rowid = 12".
        String where = Columns.COLUMN_ID + " = " + data.getRowid();

        int count = db.update(Columns.TABLE_NAME, values, where, null);
        return count;
    }

    /**
     * No selection or ordering is given, so rows come back in SQLite's natural order; an empty
     * table yields an empty list, not null.
     */
    public final List<VoiceTitles> findAll() {
        List<VoiceTitles> dataList = new ArrayList<VoiceTitles>();

        Cursor cursor = db.query(Columns.TABLE_NAME, Columns.COLUMNS, null, null, null, null, null);

        while (cursor.moveToNext()) {
            VoiceTitles data = new VoiceTitles();

            // Indexes 0 to 3 follow the order of Columns.COLUMNS.
            data.setRowid(cursor.getInt(0));
            data.setFilename(cursor.getString(1));
            data.setTitlename(cursor.getString(2));
            data.setRecordtime(cursor.getString(3));
            dataList.add(data);
        }

        cursor.close();

        return dataList;
    }

    /**
     * Finds the first row whose filename equals path and returns its rowid as a decimal string;
     * with duplicate filenames only the first row counts. When nothing matches, the string is
     * whatever getRowid() returns on a freshly constructed VoiceTitles.
     */
    public final String getRowIdquery(String path) {
        String where = Columns.COLUMN_FILENAME + " = ?";

        Cursor cursor = db.query(Columns.TABLE_NAME, Columns.COLUMNS, where,
                new String[] {String.valueOf(path)}, null, null, null);

        VoiceTitles data = new VoiceTitles();

        if (cursor.moveToNext()) {
            data.setRowid(cursor.getInt(0));
            data.setFilename(cursor.getString(1));
            data.setTitlename(cursor.getString(2));
            data.setRecordtime(cursor.getString(3));
        }

        cursor.close();

        return Integer.toString(data.getRowid());
    }

    /**
     * Returns null when no row has this id; the cursor is closed on both branches.
     */
    public final VoiceTitles findById(int id) {
        String where = Columns.COLUMN_ID + " = " + id;
        Cursor cursor = db.query(Columns.TABLE_NAME, Columns.COLUMNS, where, null, null, null, null);
        VoiceTitles data = null;

        if (cursor.moveToNext()) {
            data = new VoiceTitles();

            data.setRowid(cursor.getInt(0));
            data.setFilename(cursor.getString(1));
            data.setTitlename(cursor.getString(2));
            data.setRecordtime(cursor.getString(3));
            cursor.close();
        } else {
            cursor.close();
        }

        return data;
    }

    /**
     * Returns the number of rows removed, 0 if the id does not exist.
     */
    public final int delete(int id) {
        String where = Columns.COLUMN_ID + " = " + id;
        int count = db.delete(Columns.TABLE_NAME, where, null);
        return count;
    }
}
