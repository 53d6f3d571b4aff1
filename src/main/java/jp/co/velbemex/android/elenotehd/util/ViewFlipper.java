package jp.co.velbemex.android.elenotehd.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 画面切り替え用のViewFlipper
 * レイアウトXMLからフルクラス名で読み込まれる。
 * 画面から外れる時に受信登録が既に解除されていると例外になる端末があるため、それを握りつぶす。
 */
public class ViewFlipper extends android.widget.ViewFlipper {

    public ViewFlipper(Context context) {
        super(context);
    }

    public ViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // 受信登録解除済み
            stopFlipping();
        }
    }
}
