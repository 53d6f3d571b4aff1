package jp.co.velbemex.android.elenotehd;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

/**
 * Host part (robolectric.properties): runs the framework's own Filter, which filters on its own
 * worker thread and publishes the results later on the thread that made the filter, as on a
 * device; Robolectric's shadow filters and publishes at once inside filter().
 */
@Implements(Filter.class)
public class ShadowFrameworkFilter {
}
