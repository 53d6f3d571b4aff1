package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

class TodoItemClickListener implements AdapterView.OnItemClickListener {
    final SettingActivity.SettingTodo todo;
    /**
     * Row titles indexed by list position; entries[position] also names the sub-pane opened for
     * rows 3 and 5.
     */
    private final String[] entries;
    private final SettingActivity.SettingTodo.PrefAdapter prefAdapter;

    TodoItemClickListener(SettingActivity.SettingTodo todo, String[] ss, SettingActivity.SettingTodo.PrefAdapter adapter) {
        this.todo = todo;
        entries = ss;
        prefAdapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.mContext);
        builder.setTitle(entries[position]);

        switch(position) {
            case 0:
                final SharedPreferences.Editor execute_edit = todo.preference.edit();
                // Each toggle reads the stored value with a default of true, so an unset key is
                // saved as false on the first tap.
                execute_edit.putBoolean("show_execute", !todo.preference.getBoolean("show_execute", true));
                execute_edit.commit();

                prefAdapter.notifyDataSetChanged();

                SettingActivity.reDrawReq=true;
                LogWriter.d(SettingActivity.LOGTAG, "preference  show_execute------>" + todo.preference.getBoolean("show_execute", true));
                todo.preference.getBoolean("show_execute", true);
                break;
            case 1:
                final SharedPreferences.Editor term_edit = todo.preference.edit();
                term_edit.putBoolean("show_term", !todo.preference.getBoolean("show_term", true));
                term_edit.commit();

                prefAdapter.notifyDataSetChanged();

                SettingActivity.reDrawReq=true;
                LogWriter.d(SettingActivity.LOGTAG, "preference  show_term------>" + todo.preference.getBoolean("show_term", true));
                todo.preference.getBoolean("show_term", true);
                break;
            case 2:
                final SharedPreferences.Editor compTask_edit = todo.preference.edit();
                compTask_edit.putBoolean("show_compTask", !todo.preference.getBoolean("show_compTask", true));
                compTask_edit.commit();

                prefAdapter.notifyDataSetChanged();

                SettingActivity.reDrawReq=true;
                LogWriter.d(SettingActivity.LOGTAG, "preference  show_compTask------>" + todo.preference.getBoolean("show_compTask", true));
                todo.preference.getBoolean("show_compTask", true);
                break;
            case 3:
                SettingActivity.SettingTodoCalendarView stcv = SettingActivity.SettingTodoCalendarView.newInstance(entries[position]);
                FragmentTransaction ft = todo.getFragmentManager().beginTransaction();
                ft.replace(R.id.setting_details, stcv);
                // Added to the back stack so the back listeners in this package can pop the pane
                // and show the list again.
                ft.addToBackStack(null);
                ft.commit();
                break;
            case 4:
                SharedPreferences.Editor allGroup_edit = todo.preference.edit();
                ContentDBHelper dbHelper = new ContentDBHelper(SettingActivity.mContext);
                // The database is opened on every row 4 tap, whichever branch follows.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                TodoGroupDAO groupDAO = new TodoGroupDAO(db);
                allGroup_edit.putBoolean("show_allGroup",
                        !todo.preference.getBoolean("show_allGroup", true));
                allGroup_edit.commit();

                prefAdapter.notifyDataSetChanged();

                LogWriter.d(SettingActivity.LOGTAG, "preference  show_allGroup------>" + todo.preference.getBoolean("show_allGroup", true));
                // Reads the value just committed: true means the all-groups row was just turned
                // on, so a new group named by allGroupName is inserted and the id it returns is
                // stored as allGroupId.
                if(todo.preference.getBoolean("show_allGroup", true)){
                    TodoGroup record = new TodoGroup();
                    record.setGroupName(SettingActivity.mContext.getResources().getString(R.string.allGroupName));

                    allGroup_edit = todo.preference.edit();
                    long id = groupDAO.insert(record);
                    allGroup_edit.putLong("allGroupId", id);
                    LogWriter.d(SettingActivity.LOGTAG, "insert id--->"+id);
                    allGroup_edit.commit();

                    prefAdapter.notifyDataSetChanged();
                } else {
                    // -1 marks no stored id; otherwise that group row is deleted by its id, cast
                    // from long to int, and allGroupId itself stays in the preferences.
                    if(todo.preference.getLong("allGroupId", -1) != -1) {
                        groupDAO.delete((int) todo.preference.getLong("allGroupId", -1), null);
                    }
                }
                break;
            case 5:
                // Opens the Tasks account form in the details pane, and back pops it again.
                SettingActivity.SettingTodoSyncAcount stsa = SettingActivity.SettingTodoSyncAcount.newInstance(entries[position]);
                FragmentTransaction accountFt = todo.getFragmentManager().beginTransaction();
                accountFt.replace(R.id.setting_details, stsa);
                accountFt.addToBackStack(null);
                accountFt.commit();
                break;
        }
    }
}
