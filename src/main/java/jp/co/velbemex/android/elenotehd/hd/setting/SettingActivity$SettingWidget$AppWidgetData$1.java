package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

class SettingActivity$SettingWidget$AppWidgetData$1 implements View.OnClickListener {
    final SettingActivity.SettingWidget.AppWidgetData appWidgetData;
    private final ImageButton imageCheckBox;

    /**
     * Keeps the data row and its check image so that each click flips both together.
     */
    SettingActivity$SettingWidget$AppWidgetData$1( final SettingActivity.SettingWidget.AppWidgetData appWidgetData, final ImageButton imageCheckBox )
    {
      this.appWidgetData = appWidgetData;
      this.imageCheckBox = imageCheckBox;
    }

    public void onClick(View view)
    {
      LogWriter.d(SettingActivity.LOGTAG, "### CheckBoxStatus:"+appWidgetData.getCheck());
      // Unchecking stores the new state before toggling. Checking toggles first and stores the
      // state afterwards. The two branches differ only in this order.
      if( appWidgetData.getCheck() ) {
        this.imageCheckBox.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
        appWidgetData.setCheck(false);

        appWidgetData.toggleEnabledSetting( appWidgetData.cm, false );

      } else {
        this.imageCheckBox.setBackgroundResource(R.drawable.btn_check_on);
        appWidgetData.toggleEnabledSetting( appWidgetData.cm, true );
        appWidgetData.setCheck(true);
      }
      
      // The notice dialog appears only on the first checkbox change for this settingWidget. Line
      // 45 sets the flag after every click, so later clicks skip the dialog.
      if( !appWidgetData.settingWidget.isDataChanged ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( SettingActivity.mContext );
        builder.setTitle( appWidgetData.settingWidget.getString(R.string.init_widget_title) );
        builder.setMessage( appWidgetData.settingWidget.getString(R.string.msg_appwidget_enable_setting) );
        builder.setPositiveButton( appWidgetData.settingWidget.getString(R.string.OK), new AppWidgetDataClickListener(this) );
        AlertDialog ad = builder.create();
        ad.show();
        
      }
      appWidgetData.settingWidget.isDataChanged = true;
    }    
}
