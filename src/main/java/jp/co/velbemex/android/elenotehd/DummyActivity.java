/*
 * Routes app launch by choosing the first screen from a widget extra, stored preferences and the
 * installed design packages, then finishes itself. onCreate works out the starting page into
 * byWidgetActNo and the static fields of both calendar fragments, converts leftover records after
 * a package removal, and sets show_recad on first run. onResume then calls chkLicense, which
 * resets and recomputes the license flag and starts SettingSaveLocationActivity, MainActivity or
 * UserPermissionActivity, or shows a widget warning dialog. onActivityResult repeats the same
 * routing for LICENSE_CHECK results.
 */
package jp.co.velbemex.android.elenotehd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.database.MainDBHelper;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.MonthlyCalendarFragment;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.WeeklyCalendarFragment;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * 起動時の振り分け処理
 * ライセンスと初期設定の状態を確認し、遷移先の画面を決める。
 */
public class DummyActivity extends Activity {
    /**
     * This is the request code that onActivityResult handles.
     */
    private static final int LICENSE_CHECK = 1234;
    /**
     * chkLicense looks for activities answering this action, and only whether any exist affects
     * the license flag.
     */
    private static final String ACTION_LICENSE   = "jp.co.velbemex.android.ACTION_LICENSE";
    private static final String LICENSE_KEY   = "license_key";
    private static final String LICENSE_CODE = "velbemex_license:jp.co.velbemex.android";
    /**
     * uninstallChk writes this package and ELENOTE_CLASSNAME into OriginalEvents rows taken over
     * from the removed app.
     */
    private static final String ELENOTE_PACKAGE = "jp.co.velbemex.android.elenotehd";
    private static final String ELENOTE_CLASSNAME = "jp.co.velbemex.android.elenotehd.calendar.CalendarPlanViewActivity";
    /**
     * This value is matched with LIKE against Information._targetUri to delete that package's
     * notices.
     */
    private static final String SHUKATSU_PACKAGE = "jp.co.velbemex.android.shukatsu";
    /**
     * Holds the starting page code. It is -1 when the launch intent has no widget_call_act extra,
     * and after onCreate it holds the fragments' value that is forwarded to MainActivity.
     */
    private int byWidgetActNo;
    /**
     * This private preference file is opened in onCreate and read again by onResume and
     * onActivityResult, so those two rely on onCreate having run first.
     */
    private SharedPreferences settings;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of -1 marks a plain launch rather than a widget launch.
        byWidgetActNo = getIntent().getIntExtra("widget_call_act",-1);
        LogWriter.d("DummyActivity#widget_call_act：",String.valueOf(byWidgetActNo));

        // Keys read across this class are last_act, last_act_is_monthly, last_broadcast,
        // first_settings, user_permission_accept and save_location, while show_recad and license
        // are written.
        settings = getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",MODE_PRIVATE);

        LogWriter.d("DummyActivity","### widget_call_Act="+byWidgetActNo+" lastMonthly?"+ settings.getBoolean("last_act_is_monthly", true));

        LogWriter.d("☆彡", "DummyActivity onCreate");
        // A plain launch restores the last page from last_act, which defaults to 1. For example,
        // last_act=2 gives the fragments 3; last_act=1 gives 2 when last_act_is_monthly is false
        // and 1 otherwise; any other value is copied unchanged.
        if(byWidgetActNo==-1){
            byWidgetActNo = settings.getInt("last_act",1);
            LogWriter.d("DummyActivity",String.valueOf(byWidgetActNo));
            if(byWidgetActNo==2){
                // These fragment fields are static, so the value is shared with any fragment
                // instance created later in this process.
                MonthlyCalendarFragment.byWidgetActNo=3;
                WeeklyCalendarFragment.byWidgetActNo=3;
            }else if(byWidgetActNo==1){
                // calendar
                if(settings.getBoolean("last_act_is_monthly",true)==false){
                    MonthlyCalendarFragment.byWidgetActNo=2;
                    WeeklyCalendarFragment.byWidgetActNo=2;
                }else{
                    MonthlyCalendarFragment.byWidgetActNo=byWidgetActNo;
                    WeeklyCalendarFragment.byWidgetActNo=byWidgetActNo;
                }
            }else {
                MonthlyCalendarFragment.byWidgetActNo=byWidgetActNo;
                WeeklyCalendarFragment.byWidgetActNo=byWidgetActNo;
            }
        }else{
            // A widget launch uses the extra unchanged.
            LogWriter.d("DummyActivity",String.valueOf(byWidgetActNo));
            MonthlyCalendarFragment.byWidgetActNo = byWidgetActNo;
            WeeklyCalendarFragment.byWidgetActNo = byWidgetActNo;
        }
        // MainActivity sets the pages from widget_call_act: hand on the page worked out above
        byWidgetActNo = MonthlyCalendarFragment.byWidgetActNo;
        LogWriter.d("▲","Dummy"+String.valueOf(byWidgetActNo));

