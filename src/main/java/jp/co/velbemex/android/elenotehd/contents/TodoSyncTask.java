package jp.co.velbemex.android.elenotehd.contents;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.google.api.services.tasks.v1.model.TaskLists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TodoDAO;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Google Tasks同期タスク
 * params[0] is the command: 1 insert, 2 update, 3 delete (params[1] is the todo's row), 4 full
 * sync (params[1] is the TodoSyncObserver, told the result on the main thread: 0 = the account
 * could not be authorised, 1 = synced, -1 = the server call failed).
 */
public class TodoSyncTask extends AsyncTask<Object, Void, Integer> {
    private static final String TAG = "TodoSyncTask";

    private static final int RESULT_NO_AUTH = 0;
    private static final int RESULT_SYNCED = 1;
    private static final int RESULT_ERROR = -1;

    private final Context context;
    private TodoSyncObserver observer;

    public TodoSyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        int method = ((Integer) params[0]).intValue();
        if (method == 4) {
            // observer is set only for command 4, so single-row commands report to no one.
            observer = (TodoSyncObserver) params[1];
        }

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        String token = preference.getString("todo_auth_tag", null);
        // A missing or empty token returns RESULT_NO_AUTH before any network or database work.
        if (token == null || token.length() == 0) {
            LogWriter.d(TAG, "no token for account " + preference.getString("account", null));
            return Integer.valueOf(RESULT_NO_AUTH);
        }
        Tasks service = new Tasks("EleNote-Tasks/1.0", AndroidHttp.newCompatibleTransport(), new JacksonFactory());
        service.setAccessToken(token);

        // The database is closed in finally on every path, including a failed server call.
        SQLiteDatabase db = new ContentDBHelper(context).getWritableDatabase();
        try {
            if (method == 4) {
                fullSync(service, db);
            } else {
                TodoData data = new TodoDAO(db, context).findById(((ListData) params[1]).getRowid());
                if (data != null && data.getList_id() != null) {
                    push(service, db, data);
                }
            }
            return Integer.valueOf(RESULT_SYNCED);
        } catch (IOException e) {
            LogWriter.e(TAG, "sync failed", e);
            return Integer.valueOf(RESULT_ERROR);
        } finally {
            db.close();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (observer != null) {
            observer.refresh(result);
        }
    }

    /**
     * Sends one synced todo's pending change: a delete (deleted = 1) removes the task and then the
     * row, otherwise the task is inserted or updated and the row marked sync_completed = 1.
     */
    private void push(Tasks service, SQLiteDatabase db, TodoData data) throws IOException {
        String[] rowArgs = {String.valueOf(data.getRowid())};
        if (data.getDeleted() == 1) {
            // A row that never reached the server has no sync_id, so only the local row is
            // removed.
            if (data.getSync_id() != null) {
                service.tasks.delete(data.getList_id(), data.getSync_id()).execute();
            }
            db.delete("todo_datas", "_id = ?", rowArgs);
            return;
        }

        Task task = new Task();
        task.title = data.getTitle();
        task.notes = data.getContent();
        // Status 1 is sent as completed; any other value as needsAction.
        task.status = data.getStatus() == 1 ? "completed" : "needsAction";
        if (data.getContractDate() != null) {
            // The local date with its offset: the service keeps the date part.
            task.due = new DateTime(data.getContractDate(), TimeZone.getDefault()).toStringRfc3339();
        }
        // findList looks up where the task lives now; null means it has no sync_id yet or no list
        // holds it, and either way it is inserted as a new task.
        String oldListId = data.getSync_id() == null ? null : findList(service, data.getSync_id());
        if (oldListId != null && !oldListId.equals(data.getList_id())) {
            // The todo was moved to another synced group: its task moves to that group's list.
            service.tasks.delete(oldListId, data.getSync_id()).execute();
            oldListId = null;
        }
        Task result;
        // After a move oldListId is null, so the task is inserted into the new list and gets a new
        // id, which is stored below.
        if (oldListId == null) {
            result = service.tasks.insert(data.getList_id(), task).execute();
        } else {
            result = service.tasks.update(data.getList_id(), data.getSync_id(), task).execute();
        }

        ContentValues values = new ContentValues();
        values.put("sync_id", result.id);
        // latest_sync_point keeps the server's updated time as epoch millis in a string.
        values.put("latest_sync_point", String.valueOf(DateTime.parseRfc3339(result.updated).getValue()));
        values.put("sync_completed", 1);
        db.update("todo_datas", values, "_id = ?", rowArgs);
    }

    /** The id of the task list that holds the task, or null if no list holds it any more. */
    private String findList(Tasks service, String taskId) throws IOException {
        // Reads every task of each list in turn until the id is found, so one lookup can take many
        // requests.
        TaskLists taskLists = service.tasklists.list().execute();
        if (taskLists.items != null) {
            for (TaskList taskList : taskLists.items) {
                for (Task task : allTasks(service, taskList.id)) {
                    if (taskId.equals(task.id)) {
                        return taskList.id;
                    }
                }
            }
        }
        return null;
    }

    /** Every task of the list, read page by page. */
    private List<Task> allTasks(Tasks service, String listId) throws IOException {
        List<Task> all = new ArrayList<Task>();
        String pageToken = null;
        // Each page uses a fresh request carrying the previous page's token, and the loop ends
        // when no nextPageToken comes back; a page without items adds nothing.
        do {
            Tasks.TasksOperations.List request = service.tasks.list(listId);
            request.pageToken = pageToken;
            com.google.api.services.tasks.v1.model.Tasks tasks = request.execute();
            if (tasks.items != null) {
                all.addAll(tasks.items);
            }
            pageToken = tasks.nextPageToken;
        } while (pageToken != null);
        return all;
    }

    /**
     * Sends the pending deletes and changes, then brings the account's task lists into
     * todo_sync_groups and their tasks into todo_datas.
     */
    private void fullSync(Tasks service, SQLiteDatabase db) throws IOException {
        TodoDAO dao = new TodoDAO(db, context);
        // Collects rows of synced groups that are marked deleted or not yet sync_completed, and
        // closes the cursor before pushing because push updates and deletes rows of the same
        // table.
        List<Integer> pending = new ArrayList<Integer>();
        Cursor cursor = db.query("todo_datas", new String[] {"_id"},
                "list_id is not null and (deleted = ? or sync_completed = ?)", new String[] {"1", "0"},
                null, null, null);
        while (cursor.moveToNext()) {
            pending.add(Integer.valueOf(cursor.getInt(0)));
        }
        cursor.close();
        for (Integer rowId : pending) {
            push(service, db, dao.findById(rowId.intValue()));
        }

        // Every group touched in this run gets the same latest_sync_point.
        String now = String.valueOf(System.currentTimeMillis());
        TaskLists taskLists = service.tasklists.list().execute();
        Set<String> listIds = new HashSet<String>();
        if (taskLists.items != null) {
            for (TaskList taskList : taskLists.items) {
                listIds.add(taskList.id);
                ContentValues values = new ContentValues();
                values.put("syncid", taskList.id);
                values.put("latest_sync_point", now);
                values.put("groupname", taskList.title);
                String[] listArgs = {taskList.id};
                // Upsert on syncid: update, insert only when no row matched, then read the group's
                // _id back for pullTasks.
                if (db.update("todo_sync_groups", values, "syncid = ?", listArgs) == 0) {
                    db.insert("todo_sync_groups", null, values);
                }
                cursor = db.query("todo_sync_groups", new String[] {"_id"}, "syncid = ?", listArgs,
                        null, null, null);
                cursor.moveToFirst();
                int groupId = cursor.getInt(0);
                cursor.close();
                pullTasks(service, db, taskList.id, groupId);
            }
        }

        // Lists removed on the server take their group and todos with them.
        cursor = db.query("todo_sync_groups", new String[] {"syncid"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String syncId = cursor.getString(0);
            if (!listIds.contains(syncId)) {
                db.delete("todo_datas", "list_id = ?", new String[] {syncId});
                db.delete("todo_sync_groups", "syncid = ?", new String[] {syncId});
            }
        }
        cursor.close();
    }

    /**
     * Server values overwrite the local fields of the row matched on sync_id and list_id; a task
     * with no match becomes a new row.
     */
    private void pullTasks(Tasks service, SQLiteDatabase db, String listId, int groupId) throws IOException {
        Set<String> taskIds = new HashSet<String>();
        for (Task task : allTasks(service, listId)) {
            taskIds.add(task.id);
            ContentValues values = new ContentValues();
            values.put("titlename", task.title);
            values.put("content", task.notes);
            values.put("status", "completed".equals(task.status) ? 1 : 0);
            // A task without a due date is stored with contract_date 0.
            values.put("contract_date", task.due == null ? 0 : localDate(task.due));
            values.put("group_id", groupId);
            values.put("latest_sync_point", String.valueOf(DateTime.parseRfc3339(task.updated).getValue()));
            values.put("sync_id", task.id);
            values.put("list_id", listId);
            values.put("sync_completed", 1);
            if (db.update("todo_datas", values, "sync_id = ? and list_id = ?",
                    new String[] {task.id, listId}) == 0) {
                db.insert("todo_datas", null, values);
            }
        }

        // Tasks deleted on the server are deleted here too.
        List<String> gone = new ArrayList<String>();
        // Rows of this list whose sync_id the server did not return are collected first and
        // deleted after the cursor is closed.
        Cursor cursor = db.query("todo_datas", new String[] {"sync_id"}, "list_id = ? and sync_id is not null",
                new String[] {listId}, null, null, null);
        while (cursor.moveToNext()) {
            if (!taskIds.contains(cursor.getString(0))) {
                gone.add(cursor.getString(0));
            }
        }
        cursor.close();
        for (String syncId : gone) {
            db.delete("todo_datas", "list_id = ? and sync_id = ?", new String[] {listId, syncId});
        }
    }

    /** Local midnight of the date part (yyyy-mm-dd) of a due date. */
    private static long localDate(String due) {
        Calendar date = Calendar.getInstance();
        date.clear();
        // Parses fixed character positions of the RFC 3339 text and ignores its time and offset;
        // month characters "03" give month field 2, Calendar's March, and the result is local
        // midnight of that date.
        date.set(Integer.parseInt(due.substring(0, 4)), Integer.parseInt(due.substring(5, 7)) - 1,
                Integer.parseInt(due.substring(8, 10)));
        return date.getTimeInMillis();
    }
}
