package jp.co.velbemex.android.elenotehd.hd.setting;

import android.view.View;
import android.widget.AdapterView;

class SelectWidgetGroupItemClickListener implements AdapterView.OnItemClickListener {
    final SettingActivity.SettingSelectWidgetGroup group;

    SelectWidgetGroupItemClickListener(SettingActivity.SettingSelectWidgetGroup group) {
        this.group = group;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the checked state at the clicked position. position must stay within checkList,
        // which the confirm listener reads.
        group.checkList[position] = !group.checkList[position];
        group.adapter.notifyDataSetChanged();
    }
}
