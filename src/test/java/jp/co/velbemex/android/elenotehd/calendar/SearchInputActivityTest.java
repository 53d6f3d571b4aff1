package jp.co.velbemex.android.elenotehd.calendar;

import static org.junit.Assert.assertTrue;

import jp.co.velbemex.android.elenotehd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchInputActivityTest {

    @Test
    public void cancelClosesTheSearchInput() {
        SearchInputActivity activity = Robolectric.buildActivity(SearchInputActivity.class).setup().get();
        activity.findViewById(R.id.Cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
