package jp.co.velbemex.android.elenotehd;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoActivityTest {
    @Test
    public void showsTheInstalledVersionName() {
        VersionInfoActivity activity = Robolectric.setupActivity(VersionInfoActivity.class);
        TextView version = (TextView) activity.findViewById(R.id.versionString);
        assertEquals("Version 1.0", version.getText().toString());
    }
}
