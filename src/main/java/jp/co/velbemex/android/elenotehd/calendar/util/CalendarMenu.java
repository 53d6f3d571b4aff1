package jp.co.velbemex.android.elenotehd.calendar.util;

import android.view.Menu;

/**
 * 
 * 説明 : UI操作IDクラス
 */
public class CalendarMenu {

    /** 設定画面遷移ボタンおよびタイトルバータッチ時の定数 */
    // 設定画面遷移
    public static final int MENU_SETTING = Menu.FIRST;
    // 月合わせ
    public static final int MENU_TOMONTH = Menu.FIRST + 1;
    // 週合わせ
    public static final int MENU_TOWEEK = Menu.FIRST + 2;
    // versionアップ
    public static final int MENU_VERSION = Menu.FIRST + 3;
    // 終了
    public static final int MENU_EXIT = Menu.FIRST + 4;
    // 再描画
    public static final int MENU_RELOAD = Menu.FIRST + 5;
    // アプリ一覧
    public static final int MENU_APP_LIST = Menu.FIRST + 6;
    // アプリ設定
    public static final int MENU_VIEWAPP_SETTING = Menu.FIRST + 7;
    // 検索
    public static final int MENU_SEARCH = Menu.FIRST + 8;

    /** 日表示コンテキストメニュー */
    // 予定表示
    public static final int DAILY_CONTEXT_VIEW = 8;
    // 予定編集
    public static final int DAILY_CONTEXT_EDIT = 9;
    // 付加情報(表示)
    public static final int DAILY_CONTEXT_INFORMATION_VIEW = 10;

    /** 日表示コンテキストメニュー(予定登録時) */
    // 付加情報(コピー)
    public static final int DAILY_CONTEXT_INFORMATION_COPY = 11;

    /** 付加情報表示コンテキストメニュー(予定登録時) */
    // 付加情報(貼り付け)
    public static final int DAILY_CONTEXT_INFORMATION_PASTE = 12;

}
