/*
 * Fills a row of the expanded photo memo list with the memo's title and thumbnail, using the
 * shared PhotoMemoData.setThumbnail. Unlike the parent's row, it shows no date.
 */
package jp.co.velbemex.android.elenotehd.contents.container;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;

/**
 * フォトメモ, shown in the expanded photo memo list
 */
public class ExpPhotoMemoData extends PhotoMemoData {

    @Override
    public void setView(LayoutInflater inflater, ViewGroup view) {
        // Finding photo_subLayout means this row was filled before. Reusing it stops a second copy
        // of the layout being stacked into a recycled row.
        LinearLayout subView = (LinearLayout) view.findViewById(R.id.photo_subLayout);
        if (subView == null) {
            subView = (LinearLayout) inflater.inflate(R.layout.exp_photo_memo_item, null);
            view.addView(subView, LayoutParams.F_W_PARAMS);
        }

        ((TextView) subView.findViewById(R.id.photo_title_rl)).setText(getTitle());
        PhotoMemoData.setThumbnail((ImageView) subView.findViewById(R.id.photo_image), getPath());
    }
}
