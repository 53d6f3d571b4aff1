package jp.co.velbemex.android.elenotehd.contents.container;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * ウィジェット一覧の行データの基底クラス
 */
public abstract class AppWidgetListData {
    private boolean check;
    protected List<AppWidgetListData> widgetItems;

    public boolean getCheck() {
        return check;
    }

    /** Hands the row all rows of the list that it belongs to. */
    public void setWidgetItems(List<AppWidgetListData> widgetItems) {
        this.widgetItems = widgetItems;
    }

    /**
     * Subclasses build their own layout inside the given row view. This is the same contract as
     * ListData.setView.
     */
    public abstract void setView(LayoutInflater inflater, ViewGroup view);
}
