package jp.co.velbemex.android.elenotehd.util;

/**
 * URI リソースの操作を行うクラスです。
 */
public class UriManager {

}
