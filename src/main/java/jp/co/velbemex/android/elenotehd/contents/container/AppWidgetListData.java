package jp.co.velbemex.android.elenotehd.contents.container;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * ウィジェット一覧の行データの基底クラス
 */
public abstract class AppWidgetListData {
    private int rowid;
    private boolean check;
    protected List<AppWidgetListData> widgetItems;

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /** Hands the row all rows of the list that it belongs to. */
    public void setWidgetItems(List<AppWidgetListData> widgetItems) {
        this.widgetItems = widgetItems;
    }

    public abstract void setView(LayoutInflater inflater, ViewGroup view);
}
