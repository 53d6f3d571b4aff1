package jp.co.velbemex.android.elenotehd;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part (robolectric.properties): an activity group started inside another through a
 * LocalActivityManager, as MainActivity hosts its design page, gets that parent from
 * Activity.attach; Robolectric's shadow answers only the parent it was told.
 */
@Implements(ActivityGroup.class)
public class ShadowEmbeddedActivity extends ShadowActivityGroup {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		// Activity.attach sets mParent for an embedded activity. It is null for a top-level one,
		// which then gets the shadow's answer.
		Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
		return parent != null ? parent : super.getParent();
	}
}
