/*
 * Click handler on the widget detail screen: it opens a SettingSelectWidgetGroup fragment for the
 * detail's widget code, hands it the detail fragment through setInterface, and replaces the
 * settings detail pane with it on the back stack so Back returns to the detail.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentTransaction;
import android.view.View;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;

class SettingActivity$SettingWidgetDetail$3
  implements View.OnClickListener
{
  final SettingActivity.SettingWidgetDetail widgetDetail;

  SettingActivity$SettingWidgetDetail$3(SettingActivity.SettingWidgetDetail widgetDetail)
  {
    this.widgetDetail = widgetDetail;
  }

  public void onClick(View view)
  {
    int[] groups = new int[widgetDetail.settingData.getTodoSettingData().getGroupList().size()];
    String[] syncIds = new String[widgetDetail.settingData.getTodoSettingData().getGroupList().size()];
    for (int i = 0; i < groups.length; i++)
    {
      groups[i] = ((TodoGroup)widgetDetail.settingData.getTodoSettingData().getGroupList().get(i)).getGroupId();
      syncIds[i] = ((TodoGroup)widgetDetail.settingData.getTodoSettingData().getGroupList().get(i)).getSyncId();
    }
    SettingActivity.SettingSelectWidgetGroup ssg = SettingActivity.SettingSelectWidgetGroup.newInstance(widgetDetail.widgetCode);
    ssg.setInterface(widgetDetail);
    FragmentTransaction ft = widgetDetail.getFragmentManager().beginTransaction();
    ft.replace(R.id.setting_details, ssg );
    ft.addToBackStack(null);
    ft.commit();
  }
}
