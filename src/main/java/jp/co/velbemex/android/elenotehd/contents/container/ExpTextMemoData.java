/*
 * Fills a row of the expanded text memo list with the memo's title only. The exp_text_memo_item
 * layout is inflated into the row the first time the row is used.
 */
package jp.co.velbemex.android.elenotehd.contents.container;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;

/**
 * テキストメモ, shown in the expanded text memo list
 */
public class ExpTextMemoData extends TextMemoData {

    @Override
    public void setView(LayoutInflater inflater, ViewGroup view) {
        // subLayout is present only if this row was filled before. Checking for it lets a recycled
        // row keep one copy of the layout.
        LinearLayout subView = (LinearLayout) view.findViewById(R.id.subLayout);
        if (subView == null) {
            subView = (LinearLayout) inflater.inflate(R.layout.exp_text_memo_item, null);
            view.addView(subView, LayoutParams.F_W_PARAMS);
        }

        ((TextView) subView.findViewById(R.id.text_title_rl)).setText(getTitle());
    }
}
