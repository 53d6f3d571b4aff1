package jp.co.velbemex.android.elenotehd.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.co.velbemex.android.elenotehd.R;

/**
 * 一行の文字列をPaintで描画する軽量ラベル
 * TextViewより軽いため、カレンダーの予定ラベルや日付の数字に使う。
 */
public class LabelView extends View {
    private Paint mTextPaint;
    private String mText;
    /**
     * Negative font ascent stored by measureHeight and read by onDraw; it stays 0 until the first
     * measure.
     */
    private int mAscent;

    public LabelView(Context context) {
        super(context);
        initLabelView();
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabelView();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelView);

        CharSequence s = a.getString(R.styleable.LabelView_text);
        if (s != null) {
            setText(s.toString());
        }

        // Missing attribute falls back to opaque black, the same colour initLabelView sets.
        setTextColor(a.getColor(R.styleable.LabelView_textColor, 0xFF000000));

        // A missing or zero size keeps the density-scaled default from initLabelView.
        int textSize = a.getDimensionPixelOffset(R.styleable.LabelView_textSize, 0);
        if (textSize > 0) {
            setTextSize(textSize);
        }

        a.recycle();
    }

    private void initLabelView() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        // Default is 16dp in pixels, e.g. 24px at density 1.5.
        mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
        mTextPaint.setColor(0xFF000000);
        mText = "";
    }

    /**
     * 表示する文字列を設定する
     */
    public void setText(String text) {
        mText = text == null ? "" : text;
        // Width and height depend on the text, so layout is requested; setTextColor only
        // invalidates because colour never changes size.
        requestLayout();
        invalidate();
    }

    /**
     * 文字サイズ（ピクセル）を設定する
     */
    public void setTextSize(int size) {
        mTextPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    /**
     * 文字色を設定する
     */
    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        // Text width is truncated to int, then horizontal padding is added; AT_MOST caps it at the
        // parent's size.
        int result = (int) mTextPaint.measureText(mText) + getPaddingLeft() + getPaddingRight();
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Ascent is read before the EXACTLY return so onDraw has it even when the size is fixed.
        mAscent = (int) mTextPaint.ascent();
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        // Example: ascent -12, descent 3, padding 2 top and 2 bottom gives 12 + 3 + 4 = 19.
        int result = (int) (-mAscent + mTextPaint.descent()) + getPaddingTop() + getPaddingBottom();
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Baseline y is paddingTop minus the negative ascent, e.g. 2 - (-12) = 14, so the glyph
        // tops sit at the padding.
        canvas.drawText(mText, getPaddingLeft(), getPaddingTop() - mAscent, mTextPaint);
    }
}
