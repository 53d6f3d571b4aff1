package jp.co.velbemex.android.elenotehd.contents.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.velbemex.android.elenotehd.calendar.database.MainDBHelper;
import jp.co.velbemex.android.elenotehd.contents.TodoSyncTask;
import jp.co.velbemex.android.elenotehd.contents.container.ExpTodoData;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class TodoDAO {

    private final Context context;
    /**
     * Supplied by the caller and never closed here; its lifetime belongs to whoever opened it.
     */
    private final SQLiteDatabase db;

    public TodoDAO(SQLiteDatabase db, Context context) {
        this.db = db;
        this.context = context;
    }

    /**
     * Returns the rowid from SQLiteDatabase.insert, which is -1 if the insert fails; that value is
     * also stored into data, cast to int.
     */
    public final long insert(TodoData data) {
        long insetRow;
        LogWriter.d("TODO-DAO", "call listId=" + data.getList_id());
        // Must run before the ContentValues are built so that the value 0 reaches the
        // sync_completed column.
        if (data.getList_id() != null) {
            data.setIsSyncCompleted(0);
        }

        ContentValues values = new ContentValues();
        values.put("titlename", data.getTitle());
        values.put("content", data.getContent());
        // A null date is left out of the insert, so the column keeps the table default; the update
        // methods instead write 0 for a null date.
        if (data.getContractDate() != null) {
            values.put("contract_date", data.getContractDate().getTime());
        }
        if (data.getExecutionDate() != null) {
            values.put("execution_date", data.getExecutionDate().getTime());
        }
        values.put("group_id", data.getGroupId());
        values.put("priority", data.getPriority());
        values.put("status", data.getStatus());
        values.put("list_id", data.getList_id());
        values.put("sync_id", data.getSync_id());
        values.put("latest_sync_point", data.getLatest_sync_point());
        // Reads the field directly, so it picks up the value set a few lines above.
        values.put("sync_completed", data.isSyncCompleted);

        insetRow = db.insert("todo_datas", null, values);

        // The new rowid is written back before the sync task starts, so the task sees the row's
        // real id.
        data.setRowid((int) insetRow);

        // The task receives a two-element array: the integer 1 followed by the saved object.
        if (data.getList_id() != null) {
            TodoSyncTask myStatTask = new TodoSyncTask(context);
            Object[] methods = new Object[2];
            methods[0] = Integer.valueOf(1);
            methods[1] = data;
            myStatTask.execute(methods);
        }

        return insetRow;
    }

    /**
     * Same steps as insert for the ExpTodoData type; updateExp relies on it to recreate a row when
     * the row's sync state changes.
     */
    public final long insertExp(ExpTodoData data) {
        long insetRow;
        LogWriter.d("TODO-DAO", "call listId=" + data.getList_id());
        if (data.getList_id() != null) {
            data.setIsSyncCompleted(0);
        }

        ContentValues values = new ContentValues();
        values.put("titlename", data.getTitle());
        values.put("content", data.getContent());
        if (data.getContractDate() != null) {
            values.put("contract_date", data.getContractDate().getTime());
        }
        if (data.getExecutionDate() != null) {
            values.put("execution_date", data.getExecutionDate().getTime());
        }
        values.put("group_id", data.getGroupId());
        values.put("priority", data.getPriority());
        values.put("status", data.getStatus());
        values.put("list_id", data.getList_id());
        values.put("sync_id", data.getSync_id());
        values.put("latest_sync_point", data.getLatest_sync_point());
        values.put("sync_completed", data.isSyncCompleted);

        insetRow = db.insert("todo_datas", null, values);

        data.setRowid((int) insetRow);

        if (data.getList_id() != null) {
            TodoSyncTask myStatTask = new TodoSyncTask(context);
            Object[] methods = new Object[2];
            methods[0] = Integer.valueOf(1);
            methods[1] = data;
            myStatTask.execute(methods);
        }

        return insetRow;
    }

    /**
     * The return value has two meanings: the new rowid when the row is replaced, otherwise the
     * number of rows updated (0 if data's rowid has no stored row).
     */
    public final long update(TodoData data) {
        long ret = 0L;

        // Loads the stored copy only to compare its list_id with the incoming one; a missing row
        // gives null and falls through to the in-place update.
        TodoData dummyData = this.findById(data.getRowid());
        // 同期状態が変わったら，行入れ替え
        if (dummyData != null && ((dummyData.getList_id() == null && data.getList_id() != null) || (dummyData
                .getList_id() != null && data.getList_id() == null))) {
            // Goes through delete, so an old synced row is soft-deleted and queued with 3, while
            // an old local row is removed. The insert below then queues a synced replacement with
            // 1.
            delete(dummyData.getRowid());

            // 同期状態が変わったので新たに生成
            long newRowId = insert(data);
            // data now carries the new rowid because insert overwrote it.
            ret = newRowId;

            // A separate connection from a new helper, held in a local variable that shadows the
            // field and closed right after the repoint; the field connection is left alone.
            MainDBHelper dbhelper = new MainDBHelper(context);
            SQLiteDatabase db = dbhelper.getWritableDatabase();

            String oldRowId = "content://jp.co.velbemex.android.elenotehd.contents/todo/" + dummyData.getRowid();
            String nowRowId = "content://jp.co.velbemex.android.elenotehd.contents/todo/" + newRowId;
            ContentValues temp = new ContentValues();
            temp.put("_targetUri", nowRowId);

            db.update("Information", temp, "_targetUri=='" + oldRowId + "'", null);
            db.close();
        } else {
            if (data.getList_id() != null) {
                data.setIsSyncCompleted(0);
            }

            LogWriter.d("TODO-DAO", "call data contract=" + data.getContractDate());
            ContentValues values = new ContentValues();
            values.put("titlename", data.getTitle());
            values.put("content", data.getContent());
            if (data.getContractDate() != null) {
                values.put("contract_date", data.getContractDate().getTime());
            } else {
                // Writing 0 instead of skipping the column clears a removed date. The finders read
                // 0 back as "no date" and leave the Date null.
                values.put("contract_date", 0);
            }
            if (data.getExecutionDate() != null) {
                values.put("execution_date", data.getExecutionDate().getTime());
            } else {
                values.put("execution_date", 0);
            }
            values.put("group_id", data.getGroupId());
            values.put("priority", data.getPriority());
            values.put("status", data.getStatus());
            values.put("list_id", data.getList_id());
            values.put("sync_id", data.getSync_id());
            values.put("latest_sync_point", data.getLatest_sync_point());
            values.put("sync_completed", data.isSyncCompleted);

            // Only the row with data's rowid is touched; nothing here checks that it exists.
            String whereClause = "rowid = " + data.getRowid();
            ret = db.update("todo_datas", values, whereClause, null);

            // The sync task gets 2 and the object; local rows are updated with no task.
            if (data.getList_id() != null) {
                TodoSyncTask myStatTask = new TodoSyncTask(context);
                Object[] methods = new Object[2];
                methods[0] = Integer.valueOf(2);
                methods[1] = data;
                myStatTask.execute(methods);
            }
        }

        return ret;
    }

    public final long updateExp(ExpTodoData data) {
        long ret = 0L;

        ExpTodoData dummyData = this.findByIdExp(data.getRowid());
        // 同期状態が変わったら，行入れ替え
        if (dummyData != null && ((dummyData.getList_id() == null && data.getList_id() != null) || (dummyData
                .getList_id() != null && data.getList_id() == null))) {
            delete(dummyData.getRowid());

            // 同期状態が変わったので新たに生成
            long newRowId = insertExp(data);
            ret = newRowId;

            MainDBHelper dbhelper = new MainDBHelper(context);
            SQLiteDatabase db = dbhelper.getWritableDatabase();

            String oldRowId = "content://jp.co.velbemex.android.elenotehd.contents/todo/" + dummyData.getRowid();
            String nowRowId = "content://jp.co.velbemex.android.elenotehd.contents/todo/" + newRowId;
            ContentValues temp = new ContentValues();
            temp.put("_targetUri", nowRowId);

            db.update("Information", temp, "_targetUri=='" + oldRowId + "'", null);
            db.close();
        } else {
            if (data.getList_id() != null) {
                data.setIsSyncCompleted(0);
            }

            LogWriter.d("TODO-DAO", "call data contract=" + data.getContractDate());
            ContentValues values = new ContentValues();
            values.put("titlename", data.getTitle());
            values.put("content", data.getContent());
            if (data.getContractDate() != null) {
                values.put("contract_date", data.getContractDate().getTime());
            } else {
                values.put("contract_date", 0);
            }
            if (data.getExecutionDate() != null) {
                values.put("execution_date", data.getExecutionDate().getTime());
            } else {
                values.put("execution_date", 0);
            }
            values.put("group_id", data.getGroupId());
            values.put("priority", data.getPriority());
            values.put("status", data.getStatus());
            values.put("list_id", data.getList_id());
            values.put("sync_id", data.getSync_id());
            values.put("latest_sync_point", data.getLatest_sync_point());
            values.put("sync_completed", data.isSyncCompleted);

            String whereClause = "rowid = " + data.getRowid();
            ret = db.update("todo_datas", values, whereClause, null);

            if (data.getList_id() != null) {
                TodoSyncTask myStatTask = new TodoSyncTask(context);
                Object[] methods = new Object[2];
                methods[0] = Integer.valueOf(2);
                methods[1] = data;
                myStatTask.execute(methods);
            }
        }

        return ret;
    }

    public final List<ListData> findAll() {
        List<ListData> dataList = new ArrayList<ListData>();
        String orderBy = null;
        String queryWhere = "deleted == 0";
        Cursor cursor = db.query("todo_datas", null, queryWhere, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            TodoData data = new TodoData();
            data.setRowid(cursor.getInt(0));
            data.setTitle(cursor.getString(1));
            data.setContent(cursor.getString(2));
            data.setPriority(cursor.getFloat(3));
            data.setStatus(cursor.getInt(4));
            // A stored 0 means no date, so the Date field stays null.
            if (cursor.getLong(cursor.getColumnIndex("contract_date")) != 0) {
                data.setContractDate(new Date(cursor.getLong(cursor.getColumnIndex("contract_date"))));
            }
            if (cursor.getLong(cursor.getColumnIndex("execution_date")) != 0) {
                data.setExecutionDate(new Date(cursor.getLong(cursor.getColumnIndex("execution_date"))));
            }
            data.setGroupId(cursor.getInt(7));
            // latest_sync_point is read as text and parsed. Text that is not a number makes
            // Long.parseLong throw NumberFormatException and aborts the whole listing.
            if (cursor.getString(8) != null) {
                data.setLatest_sync_point(Long.parseLong(cursor.getString(8)));
            }
            data.setSync_id(cursor.getString(9));
            data.setList_id(cursor.getString(10));
            data.setIsSyncCompleted(cursor.getInt(cursor.getColumnIndex("sync_completed")));
            data.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
            dataList.add(data);
        }
        cursor.close();
        return dataList;
    }

    /**
     * Same query and mapping as findAll, but builds ExpTodoData objects.
     */
    public final List<ListData> findAllExp() {
        List<ListData> dataList = new ArrayList<ListData>();
        String orderBy = null;
        String queryWhere = "deleted == 0";
        Cursor cursor = db.query("todo_datas", null, queryWhere, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            ExpTodoData data = new ExpTodoData();
            data.setRowid(cursor.getInt(0));
            data.setTitle(cursor.getString(1));
            data.setContent(cursor.getString(2));
            data.setPriority(cursor.getFloat(3));
            data.setStatus(cursor.getInt(4));
            if (cursor.getLong(cursor.getColumnIndex("contract_date")) != 0) {
                data.setContractDate(new Date(cursor.getLong(cursor.getColumnIndex("contract_date"))));
            }
            if (cursor.getLong(cursor.getColumnIndex("execution_date")) != 0) {
                data.setExecutionDate(new Date(cursor.getLong(cursor.getColumnIndex("execution_date"))));
            }
            data.setGroupId(cursor.getInt(7));
            if (cursor.getString(8) != null) {
                data.setLatest_sync_point(Long.parseLong(cursor.getString(8)));
            }
            data.setSync_id(cursor.getString(9));
            data.setList_id(cursor.getString(10));
            data.setIsSyncCompleted(cursor.getInt(cursor.getColumnIndex("sync_completed")));
            data.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
            dataList.add(data);
        }
        cursor.close();
        return dataList;
    }

    /**
     * Rowids of rows not flagged deleted; column 0 is taken as the rowid.
     */
    public List<Integer> findAllActivNo() {
        List<Integer> retIdList = new ArrayList<Integer>();
        String orderBy = null;
        String queryWhere = "deleted == 0";
        Cursor cursor = db.query("todo_datas", null, queryWhere, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            retIdList.add(Integer.valueOf(cursor.getInt(0)));
        }
        cursor.close();
        return retIdList;
    }

    /**
     * Rowids of every row, including synced rows that are only flagged deleted.
     */
    public List<Integer> findAllNo() {
        List<Integer> retIdList = new ArrayList<Integer>();
        String orderBy = null;
        String queryWhere = null;
        Cursor cursor = db.query("todo_datas", null, queryWhere, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            retIdList.add(Integer.valueOf(cursor.getInt(0)));
        }
        cursor.close();
        return retIdList;
    }

    /**
     * Non-deleted rows with status 0. Unlike findAll, the two dates are read by position 5 and 6
     * rather than by name.
     */
    public List<ListData> findNoComp() {
        List<ListData> dataList = new ArrayList<ListData>();
        String orderBy = null;
        String queryWhere = "deleted == 0 AND status == 0";
        Cursor cursor = db.query("todo_datas", null, queryWhere, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            TodoData data = new TodoData();
            data.setRowid(cursor.getInt(0));
            data.setTitle(cursor.getString(1));
            data.setContent(cursor.getString(2));
            data.setPriority(cursor.getFloat(3));
            data.setStatus(cursor.getInt(4));
            if (cursor.getLong(5) != 0) {
                data.setContractDate(new Date(cursor.getLong(5)));
            }
            if (cursor.getLong(6) != 0) {
                data.setExecutionDate(new Date(cursor.getLong(6)));
            }
            data.setGroupId(cursor.getInt(7));
            if (cursor.getString(8) != null) {
                data.setLatest_sync_point(Long.parseLong(cursor.getString(8)));
            }
            data.setSync_id(cursor.getString(9));
            data.setList_id(cursor.getString(10));
            data.setIsSyncCompleted(cursor.getInt(cursor.getColumnIndex("sync_completed")));
            data.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
            dataList.add(data);
        }
        cursor.close();
        return dataList;
    }

    /**
     * Matches a half-open range. With start 1000 and end 2000, rows at 1000 and 1999 match but a
     * row at 2000 does not. Rows stored with 0 (no date) match only when startTime is 0 or less.
     */
    public List<TodoData> findContractPoint(long startTime, long endTime) {
        List<TodoData> dataList;
        String orderBy;
        String queryWhere;
        Cursor cursor;
        TodoData data;
        // contract_dateがStart以降、かつEnd未満
        dataList = new ArrayList<TodoData>();
        orderBy = null;
        // The bounds are concatenated into the SQL as numbers, so only long values reach it.
        queryWhere = "deleted == 0 AND contract_date >= " + startTime + " AND contract_date < " + endTime;
        cursor = db.query("todo_datas", null, queryWhere, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            data = new TodoData();
            data.setRowid(cursor.getInt(0));
            data.setTitle(cursor.getString(1));
            data.setContent(cursor.getString(2));
            data.setPriority(cursor.getFloat(3));
            data.setStatus(cursor.getInt(4));
            if (cursor.getLong(5) != 0) {
                data.setContractDate(new Date(cursor.getLong(5)));
            }
            if (cursor.getLong(6) != 0) {
                data.setExecutionDate(new Date(cursor.getLong(6)));
            }
            data.setGroupId(cursor.getInt(7));
            if (cursor.getString(8) != null) {
                data.setLatest_sync_point(Long.parseLong(cursor.getString(8)));
            }
            data.setSync_id(cursor.getString(9));
            data.setList_id(cursor.getString(10));
            data.setIsSyncCompleted(cursor.getInt(cursor.getColumnIndex("sync_completed")));
            data.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
            dataList.add(data);
        }
        cursor.close();

        return dataList;
    }

    /**
     * Same half-open range rule as findContractPoint, applied to execution_date.
     */
    public List<TodoData> findExecutePoint(long startTime, long endTime) {
        List<TodoData> dataList;
        String orderBy;
        String queryWhere;
        Cursor cursor;
        TodoData data;
        // 実行予定日がStartより以降、かつ実行予定日がEnd未満
        dataList = new ArrayList<TodoData>();
        orderBy = null;
        queryWhere = "deleted == 0 AND execution_date >= " + startTime + " AND execution_date < " + endTime;
        cursor = db.query("todo_datas", null, queryWhere, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            data = new TodoData();
            data.setRowid(cursor.getInt(0));
            data.setTitle(cursor.getString(1));
            data.setContent(cursor.getString(2));
            data.setPriority(cursor.getFloat(3));
            data.setStatus(cursor.getInt(4));
            if (cursor.getLong(5) != 0) {
                data.setContractDate(new Date(cursor.getLong(5)));
            }
            if (cursor.getLong(6) != 0) {
                data.setExecutionDate(new Date(cursor.getLong(6)));
            }
            data.setGroupId(cursor.getInt(7));
            if (cursor.getString(8) != null) {
                data.setLatest_sync_point(Long.parseLong(cursor.getString(8)));
            }
            data.setSync_id(cursor.getString(9));
            data.setList_id(cursor.getString(10));
            data.setIsSyncCompleted(cursor.getInt(cursor.getColumnIndex("sync_completed")));
            data.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
            dataList.add(data);
        }
        cursor.close();

        return dataList;
    }

    /**
     * Returns null when no row has this rowid. It does not filter on deleted, so a soft-deleted
     * synced row is still returned; delete relies on this when it reloads a row after flagging it.
     */
    public final TodoData findById(long rowId) {
        TodoData ret = null;
        String orderBy = null;
        String selection = "rowid = " + rowId;
        Cursor cursor = db.query("todo_datas", null, selection, null, null, null, orderBy);
        if (cursor.moveToNext()) {
            ret = new TodoData();
            ret.setRowid(cursor.getInt(0));
            ret.setTitle(cursor.getString(1));
            ret.setContent(cursor.getString(2));
            ret.setPriority(cursor.getFloat(3));
            ret.setStatus(cursor.getInt(4));
            if (cursor.getLong(5) != 0) {
                ret.setContractDate(new Date(cursor.getLong(5)));
            }
            if (cursor.getLong(6) != 0) {
                ret.setExecutionDate(new Date(cursor.getLong(6)));
            }
            ret.setGroupId(cursor.getInt(7));
            if (cursor.getString(8) != null) {
                ret.setLatest_sync_point(Long.parseLong(cursor.getString(8)));
            }
            ret.setSync_id(cursor.getString(9));
            ret.setList_id(cursor.getString(10));
            ret.setIsSyncCompleted(cursor.getInt(cursor.getColumnIndex("sync_completed")));
            ret.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
            cursor.close();
        } else {
            cursor.close();
        }
        return ret;
    }

    /**
     * ExpTodoData counterpart of findById, with the same null result and positional column reads.
     */
    public final ExpTodoData findByIdExp(long rowId) {
        ExpTodoData ret = null;
        String orderBy = null;
        String selection = "rowid = " + rowId;
        Cursor cursor = db.query("todo_datas", null, selection, null, null, null, orderBy);
        if (cursor.moveToNext()) {
            ret = new ExpTodoData();
            ret.setRowid(cursor.getInt(0));
            ret.setTitle(cursor.getString(1));
            ret.setContent(cursor.getString(2));
            ret.setPriority(cursor.getFloat(3));
            ret.setStatus(cursor.getInt(4));
            if (cursor.getLong(5) != 0) {
                ret.setContractDate(new Date(cursor.getLong(5)));
            }
            if (cursor.getLong(6) != 0) {
                ret.setExecutionDate(new Date(cursor.getLong(6)));
            }
            ret.setGroupId(cursor.getInt(7));
            if (cursor.getString(8) != null) {
                ret.setLatest_sync_point(Long.parseLong(cursor.getString(8)));
            }
            ret.setSync_id(cursor.getString(9));
            ret.setList_id(cursor.getString(10));
            ret.setIsSyncCompleted(cursor.getInt(cursor.getColumnIndex("sync_completed")));
            ret.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")));
            cursor.close();
        } else {
            cursor.close();
        }
        return ret;
    }

    /**
     * The row must exist, because data from findById is dereferenced at once. Returns the number
     * of rows flagged or removed.
     */
    public int delete(long rowID) {
        String whereclause;
        String[] whereargs = null;
        int ret;
        TodoData data = this.findById(rowID);

        String list_id = data.getList_id();
        // Synced rows are kept and flagged so the sync task can still act on them; the finders
        // that filter on deleted then hide them.
        if (list_id != null) {
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            whereclause = "rowid = " + rowID;
            ret = db.update("todo_datas", values, whereclause, whereargs);

            TodoSyncTask myStatTask = new TodoSyncTask(context);
            Object[] methods = new Object[2];
            methods[0] = Integer.valueOf(3);
            // Reloads the row after the flag is set so the task receives it with deleted=1.
            methods[1] = this.findById(data.getRowid());
            myStatTask.execute(methods);
        } else {
            // Local rows have nothing to sync, so they are removed outright and no task runs.
            whereclause = "rowid = " + rowID;
            ret = db.delete("todo_datas", whereclause, whereargs);

        }

        return ret;
    }

}
