/*
 * Keeps one text memo's title and file path as a list entry and writes the title into a list row,
 * inflating the row's layout only the first time that row is used.
 */
package jp.co.velbemex.android.elenotehd.contents.container;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;

/**
 * テキストメモ
 */
public class TextMemoData extends ListData {
    private String title;
    private String path;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Path of the memo's text file */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setView(LayoutInflater inflater, ViewGroup view) {
        // A row that already shows a text memo has this title view; when it is missing, the row is
        // empty or was built for another entry type, so text_memo_item is inflated and added at
        // full width before the title is set.
        TextView titleView = (TextView) view.findViewById(R.id.text_title_rl);
        if (titleView == null) {
            LinearLayout subView = (LinearLayout) inflater.inflate(R.layout.text_memo_item, null);
            view.addView(subView, LayoutParams.F_W_PARAMS);
            titleView = (TextView) subView.findViewById(R.id.text_title_rl);
        }

        titleView.setText(title);
    }
}
