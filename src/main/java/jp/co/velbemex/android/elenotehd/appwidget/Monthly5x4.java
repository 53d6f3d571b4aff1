/*
 * Supplies widget code 340 to the shared provider base through getAppWidgetCode.
 */
package jp.co.velbemex.android.elenotehd.appwidget;

/**
 * 
 * <p>クラス名　  : 5x4月表暦</p>
 * 
 */
public class Monthly5x4 extends BaseAppWidgetProvider {

	public static final int WIDGET_CODE = 340;

	@Override
	final int getAppWidgetCode() {
		return WIDGET_CODE;
	}

}
