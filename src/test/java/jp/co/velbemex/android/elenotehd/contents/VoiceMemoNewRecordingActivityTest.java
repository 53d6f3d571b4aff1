package jp.co.velbemex.android.elenotehd.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.VoiceTitles;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.VoiceMemoDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class VoiceMemoNewRecordingActivityTest {

    @Test
    public void aRecordingIsStoredInTheVoiceFolderThatTheMemoScreensPrepare() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        Intent intent = new Intent().putExtra("Title", "").putExtra("Path", "").putExtra("rowID", "");
        Activity activity = Robolectric.buildActivity(VoiceMemoNewRecordingActivity.class, intent).setup().get();

        activity.findViewById(R.id.start).performClick();
        activity.findViewById(R.id.stop).performClick();
        activity.findViewById(R.id.cancel).performClick();

        SQLiteDatabase db = new ContentDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        List<VoiceTitles> memos = new VoiceMemoDAO(db).findAll();
        db.close();
        assertEquals(1, memos.size());
        String expected = Environment.getExternalStorageDirectory() + "/VELBEMEX/Voice/" + memos.get(0).getTitlename() + ".3gp";
        assertEquals(expected, memos.get(0).getFilename());
        assertTrue(activity.isFinishing());
        assertEquals(expected, shadowOf(activity).getResultIntent().getStringArrayExtra("Path")[0]);
    }
}
