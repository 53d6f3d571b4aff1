package jp.co.velbemex.android.elenotehd.appwidget;

/**
 * 
 * <p>クラス名　  : Todo_2x3プロバイダ</p>
 * 
 */
public class Todo2x3 extends BaseAppWidgetProvider {
	public static final int WIDGET_CODE = 1059;
	
	static final int COLUMNS = 2;
	static final int ROWS = 3;

	@Override
	final int getAppWidgetCode() {
		return WIDGET_CODE;
	}

}