        // 「シューカツメイト」アンインストール時処理（onCreate）
        if(settings.getString("last_broadcast","").equals(Intent.ACTION_PACKAGE_REMOVED)){
            // This runs on every launch while last_broadcast still holds the removal action,
            // because this class never clears it. Later runs only touch rows that still carry the
            // old names.
            uninstallChk(this);
        }

        // When first_settings is still false and the device model is not F-01D, show_recad is set.
        // first_settings is not written here, so this repeats on each onCreate until it becomes
        // true.
        if(!settings.getBoolean("first_settings", false) && !Build.MODEL.equals("F-01D")) {
            SharedPreferences.Editor editor;
            editor = settings.edit();
            editor.putBoolean("show_recad", true);
            editor.commit();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Routing lives in onResume rather than onCreate, so the license check and screen choice
        // run again whenever this activity comes back to the foreground.
        chkLicense();
    }

    /**
     * Converts data left behind by the removed app. OriginalEvents rows created as ShukatsuEvent
     * or ShukatsuEventGoogle become Calendar or CalendarGoogle and point at this app's package and
     * class. Information rows whose _targetUri contains SHUKATSU_PACKAGE are deleted, and the
     * remaining _myName values are renamed the same way. Each database is closed before the next
     * helper opens one.
     */
    private void uninstallChk(Context context) {
        // OriginalEventsに存在する「シューカツメイト、スケジュール」情報をelenoteに書き換え
        ContentDBHelper hlp = new ContentDBHelper(context);
        SQLiteDatabase db = hlp.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("app_name", ELENOTE_PACKAGE);
        value.put("class_name", ELENOTE_CLASSNAME);
        value.put("creater_name", "Calendar");
        // The where clause is literal SQL with no placeholders, so null is passed for the
        // selection arguments.
        db.update("OriginalEvents",value, "creater_name='ShukatsuEvent'",null);
        ContentValues value2 = new ContentValues();
        value2.put("app_name", ELENOTE_PACKAGE);
        value2.put("class_name", ELENOTE_CLASSNAME);
        value2.put("creater_name", "CalendarGoogle");
        db.update("OriginalEvents",value2, "creater_name='ShukatsuEventGoogle'",null);
        db.close();

        // お知らせ情報から「シューカツメイト」情報を削除
        MainDBHelper dbHelper = new MainDBHelper(context);
        db = dbHelper.getWritableDatabase();
        // Dots in the package name are literal characters in LIKE, and the % on both sides matches
        // the name anywhere in the URI.
        db.delete("Information", "_targetUri LIKE '%"+SHUKATSU_PACKAGE+"%'", null);
        // お知らせ情報の「カレンダー」情報をelenoteに書き換え
        ContentValues value3 = new ContentValues();
        value3.put("_myName", "Calendar");
        db.update("Information", value3, "_myName='ShukatsuEvent'", null);
        ContentValues value4 = new ContentValues();
        value4.put("_myName", "CalendarGoogle");
        db.update("Information", value4, "_myName='ShukatsuEventGoogle'", null);
        db.close();

    }

