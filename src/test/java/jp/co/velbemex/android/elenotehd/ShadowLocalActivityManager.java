package jp.co.velbemex.android.elenotehd;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part (robolectric.properties): an activity started through a LocalActivityManager
 * (TranslucentActivity hosts PlusInfoActivity so) answers getParent() with the manager's
 * activity, as Activity.attach makes it on a device; Robolectric's activity shadow answers only
 * the parent it was told, so this tells it. ShadowEmbeddedActivity answers it for activity
 * groups already while they start.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager realManager;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// @Direct calls the framework's own startActivity. Calling through this shadow again would
		// recurse.
		Window window = reflector(ManagerReflector.class, realManager).startActivity(id, intent);
		Activity child = realManager.getActivity(id);
		// getActivity gives null when no activity was started under this id; then no parent is
		// set.
		if (child != null) {
			// The manager's mParent is the activity that hosts it, which becomes the child's
			// parent.
			Shadow.<ShadowActivity>extract(child).setParent((Activity) ReflectionHelpers.getField(realManager, "mParent"));
		}
		return window;
	}

	@ForType(LocalActivityManager.class)
	interface ManagerReflector {
		@Direct
		Window startActivity(String id, Intent intent);
	}
}
