/*
 * Supplies widget code 803 to the shared base widget provider.
 */
package jp.co.velbemex.android.elenotehd.appwidget;

public class Daily2x3 extends BaseAppWidgetProvider {

	public static final int WIDGET_CODE = 803; 
	
	final int getAppWidgetCode() {
		return WIDGET_CODE;
	}
}
