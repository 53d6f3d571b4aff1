package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.view.View;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.GroupData;

class SettingActivity$SettingWidgetDetail$4
  implements View.OnClickListener
{
  final SettingActivity.SettingWidgetDetail widgetDetail;

  SettingActivity$SettingWidgetDetail$4(SettingActivity.SettingWidgetDetail widgetDetail)
  {
    this.widgetDetail = widgetDetail;
  }

  public void onClick(View view)
  {
    // The save location falls back to "google" when the preference has never been set.
    SharedPreferences settings = SettingActivity.mContext.getSharedPreferences( "jp.co.velbemex.android.elenotehd.preference", 0);
    int[] groups = new int[widgetDetail.settingData.getCalendarSettingData().getGroupList().size()];
    // Collects the calendar group ids that are currently selected and passes them to the picker as
    // its starting state.
    for (int i = 0; i < groups.length; i++)
    {
      groups[i] = ((GroupData)widgetDetail.settingData.getCalendarSettingData().getGroupList().get(i)).getId();
    }
    SettingActivity.SettingGroupSelect svap = SettingActivity.SettingGroupSelect.newInstance( groups, false, settings.getString( "save_location", "google") );
    svap.setInterface(widgetDetail);
    FragmentTransaction ft = widgetDetail.getFragmentManager().beginTransaction();
    ft.replace(R.id.setting_details, svap );
    ft.addToBackStack(null);
    ft.commit();
  }
}
