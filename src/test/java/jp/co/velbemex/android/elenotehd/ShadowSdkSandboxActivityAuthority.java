package jp.co.velbemex.android.elenotehd;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part (robolectric.properties): ActivityThread asks this before launching an activity
 * through a LocalActivityManager (MainActivity hosts its design page so); Robolectric serves no
 * SDK sandbox, so no intent is one of its activities.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so every launch takes the ordinary activity path.
		return false;
	}
}
