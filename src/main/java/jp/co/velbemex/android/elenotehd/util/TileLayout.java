/*
 * A FrameLayout that paints a tile bitmap repeatedly across its measured area and then draws its
 * children on top. The tile comes from the tileStyle attribute in XML, from setBackgroundResource,
 * which renders a drawable into a bitmap, or from setBackgroundBitmap as given.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.velbemex.android.elenotehd.R;

public class TileLayout extends FrameLayout{

    private Bitmap tileBmp;
    private final Context context;


    public TileLayout(Context context, AttributeSet attrs) {

        super(context, attrs);


        this.context = context;

        // Index 0 of tileStyle is rendered into an ARGB_4444 bitmap at the drawable's intrinsic
        // size.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tileStyle, 0, 0);
        final int N = a.getIndexCount();
        for(int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    Drawable tileDrawable = a.getDrawable(attr);
                    tileBmp = Bitmap.createBitmap(tileDrawable.getIntrinsicWidth(), tileDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
                    Canvas canvas2 = new Canvas(tileBmp);
                    tileDrawable.setBounds(0, 0, tileDrawable.getIntrinsicWidth(), tileDrawable.getIntrinsicHeight());
                    tileDrawable.draw(canvas2);
                    break;
                default:
                    break;
            }
        }

    }


    public TileLayout(Context context) {
        super(context);

        this.context = context;

    }


    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundResource(int id) {

        // super is not called here, so the view's own background is not set by this method.
        Drawable tileDrawable = context.getResources().getDrawable(id);
        tileBmp = Bitmap.createBitmap(tileDrawable.getIntrinsicWidth(), tileDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(tileBmp);
        tileDrawable.setBounds(0, 0, tileDrawable.getIntrinsicWidth(), tileDrawable.getIntrinsicHeight());
        tileDrawable.draw(canvas);

        // invalidate redraws with the new tile. setBackgroundBitmap does not invalidate, so its
        // bitmap appears at the next redraw.
        invalidate();

    }


    public void setBackgroundBitmap(Bitmap bitmap) {

        tileBmp = bitmap;

    }


    @Override
    protected void dispatchDraw(Canvas canvas) {

        if(tileBmp != null) {

            int count = 0;

            // The <= bounds cover a partial last row and column. For a width of 250 and a tile of
            // 100, columns are drawn at 0, 100 and 200.
            for(int j = 0; j <= getMeasuredHeight() / tileBmp.getHeight(); j++) {
                for(int i = 0; i <= getMeasuredWidth() / tileBmp.getWidth(); i++) {
                    canvas.drawBitmap(tileBmp, tileBmp.getWidth() * i, tileBmp.getHeight() * j, null);
                    count++;
                }
            }

        }

        // Children are drawn after the tiles, so they appear on top.
        super.dispatchDraw(canvas);

    }

}
