/*
 * Keeps one voice memo's title, recording path and length as a list entry and writes the title and
 * length into a list row, inflating voice_memo_item into that row the first time.
 */
package jp.co.velbemex.android.elenotehd.contents.container;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;

/**
 * ボイスメモ
 */
public class VoiceMemoData extends ListData {
    private String title;
    private String path;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Path of the recording */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Recording length, "mm:ss" or "hh:mm:ss" */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public void setView(LayoutInflater inflater, ViewGroup view) {
        TextView titleView = (TextView) view.findViewById(R.id.voice_title_rl);
        // A missing title view means the row does not hold the voice layout yet; once the inflated
        // item is added to the row, the later lookup of the Duration view through the row finds it
        // inside that item.
        if (titleView == null) {
            LinearLayout subView = (LinearLayout) inflater.inflate(R.layout.voice_memo_item, null);
            view.addView(subView, LayoutParams.F_W_PARAMS);
            titleView = (TextView) subView.findViewById(R.id.voice_title_rl);
        }

        titleView.setText(title);
        ((TextView) view.findViewById(R.id.Duration)).setText(time);
    }
}
