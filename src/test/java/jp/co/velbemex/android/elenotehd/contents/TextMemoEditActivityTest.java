package jp.co.velbemex.android.elenotehd.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.provider.EleContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextMemoEditActivityTest {

    @Test
    public void aNewMemoIsSavedToItsFileAndServedByTheProvider() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(EleContentProvider.class, "jp.co.velbemex.android.elenotehd.contents");
        // A new memo, as the memo screens start it.
        Intent intent = new Intent().putExtra("Title", "").putExtra("Path", "").putExtra("rowID", 0);
        Activity activity = Robolectric.buildActivity(TextMemoEditActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.text_title)).setText("Ideas");
        ((EditText) activity.findViewById(R.id.text_input)).setText("a planner widget");
        activity.findViewById(R.id.text_input_registButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        int rowId = shadowOf(activity).getResultIntent().getIntExtra("rowID", 0);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://jp.co.velbemex.android.elenotehd.contents/textmemo/" + rowId), null, null, null, null);
        assertTrue(cursor.moveToNext());
        assertEquals("Ideas", cursor.getString(cursor.getColumnIndex("titlename")));
        File file = new File(cursor.getString(cursor.getColumnIndex("filename")));
        cursor.close();
        assertTrue(file.getPath().contains("/VELBEMEX/TEXT/"));
        assertEquals("a planner widget".length(), file.length());
    }
}
