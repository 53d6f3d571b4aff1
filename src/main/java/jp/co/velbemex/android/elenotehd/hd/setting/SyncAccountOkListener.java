package jp.co.velbemex.android.elenotehd.hd.setting;

import android.view.View;
import android.widget.EditText;

/**
 * OK button for the sync account form. On every click it passes the typed account and password to
 * onChangeAccounts as plain strings, empty input included.
 */
class SyncAccountOkListener implements View.OnClickListener {
    final SettingActivity.SettingTodoSyncAcount account;
    private final EditText accEdit;
    private final EditText passEdit;

    SyncAccountOkListener(SettingActivity.SettingTodoSyncAcount account, EditText accEdit, EditText passEdit) {
        this.account = account;
        this.accEdit = accEdit;
        this.passEdit = passEdit;
    }

    @Override
    public void onClick(View v) {
        account.onChangeAccounts(accEdit.getText().toString(), passEdit.getText().toString());
    }
}
