/*
 * Picks an integer in an inclusive range with increment and decrement buttons and a numeric input
 * field inflated from a layout. Button clicks go through changeCurrent, which wraps past either
 * end to the opposite end and notifies the listener with touched true. Text typed into the field
 * reaches validateInput through a TextWatcher; an in-range number is accepted and reported with
 * touched false, anything else is reverted. updateView rewrites the field after every change and
 * raises mUpdating meanwhile, so the watcher ignores those programmatic edits.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.velbemex.android.elenotehd.R;

/**
 * 一桁ずつ数字を選ぶピッカー（旧NumberPickerの移植）
 * 上下のボタンで範囲内を循環し、入力欄に直接書かれた数字も範囲内なら確定する。
 */
public class NumberPicker_org extends LinearLayout implements View.OnClickListener {

    /**
     * 値が変わった時のリスナー
     */
    public interface OnChangedListener {
        /**
         * @param picker 変更されたピッカー
         * @param oldVal 変更前の値
         * @param newVal 変更後の値
         * @param numberPickerTouched ボタン操作による変更ならtrue、入力欄への書き込みならfalse
         */
        void onChanged(NumberPicker_org picker, int oldVal, int newVal, boolean numberPickerTouched);
    }

    private final EditText mText;
    private int mStart;
    private int mEnd;
    /**
     * Starts at 0 because the constructor never assigns it, which is inside the default 0..9
     * range.
     */
    private int mCurrent;
    /**
     * Value before the last change, passed to the listener as oldVal.
     */
    private int mPrevious;
    private OnChangedListener mListener;
    /** 自分で入力欄を書き換えている間はtrue */
    private boolean mUpdating;

    public NumberPicker_org(Context context) {
        this(context, null);
    }

    public NumberPicker_org(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout's children to this view; the findViewById calls below need them
        // present.
        inflater.inflate(R.layout.number_picker_org, this, true);

        findViewById(R.id.increment).setOnClickListener(this);
        findViewById(R.id.decrement).setOnClickListener(this);

        mText = (EditText) findViewById(R.id.Input_TimePicker);
        mText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without this guard, updateView's own setText would re-enter validateInput, which
                // calls updateView again.
                if (!mUpdating) {
                    validateInput(s.toString());
                }
            }
        });

        mStart = 0;
        mEnd = 9;
        updateView();
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    /**
     * 範囲を設定する
     */
    public void setRange(int start, int end) {
        mStart = start;
        mEnd = end;
        // The current value is reset to start without notifying the listener.
        mCurrent = start;
        updateView();
    }

    /**
     * 値を設定する（リスナーは呼ばない）
     * 範囲外の値は範囲内に循環させる。
     */
    public void setCurrent(int current) {
        // Example: range 0..9, setCurrent(15) gives 0 and setCurrent(-3) gives 9.
        mCurrent = wrap(current);
        updateView();
    }

    public int getCurrent() {
        return mCurrent;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        findViewById(R.id.increment).setEnabled(enabled);
        findViewById(R.id.decrement).setEnabled(enabled);
        mText.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        mText.clearFocus();
        if (R.id.increment == v.getId()) {
            changeCurrent(mCurrent + 1, true);
        } else if (R.id.decrement == v.getId()) {
            changeCurrent(mCurrent - 1, true);
        }
    }

    /**
     * Only jumps to the opposite end, it does not use a modulo, so any value above the end maps to
     * start.
     */
    private int wrap(int value) {
        if (value > mEnd) {
            return mStart;
        } else if (value < mStart) {
            return mEnd;
        }
        return value;
    }

    private void changeCurrent(int current, boolean touched) {
        mPrevious = mCurrent;
        mCurrent = wrap(current);
        // The listener runs before the field is rewritten; when start equals end it is still
        // called, with oldVal equal to newVal.
        notifyChange(touched);
        updateView();
    }

    private void notifyChange(boolean touched) {
        if (mListener != null) {
            mListener.onChanged(this, mPrevious, mCurrent, touched);
        }
    }

    private void updateView() {
        mUpdating = true;
        mText.setText(String.valueOf(mCurrent));
        // Keeps the cursor after the last digit so typing appends.
        mText.setSelection(mText.getText().length());
        mUpdating = false;
    }

    /**
     * 入力欄の文字を確定する。範囲外や数字でない場合は元の値に戻す。
     */
    private void validateInput(String str) {
        // An empty field is left empty and the value unchanged, so the user can clear it and type
        // a new number.
        if (str.length() == 0) {
            return;
        }
        int val;
        try {
            // Numeric input type still lets through digit strings too long for int, which throw
            // here and are reverted.
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            updateView();
            return;
        }
        // Typed values outside the range are reverted, not wrapped as button presses are, e.g. 13
        // in range 1..12 restores the old value.
        if (val < mStart || val > mEnd) {
            updateView();
            return;
        }
        if (val != mCurrent) {
            mPrevious = mCurrent;
            mCurrent = val;
            notifyChange(false);
        }
        // Also normalises the text, e.g. typed "05" is shown as "5".
        updateView();
    }
}
