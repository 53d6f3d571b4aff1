/*
 * Lets the user choose where data is saved and stores that choice as "save_location" ("local" or
 * "google") in shared preferences. Unless the launching intent sets "chkRunning" to false, the
 * change is refused while any running task has a particular other package as its base activity.
 * After saving, a first-time setup continues to LoadHolidayActivity. Otherwise the CalendarViews
 * table is queried for a view with the same save location: with none it opens
 * EditCalendarViewActivity, and with one its _id becomes "current_calendar_view" and RESULT_OK is
 * returned.
 */
package jp.co.velbemex.android.elenotehd;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import java.util.List;

import jp.co.velbemex.android.elenotehd.calendar.EditCalendarViewActivity;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;

public class SettingSaveLocationActivity extends Activity {
    private RadioGroup rGroup;
    private Button okButton;
    private Context context;
    /**
     * Defaults to true, but onCreate overwrites it from the intent extra of the same name, which
     * also defaults to true.
     */
    private boolean chkRunning = true;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);

        context = this;

        setTitle(R.string.save_location_change_title);
        setContentView(R.layout.save_location_change_act);

        rGroup = (RadioGroup) findViewById(R.id.save_loc_radio);
        okButton = (Button) findViewById(R.id.selectButton);

        //設定済みの保存場所を示したラジオボタンをあらかじめチェックする。
        String savedLocation = settings.getString("save_location", "local");
        // Any stored value other than "google", including the "local" default when nothing is
        // stored, preselects the loc_velbemex button.
        if(savedLocation.equals("google")){
            rGroup.check(R.id.loc_google);
        } else {
            rGroup.check(R.id.loc_velbemex);
        }

        chkRunning = getIntent().getBooleanExtra("chkRunning", true);

        okButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                boolean changeFlg = true;
                // When the check runs and a matching task is found, changeFlg becomes false and
                // nothing below is saved, so the user must close the dialog and try again.
                if(chkRunning) {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // Looks at up to 256 running tasks; if any is based in the
                    // jp.co.velbemex.android.shukatsu package, the change is refused and an alert is
                    // shown.
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(256);
                    for (ActivityManager.RunningTaskInfo ti : taskInfo){
                        if(ti.baseActivity.getPackageName().equals("jp.co.velbemex.android.shukatsu")){
                            changeFlg = false;
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.alert_change_save_location);
                            builder.setPositiveButton(R.string.close, null);
                            builder.create().show();
                        }
                    }
                }

                //保存場所が変更可能な場合は保存場所の設定を保存する
                if(changeFlg){
                    //選択されているラジオボタンのIDを取得
                    int id = rGroup.getCheckedRadioButtonId();

                    // Preferences are fetched again inside the listener because the onCreate local
                    // is not visible here.
                    SharedPreferences settings = getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);

                    //選択に従って保存場所を設定
                    SharedPreferences.Editor edit = settings.edit();
                    // Any checked id other than loc_velbemex, including none checked (-1), is saved
                    // as "google".
                    if(id==R.id.loc_velbemex){
                        edit.putString("save_location","local");
                    } else {
                        edit.putString("save_location", "google");
                    }
                    edit.commit();

                    // The branch is chosen by the launching intent's "first_settings" extra, but
                    // the value forwarded to the next screen is read from preferences, so the two
                    // can differ.
                    if (getIntent().getBooleanExtra("first_settings", false)) {
                        Intent intent = new Intent(context, LoadHolidayActivity.class);
                        intent.putExtra("first_settings", settings.getBoolean("first_settings", false));
                        startActivity(intent);
                        finish();
                    } else {
                        // The database is opened only in the non-first-setup path and is closed on
                        // both branches below before the activity finishes.
                        ContentDBHelper helper = new ContentDBHelper(SettingSaveLocationActivity.this);
                        SQLiteDatabase db = helper.getWritableDatabase();

                        //保存場所に従った表示カレンダーに設定
                        Cursor cursor = db.query("CalendarViews", null, "save_location=?", new String[]{settings.getString("save_location", "google")}, null, null, null, null);
                        // A null cursor and an empty result are handled alike: there is no
                        // calendar view for this location yet, so the user is sent to create one.
                        if(cursor==null || cursor.getCount()<1){
                            //指定した保存場所のエントリがない場合、エントリ作成画面へ遷移する。
                            if(cursor!=null) cursor.close();
                            db.close();
                            Intent intent = new Intent(context, EditCalendarViewActivity.class);
                            intent.putExtra("first_settings", settings.getBoolean("first_settings", false));
                            startActivity(intent);
                            finish();
                        } else {

                            // Only the first matching row is used; the query passes no ordering,
                            // so which row comes first when several match is not fixed here.
                            if(cursor.moveToNext()) {
                                edit = settings.edit();
                                edit.putInt("current_calendar_view", cursor.getInt(cursor.getColumnIndex("_id")));
                                edit.commit();
                            }

                            cursor.close();
                            db.close();

                            // RESULT_OK tells the caller that a calendar view for the new location
                            // is now current; the other exits finish without setting a result.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            }
        });
    }
}
