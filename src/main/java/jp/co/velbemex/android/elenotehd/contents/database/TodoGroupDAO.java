package jp.co.velbemex.android.elenotehd.contents.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;

public class TodoGroupDAO {
    private final SQLiteDatabase db;

    public TodoGroupDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Only the name is written; returns the new rowid, or -1 if the insert fails.
     */
    public final long insert(TodoGroup data) {
        long insetRow = 0;

        ContentValues values = new ContentValues();
        values.put("groupname", data.getGroupName());
        insetRow = db.insert("todo_groups", null, values);

        return insetRow;
    }

    /**
     * Returns only the count of to-dos moved out of the group; the count of group rows deleted is
     * discarded.
     */
    public final int deleteWithUpdate(int groupId, String syncId) {
        // グループの削除
        delete(groupId, syncId);

        // データの所属を変更
        ContentValues values = new ContentValues();
        // Matching to-dos are moved to group id 0 instead of being deleted.
        values.put("group_id", 0);

        int res = 0;

        res += db.update("todo_datas", values, "group_id = " + groupId, null);
        return res;
    }

    public final int deleteWithDelete(int groupId, String syncId) {
        int ret = 0;
        int count = 0;
        int retCount = 0;
        // グループの削除
        retCount = delete(groupId, syncId);

        // グループに属するデータの削除
        count = db.delete("todo_datas", "group_id=" + groupId, null);

        ret = retCount + count;

        return ret;
    }

    public final int update(TodoGroup data) {
        int ret = 0;

        ContentValues values = new ContentValues();
        values.put("groupname", data.getGroupName());
        String whereClause = "rowid = " + data.getGroupId();
        ret = db.update("todo_groups", values, whereClause, null);

        return ret;
    }

    /**
     * Local groups come first and sync groups after them, each in rowid order. In the sync table,
     * column 1 is the sync id, column 2 the last sync point stored as text, and column 3 the name.
     */
    public final List<TodoGroup> findAll() {
        List<TodoGroup> dataList = new ArrayList<TodoGroup>();
        String orderBy = "rowid asc";
        Cursor cursor = db.query("todo_groups", null, null, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            TodoGroup data = new TodoGroup();
            data.setGroupId(cursor.getInt(0));
            data.setGroupName(cursor.getString(1));
            dataList.add(data);
        }
        cursor.close();
        cursor = db.query("todo_sync_groups", null, null, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            TodoGroup data = new TodoGroup();
            data.setGroupId(cursor.getInt(0));
            data.setSyncId(cursor.getString(1));
            if (cursor.getString(2) != null) {
                data.setLatestSyncPoint(Long.parseLong(cursor.getString(2)));
            }
            data.setGroupName(cursor.getString(3));
            data.setDeletable(false);
            dataList.add(data);
        }
        cursor.close();
        return dataList;
    }

    /**
     * Returns null if neither table has a match. A non-empty syncId adds a bound syncid condition
     * to both queries; an empty or null syncId matches on rowid alone.
     */
    public final TodoGroup findById(int rowID, String syncId) {
        TodoGroup ret = null;
        String orderBy = null;
        StringBuilder selection = new StringBuilder("rowid = " + rowID);
        String[] selectionArgs = null;
        Cursor cursor;

        if (!TextUtils.isEmpty(syncId)) {
            selection.append(" and syncid=?");
            selectionArgs = new String[] {syncId};
        }

        cursor = db.query("todo_groups", null, selection.toString(), selectionArgs, null, null, orderBy);
        if (cursor.moveToNext()) {
            ret = new TodoGroup();
            ret.setGroupId(cursor.getInt(0));
            ret.setGroupName(cursor.getString(1));
            cursor.close();
        } else {
            // The sync table is tried only when no local group matched.
            cursor.close();
            cursor = db.query("todo_sync_groups", null, selection.toString(), selectionArgs, null, null, orderBy);
            if (cursor.moveToNext()) {
                ret = new TodoGroup();
                ret.setGroupId(cursor.getInt(0));
                ret.setSyncId(cursor.getString(1));
                ret.setGroupName(cursor.getString(3));
                ret.setDeletable(false);
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return ret;
    }

    public final int delete(int rowID, String syncId) {
        String[] whereargs = null;
        if (syncId == null) {
            String whereclause = "rowid = " + rowID;
            return db.delete("todo_groups", whereclause, whereargs);
        } else {
            String whereclause = "rowid = " + rowID;
            return db.delete("todo_sync_groups", whereclause, whereargs);
        }
    }
}
