/*
 * Opens the design-selection dialog for the widget settings pane, passing the shared activity
 * context, the fixed argument 1, and the widget's designEdit and selectDesignButton to
 * DesignManager.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.view.View;

import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;

class DesignChangeListener implements View.OnClickListener {
    final SettingActivity.SettingWidget widget;

    DesignChangeListener(SettingActivity.SettingWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View arg0) {
        DesignManager.showDesignChangeDialog(SettingActivity.mContext,
                1,
                widget.designEdit, widget.selectDesignButton
        );
    }
}
