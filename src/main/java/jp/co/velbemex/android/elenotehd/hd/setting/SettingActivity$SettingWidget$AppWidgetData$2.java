/*
 * Click handler for a widget's detail button: if appWidgetData's checkbox state check passes, it
 * copies the widget name and code from their getters into appWidgetData, builds a
 * SettingWidgetDetail fragment from them plus the selected items, and swaps it into the settings
 * detail pane.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentTransaction;
import android.view.View;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

class SettingActivity$SettingWidget$AppWidgetData$2 implements View.OnClickListener {
    final SettingActivity.SettingWidget.AppWidgetData appWidgetData;

    SettingActivity$SettingWidget$AppWidgetData$2(SettingActivity.SettingWidget.AppWidgetData appWidgetData){
      this.appWidgetData = appWidgetData;
    }

    public void onClick(View view)
    {
      LogWriter.d(SettingActivity.LOGTAG, "widget detailButton:");
      SettingActivity.SettingWidgetDetail swd;
      // When the check returns false the click does nothing.
      if( appWidgetData.nowCheckBoxStatusList() ) {
        appWidgetData.mAppWidgetName = appWidgetData.getWidgetName();
        appWidgetData.mAppWidgetCode = appWidgetData.getWidgetCode();
        swd = SettingActivity.SettingWidgetDetail.newInstance(appWidgetData.mAppWidgetName, appWidgetData.mAppWidgetCode, appWidgetData.mSelectedItems);

        FragmentTransaction ft = appWidgetData.settingWidget.getFragmentManager().beginTransaction();
        ft.replace(R.id.setting_details, swd );
        ft.addToBackStack(null);
        ft.commit();
      }
    }
}
