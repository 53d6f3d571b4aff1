/*
 * Lists the calendar database's schema version numbers, each constant marking the change added at
 * that number; the values rise from 33 to 44 but skip 36, 39 and 40.
 */
package jp.co.velbemex.android.elenotehd.calendar.database;

public class CalendarDBVersionInfo {
	/** 初期バージョン */
	public static final int VERSION_FIRST = 33;
	/** 月表示の拡張 */
	public static final int VERSION_EXTENDS_MONTHLY = 34;

	/** グループにurlを追加 */
	public static final int VERSIPN_ADD_URL_TO_GROUP = 35;

	/** 表示設定を追加 */
	public static final int VERSION_ADD_VIEWAPP_SETTING = 37;

	/** 表示設定の変更 */
	public static final int VERSION_MOD_VIEW_SETTING = 38;

	/** 日付保存の変更 */
	public static final int VERSION_MOD_DATESAVE = 41;

	/** 日付保存のバグ修正 */
	public static final int VERSION_FIX_DATESAVE_BUG = 42;

	/** ToDo表示の追加 */
	public static final int VERSION_ADD_VISIBLE_TODO_VIEW = 43;

	/** ウィジェット設定の追加 */
	public static final int VERSION_ADD_WIDGET_SETTINGS = 44;
}
