package jp.co.velbemex.android.elenotehd.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TodoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TodoSyncTaskTest {
    private static int tokens;

    private Context context;
    private Tasks server;
    private String token;
    private SQLiteDatabase db;
    private final List<Integer> results = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // Sync tasks run at once on the calling thread; onPostExecute runs when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                command.run();
            }
        });
        context = RuntimeEnvironment.getApplication();
        token = "token-" + (++tokens);
        server = new Tasks("test", null, null);
        server.setAccessToken(token);
        db = new ContentDBHelper(context).getWritableDatabase();
    }

    @After
    public void tearDown() {
        db.close();
        ShadowPausedAsyncTask.reset();
    }

    private void signIn() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("account", "someone@example.com").putString("todo_auth_tag", token).commit();
    }

    private TaskList serverList(String title) throws Exception {
        TaskList list = new TaskList();
        list.title = title;
        return server.tasklists.insert(list).execute();
    }

    private Task serverTask(String listId, String title) throws Exception {
        Task task = new Task();
        task.title = title;
        return server.tasks.insert(listId, task).execute();
    }

    private void fullSync() {
        new TodoSyncTask(context).execute(Integer.valueOf(4), new TodoSyncObserver() {
            @Override
            public void refresh(Integer param) {
                results.add(param);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TodoData onlyTodo() {
        List<ListData> todos = new TodoDAO(db, context).findAll();
        assertEquals(1, todos.size());
        return (TodoData) todos.get(0);
    }

    @Test
    public void fullSyncBringsTheListAndItsTasksAndCallsRefresh() throws Exception {
        TaskList list = serverList("Work");
        serverTask(list.id, "Write report");
        signIn();

        fullSync();

        assertEquals(1, results.size());
        assertEquals(1, results.get(0).intValue());
        List<TodoGroup> groups = new TodoGroupDAO(db).findAll();
        assertEquals(1, groups.size());
        assertEquals("Work", groups.get(0).getGroupName());
        assertEquals(list.id, groups.get(0).getSyncId());
        TodoData todo = onlyTodo();
        assertEquals("Write report", todo.getTitle());
        assertEquals(list.id, todo.getList_id());
        assertEquals(groups.get(0).getGroupId(), todo.getGroupId());
    }

    @Test
    public void editingASyncedTodoReachesTheTask() throws Exception {
        TaskList list = serverList("Home");
        Task task = serverTask(list.id, "Buy milk");
        signIn();
        fullSync();

        TodoData todo = onlyTodo();
        todo.setTitle("Buy oat milk");
        todo.setStatus(1);
        new TodoDAO(db, context).update(todo);

        List<Task> tasks = server.tasks.list(list.id).execute().items;
        assertEquals(1, tasks.size());
        assertEquals(task.id, tasks.get(0).id);
        assertEquals("Buy oat milk", tasks.get(0).title);
        assertEquals("completed", tasks.get(0).status);
        assertEquals(1, onlyTodo().isSyncCompleted);
    }

    @Test
    public void movingASyncedTodoToAnotherSyncedGroupMovesItsTask() throws Exception {
        TaskList from = serverList("From");
        serverTask(from.id, "Move me");
        TaskList to = serverList("To");
        signIn();
        fullSync();

        TodoData todo = onlyTodo();
        for (TodoGroup group : new TodoGroupDAO(db).findAll()) {
            if (to.id.equals(group.getSyncId())) {
                todo.setGroupId(group.getGroupId());
            }
        }
        todo.setList_id(to.id);
        new TodoDAO(db, context).update(todo);
        fullSync();

        assertTrue(server.tasks.list(from.id).execute().items.isEmpty());
        assertEquals("Move me", server.tasks.list(to.id).execute().items.get(0).title);
        assertEquals(1, results.get(1).intValue());
        assertEquals(to.id, onlyTodo().getList_id());
    }

    @Test
    public void syncWithNoTokenReportsZero() {
        fullSync();

        assertEquals(1, results.size());
        assertEquals(0, results.get(0).intValue());
    }

    @Test
    public void changesMadeWithoutTokenArePushedByTheNextFullSync() throws Exception {
        TaskList list = serverList("Errands");
        signIn();
        fullSync();
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("todo_auth_tag").commit();

        TodoData todo = new TodoData();
        todo.setTitle("Post letter");
        todo.setGroupId(new TodoGroupDAO(db).findAll().get(0).getGroupId());
        todo.setList_id(list.id);
        new TodoDAO(db, context).insert(todo);
        assertEquals(0, onlyTodo().isSyncCompleted);
        assertNull(onlyTodo().getSync_id());

        signIn();
        fullSync();

        List<Task> tasks = server.tasks.list(list.id).execute().items;
        assertEquals(1, tasks.size());
        assertEquals("Post letter", tasks.get(0).title);
        assertEquals(tasks.get(0).id, onlyTodo().getSync_id());
        assertEquals(1, onlyTodo().isSyncCompleted);
    }

    @Test
    public void deletingASyncedTodoDeletesTheTaskAndThenTheRow() throws Exception {
        TaskList list = serverList("Garden");
        serverTask(list.id, "Water plants");
        signIn();
        fullSync();

        new TodoDAO(db, context).delete(onlyTodo().getRowid());

        assertTrue(server.tasks.list(list.id).execute().items.isEmpty());
        Cursor cursor = db.query("todo_datas", null, null, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void tasksAndListsRemovedOnTheServerLeaveTheDatabase() throws Exception {
        TaskList kept = serverList("Kept");
        Task gone = serverTask(kept.id, "Old task");
        TaskList dropped = serverList("Dropped");
        serverTask(dropped.id, "Other task");
        signIn();
        fullSync();
        assertEquals(2, new TodoDAO(db, context).findAll().size());

        server.tasks.delete(kept.id, gone.id).execute();
        // A list cannot be removed through the service's calls, so the test signs in to another
        // account that has only the kept list's successor.
        token = token + "-b";
        server.setAccessToken(token);
        TaskList other = serverList("Only list");
        signIn();
        fullSync();

        assertEquals(0, new TodoDAO(db, context).findAll().size());
        List<TodoGroup> groups = new TodoGroupDAO(db).findAll();
        assertEquals(1, groups.size());
        assertEquals(other.id, groups.get(0).getSyncId());
    }

    @Test
    public void syncServiceRunsASyncAndBroadcastsItsEnd() throws Exception {
        serverTask(serverList("Service").id, "From service");
        signIn();

        Robolectric.buildService(TodoSyncService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("From service", onlyTodo().getTitle());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("jp.co.velbemex.android.intent.action.todo_sync", broadcasts.get(broadcasts.size() - 1).getAction());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
