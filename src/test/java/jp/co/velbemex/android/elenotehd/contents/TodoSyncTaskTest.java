package jp.co.velbemex.android.elenotehd.contents;

import static jp.co.velbemex.android.elenotehd.Host.runAsyncTasksInline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TodoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;
import jp.co.velbemex.android.elenotehd.hd.setting.OauthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TodoSyncTaskTest {
    /**
     * Static so it counts across all tests in the class, giving each test a different token and so
     * its own account.
     */
    private static int tokens;

    private Context context;
    private Tasks server;
    private String token;
    private SQLiteDatabase db;
    private final List<Integer> results = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // Sync tasks run at once on the calling thread; onPostExecute runs when the main looper idles.
        runAsyncTasksInline();
        context = RuntimeEnvironment.getApplication();
        token = "token-" + (++tokens);
        // The same client object sets up server data and later reads back what the sync pushed.
        server = new Tasks("test", null, null);
        server.setAccessToken(token);
        db = new ContentDBHelper(context).getWritableDatabase();
    }

    @After
    public void tearDown() {
        db.close();
        // Resets the AsyncTask shadow's static state so that running tasks inline does not carry
        // into other test classes.
        ShadowPausedAsyncTask.reset();
    }

    private void signIn() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("account", "someone@example.com").putString("todo_auth_tag", token).commit();
    }

    /** The account's default list, which the service gives each new account. */
    private TaskList defaultList() throws Exception {
        // Exactly one list confirms that the test starts on a fresh account.
        List<TaskList> lists = server.tasklists.list().execute().items;
        assertEquals(1, lists.size());
        return lists.get(0);
    }

    private Task serverTask(String listId, String title) throws Exception {
        Task task = new Task();
        task.title = title;
        return server.tasks.insert(listId, task).execute();
    }

    private void fullSync() {
        // Runs the task with the Integer 4 and an observer that records every value it reports;
        // the idle then delivers onPostExecute.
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
    public void choosingTheAccountInTheTodoSettingsBringsTheDefaultListAndItsTasks() throws Exception {
        TaskList list = defaultList();
        serverTask(list.id, "Write report");
        Account account = new Account("someone@example.com", "com.google");
        AccountManager manager = AccountManager.get(context);
        // Gives the shadow AccountManager the account and a token for the tasks scope, so the
        // chooser can list it and obtain that token.
        shadowOf(manager).addAccount(account);
        manager.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/tasks", token);

        TodoPreferenceActivity settings = Robolectric.buildActivity(TodoPreferenceActivity.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.prefList);
        // Tapping the first row opens a dialog, and its positive button leads to the OauthActivity
        // chooser.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(OauthActivity.class.getName(), chooser.getComponent().getClassName());
        OauthActivity oauth = Robolectric.buildActivity(OauthActivity.class, chooser).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(context).getString("todo_auth_tag", null));
        assertTrue(oauth.isFinishing());
        // The chooser's result is delivered to the settings screen by hand; after the idle, the
        // first sync has filled the database.
        shadowOf(settings).receiveResult(chooser, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        List<TodoGroup> groups = new TodoGroupDAO(db).findAll();
        assertEquals(1, groups.size());
        // The default list arrives as the group "My Tasks", with the list id as its sync id, and
        // its task is filed under that group.
        assertEquals("My Tasks", groups.get(0).getGroupName());
        assertEquals(list.id, groups.get(0).getSyncId());
        TodoData todo = onlyTodo();
        assertEquals("Write report", todo.getTitle());
        assertEquals(list.id, todo.getList_id());
        assertEquals(groups.get(0).getGroupId(), todo.getGroupId());
    }

    @Test
    public void aTodoSavedWithADueDateReachesTheTaskWithThatDateEastAndWestOfUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Runs once east and once west of UTC, since a date-only due value could shift a day
            // in either direction when converted between local time and UTC.
            for (String id : new String[] {"Asia/Tokyo", "America/Los_Angeles"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                // A new token per zone means a new account whose default list is empty.
                token = token + "-" + id;
                server.setAccessToken(token);
                TaskList list = defaultList();
                signIn();
                fullSync();

                TodoEditActivity edit = Robolectric.buildActivity(TodoEditActivity.class).setup().get();
                ((EditText) edit.findViewById(R.id.title_edit)).setText("Hand in " + id);
                ((Spinner) edit.findViewById(R.id.group_spinner)).setSelection(1);
                // 14 December 2026 at local midnight in the current zone. It is put on the button
                // in the device's short date format, the format the edit screen reads back on
                // save.
                Calendar due = new GregorianCalendar(2026, Calendar.DECEMBER, 14);
                ((Button) edit.findViewById(R.id.contractDate)).setText(
                        android.text.format.DateFormat.getDateFormat(edit).format(due.getTime()));
                edit.findViewById(R.id.save).performClick();

                List<Task> tasks = server.tasks.list(list.id).execute().items;
                assertEquals(id, 1, tasks.size());
                // The service gives the due date as a timestamp string, and its first ten
                // characters must be that same day in both zones.
                assertEquals(id, "2026-12-14", tasks.get(0).due.substring(0, 10));
                fullSync();
                // Synced back, the contract date must again be local midnight of that day.
                assertEquals(id, due.getTimeInMillis(), onlyTodo().getContractDate().getTime());
            }
        } finally {
            // Puts the original zone back even when an assertion fails, so later tests are
            // unaffected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void editingASyncedTodoReachesTheTask() throws Exception {
        TaskList list = defaultList();
        Task task = serverTask(list.id, "Buy milk");
        signIn();
        fullSync();

        TodoData todo = onlyTodo();
        todo.setTitle("Buy oat milk");
        todo.setStatus(1);
        // With tasks inline, the DAO's update pushes the change straight away; status 1 reaches
        // the server as "completed".
        new TodoDAO(db, context).update(todo);

        List<Task> tasks = server.tasks.list(list.id).execute().items;
        assertEquals(1, tasks.size());
        assertEquals(task.id, tasks.get(0).id);
        assertEquals("Buy oat milk", tasks.get(0).title);
        assertEquals("completed", tasks.get(0).status);
        // isSyncCompleted 1 marks the row as matching the server.
        assertEquals(1, onlyTodo().isSyncCompleted);
    }

    @Test
    public void syncWithNoTokenReportsZero() {
        fullSync();

        assertEquals(1, results.size());
        assertEquals(0, results.get(0).intValue());
    }

    @Test
    public void changesMadeWithoutTokenArePushedByTheNextFullSync() throws Exception {
        TaskList list = defaultList();
        signIn();
        fullSync();
        // Dropping the token signs out, so the insert below stays local.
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
        // The next full sync creates the task and stores its server id on the row.
        assertEquals(tasks.get(0).id, onlyTodo().getSync_id());
        assertEquals(1, onlyTodo().isSyncCompleted);
    }

    @Test
    public void deletingASyncedTodoDeletesTheTaskAndThenTheRow() throws Exception {
        TaskList list = defaultList();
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
    public void aListWithMoreTasksThanOnePageKeepsEveryTodoAcrossSyncs() throws Exception {
        TaskList list = defaultList();
        // 21 tasks, which the test takes to be more than one page of results.
        for (int i = 1; i <= 21; i++) {
            serverTask(list.id, "Task " + i);
        }
        signIn();
        fullSync();
        fullSync();

        assertEquals(21, new TodoDAO(db, context).findAll().size());
    }

    @Test
    public void tasksAndListsRemovedOnTheServerLeaveTheDatabase() throws Exception {
        TaskList kept = defaultList();
        Task gone = serverTask(kept.id, "Old task");
        serverTask(kept.id, "Other task");
        signIn();
        fullSync();
        assertEquals(2, new TodoDAO(db, context).findAll().size());

        server.tasks.delete(kept.id, gone.id).execute();
        fullSync();
        assertEquals("Other task", onlyTodo().getTitle());

        // A list cannot be removed through the service's calls, so the test signs in to another
        // account, which has only its own default list.
        token = token + "-b";
        server.setAccessToken(token);
        TaskList other = defaultList();
        signIn();
        fullSync();

        assertEquals(1, results.get(results.size() - 1).intValue());
        assertEquals(0, new TodoDAO(db, context).findAll().size());
        List<TodoGroup> groups = new TodoGroupDAO(db).findAll();
        assertEquals(1, groups.size());
        assertEquals(other.id, groups.get(0).getSyncId());
    }

    @Test
    public void syncServiceRunsASyncAndBroadcastsItsEnd() throws Exception {
        serverTask(defaultList().id, "From service");
        signIn();

        // Starts the service with flags 0 and start id 1; the idle lets its sync finish.
        Robolectric.buildService(TodoSyncService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("From service", onlyTodo().getTitle());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("jp.co.velbemex.android.intent.action.todo_sync", broadcasts.get(broadcasts.size() - 1).getAction());
        // The service also starts a service of its own, which is checked only for being present.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
