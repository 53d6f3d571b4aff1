/*
 * Any broadcast it receives starts the widget update service, using the same action string
 * InitAppWidgetDetail sends after saving settings.
 */
package jp.co.velbemex.android.elenotehd.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {
	/* (非 Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Serviceの更新
		Intent i = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
		context.startService(i);
	}
}
