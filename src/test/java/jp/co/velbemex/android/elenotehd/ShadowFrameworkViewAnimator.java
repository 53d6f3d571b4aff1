package jp.co.velbemex.android.elenotehd;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part (robolectric.properties): ViewAnimator (the app's ViewFlippers) runs the framework's
 * own code, as on a device. Robolectric's shadow of it flips by visibility alone: it starts no
 * in/out animation, whose end loads the flipped-in calendar page, and it does not wrap the index
 * that setDisplayedChild is given.
 */
@Implements(ViewAnimator.class)
public class ShadowFrameworkViewAnimator extends ShadowViewGroup {
}
