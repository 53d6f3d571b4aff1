/*
 * Declares what an implementing activity must provide: a year listener on a view, starting an
 * activity for a result, a drop listener for a DragDropListView, and a selected view.
 */
package jp.co.velbemex.android.elenotehd.hd;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import jp.co.velbemex.android.elenotehd.calendar.view.DragDropListView;

public interface ActivityInterface {
    void setYearListener(View v, Context activity);
    void setStartActivityForResult(Intent intent, int requestCode);
    void setDropListener(DragDropListView listView);
    void setSelectExecuteView(View view);
}
