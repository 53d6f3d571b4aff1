/*
 * Passes both constructors through to the platform ViewFlipper unchanged, so the class can be
 * inflated from layout XML.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 画面切り替え用のViewFlipper
 * レイアウトXMLからフルクラス名で読み込まれる。
 */
public class ViewFlipper extends android.widget.ViewFlipper {

    public ViewFlipper(Context context) {
        super(context);
    }

    public ViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
