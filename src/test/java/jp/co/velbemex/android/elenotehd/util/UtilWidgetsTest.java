package jp.co.velbemex.android.elenotehd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void flipperWrapsAroundItsPages() {
        ViewFlipper flipper = new ViewFlipper(context);
        View first = new View(context);
        View second = new View(context);
        flipper.addView(first);
        flipper.addView(second);

        flipper.showNext();
        assertSame(second, flipper.getCurrentView());
        flipper.showNext();
        assertSame(first, flipper.getCurrentView());
        flipper.showPrevious();
        assertEquals(1, flipper.getDisplayedChild());
    }

    private static final class Recorder implements NumberPicker_org.OnChangedListener {
        final List<int[]> calls = new ArrayList<int[]>();
        final List<Boolean> touched = new ArrayList<Boolean>();

        @Override
        public void onChanged(NumberPicker_org picker, int oldVal, int newVal, boolean numberPickerTouched) {
            calls.add(new int[] {oldVal, newVal});
            touched.add(numberPickerTouched);
        }
    }

    @Test
    public void buttonsWrapTheDigitAndReportATouch() {
        NumberPicker_org picker = new NumberPicker_org(context);
        picker.setRange(0, 9);
        picker.setCurrent(9);
        Recorder recorder = new Recorder();
        picker.setOnChangeListener(recorder);

        picker.findViewById(R.id.increment).performClick();
        assertEquals(0, picker.getCurrent());
        picker.findViewById(R.id.decrement).performClick();
        assertEquals(9, picker.getCurrent());

        assertEquals(2, recorder.calls.size());
        assertEquals(9, recorder.calls.get(0)[0]);
        assertEquals(0, recorder.calls.get(0)[1]);
        assertTrue(recorder.touched.get(0));
    }

    @Test
    public void typedDigitIsCommittedAsAnUntouchedChangeAndSetCurrentIsSilent() {
        NumberPicker_org picker = new NumberPicker_org(context);
        picker.setRange(0, 5);
        Recorder recorder = new Recorder();
        picker.setOnChangeListener(recorder);

        picker.setCurrent(2);
        assertTrue(recorder.calls.isEmpty());

        EditText input = (EditText) picker.findViewById(R.id.Input_TimePicker);
        input.setText("4");
        assertEquals(4, picker.getCurrent());
        assertFalse(recorder.touched.get(0));

        // out of this picker's range: the digit is refused and the field shows the value again
        input.setText("7");
        assertEquals(4, picker.getCurrent());
        assertEquals("4", input.getText().toString());
        assertEquals(1, recorder.calls.size());
    }

    private static int[] measure(LabelView label) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        label.measure(unspecified, unspecified);
        return new int[] {label.getMeasuredWidth(), label.getMeasuredHeight()};
    }

    @Test
    public void labelSizesItselfToItsTextAndReadsItsLayoutAttributes() {
        LabelView label = new LabelView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "12")
                .addAttribute(R.attr.textSize, "10px")
                .build());
        int[] small = measure(label);
        assertTrue(small[0] > 0);

        label.setText("12 Meeting with the team");
        int[] longer = measure(label);
        assertTrue(longer[0] > small[0]);

        label.setTextSize(40);
        assertTrue(measure(label)[1] > longer[1]);
    }
}
