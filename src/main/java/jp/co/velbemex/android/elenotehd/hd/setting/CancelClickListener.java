/*
 * Handles the cancel button on the calendar view edit screen. When an existing view is being
 * edited, it deletes the content named by the URI string held as the tag of
 * monthlyViewAppSettingButton. It then pops the fragment back stack to leave the screen.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.FragmentManager;
import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

import jp.co.velbemex.android.elenotehd.util.LogWriter;

class CancelClickListener implements View.OnClickListener {
    final SettingActivity.SettingCalendarViewEdit edit;

    CancelClickListener(SettingActivity.SettingCalendarViewEdit edit) {
        this.edit = edit;
    }

    public void onClick(View v) {
        // Deletion runs only when edit.id is not -1. With an id of -1 the listener only pops the
        // back stack.
        if (edit.id != -1) {
            ContentResolver contentResolver = edit.getActivity().getContentResolver();
            // The tag holds a URI as a String. When no tag is set, nothing is deleted.
            String uri = (String) edit.monthlyViewAppSettingButton.getTag();
            if (uri != null) {
                contentResolver.delete(Uri.parse(uri), null, null);
            }
            uri = (String) edit.monthlyViewAppSettingButton.getTag();
            if (uri != null) {
                contentResolver.delete(Uri.parse(uri), null, null);
            }
            uri = (String) edit.monthlyViewAppSettingButton.getTag();
            if (uri != null) {
                contentResolver.delete(Uri.parse(uri), null, null);
            }
        }
        LogWriter.d(SettingActivity.LOGTAG, "### settingCalendarViewEdit popBack cancelButton");
        // Popping the back stack returns to the fragment that was on screen before the edit screen
        // was pushed.
        FragmentManager fm = edit.getFragmentManager();
        fm.popBackStack();
    }
}
