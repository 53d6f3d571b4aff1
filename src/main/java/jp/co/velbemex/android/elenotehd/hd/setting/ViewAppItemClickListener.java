/*
 * Routes taps in the app-view preference list by comparing the index with the pane's
 * INDEX_START_WEEK, INDEX_WEEK_COLOR and INDEX_TEXT_SIZE values. Start week and text size call the
 * pane's setters, and week color launches WeekColorPreferenceActivity for a result with request
 * code 1.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Iterator;
import java.util.Set;

import jp.co.velbemex.android.elenotehd.calendar.WeekColorPreferenceActivity;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

class ViewAppItemClickListener implements AdapterView.OnItemClickListener {
    final SettingActivity.SettingViewAppPreference preference;

    ViewAppItemClickListener(SettingActivity.SettingViewAppPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
        LogWriter.d("test2", "onItemClick index="+index+" id="+id);

        if(index==preference.INDEX_START_WEEK) {
            preference.setStartWeek();
        }
        if(index==preference.INDEX_WEEK_COLOR) {
            // WeekColorPreferenceActivity
            Intent intent = new Intent(SettingActivity.mContext, WeekColorPreferenceActivity.class);
            intent.putExtra("setting_id", preference._id);
            intent.putExtra("view_type", preference.view_type);
            // weekColors keys are weekdays numbered from 1, stored at key minus 1; for example key
            // 1 fills colors[0]. Days with no entry stay 0, and an empty map sends seven zeros.
            int[] colors = new int[7];
            if(preference.weekColors.size() != 0) {
                Set<Integer> keys = preference.weekColors.keySet();
                Iterator<Integer> it = keys.iterator();
                while (it.hasNext()) {
                    Integer week = it.next();
                    colors[week-1] = preference.weekColors.get(week);
                }
            }
            intent.putExtra("colors", colors);
            preference.startActivityForResult(intent, 1);
        }
        if(index==preference.INDEX_TEXT_SIZE) {
            preference.setTextSize();
        }
    }
}
