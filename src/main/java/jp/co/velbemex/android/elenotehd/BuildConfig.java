package jp.co.velbemex.android.elenotehd;

public final class BuildConfig {
    
    public static final boolean DEBUG = true;
}
