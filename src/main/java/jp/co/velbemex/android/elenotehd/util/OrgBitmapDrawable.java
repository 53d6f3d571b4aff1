/*
 * A BitmapDrawable that tiles its bitmap with a repeating shader instead of stretching it. The
 * shader fills a rectangle that starts at the top-left of the drawable's bounds and extends to the
 * canvas width and height. That rectangle is fixed on the first draw and reused afterwards, so
 * later changes to the bounds or canvas size do not move it.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

public class OrgBitmapDrawable extends BitmapDrawable {

    private Bitmap mBitmap;

    /**描画先の矩形情報*/
    private final Rect mDstRect = new Rect();

    /**描画先の矩形を初回のみ設定するためのフラグ*/
    private boolean mApplyGravity = true;

    /**
     * Bitmap filtering smooths the tile when the canvas is scaled.
     */
    private static final int DEFAULT_PAINT_FLAGS =
        Paint.FILTER_BITMAP_FLAG;
    Paint mPaint = new Paint (DEFAULT_PAINT_FLAGS);

    int mGravity = Gravity.FILL;

    /* コンストラクタ
	 * @param bitmap 背景に表示するBitmap
	 * */
    public OrgBitmapDrawable (Bitmap bitmap) {
        super (bitmap);

		/**Bitmapを保持*/
        mBitmap = bitmap;

		/**繰り返し描画用のシェーダーを作成 */
        Shader s = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // A BitmapShader is anchored at the canvas origin, so drawRect repeats the bitmap in both
        // directions across whatever rectangle is drawn.
        mPaint.setShader(s);

    }

    @Override
    public void draw (Canvas canvas) {
        Bitmap bitmap = mBitmap;

        if (bitmap != null) {
            if (mApplyGravity) {
                mDstRect.set (getBounds());

                mDstRect.right = canvas.getWidth();
                mDstRect.bottom = canvas.getHeight();

                mApplyGravity = false;
            }
            canvas.drawRect (mDstRect, mPaint);

        }
    }
}
