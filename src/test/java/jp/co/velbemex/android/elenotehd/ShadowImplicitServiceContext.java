package jp.co.velbemex.android.elenotehd;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part (robolectric.properties): a device lets an app that targets an SDK below 21 start a
 * service by an implicit intent, and then runs the service that the manifest resolves for it;
 * Robolectric refuses the intent and only records a started service. This runs the service on
 * the main looper, as a device does, so that its start command has done its work once the looper
 * is idle.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowImplicitServiceContext extends ShadowContextImpl {
	@RealObject
	private Context realContext;

	@Override
	protected void validateServiceIntent(Intent service) {
		// Below LOLLIPOP (API 21) the check that refuses implicit intents is skipped, as on a
		// device.
		if (realContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		// super still records the start, so tests can read the started service from the shadow.
		ComponentName started = super.startService(service);
		ResolveInfo info = realContext.getPackageManager().resolveService(service, 0);
		// When no service in the manifest matches, only the recorded start remains and nothing
		// runs.
		if (info == null || info.serviceInfo == null) {
			return started;
		}
		// A copy, so changes the caller makes to its intent after this call don't reach the posted
		// start.
		final Intent intent = new Intent(service);
		final String name = info.serviceInfo.name;
		// Posted, not run at once: the service starts on the next idle of the main looper, after
		// the caller has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
					// Each start builds a new service instance, with flags 0 and start id 1. The
					// instance is never destroyed.
					Robolectric.buildService(cls, intent).create().startCommand(0, 1);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		// Answers with the resolved component, as a device does, rather than what super returned.
		return new ComponentName(info.serviceInfo.packageName, name);
	}
}
