/*
 * Click handler that closes the widget detail screen by popping the fragment back stack, which
 * restores what was shown before the last transaction added with addToBackStack.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.view.View;

class SettingActivity$SettingWidgetDetail$2
  implements View.OnClickListener
{
  final SettingActivity.SettingWidgetDetail widgetDetail;

  SettingActivity$SettingWidgetDetail$2(SettingActivity.SettingWidgetDetail widgetDetail)
  {
    this.widgetDetail = widgetDetail;
  }

  public void onClick(View view)
  {
    FragmentManager fragmentManager = widgetDetail.getFragmentManager();
    fragmentManager.popBackStack();
  }
}
