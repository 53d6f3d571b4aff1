/*
 * Calendar widget provider: code 578 is 0x242, kind bits 0x200 and size bits 0x40, so its
 * start-week choice stays editable.
 */
package jp.co.velbemex.android.elenotehd.appwidget;

/**
 * 
 * <p>クラス名　  : 4x2週間暦プロバイダクラス</p>
 * 
 */
public class Weekly4x2 extends BaseAppWidgetProvider {

	public static final int WIDGET_CODE = 578;
	
	static final int COLUMNS = 4;
	static final int ROWS = 2;
	
	@Override
	final int getAppWidgetCode() {
		return WIDGET_CODE;
	}

}
