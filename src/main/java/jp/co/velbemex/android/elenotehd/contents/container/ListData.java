package jp.co.velbemex.android.elenotehd.contents.container;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * リスト表示用データの基底クラス
 */
public abstract class ListData {
    private int rowid;
    private int check;

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    /** 0 = not checked, 1 = checked */
    public int getCheck() {
        return check;
    }

    /**
     * Any int is stored here; only 0 and 1 carry the meaning given above.
     */
    public void setCheck(int check) {
        this.check = check;
    }

    /**
     * Fills the adapter's row view with this item's own layout, inflating it into the row the
     * first time.
     */
    public abstract void setView(LayoutInflater inflater, ViewGroup view);
}
