package jp.co.velbemex.android.elenotehd.contents.database;

import static jp.co.velbemex.android.elenotehd.Host.runAsyncTasksInline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import jp.co.velbemex.android.elenotehd.appwidget.ContentReaderTodo;
import jp.co.velbemex.android.elenotehd.calendar.database.MainDBHelper;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TodoDAOTest {
    private static final String TODO_URI = "content://jp.co.velbemex.android.elenotehd.contents/todo/";

    private Context context;
    private SQLiteDatabase db;
    private TodoDAO dao;

    @Before
    public void setUp() {
        // No account is signed in, so the sync tasks that the DAO starts end at once.
        runAsyncTasksInline();
        context = RuntimeEnvironment.getApplication();
        db = new ContentDBHelper(context).getWritableDatabase();
        dao = new TodoDAO(db, context);
    }

    @After
    public void tearDown() {
        db.close();
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void movingALocalTodoToASyncedListRepointsItsInformation() {
        TodoData todo = new TodoData();
        todo.setTitle("Plan trip");
        // insert returns the new row id, from which the Information row's target URI is built.
        long oldId = dao.insert(todo);
        SQLiteDatabase mainDb = new MainDBHelper(context).getWritableDatabase();
        ContentValues info = new ContentValues();
        // Only _targetUri is checked afterwards; the other columns just fill the row.
        info.put("_myName", "calendar");
        info.put("_myRowId", 1);
        info.put("_targetUri", TODO_URI + oldId);
        info.put("_iconUri", TODO_URI);
        info.put("_orderNo", 0);
        mainDb.insert("Information", null, info);
        mainDb.close();

        todo.setList_id("list1");
        long newId = dao.update(todo);

        assertTrue(newId != oldId);
        mainDb = new MainDBHelper(context).getReadableDatabase();
        Cursor cursor = mainDb.query("Information", new String[] {"_targetUri"}, null, null, null, null, null);
        cursor.moveToFirst();
        assertEquals(TODO_URI + newId, cursor.getString(0));
        cursor.close();
        mainDb.close();
    }

    @Test
    public void aDeletedSyncedTodoWaitingForTheServerIsHiddenFromListsAndWidgets() {
        TodoData todo = new TodoData();
        todo.setTitle("Renew passport");
        todo.setList_id("list1");
        todo.setContractDate(new Date(System.currentTimeMillis() + 3600000L));
        long id = dao.insert(todo);

        // The row is kept with deleted = 1 after the delete.
        dao.delete(id);

        assertEquals(1, dao.findById(id).getDeleted());
        assertEquals(0, dao.findAll().size());
        assertEquals(0, ContentReaderTodo.getTodoData(context, null).size());
        // The time-ranged read uses the widest range, 0 to Long.MAX_VALUE.
        assertEquals(0, ContentReaderTodo.getTodoData(context, 0, Long.MAX_VALUE).size());
    }
}
