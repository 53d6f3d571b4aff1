package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.view.View;
import android.widget.Spinner;

class SettingActivity$SettingWidgetDetail$1
  implements View.OnClickListener
{
  final SettingActivity.SettingWidgetDetail widgetDetail;
  private final Spinner textSizeSpinner;
  private final Spinner alphaSpinner;

  SettingActivity$SettingWidgetDetail$1(SettingActivity.SettingWidgetDetail widgetDetail, Spinner textSizeSpinner, Spinner alphaSpinner)
  {
    this.widgetDetail = widgetDetail;
    this.textSizeSpinner = textSizeSpinner;
    this.alphaSpinner = alphaSpinner;
  }

  /**
   * Saves the detail screen's values, refreshes the widget, then closes the screen.
   */
  public void onClick(View view)
  {
    // The spinner position maps to text size with an offset of 6. For example, position 0 gives 6
    // and position 4 gives 10.
    widgetDetail.settingData.setTextSize(textSizeSpinner.getSelectedItemPosition() + 6);
    // The spinner position maps to alpha in steps of 10. For example, position 0 gives 10 and
    // position 9 gives 100.
    widgetDetail.settingData.setBackgroundAlpha((alphaSpinner.getSelectedItemPosition() + 1) * 10);
    if( widgetDetail.calendarLayoutFlg ) {
      // Only codes whose 0xF00 bits equal 0x200 treat the last spinner entry as the special value
      // -1. Every other entry, and every other code, stores position + 1.
      if( (widgetDetail.widgetCode & 0xF00 ) == 512 ) {
        if (widgetDetail.startWeeksSpinner.getSelectedItemPosition() < widgetDetail.startWeeksSpinner.getAdapter().getCount() - 1) {
          widgetDetail.settingData.getCalendarSettingData().setStartWeek(1 + widgetDetail.startWeeksSpinner.getSelectedItemPosition());
        }
        else {
          widgetDetail.settingData.getCalendarSettingData().setStartWeek(-1);
        }
      }
      else {
        widgetDetail.settingData.getCalendarSettingData().setStartWeek(1 + widgetDetail.startWeeksSpinner.getSelectedItemPosition());
      }
      widgetDetail.settingData.getCalendarSettingData().setVisibleRokuyo(widgetDetail.visibleRokuyoCheckBox.isChecked());
      widgetDetail.settingData.getCalendarSettingData().setVisibleWeekNum(widgetDetail.visibleWeekNumCheckBox.isChecked());
    }
    // The data is committed before updateTodoWidget so that the widget refresh reads the new
    // values.
    widgetDetail.settingData.commit();
    widgetDetail.updateTodoWidget();
    FragmentManager fm = widgetDetail.getFragmentManager();
    fm.popBackStack();
  }
}
