/*
 * Dialog button listener that keeps the object given at construction in owner; pressing any button
 * runs an empty handler.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.content.DialogInterface;

class AppWidgetDataClickListener implements DialogInterface.OnClickListener{
    final Object owner;

    AppWidgetDataClickListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
