/*
 * Holds the names of three custom permissions as string constants, so code can refer to them
 * without repeating the literal strings.
 */
package jp.co.velbemex.android.elenotehd;

public final class Manifest {
    public static final class permission {
        public static final String READ_SETTINGS="jp.co.velbemex.android.apps.permission.READ_SETTINGS";
        public static final String WRITE_SETTINGS="jp.co.velbemex.android.apps.permission.WRITE_SETTINGS";
        public static final String PREFERENCES="jp.co.velbemex.android.apps.permission.PREFERENCES";
    }
}
