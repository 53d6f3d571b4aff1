/*
 * Shared layout constants: WC and FP stand for wrap-content and fill-parent, and the two static
 * instances fill the width with either wrapped or filled height.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.view.ViewGroup;

/**
 * 共通LayoutParamsクラス
 */
public class LayoutParams {

    public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static final int FP = ViewGroup.LayoutParams.FILL_PARENT;

    public static final ViewGroup.LayoutParams F_W_PARAMS =
        new ViewGroup.LayoutParams(FP, WC);

    public static final ViewGroup.LayoutParams F_F_PARAMS =
        new ViewGroup.LayoutParams(FP, FP);

}
