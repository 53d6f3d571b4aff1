package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.view.View;

/**
 * Back button for the calendar view picker. It pops the picker without writing the checked states.
 */
class CalendarViewBackListener implements View.OnClickListener {
    final SettingActivity.SettingTodoCalendarView view;

    CalendarViewBackListener(SettingActivity.SettingTodoCalendarView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = view.getFragmentManager();
        fm.popBackStack();
    }
}
