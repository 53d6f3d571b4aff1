/*
 * Passes debug and error messages to android.util.Log only while the constant DEBUG is true; with
 * it false, as here, every call returns without logging anything.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.util.Log;

/**
 * ロガークラス
 */
public class LogWriter {

    /**
     * ローカルDEBUGモード true==開発時 false==リリース時
     */
    public static final boolean DEBUG = false;

    /**
     * ログ出力
     *
     * @param tag TAG名
     * @param msg メッセージ
     */
    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
     }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(tag, msg, tr);
        }
     }
}
