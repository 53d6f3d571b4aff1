package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

class SelectWidgetGroupConfirmListener implements View.OnClickListener {
    final SettingActivity.SettingSelectWidgetGroup group;

    SelectWidgetGroupConfirmListener(SettingActivity.SettingSelectWidgetGroup group) {
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        List<Integer> chkList = new ArrayList<>();
        List<String> chkSyncIds = new ArrayList<>();
        // i walks dataList and checkList together, so checkList must have at least as many entries
        // as dataList.
        int i=0;
        for (TodoGroup data : group.dataList) {
            if (group.checkList[i]) {
                chkList.add(data.getGroupId());
                chkSyncIds.add(data.getSyncId());
            }
            i++;
        }
        // With no group checked, setResultTodo is not called and no result is passed on.
        if (chkList.size() != 0) {
            int[] chks = new int[chkList.size()];
            String[] syncids = new String[chkList.size()];
            for (i = 0; i < chkList.size(); i++) {
                chks[i] = chkList.get(i);
                syncids[i] = chkSyncIds.get(i);
            }
            LogWriter.d("SelectWidgetGroupActivity", "result=" + chks);
            group.mInterface.setResultTodo(chks, syncids);
        }
        FragmentManager fm = group.getFragmentManager();
        fm.popBackStack();
    }
}
