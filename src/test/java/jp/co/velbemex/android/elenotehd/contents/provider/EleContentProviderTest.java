/*
 * Tests the notes content provider through a ContentResolver. Rows are written straight into the
 * database with the DAO classes, then read and deleted through content URIs, so each test checks
 * that the provider sees what the DAOs stored. The last test opens files through the provider and
 * identifies each returned file by comparing its size with an image in the app's files directory.
 */
package jp.co.velbemex.android.elenotehd.contents.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileWriter;

import jp.co.velbemex.android.elenotehd.contents.container.PhotoMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.TextTitles;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.PhotoMemoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TextMemoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TodoDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Android framework and a fresh application for each test, so each test
 * starts with empty tables.
 */
@RunWith(RobolectricTestRunner.class)
public class EleContentProviderTest {
    private static final String BASE = "content://jp.co.velbemex.android.elenotehd.contents/";

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under its authority, so the resolver's query, delete and
        // openFileDescriptor calls in the tests reach it.
        Robolectric.setupContentProvider(EleContentProvider.class, "jp.co.velbemex.android.elenotehd.contents");
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    @Test
    public void textMemoSavedThroughDaoIsListedThenDeletedWithItsFile() throws Exception {
        // The test writes the memo's text file itself, so the delete below can be seen removing it
        // from disk.
        File file = new File(context.getFilesDir(), "20260101120000000.txt");
        FileWriter writer = new FileWriter(file);
        writer.write("shopping list");
        writer.close();
        // The row goes in through the DAO rather than the provider. Closing the database before
        // querying releases this connection.
        SQLiteDatabase db = new ContentDBHelper(context).getWritableDatabase();
        TextTitles memo = new TextTitles();
        memo.setFilename(file.getPath());
        memo.setTitlename("Shopping");
        long id = new TextMemoDAO(db).insert(memo);
        db.close();

        Cursor cursor = resolver.query(Uri.parse(BASE + "textmemo"), null, null, null, null);
        assertTrue(cursor.moveToNext());
        assertEquals("Shopping", cursor.getString(cursor.getColumnIndex("titlename")));
        cursor.close();

        // Deleting by the id path must report one row. The next assertion expects the file named
        // in the row to be gone as well.
        assertEquals(1, resolver.delete(Uri.parse(BASE + "textmemo/" + id), null, null));
        assertFalse(file.exists());
        cursor = resolver.query(Uri.parse(BASE + "textmemo"), null, null, null, null);
        // A count of 0 shows that the only stored memo went with the delete.
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void todoIsQueriedByIdAndDeleted() {
        SQLiteDatabase db = new ContentDBHelper(context).getWritableDatabase();
        TodoData todo = new TodoData();
        todo.setTitle("Call the bank");
        long id = new TodoDAO(db, context).insert(todo);
        db.close();

        Cursor cursor = resolver.query(Uri.parse(BASE + "todo/" + id), null, null, null, null);
        assertTrue(cursor.moveToNext());
        assertEquals("Call the bank", cursor.getString(cursor.getColumnIndex("titlename")));
        cursor.close();

        assertEquals(1, resolver.delete(Uri.parse(BASE + "todo/" + id), null, null));
        cursor = resolver.query(Uri.parse(BASE + "todo"), null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void openFileGivesTheIconAndAPhotoMemoWithoutTitleTheDefaultPicture() throws Exception {
        // (The descriptors are left open: closing one needs java.io opened to Robolectric.)
        ParcelFileDescriptor icon = resolver.openFileDescriptor(Uri.parse(BASE + "todo/1"), "r");
        assertNotNull(icon);
        assertEquals(new File(context.getFilesDir(), "todo.png").length(), icon.getStatSize());

        SQLiteDatabase db = new ContentDBHelper(context).getWritableDatabase();
        PhotoMemoData photo = new PhotoMemoData();
        photo.setPath("/sdcard/VELBEMEX/PHOTO/c.jpg");
        // With an empty title, the descriptor opened below must match photomemodefault.png in size
        // rather than the photo path, which the test never creates.
        photo.setTitle("");
        long photoId = new PhotoMemoDAO(db).insert(photo);
        db.close();
        ParcelFileDescriptor picture = resolver.openFileDescriptor(Uri.parse(BASE + "photomemo/" + photoId), "r");
        assertEquals(new File(context.getFilesDir(), "photomemodefault.png").length(), picture.getStatSize());
    }
}