    /**
     * Clears license first, so the flag ends up true only if this run sets it, which needs at
     * least one ACTION_LICENSE activity and isPayed. The three branches below choose screens
     * identically: without user_permission_accept it goes to the widget dialog or
     * UserPermissionActivity; with it and save_location unset it goes to
     * SettingSaveLocationActivity; otherwise it goes to MainActivity.
     */
    private void chkLicense(){

        // ライセンスを一旦無効にする
        SharedPreferences.Editor editor;
        editor = settings.edit();
        editor.putBoolean("license",false);
        editor.commit();

        final Intent licenseIntent = new Intent();
        licenseIntent.setAction(ACTION_LICENSE);
        PackageManager manage = getPackageManager();
        // Only the size of this list is checked later.
        List<ResolveInfo> list = manage.queryIntentActivities(licenseIntent, 1);

        // デザインappの有無で有料判定（FreeActivityを持つものは無料扱い）
        List<PackageInfo> pList = null;
        boolean isPayed = false;
        pList = manage.getInstalledPackages(PackageManager.GET_ACTIVITIES);
        // The first design package lacking FreeActivity sets isPayed and stops the loop, while one
        // that has FreeActivity resets isPayed and the scan continues. For example, [a with
        // FreeActivity, b without] gives true, [b without, a with] also gives true because the
        // loop breaks at b, and all-free or no design packages give false.
        for (final PackageInfo packageInfo : pList) {
            // The dots are regex wildcards and matches() needs the whole name to fit, so any
            // package name beginning with this prefix counts.
            Pattern refillPatern = Pattern.compile("^jp.co.velbemex.android.elenotehd.design.*");
            Matcher refillMatcher = refillPatern.matcher(packageInfo.packageName);
            if (!refillMatcher.matches()) {
                continue;
            }

            isPayed = true;

            try {
                // This call throws NameNotFoundException when the package has no FreeActivity, and
                // that case is treated as a paid design.
                manage.getActivityInfo(new ComponentName(packageInfo.packageName, "jp.co.velbemex.android.elenotehd.design.FreeActivity"), PackageManager.GET_ACTIVITIES);
                isPayed = false;
            } catch (PackageManager.NameNotFoundException e) {
                break;
            }
        }

        // An empty list skips setting license but still routes the same way.
        if(list.size()!=0){
            if (isPayed) {
                editor = settings.edit();
                editor.putBoolean("license",true);
                editor.commit();
                if(settings.getBoolean("user_permission_accept", false)){
                    // NO_SETTING is the default for a missing save_location, so an unset location
                    // sends the user to SettingSaveLocationActivity with first_settings true
                    // before the main screen.
                    if(settings.getString("save_location", "NO_SETTING").equals("NO_SETTING")){
                        Intent intent = new Intent(this, SettingSaveLocationActivity.class);
                        intent.putExtra("first_settings", true);
                        startActivity(intent);
                        finish();
                    }else{

                        // メイン画面のActivityに遷移
                        Intent intent = new Intent(this, MainActivity.class);

                        // SINGLE_TOP together with CLEAR_TOP reuses a MainActivity already in the
                        // task and clears the activities above it, delivering the intent to it
                        // instead of creating another instance.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // This carries the page code worked out in onCreate.
                        intent.putExtra("widget_call_act", byWidgetActNo);
                        startActivity(intent);
                        finish();

                    }
                }else{
                    // ウィジェットからの起動の場合は独自警告ダイアログを表示する
                    String startKind = getIntent().getStringExtra("START_KIND");
                    // The null check covers a missing extra. A START_KIND of "widget" shows a
                    // dialog whose button or cancel finishes this activity.
                    if(startKind!=null && startKind.equals("widget")) {
                        new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.WidgetInfomation)
                        .setPositiveButton(R.string.tBack, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).show();
                        // Without this return, UserPermissionActivity would start as well.
                        return;
                    }
                    //ダミーからPermissionへ遷移
                    Intent intent = new Intent(this,UserPermissionActivity.class);
                    intent.putExtra("first_settings", true);
                    // Finishing afterwards removes this routing activity, so Back does not come
                    // back to it.
                    startActivity(intent);
                    //オリジナルActivity終了させる。
                    finish();
                }
            } else {
                // This is the same routing as the paid branch, but license stays false.
                if(settings.getBoolean("user_permission_accept", false)){
                    // メイン画面のActivityに遷移
                    if(settings.getString("save_location", "NO_SETTING").equals("NO_SETTING")){
                        Intent intent = new Intent(this, SettingSaveLocationActivity.class);
                        intent.putExtra("first_settings", true);
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("widget_call_act", byWidgetActNo);
                        startActivity(intent);
                        finish();
                    }
                }else{
                    // ウィジェットからの起動の場合は独自警告ダイアログを表示する
                    String startKind = getIntent().getStringExtra("START_KIND");
                    // This is the same widget dialog as in the paid branch.
                    if(startKind!=null && startKind.equals("widget")) {
                        new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.WidgetInfomation)
                        .setPositiveButton(R.string.tBack, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).show();
                        return;
                    }
                    //ダミーからPermissionへ遷移
                    Intent intent = new Intent(this,UserPermissionActivity.class);
                    intent.putExtra("first_settings", true);
                    startActivity(intent);
                    //オリジナルActivity終了させる。
                    finish();
                }
            }
        } else {
            // No license activity was found, so the routing runs unchanged and license stays
            // false.
            if(settings.getBoolean("user_permission_accept", false)){
                if(settings.getString("save_location", "NO_SETTING").equals("NO_SETTING")){
                    Intent intent = new Intent(this, SettingSaveLocationActivity.class);
                    intent.putExtra("first_settings", true);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("widget_call_act", byWidgetActNo);
                    startActivity(intent);
                    finish();
                }
            }else{
                // ウィジェットからの起動の場合は独自警告ダイアログを表示する
                String startKind = getIntent().getStringExtra("START_KIND");
                // This is the same widget dialog, and the return keeps the permission screen from
                // also opening.
                if(startKind!=null && startKind.equals("widget")) {
                    new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.WidgetInfomation)
                    .setPositiveButton(R.string.tBack, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).show();
                    return;
                }
                //ダミーからPermissionへ遷移
                Intent intent = new Intent(this,UserPermissionActivity.class);
                intent.putExtra("first_settings", true);
                startActivity(intent);
                //オリジナルActivity終了させる。
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogWriter.d("test3", "activity result no==" + byWidgetActNo);
        // Only LICENSE_CHECK results are handled here.
        if(requestCode == LICENSE_CHECK){
            SharedPreferences.Editor editor;
            // An OK result sets license true and then routes exactly like chkLicense.
            if(RESULT_OK == resultCode){
                editor = settings.edit();
                editor.putBoolean("license",true);
                editor.commit();

                if(settings.getBoolean("user_permission_accept", false)){
                        // 共有画像保存場所の管理
                        if(this.settings.getString("save_location", "NO_SETTING").equals("NO_SETTING")){
                            Intent intent = new Intent(this, SettingSaveLocationActivity.class);
                            intent.putExtra("first_settings", true);
                            startActivity(intent);
                            finish();
                        }else{
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("widget_call_act", byWidgetActNo);
                            startActivity(intent);
                            finish();
                        }
                }else{
                    // ウィジェットからの起動の場合は独自警告ダイアログを表示する
                    String startKind = getIntent().getStringExtra("START_KIND");
                    // This is the same widget dialog, and returning keeps UserPermissionActivity
                    // from starting.
                    if(startKind!=null && startKind.equals("widget")) {
                        new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.WidgetInfomation)
                        .setPositiveButton(R.string.tBack, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).show();
                        return;
                    }
                    //ダミーからPermissionへ遷移
                    Intent intent = new Intent(this,UserPermissionActivity.class);
                    intent.putExtra("first_settings", true);
                    startActivity(intent);
                    //オリジナルActivity終了させる。
                    finish();
                }
            }else if(settings.getBoolean("user_permission_accept", false)){
                if(this.settings.getString("save_location", "NO_SETTING").equals("NO_SETTING")){
                    Intent intent = new Intent(this, SettingSaveLocationActivity.class);
                    intent.putExtra("first_settings", true);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("widget_call_act", byWidgetActNo);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }
}
