/*
 * Fills a row of the expanded voice memo list with the memo's title and recording time. The
 * exp_voice_memo_item layout is inflated into the row the first time the row is used.
 */
package jp.co.velbemex.android.elenotehd.contents.container;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;

/**
 * ボイスメモ, shown in the expanded voice memo list
 */
public class ExpVoiceMemoData extends VoiceMemoData {

    @Override
    public void setView(LayoutInflater inflater, ViewGroup view) {
        // Looks for the title view directly instead of a wrapper layout. A row that already holds
        // the inflated layout is therefore reused.
        TextView titleView = (TextView) view.findViewById(R.id.voice_title_rl);
        if (titleView == null) {
            LinearLayout subView = (LinearLayout) inflater.inflate(R.layout.exp_voice_memo_item, null);
            view.addView(subView, LayoutParams.F_W_PARAMS);
            titleView = (TextView) subView.findViewById(R.id.voice_title_rl);
        }

        titleView.setText(getTitle());
        ((TextView) view.findViewById(R.id.voice_time_rl)).setText(getTime());
    }
}
