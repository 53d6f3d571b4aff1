/*
 * Runs a two-pane settings screen: a list of seven categories sits in the left pane, and the
 * detail fragment for the chosen category fills the setting_details container. Edit and selection
 * screens are pushed over that detail fragment on the back stack. Calendar groups and views come
 * from the app's own calendar provider or the platform calendar provider, chosen by the
 * "save_location" preference, and they are written through ContentDBHelper tables such as
 * Calendars, CalendarViews, CalendarsWithView, ViewappSettings and WeekColors. A child screen
 * hands its result to the fragment that opened it through an interface injected with setInterface,
 * then pops itself. The static mContext, set in onCreate, serves most fragments for providers,
 * dialogs and toasts.
 */
package jp.co.velbemex.android.elenotehd.hd.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.HolidayLoadTask;
import jp.co.velbemex.android.elenotehd.LoadHolidayActivity;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.appwidget.Daily2x3;
import jp.co.velbemex.android.elenotehd.appwidget.Monthly5x4;
import jp.co.velbemex.android.elenotehd.appwidget.Todo2x3;
import jp.co.velbemex.android.elenotehd.appwidget.Weekly4x2;
import jp.co.velbemex.android.elenotehd.appwidget.WidgetSettingData;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.util.GroupReceiver;
import jp.co.velbemex.android.elenotehd.calendar.view.ColorPicker;
import jp.co.velbemex.android.elenotehd.contents.TodoSyncObserver;
import jp.co.velbemex.android.elenotehd.contents.BackupActivity;
import jp.co.velbemex.android.elenotehd.contents.RestoreActivity;
import jp.co.velbemex.android.elenotehd.contents.TodoSyncTask;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Every fragment below is a static nested class, so it reaches this activity only through the
 * static members mContext, reDrawReq, LOGTAG and TABLE_CALENDARS, not through an outer instance.
 */
public class SettingActivity extends Activity {
    private int stackCount = 0;
    static final String LOGTAG = SettingActivity.class.getSimpleName();
    /**
     * Raised by SettingEditCalendarGroup when a group is saved with a color other than the one
     * held when its picker was last opened. onKeyDown turns it into RESULT_OK on back. Being
     * static, it keeps its value across activity instances in the same process, and nothing in
     * this class clears it.
     */
    static boolean reDrawReq = false;
    /**
     * Assigned in onCreate and replaced by each new instance. The nested fragments use it for
     * content resolvers, preferences, dialogs and toasts, so they depend on the activity's
     * onCreate having run before their views are built.
     */
    static Context mContext;

    /**
     * Calendars table of the app's own provider. It is used whenever save_location is not
     * "google", and group deletes always count rows here.
     */
    static final Uri TABLE_CALENDARS = Uri
            .parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogWriter.d(LOGTAG, "SettingActivity onCreate");
        // The layout must provide setting_titles for the list pane and setting_details for the
        // detail pane. SettingFragment looks for setting_details to decide whether dual-pane mode
        // applies.
        setContentView(R.layout.setting);
        // Set before any fragment is created, because the fragments read mContext while building
        // their views.
        mContext = this;
        // The list fragment goes in its own pane, beside the container that holds the detail
        // fragments. Its onActivityCreated then finds that container visible and takes the
        // dual-pane path.
        SettingFragment st = new SettingFragment();

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.setting_titles, st);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commit() is asynchronous, so the list fragment's onActivityCreated, and with it the
        // first detail fragment, runs after onCreate returns.
        ft.commit();
        stackCount = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogWriter.d(LOGTAG, "onPause");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        LogWriter.d(LOGTAG, "### onKeyDown");
        // Only the back key is examined. Every key, back included, still goes to the default
        // handling below, which finishes the activity on back, so the result has to be set before
        // calling through.
        if (keyCode  == KeyEvent.KEYCODE_BACK ) {

            // Without reDrawReq the activity's result stays at the default, unless a fragment such
            // as SettingLoadHoliday or SettingCalendarViewEdit has already set one.
            if(reDrawReq) {
                setResult(RESULT_OK);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Single-pane holder for details. In landscape it finishes at once; in portrait it only logs
     * and adds no fragment of its own.
     */
    public static class DetailsActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            LogWriter.d(LOGTAG, "DetailsActivity onCreate");
            // A landscape start finishes immediately and returns before any setup.
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                LogWriter.d(LOGTAG, "DetailsActivity Landscape");
                finish();
                return;
            }
            if (savedInstanceState == null) {
                LogWriter.d(LOGTAG, "DetailsActivity During initial setup");
            }
        }
    }

    /**
     * Left-pane category list. mCurCheckPosition is the row last requested and mShownCheckPosition
     * the row whose detail fragment is on screen. Both are kept in the saved-state bundle, so a
     * recreated screen remembers the same category.
     */
    public static class SettingFragment extends ListFragment {
        boolean mDualPane;
        int mCurCheckPosition = 0;
        /**
         * -1 means no detail fragment has been shown yet, so the first showDetails call always
         * builds one.
         */
        int mShownCheckPosition = -1;
        SimpleAdapter mAdapter;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            LogWriter.d(LOGTAG, "SettingFragment onActivityCreated");
            // Appears only if the adapter is empty; getListData always supplies seven rows.
            setEmptyText("ERROR : No item");

            // Each row map uses the keys "item" and "desc", bound in that order to the title and
            // description views of setting_titlelist.
            mAdapter = new SimpleAdapter(getActivity(), getListData(), R.layout.setting_titlelist,
                    new String[]{"item", "desc"},
                    new int[]{R.id.setting_title_item, R.id.setting_title_desc});
            setListAdapter(mAdapter);
            View detailsFrame = getActivity().findViewById(R.id.setting_details);
            // Dual-pane only when the activity layout has a setting_details container that is
            // visible. Otherwise showDetails just logs an error and the list does nothing.
            mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

            if (savedInstanceState != null) {

                // Restores the last requested and last shown rows. The defaults 0 and -1 match the
                // fields' starting values, so a missing key behaves like a fresh start.
                mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
                mShownCheckPosition = savedInstanceState.getInt("shownChoice", -1);
            }

            if (mDualPane) {


                // Single choice mode with a blue selector keeps the current category highlighted.
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                getListView().setSelector(new PaintDrawable(Color.BLUE));
                // Opens a detail pane at start: category 0 on a fresh start, or the saved row
                // after recreation. If the saved shownChoice equals it, showDetails skips the
                // replace, e.g. saved 3 and 3 builds nothing new.
                showDetails(mCurCheckPosition);
            }
        }

        private List<Map<String, String>> getListData() {
            String[][] values;
            List<Map<String, String>> listData = new ArrayList<Map<String, String>>();

            values = new String[][]{{"item", "カレンダービュー設定"},
                    {"desc", "カレンダービューの管理を行います。"}};
            listData.add(getMapData(values));
            values = new String[][]{{"item", "カレンダーグループ設定"},
                    {"desc", "カレンダーグループの管理を行います。"}};
            listData.add(getMapData(values));
            values = new String[][]{{"item", "カレンダー保存場所"},
                    {"desc", "カレンダーの保存場所を変更します。"}};
            listData.add(getMapData(values));
            values = new String[][]{{"item", "ウィジェット設定"},
                    {"desc", "ウィジェットの設定を行います。"}};
            listData.add(getMapData(values));
            values = new String[][]{{"item", "TODO設定"},
                    {"desc", "TODOの管理を行います。"}};
            listData.add(getMapData(values));
            values = new String[][]{{"item", "休日情報取得"},
                    {"desc", "Googleカレンダーから休日情報を取得します。"}};
            listData.add(getMapData(values));
            values = new String[][]{{"item", "バックアップ・復元"},
                    {"desc", "データのバックアップと復元を行います。"}};
            listData.add(getMapData(values));
            return listData;
        }

        /**
         * Turns key/value pairs into a map. Each inner array needs two entries with the key first,
         * and a repeated key keeps the last value.
         */
        private Map<String, String> getMapData(String[][] values) {
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < values.length; i++) {
                map.put(values[i][0], values[i][1]);
            }
            return map;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            LogWriter.d(LOGTAG, "SettingFragment onSaveInstanceState");
            // Uses the same keys that onActivityCreated reads back.
            outState.putInt("curChoice", mCurCheckPosition);
            outState.putInt("shownChoice", mShownCheckPosition);
        }

        //リストが押下されたとき
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            LogWriter.d(LOGTAG, "SettingFragment onListItemClick");
            // A click on the row already showing rebuilds nothing, because showDetails compares
            // the index against mShownCheckPosition.
            showDetails(position);
        }

        /**
         * Replaces the detail pane with the fragment for the given category index. Indexes outside
         * 0..6 only update the stored positions.
         */
        void showDetails(int index) {
            LogWriter.d(LOGTAG, "SettingFragment showDetails");
            // Stored before the dual-pane check, so a single-pane layout still remembers the
            // request and saves it with the instance state.
            mCurCheckPosition = index;

            if (mDualPane) {
                LogWriter.d(LOGTAG, "SettingFragment getListView");

                // 既に選択されている場合はアニメーション表示させない
                if (mShownCheckPosition != mCurCheckPosition) {

                    LogWriter.d(LOGTAG, "SettingFragment DetailsFragment$newInstance");


                    FragmentManager fm = getFragmentManager();
                    // Edit and selection screens are pushed onto the back stack above the category
                    // fragment, so switching category has to drop them first.
                    int popCount = fm.getBackStackEntryCount();

                    LogWriter.d(LOGTAG, "### popCount:" + popCount);

                    if (popCount > 0) {


                        // Pops back to before the oldest entry, inclusive, which removes every
                        // pushed screen. For example, with three edit screens stacked, popCount is
                        // 3; entry 0 and everything after it go, leaving the category fragment to
                        // be replaced below.
                        FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
                        fm.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    // Category fragments are installed with replace and without addToBackStack.
                    // Back from a category therefore leaves the activity instead of returning to
                    // the previous category.
                    FragmentTransaction ft = null;
                    switch (index) {
                        case 0:
                            SettingCalendarView scv = SettingCalendarView.newInstance(index);

                            ft = fm.beginTransaction();
                            ft.replace(R.id.setting_details, scv);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.commit();
                            break;
                        case 1:
                            SettingCalendarGroup scg = SettingCalendarGroup.newInstance(index);

                            ft = fm.beginTransaction();
                            ft.replace(R.id.setting_details, scg);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.commit();
                            break;
                        case 2:
                            SettingSaveLocation ssl = SettingSaveLocation.newInstance(index);

                            ft = fm.beginTransaction();
                            ft.replace(R.id.setting_details, ssl);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.commit();
                            break;
                        case 3:
                            SettingWidget sw = SettingWidget.newInstance(index);

                            ft = fm.beginTransaction();
                            ft.replace(R.id.setting_details, sw);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.commit();
                            break;
                        case 4:
                            SettingTodo std = SettingTodo.newInstance(index);

                            ft = fm.beginTransaction();
                            ft.replace(R.id.setting_details, std);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.commit();
                            break;
                        case 5:
                            SettingLoadHoliday sh = SettingLoadHoliday.newInstance(index);

                            ft = fm.beginTransaction();
                            ft.replace(R.id.setting_details, sh);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.commit();
                            break;
                        case 6:
                            SettingBackupRestore sbr = SettingBackupRestore.newInstance(index);

                            ft = fm.beginTransaction();
                            ft.replace(R.id.setting_details, sbr);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.commit();
                            break;
                        default:
                            break;
                    }

                    // Recorded even for an index outside 0..6 that replaced nothing, so a repeated
                    // click on that same index is also ignored.
                    mShownCheckPosition = index;
                }

            } else {

                // Single-pane layouts get no detail screen from here; only the log line records
                // the click.
                LogWriter.e(LOGTAG, "!!! not DualPlane !!!");

            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }


    /**
     * Row model for calendar group lists. id, display name and color come from group cursor
     * columns 0, 1 and 2, and check holds the selection state in SettingGroupSelect.
     */
    static class GroupData {
        private String url;
        private String displayName;
        private int color;
        private int id;
        /**
         * False by default. SettingGroupSelect sets it for preselected groups, and setOkResult
         * marks a newly created group true.
         */
        private boolean check = false;

        public String getUrl() {
            return url;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public boolean isCheck() {
            return check;
        }
    }

    /**
     * Shows the save-location choice as a radio group. Its OK button is handled by
     * SaveLocationClickListener, which is given this fragment.
     */
    public static class SettingSaveLocation extends Fragment {
        RadioGroup group;
        /**
         * Copied from the hosting activity's intent extra "chkRunning", true when that extra is
         * absent.
         */
        boolean chkRunning = true;

        /**
         * Arguments go through setArguments so the framework keeps them if it recreates the
         * fragment. Each category factory stores the list row index the same way.
         */
        public static SettingSaveLocation newInstance(int index) {
            LogWriter.d(LOGTAG, "setting_version newInstance");
            SettingSaveLocation f = new SettingSaveLocation();
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "settingSaveLocation onCreateView");
            View savelocFrame = null;
            // A null container means there is no parent to attach to, so no view is built and no
            // listener is set. The fragments below use the same guard.
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                LogWriter.d(LOGTAG, "view create");
                // The save-location preference lives in a private named preferences file, the same
                // file the other fragments read through mContext.
                final SharedPreferences settings = getActivity().getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
                savelocFrame = inflater.inflate(R.layout.setting_save_location, container, false);
                group = (RadioGroup) savelocFrame.findViewById(R.id.save_loc_radio);
                // Only the exact value "google" checks the platform option. Anything else,
                // including an absent value (default "local" here), checks the local option.
                if (settings.getString("save_location", "local").equals("google")) {
                    group.check(R.id.loc_google);
                } else {
                    group.check(R.id.loc_velbemex);
                }

                chkRunning = getActivity().getIntent().getBooleanExtra("chkRunning", true);

                Button okButton = (Button) savelocFrame.findViewById(R.id.save_loc_Button);
                okButton.setOnClickListener(new SaveLocationClickListener(this));
            }
            return savelocFrame;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

    }

    /**
     * Lists calendar groups from the provider chosen by save_location. With "google" the list is
     * read-only apart from a reload button that asks the platform to sync. Otherwise a row click
     * opens the group editor, a long-press offers edit or delete, and a new-group button appears.
     * The class implements Setting_calendarGroup_Interface so the editor can hand back a saved
     * group.
     */
    public static class SettingCalendarGroup extends Fragment
            implements Setting_calendarGroup_Interface {

        /**
         * Matches the list rows one to one: adapter position N is index N here. The click,
         * context-menu and delete paths all depend on that.
         */
        List<GroupData> group_dataList;
        ListView group_list;
        Uri group_uriBox;
        /**
         * Registered when the reload path runs. onPause unregisters it and clears the field, so
         * the receiver is dropped whenever the fragment pauses.
         */
        GroupReceiver mReceiver;
        GroupAdapter group_adapter;
        private Button group_new_button;
        ColumnNameManager columnNameManager;
        /**
         * Read once in onCreateView. It also decides whether onCreateContextMenu offers any items.
         */
        private String save_location;

        public static SettingCalendarGroup newInstance(int index) {
            LogWriter.d(LOGTAG, "settingCalendarGroup newInstance");
            SettingCalendarGroup f = new SettingCalendarGroup();
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);
            return f;
        }

        /**
         * Rebuilds the list when the reload's sync reports a state change.
         */
        final Handler callback = new GroupListHandler(this);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "settingCalendarGroup onCreateView");
            // Created for each view. The queries below read COLUMN_STRINGS positions 0, 1 and 2 as
            // id, display name and color, so the column list must keep that order.
            columnNameManager = new ColumnNameManager(getActivity());
            View cgFrame = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;
            } else {
                LogWriter.d(LOGTAG, "view create");

                cgFrame = inflater.inflate(R.layout.setting_calendar_group, container, false);

                group_list = (ListView) cgFrame.findViewById(R.id.setting_calendar_group_list);

                SharedPreferences settings = mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);

                int ver = Integer.parseInt(Build.VERSION.SDK);


                // An absent preference counts as "google" here, so a fresh install reads groups
                // from the platform calendar provider.
                save_location = settings.getString("save_location", "google");

                if (save_location.equals("google")) {

                    if (ver < 8) {
                        group_uriBox = Uri.parse("content://calendar/calendars");
                    } else {
                        group_uriBox = Uri.parse("content://com.android.calendar/calendars");
                    }


                    Button reloadButton = (Button) cgFrame.findViewById(R.id.setting_calendar_group_reload_button);
                    reloadButton.setVisibility(View.VISIBLE);
                    // The reload button is shown only for platform storage. GroupSyncClickListener
                    // is given this fragment, and the callback handler above is what the sync
                    // result reaches.
                    reloadButton.setOnClickListener(new GroupSyncClickListener(this));

                } else {
                    group_uriBox = TABLE_CALENDARS;
                    // Only groups in the app's own provider are editable, so only this branch
                    // makes a row click open the editor.
                    group_list.setOnItemClickListener(new setItemLisner());

                    group_new_button = (Button) cgFrame
                            .findViewById(R.id.setting_calendar_group_new_Button);

                    // The new-group button becomes visible only for local storage.
                    // GroupAddClickListener is given this fragment.
                    group_new_button.setVisibility(View.VISIBLE);

                    group_new_button.setOnClickListener(new GroupAddClickListener(this));
                }

                // No selection or sort order is given, so rows come in the provider's default
                // order. A null cursor leaves the list empty rather than failing.
                Cursor group_cursor = mContext.getContentResolver().query(group_uriBox, columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null);
                group_dataList = new ArrayList<GroupData>();
                if (group_cursor != null) {
                    while (group_cursor.moveToNext()) {
                        GroupData data = new GroupData();

                        data.setId(group_cursor.getInt(0));
                        data.setDisplayName(group_cursor.getString(1));
                        data.setColor(group_cursor.getInt(2));

                        group_dataList.add(data);

                    }
                    group_cursor.close();
                }

                // The adapter holds the same list object as group_dataList. Adding to or removing
                // from the list, then calling notifyDataSetChanged, updates the rows.
                group_adapter = new GroupAdapter(mContext, R.layout.setting_group_list_item, group_dataList);


                group_list.setAdapter(group_adapter);
                // A long-press on a row goes to onCreateContextMenu below.
                registerForContextMenu(group_list);


            }


            return cgFrame;
        }

        @Override
        public void onPause() {
            super.onPause();

            // Set by the reload button's listener.
            if (mReceiver != null) {

                // Unregistered from mContext, the same context it was registered with.
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }

        /**
         * With "google" storage no items are added, so a long-press shows no menu. Item ids 1
         * (edit) and 2 (delete) must match the switch in onContextItemSelected.
         */
        @Override
        public final void onCreateContextMenu(ContextMenu menu, View v,
                                              ContextMenu.ContextMenuInfo menuInfo) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int index = info.position;
            LogWriter.d(LOGTAG, "### SettingCalendarGroup onCreateContextMenu");
            if (!save_location.equals("google") && index >= 0) {
                menu.setHeaderTitle(R.string.ContextMenuTitle);
                menu.add(0, 1, 0, R.string.ContextMenuEdit);
                menu.add(0, 2, 0, R.string.delete);

                super.onCreateContextMenu(menu, v, menuInfo);

            }
        }

        @Override
        public final boolean onContextItemSelected(MenuItem item) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // info.position is the long-pressed row and indexes group_dataList directly.
            int index = info.position;
            LogWriter.d(LOGTAG, "### SettingCalendarGroup onContextItemSelected");
            switch (item.getItemId()) {
                case 1:

                    moveToEditGroupDisplay(index);
                    break;

                case 2:

                    deleteGroup(index);
                    break;


                default:
                    break;
            }
            // Returns the superclass result even after handling the item, so this method does not
            // report the event as consumed.
            return super.onContextItemSelected(item);
        }

        @Override
        public void setOkResult(int id, String displayName, int color) {
            GroupData gData = new GroupData();

            gData.setId(id);
            gData.setDisplayName(displayName);
            gData.setCheck(true);
            gData.setColor(color);

            group_dataList.add(gData);


        }

        @Override
        public void setDeleteResult(int id, boolean delete) {

        }


        /**
         * Attached only for local storage. The clicked position indexes group_dataList.
         */
        private class setItemLisner implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                int index = position;

                LogWriter.d(LOGTAG, "### SettingCalendarGroup onItemClick index=" + index);
                moveToEditGroupDisplay(index);
            }

        }


        /**
         * Builds each group row from a color bar and a name. The check image is always hidden
         * because this screen only edits groups.
         */
        public class GroupAdapter extends ArrayAdapter<GroupData> {

            private final LayoutInflater inflater;

            private final List<GroupData> dataList;

            public GroupAdapter(Context context, int listId, List<GroupData> dataList) {
                super(context, listId, dataList);
                inflater = LayoutInflater.from(context);
                this.dataList = dataList;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // convertView is reused when given, so every view in the row, the hidden check
                // image included, is set on each call.
                if (convertView == null) {
                    view = inflater.inflate(R.layout.setting_group_list_item, null);
                } else {
                    view = convertView;
                }

                ImageView colorBar = (ImageView) view.findViewById(R.id.color_bar);
                colorBar.setBackgroundColor(dataList.get(position).getColor());

                ImageView imageCheck = (ImageView) view.findViewById(R.id.check);
                imageCheck.setVisibility(View.GONE);
                TextView text = (TextView) view.findViewById(R.id.setting_gropu_list_item_display_name);

                text.setText(dataList.get(position).getDisplayName());
                return view;
            }

        }

        /**
         * Opens the editor for the group at index, using that group's provider id, with this
         * fragment set to receive setOkResult. The editor goes on the back stack so save or cancel
         * returns here, and showDetails clears it on a category change.
         */
        private void moveToEditGroupDisplay(int index) {
            LogWriter.d(LOGTAG, "### SettingCalendarGroup moveToEditGroupDisplay");
            Fragment sesig = SettingEditCalendarGroup.newInstance(
                    group_dataList.get(index).getId());
            ((SettingEditCalendarGroup) sesig).setInterface(SettingCalendarGroup.this);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.setting_details, sesig);
            ft.addToBackStack(null);
            ft.commit();


        }

        private void deleteGroup(final int index) {
            LogWriter.d(LOGTAG, "### settingEditCalendarGroup deleteGroup index=" + index);
            // The count always comes from the app's own Calendars table. This path is only
            // reachable for local storage, where the context menu exists.
            Uri uriBox = TABLE_CALENDARS;
            Cursor cursor = mContext.getContentResolver().query(uriBox, columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null);

            // One or fewer rows blocks the delete with a toast; a null cursor skips the guard and
            // goes straight to the dialog. Example: with groups A and B the count is 2, so B may
            // be deleted; once only A is left, the toast shows instead.
            if (cursor != null && (cursor.getCount() <= 1)) {
                Toast toast = Toast.makeText(mContext, R.string.group_not_deleteMsg, Toast.LENGTH_SHORT);

                toast.show();

            } else {

                // The id is captured before the dialog opens, because the OK listener runs later.
                final int groupId = group_dataList.get(index).getId();

                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.tag_calendar_group)
                        .setMessage(R.string.deleteGroupMsg)
                        .setPositiveButton(R.string.OK,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {

                                        // The row leaves group_dataList as soon as OK is pressed.
                                        // A result of -1 from GroupDeleteClickListener.deleteGroup
                                        // shows groupDeleteErrorMsg; any other result refreshes
                                        // the adapter.
                                        group_dataList.remove(index);
                                        int result = GroupDeleteClickListener.deleteGroup(mContext, groupId);
                                        if (result == -1) {
                                            Toast toast = Toast.makeText(mContext, R.string.groupDeleteErrorMsg, Toast.LENGTH_SHORT);

                                            toast.show();

                                        } else {

                                            group_adapter.notifyDataSetChanged();
                                        }

                                    }
                                }
                        )
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
            // The cursor is closed right after the dialog is shown, since the dialog's listener
            // never reads it.
            if (cursor != null) {
                cursor.close();
            }

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }


    }

    /**
     * Edits one row of the app's own Calendars table, or creates one when the id argument is -1.
     * It writes through ContentDBHelper directly, reports the saved id, name and color to
     * mInterface, and pops itself off the back stack. setInterface must be called before the
     * fragment is shown, because save calls mInterface without a null check.
     */
    public static class SettingEditCalendarGroup extends Fragment {
        EditText groupEdit;
        Setting_calendarGroup_Interface mInterface;
        private Button colorButton;
        private Button deleteButton;
        private Button saveButton;
        private Button cancelButton;
        private ViewGroup mContainer;
        ColorPicker colorPicker;
        /**
         * Opaque ARGB color shown on the color button until a stored group's color replaces it.
         */
        private static final int DEFAULT_COLOR = 0xFF29349C;

        private static final int DEFAULT_ACCESS_LEVEL = 700;
        /**
         * Provider id of the group being edited. It is -1 for a new group until the insert assigns
         * the new row id.
         */
        int id;
        /**
         * The color when the picker was last opened. Saving with another color asks for a redraw.
         */
        int oldColor = 0;
        ColumnNameManager columnNameManager;

        /**
         * An id of -1 means create; any other value loads that group in onCreateView.
         */
        public static SettingEditCalendarGroup newInstance(int id) {
            LogWriter.d(LOGTAG, "settingCalendarGroup newInstance id:" + id);
            SettingEditCalendarGroup f = new SettingEditCalendarGroup();
            Bundle args = new Bundle();
            args.putInt("id", id);
            f.setArguments(args);
            return f;
        }

        public void setInterface(Setting_calendarGroup_Interface pInterface) {
            mInterface = pInterface;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            columnNameManager = new ColumnNameManager(getActivity());
            LogWriter.d(LOGTAG, "settingEditCalendarGroup onCreateView");

            View cgEdit = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                LogWriter.d(LOGTAG, "view create");
                // Kept so onPause and onDestroy can hide the soft keyboard using the container's
                // window token.
                mContainer = container;

                cgEdit = inflater.inflate(R.layout.setting_edit_calendargroup, container, false);
                colorButton = (Button) cgEdit.findViewById(R.id.setting_edit_group_colorButton);
                saveButton = (Button) cgEdit.findViewById(R.id.setting_edit_group_saveButton);
                cancelButton = (Button) cgEdit.findViewById(R.id.setting_edit_group_cancelButton);
                deleteButton = (Button) cgEdit.findViewById(R.id.setting_edit_group_deleteButton);
                groupEdit = (EditText) cgEdit.findViewById(R.id.setting_edit_group_groupName);
                colorButton.setBackgroundColor(DEFAULT_COLOR);
                // The picker holds the chosen color and is given the color button, whose
                // background was just set to the default.
                colorPicker = new ColorPicker(mContext, colorButton);

                colorButton.setOnClickListener(new Button.OnClickListener() {
                    final SettingEditCalendarGroup group = SettingEditCalendarGroup.this;

                    public void onClick(View view) {
                        this.group.oldColor = this.group.colorPicker.getCurrentColor();
                        this.group.colorPicker.show();
                    }
                });
                saveButton.setOnClickListener(new Button.OnClickListener() {
                    final SettingEditCalendarGroup group = SettingEditCalendarGroup.this;

                    public void onClick(View view) {

                        // An empty name shows group_no_name_alert and writes nothing.
                        if (!(TextUtils.isEmpty(group.groupEdit.getText()))) {


                            ContentDBHelper helper = new ContentDBHelper(SettingActivity.mContext);
                            SQLiteDatabase db = helper.getWritableDatabase();
                            // Compared with the color held when the picker was last opened. If the
                            // picker was never opened, oldColor is still 0, so a group saved with
                            // any non-zero color raises reDrawReq.
                            int newColor = group.colorPicker.getCurrentColor();
                            if (newColor != group.oldColor) {
                                SettingActivity.reDrawReq = true;
                            }

                            ContentValues groupValues = new ContentValues();
                            // The name goes into both the "name" column and the display-name
                            // column named by ColumnNameManager. The access level is
                            // CalendarContract's owner level, and the timezone is the default
                            // zone's display name.
                            groupValues.put("name", group.groupEdit.getText().toString());
                            groupValues.put(group.columnNameManager.getGroupTable()
                                    .COLUMN_NAME_DISPLAY_NAME_STRING, group.groupEdit.getText().toString());
                            groupValues.put(group.columnNameManager.getGroupTable()
                                    .COLUMN_NAME_COLOR_STRING, group.colorPicker.getCurrentColor());
                            groupValues.put(group.columnNameManager.getGroupTable()
                                    .COLUMN_NAME_ACCESS_LEVEL_STRING, Calendars.CAL_ACCESS_OWNER);
                            groupValues.put("timezone", TimeZone.getDefault().getDisplayName());

                            Bundle b = group.getArguments();
                            // Both this argument and the field id come from the same "id"
                            // argument, so an existing group is updated under its own id and -1
                            // leads to an insert.
                            int value = b.getInt("id", -1);
                            if (value != -1) {
                                // update
                                db.update("Calendars",
                                        groupValues, "_id=" + group.id, null);
                            } else {
                                // insert
                                group.id = (int) db.insert("Calendars", null, groupValues);

                                // After an insert, the row's url column is set to its own new id;
                                // for example, a row inserted as id 12 gets url 12.
                                ContentValues u = new ContentValues();
                                u.put("url", group.id);

                                db.update("Calendars",
                                        u, "_id=" + group.id, null);
                            }
                            // Reports to the opener before popping. The color is read from the
                            // picker again, the same value as newColor.
                            group.mInterface.setOkResult(group.id, group.groupEdit.getText().toString(),
                                    group.colorPicker.getCurrentColor());
                            LogWriter.d(SettingActivity.LOGTAG, "### settingEditCalendarGroup popBack saveButton");
                            FragmentManager fm =group.getFragmentManager();
                            // popBackStack is asynchronous, so the widget update and db.close
                            // below still run in this handler.
                            fm.popBackStack();

                            // Asks the app-widget update service to redraw with the changed group.
                            Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
                            group.getActivity().startService(intentWidgetService);
                            db.close();
                        } else {
                            Toast toast = Toast.makeText(SettingActivity.mContext, R.string.group_no_name_alert, Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    }
                });


                // A missing argument reads as -1, the same as a new group.
                id = getArguments().getInt("id", -1);
                // Stays true when there is no id or no stored row, and in that case the delete
                // button is hidden.
                boolean flg = true;
                if (id != -1) {
                    ContentDBHelper helper = new ContentDBHelper(mContext);
                    SQLiteDatabase db = helper.getWritableDatabase();

                    // Reads columns 1 and 2 as name and color, the same order the group list uses.
                    Cursor cursor = db.query("Calendars", columnNameManager.getGroupTable().COLUMN_STRINGS, "_id=" + id, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            groupEdit.setText(cursor.getString(1));
                            colorButton.setBackgroundColor(cursor.getInt(2));
                            // The picker gets the stored color too, so saving without opening the
                            // picker keeps that color rather than DEFAULT_COLOR.
                            colorPicker.setCurrentColor(cursor.getInt(2));
                            flg = false;
                        }
                        cursor.close();

                    }
                    db.close();
                }
                if (flg) {
                    deleteButton.setVisibility(View.GONE);
                }
                cancelButton.setOnClickListener(new Button.OnClickListener() {

                    public void onClick(View v) {

                        LogWriter.d(LOGTAG, "### settingEditCalendarGroup onCancel");
                        // Cancel pops without calling mInterface, so the opener receives no
                        // result.
                        getActivity().getFragmentManager().popBackStack();

                    }
                });
                deleteButton.setOnClickListener(new Button.OnClickListener() {
                    final SettingEditCalendarGroup group = SettingEditCalendarGroup.this;

                    public void onClick(View view) {

                        Uri uriBox = SettingActivity.TABLE_CALENDARS;
                        ContentResolver mResolver = SettingActivity.mContext.getContentResolver();

                        // Counts rows in the app's own Calendars table. One or fewer shows
                        // group_not_deleteMsg instead of the dialog, and a null cursor lets the
                        // delete proceed.
                        Cursor cc = mResolver.query(uriBox, group.columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null);

                        if (cc == null || cc.getCount() > 1) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.mContext);
                            builder.setTitle(R.string.tag_calendar_group)
                                    .setMessage(R.string.deleteGroupMsg)
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            ContentDBHelper dbHelper = new ContentDBHelper(SettingActivity.mContext);
                                            SQLiteDatabase db = dbHelper.getWritableDatabase();

                                            // Events whose calendar_id is this group go first,
                                            // then the group row itself, both on the same
                                            // connection.
                                            db.delete("Events", "calendar_id=" + group.id, null);
                                            db.delete("Calendars", "_id=" + group.id, null);
                                            db.close();
                                            // Reports the delete. SettingCalendarGroup and
                                            // SettingGroupSelect leave this empty and rebuild
                                            // their lists from the provider when their views are
                                            // recreated.
                                            group.mInterface.setDeleteResult(group.id, true);

                                            LogWriter.d(SettingActivity.LOGTAG, "### settingEditCalendarGroup popBack deleteButton");
                                            FragmentManager fm =group.getFragmentManager();
                                            fm.popBackStack();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();

                        } else {

                            Toast toast = Toast.makeText(SettingActivity.mContext, R.string.group_not_deleteMsg, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        if (cc != null) cc.close();
                    }
                });
            }
            return cgEdit;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Hides the keyboard the name field may have opened. The same step runs again in
            // onDestroy.
            if (mContainer != null) {

                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mContainer.getWindowToken(), 0);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mContainer != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mContainer.getWindowToken(), 0);
            }


        }
    }

    /**
     * Lists calendar views, the CalendarViews rows whose save_location matches the preference. A
     * row click, the context-menu edit or the add button opens SettingCalendarViewEdit. The
     * context-menu delete is refused for the current view and for the last remaining view.
     */
    public static class SettingCalendarView extends Fragment {
        ViewAdapter view_adapter;
        List<ViewData> view_dataList;
        private ListView selectList = null;
        /**
         * Preference key holding the id of the view now in use; that view cannot be deleted here.
         */
        private static final String CURRENT_CALENDAR_VIEW = "current_calendar_view";
        private String save_location;
        private SharedPreferences settings;

        public static SettingCalendarView newInstance(int index) {
            LogWriter.d(LOGTAG, "settingCalendarView newInstance");
            SettingCalendarView f = new SettingCalendarView();
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "settingCalendarView onCreateView");
            View cvFrame = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                LogWriter.d(LOGTAG, "view create");
                cvFrame = inflater.inflate(R.layout.setting_calendar_view, container, false);
                selectList = (ListView) cvFrame.findViewById(R.id.setting_calendar_view_list);
                settings = mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
                save_location = settings.getString("save_location", "google");
                ContentDBHelper dbHelper = new ContentDBHelper(mContext);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Only views for the current save_location are listed, so changing the storage
                // shows a different set.
                Cursor view_cursor = db.query("CalendarViews", new String[]{"_id", "calendar_name"}, "save_location=?", new String[]{save_location}, null, null, null);

                view_dataList = new ArrayList<ViewData>();
                if (view_cursor != null) {
                    while (view_cursor.moveToNext()) {
                        ViewData data = new ViewData();

                        // Columns are looked up by name here, so the projection order does not
                        // matter.
                        data.setId(view_cursor.getInt(view_cursor.getColumnIndex("_id")));
                        data.setViewName(view_cursor.getString(view_cursor.getColumnIndex("calendar_name")));

                        view_dataList.add(data);

                    }
                    view_cursor.close();
                }

                view_adapter = new ViewAdapter(mContext, R.layout.setting_calendar_view_list, view_dataList);


                selectList.setAdapter(view_adapter);
                registerForContextMenu(selectList);
                selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes view_dataList, which backs the adapter in the same
                        // order.
                        setEditCalendarViewFragmnet(view_dataList.get(position).getId());
                    }
                });


                Button cvButton = (Button) cvFrame.findViewById(R.id.setting_calendar_view_Button);
                // ViewAddClickListener is given this fragment for the add path.
                cvButton.setOnClickListener(new ViewAddClickListener(this));
                // The cursor is already closed, so the database can be closed here.
                db.close();

            }


            return cvFrame;
        }

        /**
         * Pushes the editor for the view id onto the back stack so its buttons can pop back to
         * this list; showDetails clears it on a category change.
         */
        final void setEditCalendarViewFragmnet(int id) {
            Fragment sbr = SettingCalendarViewEdit.newInstance(id);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.setting_details, sbr);
            ft.addToBackStack(null);
            ft.commit();

        }

        @Override
        public final void onCreateContextMenu(ContextMenu menu, View v,
                                              ContextMenu.ContextMenuInfo menuInfo) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int index = info.position;
            // Edit (1) and delete (2) are offered for any valid row, with no storage restriction,
            // unlike the group list.
            if (index >= 0) {
                menu.setHeaderTitle(R.string.ContextMenuTitle);
                menu.add(0, 1, 0, R.string.ContextMenuEdit);
                menu.add(0, 2, 0, R.string.delete);

                super.onCreateContextMenu(menu, v, menuInfo);

            }
        }

        @Override
        public final boolean onContextItemSelected(MenuItem item) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            final int index = info.position;
            switch (item.getItemId()) {
                case 1:
                    setEditCalendarViewFragmnet(view_dataList.get(index).getId());
                    break;

                case 2:
                    final ContentDBHelper helper = new ContentDBHelper(mContext);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // Counts every view for the current storage, so the check below can keep at
                    // least one.
                    Cursor vcursor = db.query("CalendarViews", null, "save_location=?", new String[]{save_location}, null, null, null);

                    final int id = view_dataList.get(index).getId();
                    // The current view is checked first. Example: with views 3 and 5 and
                    // current_calendar_view 5, deleting 5 shows selected_view_not_deleteMsg, while
                    // deleting 3 passes to the count check, finds 2 rows, and opens the dialog.
                    if (settings.getInt(CURRENT_CALENDAR_VIEW, 0) == id) {
                        Toast toast = Toast.makeText(mContext, R.string.selected_view_not_deleteMsg, Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (vcursor != null && (vcursor.getCount() <= 1)) {
                        Toast toast = Toast.makeText(mContext, R.string.group_not_deleteMsg, Toast.LENGTH_SHORT);

                        toast.show();

                    } else {
                        // ViewDeleteClickListener receives this fragment, the helper, the view id
                        // and the list index. The database opened here is closed below, before the
                        // user answers the dialog.
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                .setTitle(R.string.delete)
                                .setMessage(R.string.DeleteMessage)
                                .setPositiveButton(R.string.delete, new ViewDeleteClickListener(this, helper, id, index))
                                .setNegativeButton(R.string.cancel, null)
                                .create();
                        alertDialog.show();
                    }
                    if (vcursor != null) {
                        vcursor.close();
                    }
                    db.close();
                    break;


                default:
                    break;
            }
            return super.onContextItemSelected(item);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }


        /**
         * Row model for the view list: the CalendarViews _id and calendar_name.
         */
        static class ViewData {
            private int id;
            private String viewName;

            private ViewData() {
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getViewName() {
                return viewName;
            }

            public void setViewName(String viewName) {
                this.viewName = viewName;
            }
        }

        /**
         * Binds only the view name. A reused row has its text reset on every call.
         */
        public class ViewAdapter extends ArrayAdapter<ViewData> {

            private final LayoutInflater inflater;

            private final List<ViewData> dataList;

            public ViewAdapter(Context context, int layout, List<ViewData> dataList) {
                super(context, layout, dataList);

                inflater = LayoutInflater.from(context);
                this.dataList = dataList;
            }


            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View view = null;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.setting_calendar_view_list, null);
                } else {
                    view = convertView;
                }
                TextView text = (TextView) view.findViewById(R.id.setting_calendar_view_list_text);

                text.setText(dataList.get(position).getViewName());
                return view;
            }

        }


    }

    /**
     * Edits or creates a calendar view. It holds the view's name, the package that draws it (the
     * tag of monthlySelectEdit), its settings URI (the tag of monthlyViewAppSettingButton) and its
     * calendar group ids. Groups and in-app display settings are chosen in child screens that
     * report back through Setting_group_Interface. The complete button writes CalendarViews and
     * CalendarsWithView, then either finishes first-time setup or returns the view id.
     */
    public static class SettingCalendarViewEdit extends Fragment implements Setting_group_Interface {
        private TextView title;
        private Button monthlySelectButton;
        private Button groupSelectButton;
        private Button cancelButton;
        private Button deleteButton;
        private Button completeButton;
        private static final String BASE_URI = "content://jp.co.velbemex.android.elenotehd.calendar/viewAppSettings/";
        /**
         * The monthly code is also the view_type that SettingViewAppPreference receives, so 0
         * selects the monthly items there and the monthly_setting_uri column.
         */
        private static final int REQUEST_CODE_APPSETTING_MONTHLY = 0;
        private static final int REQUEST_CODE_APPSETTING_WEEKLY = 1;
        private static final int REQUEST_CODE_APPSETTING_DAILY = 2;
        private static final int REQUEST_CODE_SELECT_GROUP = 3;
        private ViewGroup mContainer;
        /**
         * -1 for a new view; otherwise the CalendarViews _id being edited.
         */
        int id;
        /**
         * Calendar group ids to link to the view. Null means none chosen, and the complete button
         * will not save while it is null.
         */
        int[] calendarGroups;
        Button monthlyViewAppSettingButton;
        EditText monthlySelectEdit;
        EditText displayNameEdit;
        String save_location;
        SharedPreferences settings;
        /**
         * The "first_settings" preference. False means first-time setup: all groups are
         * preselected, cancel is hidden, and saving makes the new view current and starts the
         * holiday loader.
         */
        boolean firstSettings;
        /**
         * Opened in onCreateView and closed at its end, with setDefaultView using it in between.
         * The complete button reopens it before writing.
         */
        SQLiteDatabase db;

        /**
         * Static, so a settings URI chosen before a child screen opened survives the rebuild of
         * this fragment's view. onCreate clears it for each new editor instance.
         */
        private static String appSetingUri = null;

        private static final String CURRENT_CALENDAR_VIEW = "current_calendar_view";
        /**
         * Set once the groups have been initialised for this instance, so returning from
         * SettingGroupSelect with nothing checked leaves calendarGroups null instead of reloading
         * all groups.
         */
        private boolean firstSetDefaultView = false;
        /**
         * Static copy of the chosen package tag, kept across view rebuilds the same way as
         * appSetingUri.
         */
        static String rifill_data = null;
        private static ColumnNameManager columnNameManager;

        public static SettingCalendarViewEdit newInstance(int id) {
            LogWriter.d(LOGTAG, "settingCalendarViewEdit newInstance id:" + id);
            SettingCalendarViewEdit f = new SettingCalendarViewEdit();
            Bundle args = new Bundle();
            args.putInt("id", id);
            f.setArguments(args);
            return f;
        }

        @Override
        public void setGroupResult(int[] groups) {
            LogWriter.d(LOGTAG, "setGroupResult ");
            calendarGroups = groups;

        }

        @Override
        public void setResultTodo(int[] groups, String[] synids) {
        }


        @Override
        public void setAppViewResult(String uri) {
            LogWriter.d(LOGTAG, "setAppViewResult uri:" + uri);
            monthlyViewAppSettingButton.setTag(uri);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LogWriter.d(LOGTAG, "### onCreate");
            columnNameManager = new ColumnNameManager(getActivity());

            rifill_data = null;
            appSetingUri = null;

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            id = getArguments().getInt("id");
            LogWriter.d(LOGTAG, "settingCalendarViewEdit onCreateView");
            LogWriter.d(LOGTAG, "@@@ id:" + id);
            View cvEdit = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                LogWriter.d(LOGTAG, "view create");
                mContainer = container;
                // Before the fields point at new views, the tags on the previous views carry the
                // package and settings URI chosen before a child screen opened.
                if (monthlySelectEdit != null && monthlySelectEdit.getTag() != null) {
                    rifill_data = monthlySelectEdit.getTag().toString();
                    LogWriter.d(LOGTAG, "### onCreateView rifill_data:" + rifill_data);
                }
                if (monthlyViewAppSettingButton != null && monthlyViewAppSettingButton.getTag() != null) {
                    appSetingUri = monthlyViewAppSettingButton.getTag().toString();
                    LogWriter.d(LOGTAG, "### onCreateView appSetingUri:" + appSetingUri);
                }

                settings = mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
                // Defaults to false, so an absent preference is treated as first-time setup.
                firstSettings = settings.getBoolean("first_settings", false);
                cvEdit = inflater.inflate(R.layout.setting_edit_calendarview, container, false);
                title = (TextView) cvEdit.findViewById(R.id.setting_edit_calendar_title);
                monthlySelectEdit = (EditText) cvEdit.findViewById(R.id.setting_design_edit);
                monthlySelectButton = (Button) cvEdit.findViewById(R.id.setting_design_select_button);
                cancelButton = (Button) cvEdit.findViewById(R.id.setting_edit_calendarview_cancelButton);
                deleteButton = (Button) cvEdit.findViewById(R.id.setting_edit_calendarview_deleteButton);
                completeButton = (Button) cvEdit.findViewById(R.id.setting_edit_calendarview_completeButton);
                displayNameEdit = (EditText) cvEdit.findViewById(R.id.setting_name_edit);
                groupSelectButton = (Button) cvEdit.findViewById(R.id.setting_groupSelectButton);
                monthlyViewAppSettingButton = (Button) cvEdit.findViewById(R.id.setting_detailSelectButton);
                ContentDBHelper helper = new ContentDBHelper(mContext);
                db = helper.getWritableDatabase();
                save_location = settings.getString("save_location", "google");
                int ver = Integer.parseInt(Build.VERSION.SDK);

                // Starts with the built-in app's name and package tag. setDefaultView replaces
                // them for a stored view that uses another package.
                monthlySelectEdit.setText(R.string.default_calendar_group_name);
                // A non-null rifill_data means a package was chosen before a child screen opened,
                // and that choice takes precedence.
                if (rifill_data == null) {
                    monthlySelectEdit.setTag(mContext.getString(R.string.current_package));
                } else {
                    monthlySelectEdit.setTag(rifill_data);
                }
                LogWriter.d(LOGTAG, "### onCreateView monthlySelectEdit:" + monthlySelectEdit.getTag().toString());

                if (appSetingUri != null) {
                    monthlyViewAppSettingButton.setTag(appSetingUri);
                }

                LogWriter.d(LOGTAG, "### onCreateView monthlySelectEdit:" + monthlySelectEdit.getTag().toString());


                // First-time setup: if no groups are held yet, every group in the current provider
                // is preselected, and cancel is hidden so the user has to complete.
                if (!firstSettings) {
                    if (calendarGroups == null) {
                        groupSelectButton.setText(R.string.setting_group_title);

                        save_location = settings.getString("save_location", "google");
                        Uri uri = null;
                        if (save_location.equals("google")) {
                            if (ver < 8) {
                                uri = Uri.parse("content://calendar/calendars");
                            } else {
                                uri = Uri.parse("content://com.android.calendar/calendars");
                            }
                        } else {
                            uri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");
                        }

                        ContentResolver cr = mContext.getContentResolver();
                        Cursor groupCursor = cr.query(uri, columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null);
                        if (groupCursor != null) {
                            int i = 0;
                            // Sized from the row count and filled with each row's _id in cursor
                            // order.
                            calendarGroups = new int[groupCursor.getCount()];

                            while (groupCursor.moveToNext()) {

                                calendarGroups[i] = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
                                i++;

                            }
                            groupCursor.close();
                        }
                    }
                    cancelButton.setVisibility(View.GONE);
                }


                // The edit path loads the stored view; the new-view path below sets the title and
                // defaults instead.
                if (id != -1) {

                    setDefaultView(id);

                } else {
                    title.setText(getString(R.string.view_setting_title) + " | 新規追加");

                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(mContext);
                    // Shared default settings URI for type 0, saved by the default button of
                    // SettingViewAppPreference. It tags the button only when no URI came back from
                    // a child screen.
                    String defaultUri = pref.getString("default_app_setting_uri_0", null);

                    if (appSetingUri == null && defaultUri != null) {
                        monthlyViewAppSettingButton.setTag(defaultUri);
                    }


                    String save_location = settings.getString("save_location", "google");
                    Uri uri = null;
                    if (save_location.equals("google")) {
                        if (ver < 7) {
                            uri = Uri.parse("content://calendar/calendars");
                        } else {
                            uri = Uri.parse("content://com.android.calendar/calendars");
                        }
                    } else {
                        uri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");

                    }

                    // Only the first time: a choice of no groups made in SettingGroupSelect stays
                    // null, and saving refuses it.
                    if (calendarGroups == null && !firstSetDefaultView) {
                        Cursor groupCursor = mContext.getContentResolver().query(uri, columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null);
                        if (groupCursor != null) {
                            calendarGroups = new int[groupCursor.getCount()];
                            int i = 0;
                            while (groupCursor.moveToNext()) {

                                calendarGroups[i++] = groupCursor.getInt(groupCursor.getColumnIndex("_id"));

                            }
                            groupCursor.close();
                        }
                    }
                    // Set after the first build, so later rebuilds keep the user's group choice.
                    firstSetDefaultView = true;
                    LogWriter.d("test2", " tag=" + monthlyViewAppSettingButton.getTag());

                }
                // Listeners are attached to the freshly inflated views on every rebuild.
                setOnClickToButton();

                // Closes the shared db field; each listener that writes opens it again.
                db.close();
            }


            return cvEdit;
        }

        /**
         * Loads the view with _id calendarId and shows the delete button, the name and the title.
         * It also sets the package label and tag unless rifill_data holds an earlier choice, sets
         * the settings URI tag, and on the first build only reads the linked group ids from
         * CalendarsWithView. If that query returns a null cursor, every group in the current
         * provider is preselected instead.
         */
        private void setDefaultView(int calendarId) {

            // SQLite accepts == as equality in the where clause.
            Cursor cursor = db.query("CalendarViews", null, "_id==" + calendarId, null, null, null, null);
            if (cursor != null) {
                LogWriter.d(LOGTAG, "setDefaultView id:" + calendarId);
                if (cursor.moveToNext()) {
                    deleteButton.setVisibility(View.VISIBLE);
                    // Taken from the view row, so an edited view keeps its own storage even if the
                    // preference has changed since.
                    save_location = cursor.getString(cursor.getColumnIndex("save_location"));
                    PackageManager pm = getActivity().getPackageManager();
                    String displayName = cursor.getString(cursor.getColumnIndex("calendar_name"));
                    displayNameEdit.setText(displayName);
                    title.setText(getString(R.string.view_setting_title) + " | " + displayName);
                    LogWriter.d(LOGTAG, "@@@ save_location:" + save_location);
                    LogWriter.d(LOGTAG, "@@@ displayName:" + displayName);
                    try {

                        if (rifill_data == null) {
                            CharSequence nameStr = null;
                            // A package other than this app's shows its installed label; this
                            // app's package shows default_calendar_group_name.
                            if (!mContext.getString(R.string.current_package).equals(cursor.getString(cursor.getColumnIndex("monthly_view_package")))) {

                                // Throws NameNotFoundException if the stored package is no longer
                                // installed. The catch then leaves the package as onCreateView set
                                // it; the settings URI and the groups below still load.
                                ApplicationInfo ai = pm.getApplicationInfo(cursor.getString(cursor.getColumnIndex("monthly_view_package")), 0);
                                nameStr = pm.getApplicationLabel(ai);

                            } else {
                                nameStr = getString(R.string.default_calendar_group_name);
                            }
                            monthlySelectEdit.setText(nameStr);
                            monthlySelectEdit.setTag(cursor.getString(cursor.getColumnIndex("monthly_view_package")));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Set from the row on every rebuild, overriding the tag onCreateView restored
                    // from appSetingUri.
                    monthlyViewAppSettingButton.setTag(cursor.getString(cursor
                            .getColumnIndex("monthly_setting_uri")));

                    Cursor groupCursor = db.query("CalendarsWithView", null, "view_id==" + id + " and save_location=?", new String[]{save_location}, null, null, null);
                    // Read only on the first build and only while no groups are held. A view with
                    // no link rows gets an empty array, not null.
                    if (groupCursor != null && !firstSetDefaultView && calendarGroups == null) {
                        int i = 0;
                        calendarGroups = new int[groupCursor.getCount()];

                        while (groupCursor.moveToNext()) {

                            calendarGroups[i++] = groupCursor.getInt(groupCursor.getColumnIndex("calendar_id"));
                        }
                        groupCursor.close();
                    }

                    // Reached only when the link query gave a null cursor on the first build; the
                    // groups then come from the current provider.
                    if (calendarGroups == null && !firstSetDefaultView) {

                        String save_location = settings.getString("save_location", "google");
                        Uri uri = null;
                        int ver = Integer.parseInt(Build.VERSION.SDK);
                        if (save_location.equals("google")) {
                            if (ver < 7) {
                                uri = Uri.parse("content://calendar/calendars");
                            } else {
                                uri = Uri.parse("content://com.android.calendar/calendars");
                            }
                        } else {
                            uri = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");

                        }

                        groupCursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                        if (groupCursor != null) {
                            int i = 0;
                            calendarGroups = new int[groupCursor.getCount()];

                            while (groupCursor.moveToNext()) {

                                calendarGroups[i++] = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
                            }
                            groupCursor.close();
                        }
                    }
                    // Marks the groups as initialised, so rebuilds after a child screen leave
                    // calendarGroups as the user left it.
                    firstSetDefaultView = true;
                }
                cursor.close();
            }

        }

        /**
         * Wires the buttons of the current views; it is called on every onCreateView because the
         * views are new each time.
         */
        private void setOnClickToButton() {


            // DesignChangeClickListener is given this fragment.
            monthlySelectButton.setOnClickListener(new DesignChangeClickListener(this));

            groupSelectButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Passes the current group ids so the select screen can check them, and sets
                    // this fragment to receive setGroupResult.
                    Fragment shortcutbar = SettingGroupSelect.newInstance(calendarGroups, firstSettings, save_location);
                    ((SettingGroupSelect) shortcutbar).setInterface(SettingCalendarViewEdit.this);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.setting_details, shortcutbar);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });

            monthlyViewAppSettingButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    LogWriter.d(LOGTAG, "settingEditCalendarViewEdit monthlyViewAppSetting view_id=" + id);
                    String viewPackage = monthlySelectEdit.getTag().toString();
                    Object settingTag = monthlyViewAppSettingButton.getTag();
                    // The built-in package opens the in-app settings screen. Any other package
                    // gets an ACTION_EDIT intent limited to that package, with the settings URI as
                    // data when one is set.
                    if (viewPackage.equals(mContext.getString(R.string.current_package))) {

                        String uri;
                        if (settingTag != null) {
                            uri = settingTag.toString();
                        } else {
                            // With no settings row yet, none is read and saving creates one.
                            uri = null;
                        }
                        // The monthly request code doubles as view type 0. The view id lets the
                        // child screen link a newly created settings row to this view.
                        Fragment sbr = SettingViewAppPreference.newInstance(REQUEST_CODE_APPSETTING_MONTHLY, uri, viewPackage, id);
                        ((SettingViewAppPreference) sbr).setInterface(SettingCalendarViewEdit.this);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.setting_details, sbr);

                        ft.addToBackStack(null);
                        ft.commit();

                    } else {

                        Intent monthlyIntent = new Intent(Intent.ACTION_EDIT)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setPackage(viewPackage);
                        if (settingTag != null) {
                            monthlyIntent.setData(Uri.parse(settingTag.toString()));
                        }
                        LogWriter.d(LOGTAG, "startActivityForResult settingEditCalendarViewEdit monthlyViewAppSetting view_id=" + id);

                        startActivityForResult(monthlyIntent, REQUEST_CODE_APPSETTING_MONTHLY);

                    }
                }
            });

            cancelButton.setOnClickListener(new Button.OnClickListener() {

                public void onClick(View v) {

                    LogWriter.d(LOGTAG, "### settingEditCalendarGroup onCancel");

                    getActivity().getFragmentManager().popBackStack();


                }
            });
            // DeleteViewClickListener is given this fragment.
            deleteButton.setOnClickListener(new DeleteViewClickListener(this));
            completeButton.setOnClickListener(new View.OnClickListener() {
                final SettingCalendarViewEdit calendarViewEdit = SettingCalendarViewEdit.this;

                public void onClick(View v) {
                    ContentDBHelper dbHelper = new ContentDBHelper(SettingActivity.mContext);

                    // Reopens the shared db field, which onCreateView closed. Each exit path of
                    // this listener closes it again.
                    calendarViewEdit.db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();

                    // Checks run in order: name, then package tag, then groups. The first failure
                    // shows its toast and nothing is written.
                    if (TextUtils.isEmpty(calendarViewEdit.displayNameEdit.getText().toString())) {

                        Toast nameToast = Toast.makeText(SettingActivity.mContext,
                                R.string.alert_no_edit_view_name, Toast.LENGTH_LONG);
                        nameToast.show();
                        calendarViewEdit.db.close();
                    } else {
                        values.put("calendar_name",
                                calendarViewEdit.displayNameEdit.getText().toString());
                        values.put("save_location", calendarViewEdit.save_location);

                        Object tag = calendarViewEdit.monthlySelectEdit
                                .getTag();
                        if (tag == null) {

                            Toast monthlyToast = Toast.makeText(SettingActivity.mContext,
                                    R.string.alert_no_select_monthly_view_app,
                                    Toast.LENGTH_LONG);
                            monthlyToast.show();
                            calendarViewEdit.db.close();
                        } else {
                            tag = calendarViewEdit.monthlySelectEdit.getTag()
                                    .toString();
                            LogWriter.d(SettingActivity.LOGTAG, "### save monthlySelectEdit:"
                                    + (String) tag);

                            // The same package is stored for the monthly, weekly and daily views,
                            // with extends_monthly set to 1.
                            values.put("monthly_view_package",
                                    calendarViewEdit.monthlySelectEdit.getTag().toString());
                            values.put("extends_monthly", Integer.valueOf(1));
                            values.put("weekly_view_package",
                                     calendarViewEdit.monthlySelectEdit.getTag().toString());
                            values.put("daily_view_package",
                                     calendarViewEdit.monthlySelectEdit.getTag().toString());

                            if (calendarViewEdit.calendarGroups == null) {

                                Toast groupToast = Toast.makeText(SettingActivity.mContext,
                                        R.string.alert_no_select_group,
                                        Toast.LENGTH_LONG);
                                groupToast.show();
                                calendarViewEdit.db.close();
                            } else {

                                // If the button still carries the shared default URI,
                                // insertDefaultValues copies that settings row into a new one and
                                // returns the copy's URI, so this view stops sharing the default.
                                // Any other value, null included, comes back unchanged.
                                String settingUri = calendarViewEdit.insertDefaultValues( 0, (String) calendarViewEdit.monthlyViewAppSettingButton.getTag());
                                LogWriter.d("test2", "update value uri=" + settingUri + " tag=" + calendarViewEdit.monthlyViewAppSettingButton.getTag());
                                values.put("monthly_setting_uri", settingUri);
                                values.put("weekly_setting_uri", settingUri);
                                // All three view types point at the same settings row.
                                values.put("daily_setting_uri", settingUri);

                                long viewId;
                                // Inserts when id is -1 or the activity has no intent; otherwise
                                // it updates the row with _id id and keeps that id.
                                if (calendarViewEdit.getActivity().getIntent() == null || calendarViewEdit.id == -1) {
                                    viewId =  calendarViewEdit.db.insert("CalendarViews", null, values);
                                }
                                else
                                {
                                           calendarViewEdit.db.update("CalendarViews",
                                                   values, "_id = "
                                                + calendarViewEdit.id, null);
                                           viewId = calendarViewEdit.id;
                                }
                                // The view's group links for its storage are deleted and then
                                // written again from calendarGroups, one row per id. Example:
                                // existing links {1,2} and a new choice {2,3} leave rows for 2 and
                                // 3 only.
                                calendarViewEdit.db.delete("CalendarsWithView",
                                        "view_id" + "==" + viewId + " and save_location" + "=='"
                                                + calendarViewEdit.save_location + "'",
                                        null);
                                for (int groupid : calendarViewEdit.calendarGroups) {

                                    ContentValues groupValues = new ContentValues();
                                    groupValues.put("view_id", Long.valueOf(viewId));
                                    groupValues.put("calendar_id", Integer.valueOf(groupid));
                                    groupValues.put("save_location",
                                            calendarViewEdit.save_location);

                                    calendarViewEdit.db.insert("CalendarsWithView", null,
                                            groupValues);
                                }

                                ContentResolver contentResolver;

                                contentResolver = SettingActivity.mContext.getContentResolver();

                                values = new ContentValues();

                                values.put("view_id", Long.valueOf(viewId));
                                // The view id is written back to the settings URI that the view stores (a
                                // copy when the button carried the shared default), when there is one.
                                if (settingUri != null) {
                                    Uri settingButtonUri = Uri.parse(settingUri);

                                    contentResolver.update(settingButtonUri,
                                            values, null, null);
                                }

                                // Asks the widget update service to redraw with the saved view.
                                Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
                                calendarViewEdit.getActivity()
                                        .startService(intentWidgetService);
                                // First-time setup makes the new view current, closes the db and
                                // starts LoadHolidayActivity with first_settings true. Otherwise
                                // the view id goes back to the caller as the activity result. Both
                                // paths then pop this editor.
                                if (calendarViewEdit.firstSettings != true) {
                                    SharedPreferences preferences = SettingActivity.mContext
                                            .getSharedPreferences("jp.co.velbemex.android.elenotehd.preference",
                                                    Context.MODE_PRIVATE);

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putInt("current_calendar_view",
                                            (int) viewId);

                                    editor.commit();
                                    Intent holidayIntent = new Intent(SettingActivity.mContext,
                                            LoadHolidayActivity.class);
                                    holidayIntent.putExtra("first_settings", true);
                                    calendarViewEdit.db.close();
                                    calendarViewEdit.startActivity(holidayIntent);
                                    LogWriter.d(SettingActivity.LOGTAG,
                                            "### settingCalendarViewEdit popBack completeButton 1");
                                } else {
                                    Intent result = new Intent();
                                    result.putExtra("view_id", viewId);
                                    // RESULT_OK carries view_id as a long extra.
                                    calendarViewEdit.getActivity().setResult(Activity.RESULT_OK,result);
                                    calendarViewEdit.db.close();

                                        LogWriter.d(SettingActivity.LOGTAG,
                                                "### settingCalendarViewEdit popBack completeButton 2");
                                }
                                FragmentManager fm = calendarViewEdit
                                        .getFragmentManager();
                                fm.popBackStack();
                            }
                        }

                    }

                }
            });
        }

        /**
         * view_type picks the preference key default_app_setting_uri_<view_type>. When nowString
         * equals that default URI, it copies the default ViewappSettings row's start week, text
         * size and visibility flags into a new row, copies that row's WeekColors to the new
         * setting_id, and returns BASE_URI plus the new id. Otherwise nowString comes back as
         * given. It uses the db field, so the caller must have opened it.
         */
        final String insertDefaultValues(int view_type, String nowString) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            String defaultUri = pref.getString("default_app_setting_uri_" + view_type, null);
            if (defaultUri != null && defaultUri.equals(nowString)) {
                // The row id is the URI's last path segment; for example, .../viewAppSettings/7
                // selects _id=7.
                Cursor baseCursor = db.query("ViewappSettings", null, "_id=" + Uri.parse(defaultUri).getLastPathSegment(), null, null, null, null);
                if (baseCursor != null) {
                    if (baseCursor.moveToNext()) {
                        ContentValues copyValues = new ContentValues();
                        copyValues.put("start_week",
                                baseCursor.getInt(baseCursor
                                        .getColumnIndex("start_week")));
                        copyValues.put("text_size",
                                baseCursor.getInt(baseCursor
                                        .getColumnIndex("text_size")));
                        copyValues.put("isVisibleRokuyo",
                                baseCursor.getInt(baseCursor
                                        .getColumnIndex("isVisibleRokuyo")));
                        copyValues.put("isVisibleWeek",
                                baseCursor.getInt(baseCursor
                                        .getColumnIndex("isVisibleWeek")));

                        long id = db.insert("ViewappSettings",
                                null, copyValues);
                        defaultUri = BASE_URI + id;
                        // Week colors are read by nowString's id, which equals the default URI's
                        // id on this path.
                        Cursor weekCursor = db.query(
                                "WeekColors", null,
                                "setting_id="
                                        + Uri.parse(nowString).getLastPathSegment(),
                                null, null, null, null);
                        if (weekCursor != null) {

                            while (weekCursor.moveToNext()) {
                                ContentValues weekValues = new ContentValues();
                                weekValues.put("setting_id", id);
                                weekValues.put("week", weekCursor
                                        .getInt(weekCursor
                                                .getColumnIndex("week")));
                                weekValues.put("color", weekCursor
                                        .getInt(weekCursor
                                                .getColumnIndex("color")));
                                db.insert("WeekColors", null,
                                        weekValues);
                            }
                        }
                    }
                    baseCursor.close();
                    // Reassigned only once the base cursor exists. If the default row was not
                    // found, defaultUri still equals nowString, so the return value is unchanged.
                    nowString = defaultUri;
                }
            }
            return nowString;
        }


        @Override
        public void onPause() {
            super.onPause();
            // Hides the keyboard the name field may have opened; onDestroy repeats this step.
            if (mContainer != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mContainer.getWindowToken(), 0);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mContainer != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mContainer.getWindowToken(), 0);
            }
        }

    }

    /**
     * Edits one ViewappSettings row, holding the start weekday, text size, week-number and rokuyo
     * flags, together with its WeekColors rows, for one view type: an index into TYPES, 0 monthly,
     * 1 weekly, 2 daily. Only the items that apply are listed, so the INDEX_ fields are worked out
     * per instance. Complete saves and reports the row URI to mInterface. The default button
     * stores the current values as the shared default for the type.
     */
    public static class SettingViewAppPreference extends Fragment {
        int view_type;
        private String[] prefArray;
        private String[] prefTextArray;
        /**
         * Maps weekday numbers 1 to 7 to colors; a weekday with no color (0) has no entry.
         */
        final HashMap<Integer, Integer> weekColors = new HashMap<Integer, Integer>();
        /**
         * 1-based index into label_startWeeks; setStartWeek checks item startWeek - 1.
         */
        int startWeek = 1;
        private boolean weekNumVisiblity = false;
        private boolean rokuyoVisiblity = false;
        /**
         * The dialog maps item n to size n + 8, so the default 10 is item 2.
         */
        int textSize = 10;
        /**
         * CalendarViews id these settings belong to, or -1 for a view not yet saved, in which case
         * no view row gets linked.
         */
        private int currentViewId;
        /**
         * ViewappSettings _id being edited; -1 until a row is loaded or saved.
         */
        int _id = -1;
        private TextView title;
        String view_appName;
        private String view_package;
        private Setting_group_Interface mInterface;
        private static final String[] TYPES = new String[]{"monthly", "weekly", "daily"};
        private static final String BASE_URI = "content://jp.co.velbemex.android.elenotehd.calendar/viewAppSettings/";
        /**
         * List positions of the items. setSettingItems recomputes them and sets -1 for any item
         * not shown, so a click never matches a hidden item.
         */
        int INDEX_START_WEEK = 0;
        int INDEX_WEEK_COLOR = 1;
        private int INDEX_VISIBLE_WEEKNO = 2;
        private int INDEX_VISIBLE_ROKUYO = 3;
        int INDEX_TEXT_SIZE = 4;

        public static SettingViewAppPreference newInstance(int reqcode, String uri, String view_package, int id) {
            LogWriter.d(LOGTAG, "settingViewAppPreference newInstance");
            SettingViewAppPreference f = new SettingViewAppPreference();
            Bundle args = new Bundle();
            args.putInt("req", reqcode);
            args.putString("uri", uri);
            args.putString("view_package", view_package);
            args.putInt("id", id);
            f.setArguments(args);
            return f;
        }

        public void setInterface(Setting_group_Interface pInterface) {
            mInterface = pInterface;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "###settingViewAppPreference onCreateView");
            // An absent "req" argument reads as 0, the monthly type.
            view_type = getArguments().getInt("req", 0);
            view_package = getArguments().getString("view_package");
            currentViewId = getArguments().getInt("id");

            LogWriter.d(LOGTAG, "### view_type:" + view_type);
            LogWriter.d(LOGTAG, "### view_package:" + view_package);
            LogWriter.d(LOGTAG, "### currentViewId:" + currentViewId);
            View cvApp = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                LogWriter.d(LOGTAG, "view create");

                cvApp = inflater.inflate(R.layout.setting_view_app_preference, container, false);

                title = (TextView) cvApp.findViewById(R.id.setting_app_view_title);

                // Needs view_package, view_type and title assigned above, and must run before the
                // adapter is built from prefArray.
                setSettingItems();
                String uri = getArguments().getString("uri");
                LogWriter.d(LOGTAG, "### uri = " + uri);

                // With a URI, the row's values replace the field defaults. With null the defaults
                // stay and _id stays -1.
                if (uri != null) {
                    ContentResolver cr = mContext.getContentResolver();
                    Cursor cursor = cr.query(Uri.parse(uri), null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            _id = cursor.getInt(cursor.getColumnIndex("_id"));
                            startWeek = cursor.getInt(cursor.getColumnIndex("start_week"));
                            LogWriter.d(LOGTAG, "@@@ startWeek:" + startWeek);
                            weekNumVisiblity = cursor.getInt(cursor.getColumnIndex("isVisibleWeek")) == 1;
                            LogWriter.d(LOGTAG, "@@@ isVisibleWeek:" + cursor.getInt(cursor.getColumnIndex("isVisibleWeek")));
                            rokuyoVisiblity = cursor.getInt(cursor.getColumnIndex("isVisibleRokuyo")) == 1;
                            LogWriter.d(LOGTAG, "@@@ isVisibleRokuyo:" + cursor.getInt(cursor.getColumnIndex("isVisibleRokuyo")));
                            textSize = cursor.getInt(cursor.getColumnIndex("text_size"));
                            LogWriter.d(LOGTAG, "@@@ textSize:" + cursor.getInt(cursor.getColumnIndex("text_size")));
                        }
                        cursor.close();
                    }
                }
                SQLiteDatabase db = new ContentDBHelper(mContext).getWritableDatabase();
                LogWriter.d(LOGTAG, "@@@ _id = " + _id);
                // With _id still -1, only WeekColors rows whose setting_id is -1 are read.
                Cursor weekCursor = db.query("WeekColors", null, "setting_id=" + _id, null, null, null, null, null);
                if (weekCursor != null) {
                    while (weekCursor.moveToNext()) {

                        weekColors.put(
                                weekCursor.getInt(weekCursor
                                        .getColumnIndex("week")),
                                weekCursor.getInt(weekCursor
                                        .getColumnIndex("color")));

                        LogWriter.d(LOGTAG, "@@@ week:" +
                                weekCursor.getInt(weekCursor
                                        .getColumnIndex("week")) + "  color:" +
                                weekCursor.getInt(weekCursor
                                        .getColumnIndex("color")));
                    }
                    weekCursor.close();
                }
                db.close();
                ListView prefList = (ListView) cvApp.findViewById(R.id.setting_app_SettingList);
                ViewAppPrefAdapter adapter = new ViewAppPrefAdapter(mContext);
                prefList.setAdapter(adapter);
                prefList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                        LogWriter.d(LOGTAG, "@@@ position:" + position + " id:" + id);
                        // Compared with the computed indexes. For the daily type INDEX_START_WEEK
                        // and INDEX_WEEK_COLOR are -1, which no position matches. The checkbox
                        // items are handled by their own listeners.
                        if (position == INDEX_START_WEEK) {
                            setStartWeek();
                        } else if (position == INDEX_WEEK_COLOR) {
                            // Passes seven colors, with 0 where none is set; for example, the map
                            // {1: c, 3: d} becomes {c, 0, d, 0, 0, 0, 0}. The result comes back in
                            // onActivityResult.
                            Intent cIntent = new Intent("jp.co.velbemex.android.elenotehd.COLORPREFERENCE");
                            int[] cArray = new int[7];
                            for (int i = 0; i < 7; i++) {
                                if (weekColors.containsKey(i + 1)) {
                                    cArray[i] = weekColors.get(i + 1);
                                } else {
                                    cArray[i] = 0;
                                }
                            }
                            cIntent.putExtra("colors", cArray);
                            startActivityForResult(cIntent, 0);
                        } else if (position == INDEX_TEXT_SIZE) {
                            setTextSize();
                        }

                    }

                });

                // The default button asks for confirmation, then stores the current values as the
                // shared default for this view type.
                Button toDefaultButton = (Button) cvApp.findViewById(R.id.setting_app_toDefaultButton);
                toDefaultButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        LogWriter.d(LOGTAG, "@@@ Button released");
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                .setTitle(R.string.view_setting_title)
                                .setMessage(R.string.msg_viewappSetting_toDefault)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        settingDefault();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create();
                        alertDialog.show();
                    }
                });

                Button completeButton = (Button) cvApp.findViewById(R.id.setting_app_CompleteButton);
                Button cancelButton = (Button) cvApp.findViewById(R.id.setting_app_CancelButton);

                completeButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        saveData();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        LogWriter.d(LOGTAG, "### settingViewAppPreference onCancel");
                        getActivity().getFragmentManager().popBackStack();
                    }
                });
            }
            return cvApp;
        }

        /**
         * Builds the shown labels and descriptions from label_viewapp_prefs and
         * label_viewapp_prefs_txt, which must hold at least five entries: start week, week color,
         * week number, rokuyo, text size. Each INDEX_ field gets its row or -1. Example: monthly
         * in a Japanese locale gives 0,1,2,3,4; weekly elsewhere gives 0,1,2,-1,3; daily elsewhere
         * gives -1,-1,-1,-1 and text size 0.
         */
        private void setSettingItems() {
            List<String> prefList = new ArrayList<String>();
            List<String> prefTextList = new ArrayList<String>();

            prefArray = getResources().getStringArray(R.array.label_viewapp_prefs);
            prefTextArray = getResources().getStringArray(R.array.label_viewapp_prefs_txt);

            String[] view_typeStrings = getResources().getStringArray(R.array.view_types);
            if (view_package != null) {

                // Other packages show their installed label. A package that is not installed
                // leaves the title unset.
                if (!view_package.equals("jp.co.velbemex.android.elenotehd")) {
                    PackageManager pm = getActivity().getPackageManager();
                    try {
                        ApplicationInfo ai = pm.getApplicationInfo(view_package, 0);
                        view_appName = ai.loadLabel(pm).toString();
                        title
                                .setText(view_typeStrings[view_type] + " " +
                                        view_appName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    view_appName = getString(R.string.default_calendar_group_name);
                    title
                            .setText(
                                    view_typeStrings[view_type] + " " +
                                            view_appName);
                }
            }
            // Types 0 and 1 get the start week, week color and week number items; type 2 gets none
            // of them.
            if (view_type != 2) {
                INDEX_START_WEEK = 0;
                prefList.add(prefArray[0]);
                prefTextList.add(prefTextArray[0]);
                prefList.add(prefArray[1]);
                prefTextList.add(prefTextArray[1]);
                INDEX_WEEK_COLOR = INDEX_START_WEEK + 1;
                prefList.add(prefArray[2]);
                prefTextList.add(prefTextArray[2]);
                INDEX_VISIBLE_WEEKNO = INDEX_WEEK_COLOR + 1;
            } else {
                INDEX_START_WEEK = -1;
                INDEX_WEEK_COLOR = -1;
                INDEX_VISIBLE_WEEKNO = -1;
            }
            // Display names are compared, so the rokuyo item appears only when the default locale
            // is ja_JP or ja.
            if (Locale.getDefault().getDisplayName().equals(Locale.JAPAN.getDisplayName())
                    || Locale.getDefault().getDisplayName().equals(Locale.JAPANESE.getDisplayName())) {
                prefList.add(prefArray[3]);
                prefTextList.add(prefTextArray[3]);
                INDEX_VISIBLE_ROKUYO = INDEX_VISIBLE_WEEKNO + 1;
            } else {
                INDEX_VISIBLE_ROKUYO = -1;
            }
            prefList.add(prefArray[4]);
            prefTextList.add(prefTextArray[4]);
            if (INDEX_VISIBLE_ROKUYO != -1) {
                INDEX_TEXT_SIZE = INDEX_VISIBLE_ROKUYO + 1;
            } else {
                INDEX_TEXT_SIZE = INDEX_VISIBLE_WEEKNO + 1;
            }
            // Replaces the full resource arrays with the filtered lists, which the adapter and the
            // click handler index by position.
            prefArray = prefList.toArray(new String[1]);
            prefTextArray = prefTextList.toArray(new String[1]);

        }

        /**
         * Built over prefArray after setSettingItems has filtered it. Only the week-number and
         * rokuyo rows show a checkbox; every other row shows prefIcon instead.
         */
        public class ViewAppPrefAdapter extends ArrayAdapter<String> {
            OnWeekNoCheckedChangeListener weekListener = new OnWeekNoCheckedChangeListener();
            OnRokuyoCheckedChangeListener rokuyoListener = new OnRokuyoCheckedChangeListener();
            LayoutInflater inflater;
            Context context;

            public ViewAppPrefAdapter(Context context) {
                super(context, 0, prefArray);
                this.context = context;
                inflater = LayoutInflater.from(context);
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call, so checked state and listeners never carry
                // over from another position.
                View view = inflater.inflate(R.layout.viewapp_setting_listitem, null);
                View itemSpace = view.findViewById(R.id.item_space);
                CheckBox chkbox = (CheckBox) view.findViewById(R.id.check);
                // If the row layout has no checkbox, one is created with the same id and centred
                // in item_space.
                if (chkbox == null) {
                    chkbox = new CheckBox(context);
                    chkbox.setId(R.id.check);

                    LinearLayout.LayoutParams itemSpaceParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    itemSpaceParam.gravity = Gravity.CENTER;
                    chkbox.setLayoutParams(itemSpaceParam);
                    ((ViewGroup) itemSpace).addView(chkbox);
                }

                TextView title = (TextView) view.findViewById(R.id.title);
                TextView overview = (TextView) view.findViewById(R.id.overview);
                title.setText(prefArray[position]);
                title.setTextSize(20f);
                title.setTextColor(Color.rgb(0, 0, 0));
                overview.setText(prefTextArray[position]);
                overview.setTextSize(15f);
                overview.setTextColor(Color.rgb(0, 0, 0));

                chkbox.setVisibility(View.VISIBLE);
                ImageView prefIcon = (ImageView) view.findViewById(R.id.prefIcon);

                if (INDEX_VISIBLE_WEEKNO == position) {
                    // setChecked runs before the listener is attached, so filling in the stored
                    // value does not fire it.
                    chkbox.setChecked(weekNumVisiblity);
                    chkbox.setOnCheckedChangeListener(weekListener);
                    prefIcon.setVisibility(View.GONE);
                } else if (INDEX_VISIBLE_ROKUYO == position) {
                    chkbox.setChecked(rokuyoVisiblity);
                    chkbox.setOnCheckedChangeListener(rokuyoListener);
                    prefIcon.setVisibility(View.GONE);
                } else {
                    chkbox.setVisibility(View.GONE);
                    prefIcon.setVisibility(View.VISIBLE);


                }
                return view;
            }

        }

        /**
         * These listeners only update the fields; the values reach the database on complete or on
         * the default button.
         */
        public class OnRokuyoCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                rokuyoVisiblity = isChecked;
            }
        }

        public class OnWeekNoCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                weekNumVisiblity = isChecked;
            }
        }

        /**
         * Saves the current values as a new ViewappSettings row, deletes the row the previous
         * default URI pointed at, stores BASE_URI plus the new id under
         * default_app_setting_uri_<view_type>, and copies the week colors to the new row. Nothing
         * is reported to mInterface and the screen stays open.
         */
        final void settingDefault() {

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

            ContentDBHelper helper = new ContentDBHelper(mContext);
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues settingValues = new ContentValues();
            settingValues.put("start_week", startWeek);
            settingValues.put("text_size", textSize);
            // The boolean flags are stored as SQLite integers; onCreateView reads 1 as true.
            settingValues.put("isVisibleRokuyo", rokuyoVisiblity);
            settingValues.put("isVisibleWeek", weekNumVisiblity);
            long id = db.insert("ViewappSettings", null,
                    settingValues);

            String uri = pref.getString("default_app_setting_uri_" + view_type, null);
            if (uri != null) {

                ContentResolver cr = mContext.getContentResolver();
                // The previous default row is removed through the provider at its own URI.
                cr.delete(Uri.parse(uri), null, null);
            }
            pref.edit().putString("default_app_setting_uri_" + view_type, BASE_URI + id).commit();


            // Removes the WeekColors rows with setting_id -(view_type + 1), for example -1 for
            // type 0 and -3 for type 2. The new colors are stored under the new row id.
            db.delete("WeekColors",
                    "setting_id=" + (view_type + 1) * (-1), null);


            Iterator<Integer> it = weekColors.keySet().iterator();
            while (it.hasNext()) {
                Integer week = it.next();
                ContentValues weekValues = new ContentValues();
                weekValues.put("setting_id", id);
                weekValues.put("week", week);
                weekValues.put("color", weekColors.get(week));
                db.insert("WeekColors", null,
                        weekValues);
            }
            db.close();
            Toast.makeText(mContext, getString(R.string.msg_viewappSetting_toDefault), Toast.LENGTH_LONG).show();

        }


        /**
         * Updates the row being edited, or inserts a new one tagged with view_id and the TYPES
         * name and links it to the view. It then replaces all WeekColors rows for that setting id,
         * reports the URI to mInterface and pops back. mInterface must be set, because
         * settingResultValue calls it without a check.
         */
        final void saveData() {

            ContentDBHelper helper = new ContentDBHelper(mContext);
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("start_week", startWeek);
            values.put("text_size", textSize);
            values.put("isVisibleRokuyo", rokuyoVisiblity);
            values.put("isVisibleWeek", weekNumVisiblity);
            if (_id != -1) {
                db.update("ViewappSettings", values, "_id=" + _id, null);
            } else {
                values.put("view_id", currentViewId);
                values.put("view_type", TYPES[view_type]);

                // From here on _id holds the new row id, so the color rows and the reported URI
                // below use it.
                _id = (int) db.insert("ViewappSettings", null, values);
                // For a view not yet saved (currentViewId -1) nothing is linked here. The URI
                // still reaches the editor, which stores it when the view is saved.
                settingNewViewTable(_id, currentViewId);
            }

            Iterator<Integer> it = weekColors.keySet().iterator();
            // Every stored color for the setting is deleted, then one row is written per map
            // entry. For example, {1: c} leaves a single row for weekday 1.
            db.delete("WeekColors", "setting_id=" + _id, null);

            while (it.hasNext()) {
                Integer week = it.next();
                ContentValues weekValues = new ContentValues();
                weekValues.put("setting_id", _id);
                weekValues.put("week", week);
                weekValues.put("color", weekColors.get(week));
                db.insert("WeekColors", null,
                        weekValues);
            }

            LogWriter.d(LOGTAG, "### ViewAppPreference result id:" + _id);
            settingResultValue(_id);
            db.close();

            LogWriter.d(LOGTAG, "### settingViewAppPreference popBack saveData");
            FragmentManager fm = getFragmentManager();
            fm.popBackStack();

        }

        /**
         * Points the view's column for this type at the new row: monthly_setting_uri,
         * weekly_setting_uri or daily_setting_uri for view_type 0, 1 or 2. Other types write
         * nothing.
         */
        private void settingNewViewTable(int id, int view_id) {
            if (view_id != -1) {
                ContentDBHelper helper = new ContentDBHelper(mContext);
                SQLiteDatabase db = helper.getWritableDatabase();

                ContentValues values = new ContentValues();
                if (view_type == 0) {
                    values.put("monthly_setting_uri", BASE_URI + id);
                } else if (view_type == 1) {
                    values.put("weekly_setting_uri", BASE_URI + id);

                } else if (view_type == 2) {
                    values.put("daily_setting_uri", BASE_URI + id);
                }

                db.update("CalendarViews", values, "_id=" + view_id, null);
                db.close();
            }

        }

        private void settingResultValue(int id) {
            // Built from BASE_URI plus the row id, for example .../viewAppSettings/15.
            String uri = BASE_URI + id;

            mInterface.setAppViewResult(uri);

        }

        final void setStartWeek() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.title_startWeek);
            // Item n of label_startWeeks maps to startWeek n + 1, so the checked item is startWeek
            // - 1. A choice closes the dialog at once.
            builder.setSingleChoiceItems(R.array.label_startWeeks, startWeek - 1, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    LogWriter.d(LOGTAG, "which:" + which);
                    startWeek = which + 1;
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // This function is intentionally left blank.

                }
            });
            builder.create().show();

        }

        final void setTextSize() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.title_textSize);
            // Item n maps to text size n + 8; a stored size of 12 checks item 4. There is no
            // cancel button, and back closes the dialog without a change.
            builder.setSingleChoiceItems(R.array.label_textSizes, textSize - 8, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    textSize = which + 8;
                    LogWriter.d(LOGTAG, "TextSlzeSettingDialog which:" + which);
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // Applies for any request code. A color result replaces the whole map, keeping only
            // non-zero entries keyed by weekdays 1 to 7. A result that is not OK, or has no
            // colors, leaves the map as it was.
            if (resultCode == RESULT_OK && data.getIntArrayExtra("colors") != null) {
                int[] colors = data.getIntArrayExtra("colors");
                weekColors.clear();
                weekColors.values().clear();
                for (int i = 0; i < 7; i++) {
                    if (colors[i] != 0) {
                        weekColors.put(i + 1, colors[i]);
                    }
                }
            }
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
        }

    }

    /**
     * Lets the user check calendar groups for a calendar view or a widget, and returns the checked
     * ids through mInterface.setGroupResult. Groups come from the provider chosen by the
     * save_location argument. For "google" a reload button syncs and refreshes the list; otherwise
     * a new-group button opens the group editor while fewer than ten groups exist. It implements
     * Setting_calendarGroup_Interface so a new group arrives checked.
     */
    public static class SettingGroupSelect extends Fragment implements Setting_calendarGroup_Interface {

        List<GroupData> dataList;
        Uri uriBox;
        GroupReceiver mReceiver;
        private Button newButton;
        GroupAdapter adapter;
        ColumnNameManager columnNameManager;
        private Button okButton;
        private Button cancelButton;
        ListView selectList;
        Setting_group_Interface mInterface;
        private boolean firstSettings = false;
        /**
         * Initial checked ids. They are taken from the arguments only while this is null, so ids
         * added by setOkResult survive the view rebuild after the editor pops. Null checks every
         * row.
         */
        private int[] groups = null;

        public static SettingGroupSelect newInstance(int[] groups, boolean firstSet, String save_loc) {
            LogWriter.d(LOGTAG, "settingGroupSelect newInstance");
            SettingGroupSelect f = new SettingGroupSelect();
            Bundle args = new Bundle();
            args.putIntArray("groups", groups);
            args.putBoolean("first_settings", firstSet);
            args.putString("save_location", save_loc);
            f.setArguments(args);
            return f;
        }

        public void setInterface(Setting_group_Interface pInterface) {
            mInterface = pInterface;
        }

        /**
         * Runs when GroupReceiver reports a sync state change. It reloads the rows from uriBox and
         * installs a new adapter, and the reloaded rows start unchecked because new GroupData
         * objects default to false.
         */
        final Handler callback = new Handler() {
            final SettingGroupSelect select = SettingGroupSelect.this;

            public void handleMessage(Message message)
            {
                ContentResolver mResolver = SettingActivity.mContext.getContentResolver();
                Cursor cursor = mResolver.query(select.uriBox, select.columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null);

                List<String> checkedList = new ArrayList<String>();
                for(SettingActivity.GroupData data:this.select.dataList) {
                    if (data.isCheck()) {
                        checkedList.add(data.getUrl());
                    }
                }

                this.select.dataList = new ArrayList<SettingActivity.GroupData>();

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        SettingActivity.GroupData gd = new SettingActivity.GroupData();
                        // columns: 0 = id, 1 = display name, 2 = color
                        gd.setId(cursor.getInt(0));
                        gd.setDisplayName(cursor.getString(1));
                        gd.setColor(cursor.getInt(2));
                        select.dataList.add(gd);
                    }
                    cursor.close();
                }
                select.adapter = select.new GroupAdapter(SettingActivity.mContext, R.layout.group_list_item, select.dataList);
                select.selectList.setAdapter(select.adapter);
                return;
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "settingGroupSelect onCreateView");
            View cvGroup = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                columnNameManager = new ColumnNameManager(getActivity());
                LogWriter.d(LOGTAG, "view create");
                cvGroup = inflater.inflate(R.layout.setting_group_select_list, container, false);
                selectList = (ListView) cvGroup.findViewById(R.id.setting_group_selectList);

                int ver = Integer.parseInt(Build.VERSION.SDK);

                if (groups == null) {
                    groups = getArguments().getIntArray("groups");
                }
                // The storage comes from the argument rather than the preference, so an edited
                // view picks groups from its own storage.
                final String save_location = getArguments().getString("save_location");
                firstSettings = getArguments().getBoolean("first_settings");
                if (save_location.equals("google")) {

                    if (ver < 8) {
                        uriBox = Uri.parse("content://calendar/calendars");
                    } else {
                        uriBox = Uri.parse("content://com.android.calendar/calendars");
                    }

                    Button reloadButton = (Button) cvGroup.findViewById(R.id.setting_group_select_reload_button);
                    reloadButton.setVisibility(View.VISIBLE);
                    reloadButton.setOnClickListener(new View.OnClickListener() {
                        final SettingGroupSelect select = SettingGroupSelect.this;

                        public void onClick(View view)
                        {
                            Uri calUri;
                            if (Integer.parseInt(Build.VERSION.SDK) < 8)
                                calUri = Uri.parse("content://calendar/calendars");
                            else
                                calUri = Uri.parse("content://com.android.calendar/calendars");
                            Bundle b = new Bundle();
                            b.putBoolean("force", true);
                            b.putBoolean("upload", false);

                            // Kept in mReceiver so onPause can unregister it.
                            select.mReceiver = new GroupReceiver(SettingActivity.mContext, select.callback);
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("android.intent.action.SYNC_STATE_CHANGED");
                            SettingActivity.mContext.registerReceiver(select.mReceiver, filter);
                            // The "force" and "upload" extras ask the platform for an immediate
                            // download-only sync of the calendar authority. The list refreshes
                            // when the receiver triggers the callback.
                            SettingActivity.mContext.getContentResolver().startSync(calUri, b);
                        }
                    });


                } else {
                    uriBox = TABLE_CALENDARS;


                    newButton = (Button) cvGroup.findViewById(R.id.setting_group_new_Button);
                    newButton.setVisibility(View.VISIBLE);

                    newButton.setOnClickListener(new View.OnClickListener() {
                        final SettingGroupSelect select = SettingGroupSelect.this;

                        public void onClick(View view)
                        {
                            // Capped at ten: with ten or more rows the editor does not open and
                            // alert_not_create_group is shown.
                            if (select.dataList.size() < 10) {
                                SettingActivity.SettingEditCalendarGroup seg = SettingActivity.SettingEditCalendarGroup.newInstance(-1);
                                // The editor reports back through setOkResult on this fragment.
                                seg.setInterface(select);
                                FragmentTransaction ft = select.getFragmentManager().beginTransaction();
                                ft.replace(R.id.setting_details, seg);
                                ft.addToBackStack(null);
                                ft.commit();
                            } else {
                                Toast toast = Toast.makeText(SettingActivity.mContext, R.string.alert_not_create_group, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                }


                Cursor cursor = mContext.getContentResolver().query(uriBox, columnNameManager.getGroupTable().COLUMN_STRINGS, null, null, null);
                dataList = new ArrayList<GroupData>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        GroupData data = new GroupData();

                        data.setId(cursor.getInt(0));
                        data.setDisplayName(cursor.getString(1));
                        // A row is checked when its id is in groups; for example, groups {2,5}
                        // checks ids 2 and 5. With groups null every row starts checked.
                        if (groups != null) {
                            for (int i = 0; i < groups.length; i++) {
                                if (groups[i] == data.getId()) data.setCheck(true);
                            }
                        } else {
                            data.setCheck(true);
                        }

                        data.setColor(cursor.getInt(2));


                        dataList.add(data);

                    }
                    cursor.close();
                }
                adapter = new GroupAdapter(mContext, R.layout.setting_group_list_item, dataList);


                selectList.setAdapter(adapter);

                selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    private final String saveLocation = save_location;
                    final SettingGroupSelect select = SettingGroupSelect.this;

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (this.saveLocation.equals("google")) {
                            ;
                        }

                        // Toggles the row and redraws it. The choice stays in memory until OK.
                        this.select.dataList.get(position).setCheck(!(this.select.dataList.get(position).isCheck()));
                        this.select.adapter.notifyDataSetChanged();
                    }
                });

                okButton = (Button) cvGroup.findViewById(R.id.setting_group_select_completeButton);
                cancelButton = (Button) cvGroup.findViewById(R.id.setting_group_select_cancelButton);

                okButton.setOnClickListener(new View.OnClickListener() {
                    final SettingGroupSelect select = SettingGroupSelect.this;

                    public void onClick(View view)
                    {
                        List<Integer> chkList = new ArrayList();
                        for (SettingActivity.GroupData data:this.select.dataList) {
                            if (data.isCheck()) {
                                chkList.add(Integer.valueOf(data.getId()));
                            }
                        }
                        // Nothing checked sends null rather than an empty array. The view editor
                        // then refuses to save, and the widget detail catches the resulting
                        // exception and keeps its groups.
                        int[] chks = null;
                        if (chkList.size() != 0)
                        {
                            chks = new int[chkList.size()];
                            for (int i = 0; i < chkList.size(); i++){
                                chks[i] = chkList.get(i).intValue();
                            }
                        }
                        this.select.mInterface.setGroupResult(chks);
                        LogWriter.d(SettingActivity.LOGTAG, "### settingGroupSelect popBack okButton");
                        FragmentManager fm =this.select.getFragmentManager();
                        fm.popBackStack();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Cancel pops without calling mInterface.
                        getActivity().getFragmentManager().popBackStack();

                    }
                });
            }

            return cvGroup;
        }

        @Override
        public void setOkResult(int id, String displayName, int color) {
            GroupData gData = new GroupData();

            gData.setId(id);
            gData.setDisplayName(displayName);
            gData.setCheck(true);
            gData.setColor(color);

            dataList.add(gData);
            adapter.notifyDataSetChanged();
            if (groups != null) {
                int oldGroups[] = groups;
                groups = new int[oldGroups.length + 1];
                for (int i = 0; i < oldGroups.length; i++) {
                    groups[i] = oldGroups[i];
                }
                groups[groups.length - 1] = id;
            } else {
                if (groups == null) {
                    groups = new int[1];
                    groups[0] = id;
                }

            }

        }

        @Override
        public void setDeleteResult(int id, boolean delete) {

        }

        @Override
        public void onPause() {
            super.onPause();

            if (mReceiver != null) {

                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }


        /**
         * Sets the on or off check image from GroupData.check. Rows reuse convertView, so the
         * image is set on every call.
         */
        class GroupAdapter extends ArrayAdapter<GroupData> {

            private final LayoutInflater inflater;
            private final List<GroupData> dataList;

            public GroupAdapter(Context context, int listId, List<GroupData> dataList) {
                super(context, listId, dataList);
                inflater = LayoutInflater.from(context);
                this.dataList = dataList;
            }

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View view;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.setting_group_list_item,
                            null);
                } else {
                    view = convertView;
                }

                ImageView colorBar = (ImageView) view.findViewById(R.id.color_bar);
                colorBar.setBackgroundColor(dataList.get(position).getColor());

                ImageView imageCheck = (ImageView) view.findViewById(R.id.check);

                if (!dataList.get(position).isCheck()) {
                    imageCheck.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
                } else {
                    imageCheck.setBackgroundResource(R.drawable.btn_check_on);
                }

                TextView text = (TextView) view.findViewById(R.id.setting_gropu_list_item_display_name);

                text.setText(dataList.get(position).getDisplayName());
                return view;
            }

        }

    }

    /**
     * Lists the four widget kinds. Each row has a checkbox that enables or disables that widget's
     * provider component and a details button that opens SettingWidgetDetail. The design package
     * is shown in designEdit, and on every pause its tag is written to preferences and the widget
     * update service is started.
     */
    public static class SettingWidget extends Fragment {
        /**
         * Parallel arrays: entry i of WIDGET_CODE_LIST and WIDGET_PACKAGE_LIST describe the same
         * widget, so their orders must match. The second array holds the provider class names used
         * for component names.
         */
        private static final int WIDGET_CODE_LIST[] = {
                Monthly5x4.WIDGET_CODE, Weekly4x2.WIDGET_CODE, Daily2x3.WIDGET_CODE, Todo2x3.WIDGET_CODE
        };
        private static final String WIDGET_PACKAGE_LIST[] = {
                Monthly5x4.class.getName(), Weekly4x2.class.getName(),
                Daily2x3.class.getName(), Todo2x3.class.getName()

        };
        private List<AppWidgetListData> mWidgetList;
        private ListView widgetList;
        private AppWidgetNormalAdapter mAdapter;
        EditText designEdit;
        /**
         * Set after the first checkbox change and when details open. Only while it is false does a
         * checkbox change show the notice dialog.
         */
        boolean isDataChanged = false;
        SharedPreferences pref;
        private String mAppWidgetName = null;
        boolean mDualPane;
        int mCurCheckPosition = 0;
        int mShownCheckPosition = -1;

        Button selectDesignButton;

        public void setDataChanged(boolean isDataChanged) {
            this.isDataChanged = isDataChanged;
        }

        public static SettingWidget newInstance(int index) {
            LogWriter.d(LOGTAG, "SettingWidget newInstance");
            SettingWidget f = new SettingWidget();
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "SettingWidget onCreateView");

            View wdFrame = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                LogWriter.d(LOGTAG, "SettingWidget view create");
                wdFrame = inflater.inflate(R.layout.setting_widget, container, false);
                pref = mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
                widgetList = (ListView) wdFrame.findViewById(R.id.setting_widget_list);
                mAdapter = new AppWidgetNormalAdapter(mContext, setList());
                widgetList.setAdapter(mAdapter);


                designEdit = (EditText) wdFrame.findViewById(R.id.setting_design_edit);
                selectDesignButton = (Button) wdFrame.findViewById(R.id.setting_design_select_button);
                String nameStr;
                String packageStr;
                PackageManager pm = getActivity().getPackageManager();
                // Any stored design other than this app's package is looked up. A package that is
                // not installed falls back to the built-in name and package, and so does an absent
                // value, since "" fails the lookup.
                if (!mContext.getString(R.string.current_package).equals(pref.getString("appwidget_design", ""))) {
                    try {

                        ApplicationInfo ai = pm.getApplicationInfo(pref.getString("appwidget_design", ""), 0);
                        nameStr = pm.getApplicationLabel(ai).toString();
                        packageStr = pref.getString("appwidget_design", "");

                    } catch (PackageManager.NameNotFoundException e) {

                        nameStr = getString(R.string.default_calendar_group_name);
                        packageStr = getString(R.string.current_package);

                    }

                } else {
                    nameStr = getString(R.string.default_calendar_group_name);
                    packageStr = getString(R.string.current_package);

                }
                designEdit.setText(nameStr);
                // onPause saves the tag, not the text.
                designEdit.setTag(packageStr);

                // DesignChangeListener is given this fragment.
                selectDesignButton.setOnClickListener(new DesignChangeListener(this));
            }
            return wdFrame;
        }


        /**
         * Builds one AppWidgetData per widget code, skipping any code whose name lookup is empty.
         * Setting the package name reads the checkbox state from the component's enabled setting.
         */
        public List<AppWidgetListData> setList() {
            mWidgetList = new ArrayList<AppWidgetListData>();
            for (int i = 0; i < WIDGET_CODE_LIST.length; i++) {
                AppWidgetData appWidgetData = new AppWidgetData(mContext);
                mAppWidgetName = getElenoteWidgetName(mContext, WIDGET_CODE_LIST[i]);
                if (!mAppWidgetName.equals("")) {
                    appWidgetData.setWidgetName(mAppWidgetName);
                    appWidgetData.setWidgetCode(WIDGET_CODE_LIST[i]);
                    appWidgetData.setPackageName(WIDGET_PACKAGE_LIST[i]);
                    mWidgetList.add(appWidgetData);
                }
            }
            return mWidgetList;
        }

        /**
         * Maps each known widget code to its name string. An unknown code gives "", which setList
         * skips.
         */
        private String getElenoteWidgetName(Context context, int widgetId) {
            String checkResult = "";

            switch (widgetId) {
                case Monthly5x4.WIDGET_CODE:
                    checkResult = context.getString(R.string.init_appwidget_monthly_5x4);
                    break;

                case Weekly4x2.WIDGET_CODE:
                    checkResult = context.getString(R.string.init_appwidget_weekly_4x2);
                    break;

                case Daily2x3.WIDGET_CODE:
                    checkResult = context.getString(R.string.init_appwidget_daily_2x3);
                    break;

                case Todo2x3.WIDGET_CODE:
                    checkResult = context.getString(R.string.init_appwidget_todo_2x3);
                    break;

                default:
                    break;
            }
            return checkResult;
        }

        /**
         * One widget row: its code, name and provider component, with the check state mirroring
         * whether the component is enabled.
         */
        public class AppWidgetData extends AppWidgetListData {
            final SettingWidget settingWidget = SettingWidget.this;
            private List<AppWidgetListData> mListData;
            private int mWidgetCode;
            private String mWidgetName;
            private String packageName;
            private final boolean mCheckBoxTouched = true;
            ArrayList<Integer> mSelectedItems;
            private final boolean mCalendarLayoutFlg = true;
            private final boolean mToDoLayoutFlg = true;
            String mAppWidgetName = null;
            int mAppWidgetCode = 0;
            ComponentName cm;
            private final PackageManager pm;

            public AppWidgetData(Context context) {
                pm = context.getPackageManager();
            }

            public String getPackageName() {
                return packageName;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
                // The component is this app's package plus the provider class name. The default
                // and enabled states both count as checked.
                cm = new ComponentName("jp.co.velbemex.android.elenotehd", packageName);
                LogWriter.d("AppWidgetData", "setPackage=" + packageName + " setting=" + pm.getComponentEnabledSetting(cm));
                this.setCheck(pm.getComponentEnabledSetting(cm) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        || pm.getComponentEnabledSetting(cm) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

            }

            public void setWidgetName(String widgetName) {
                mWidgetName = widgetName;
            }

            public void setWidgetCode(int widgetCode) {
                mWidgetCode = widgetCode;
            }

            public String getWidgetName() {
                return mWidgetName;
            }

            public int getWidgetCode() {
                return mWidgetCode;
            }


            @Override
            public void setView(LayoutInflater inflater, ViewGroup view) {
                LinearLayout subView = (LinearLayout) view.findViewById(R.id.restoreItemLayout);
                if (subView == null) {
                    subView = (LinearLayout) inflater.inflate(R.layout.init_widget_item, null);
                    view.addView(subView, LayoutParams.F_W_PARAMS);
                }

                final ImageButton imageCheckBox = (ImageButton) subView.findViewById(R.id.init_check);


                imageCheckBox.setOnClickListener(new View.OnClickListener() {
                    final AppWidgetData appWidgetData = AppWidgetData.this;

                    public void onClick(View view)
                    {
                        LogWriter.d(SettingActivity.LOGTAG, "### CheckBoxStatus:"+appWidgetData.getCheck());
                        // Each click flips the component's enabled state at once, without killing
                        // the app, then updates the image and the check.
                        if( appWidgetData.getCheck() ) {
                            imageCheckBox.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
                            appWidgetData.setCheck(false);

                            appWidgetData.toggleEnabledSetting( appWidgetData.cm, false );

                        } else {
                            imageCheckBox.setBackgroundResource(R.drawable.btn_check_on);
                            appWidgetData.toggleEnabledSetting( appWidgetData.cm, true );
                            appWidgetData.setCheck(true);
                        }

                        // The notice dialog appears only on the first checkbox change for this settingWidget. The
                        // flag is set after every click, so later clicks skip the dialog.
                        if( !appWidgetData.settingWidget.isDataChanged ) {
                            AlertDialog.Builder builder = new AlertDialog.Builder( SettingActivity.mContext );
                            builder.setTitle( appWidgetData.settingWidget.getString(R.string.init_widget_title) );
                            builder.setMessage( appWidgetData.settingWidget.getString(R.string.msg_appwidget_enable_setting) );
                            // AppWidgetDataClickListener receives the click listener itself.
                            builder.setPositiveButton( appWidgetData.settingWidget.getString(R.string.OK), new AppWidgetDataClickListener(this) );
                            AlertDialog ad = builder.create();
                            ad.show();

                        }
                        appWidgetData.settingWidget.isDataChanged = true;
                    }
                });

                TextView titleText = (TextView) subView.findViewById(R.id.init_widget_name);
                titleText.setText(this.getWidgetName());
                titleText.setTextColor(mContext.getResources().getColor(R.color.black));
                ImageButton detailButton = (ImageButton) subView.findViewById(R.id.init_widget_details);

                detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCheckBoxTouched) {
                            // The details screen opens only if the status list can be built.
                            // Opening it sets isDataChanged, so a later checkbox change shows no
                            // dialog.
                            if (nowCheckBoxStatusList() == true) {
                                setDataChanged(true);
                                Fragment sbr = SettingWidgetDetail.newInstance(mWidgetName, getWidgetCode(), mSelectedItems);

                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.replace(R.id.setting_details, sbr);
                                ft.addToBackStack(null);
                                ft.commit();

                            }
                        }
                    }
                });
            }

            /**
             * Writes ENABLED or DISABLED with DONT_KILL_APP, so the running app keeps going while
             * the setting changes.
             */
            final void toggleEnabledSetting(ComponentName cn, boolean enable) {

                int newState = (enable ?
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

                pm.setComponentEnabledSetting(cn, newState,
                        PackageManager.DONT_KILL_APP);
            }

            /**
             * Collects 1 or 0 per widget row from the list the adapter set through setWidgetItems.
             * It returns false if that fails, for example when getView has not yet given this row
             * its list.
             */
            final boolean nowCheckBoxStatusList() {
                boolean result = false;
                try {
                    mSelectedItems = new ArrayList<Integer>();
                    int lResult;
                    mListData = getWidgetItems();
                    for (int i = 0; i < mListData.size(); i++) {
                        lResult = mListData.get(i).getCheck() ? 1 : 0;
                        LogWriter.d(LOGTAG, "nowCheckBoxStatusList Status:" + lResult);
                        mSelectedItems.add(lResult);
                    }
                    return true;

                } catch (Exception e) {
                }
                return result;
            }
        }

        /**
         * Each getView lets the row data build its own views into the recycled container,
         * refreshes the check image, and gives the row the full list so its details button can
         * read every row's state.
         */
        public class AppWidgetNormalAdapter extends ArrayAdapter<AppWidgetListData> {
            private final LayoutInflater mInflater;
            private final List<AppWidgetListData> mListData;

            public AppWidgetNormalAdapter(Context context, List<AppWidgetListData> data) {
                super(context, R.layout.list_item, data);
                mListData = data;
                mInflater = LayoutInflater.from(context);
            }

            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                AppWidgetListData appWidgetData = mListData.get(position);
                final ViewGroup view;
                if (convertView == null) {
                    view = (ViewGroup) mInflater.inflate(R.layout.list_item, null);
                } else {
                    view = (ViewGroup) convertView;
                }
                LogWriter.d(LOGTAG, "getView:" + position);
                appWidgetData.setView(mInflater, view);
                ImageButton imageCheckBox = (ImageButton) view.findViewById(R.id.init_check);

                if (!appWidgetData.getCheck()) {
                    imageCheckBox.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
                } else {
                    imageCheckBox.setBackgroundResource(R.drawable.btn_check_on);
                }

                LogWriter.d(LOGTAG, "CheckBoxStatus:" + appWidgetData.getCheck() + " index=" + position);

                appWidgetData.setWidgetItems(getItems());
                return view;
            }

            public final List<AppWidgetListData> getItems() {
                return mListData;
            }

            @Override
            public final AppWidgetListData getItem(int pos) {
                return mListData.get(pos);
            }

            @Override
            public final int getCount() {
                return mListData.size();
            }

            public void onClick(View view) {
                LogWriter.d(LOGTAG, "check test");

            }
        }

        /**
         * Base row type holding the check state, the sibling rows set by the adapter, and setView
         * to build the row.
         */
        public abstract class AppWidgetListData {
            private List<AppWidgetListData> mListData;

            private boolean check;
            private int rowid;

            public final int getRowid() {
                return rowid;
            }

            public final void setRowid(int rowid) {
                this.rowid = rowid;
            }

            public final boolean getCheck() {
                return check;
            }

            public final void setCheck(boolean chk) {
                this.check = chk;
            }

            public void setWidgetItems(List<AppWidgetListData> widgetItems) {
                this.mListData = widgetItems;
            }

            public final List<AppWidgetListData> getWidgetItems() {
                return this.mListData;
            }

            public abstract void setView(LayoutInflater inflater, ViewGroup view);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            LogWriter.d(LOGTAG, "Setting2 onSaveInstanceState");
            outState.putInt("curChoice", mCurCheckPosition);
            outState.putInt("shownChoice", mShownCheckPosition);
        }


        @Override
        public void onPause() {

            super.onPause();
            // Runs on every pause, whether or not anything changed. commit writes synchronously
            // and apply queues the same edit again.
            SharedPreferences.Editor editor = pref.edit();

            editor.putString("appwidget_design", (String) designEdit.getTag());
            editor.commit();
            editor.apply();
            Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
            mContext.startService(intentWidgetService);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }


    }

    public static class SettingWidgetDetail extends Fragment implements Setting_group_Interface {

        private TextView start_day_label;
        private TextView display_label;
        private View wdFrame;
        boolean calendarLayoutFlg = true;
        private boolean toDoLayoutFlg = true;
        private Button selectGroup;
        int widgetCode;
        private String widgetName;
        Spinner startWeeksSpinner;
        CheckBox visibleRokuyoCheckBox;
        CheckBox visibleWeekNumCheckBox;

        WidgetSettingData settingData;

        public static SettingWidgetDetail newInstance(String name, int codeItem, ArrayList<Integer> items) {
            LogWriter.d(LOGTAG, "settingWidgetDetail newInstance");
            SettingWidgetDetail f = new SettingWidgetDetail();
            Bundle args = new Bundle();
            args.putString("WidgetName", name);
            args.putInt("WidgetCode", codeItem);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            widgetName = getArguments().getString("WidgetName");
            widgetCode = getArguments().getInt("WidgetCode");
            // Loaded once per instance in onCreate, so group choices that child screens store in
            // it survive the rebuild of this fragment's view.
            settingData = new WidgetSettingData(mContext, widgetCode);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "settingWidgetDetail onCreateView");
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                LogWriter.d(LOGTAG, "view create");
                LogWriter.d(LOGTAG, "### WidgetName:" + widgetName + " WidgetCode:0x" + Integer.toHexString(widgetCode));

                if (widgetName.contains("TODO")) {
                    calendarLayoutFlg = false;
                    toDoLayoutFlg = true;
                } else {
                    calendarLayoutFlg = true;
                    toDoLayoutFlg = false;
                }
                if ((widgetCode & 0xf00) == 0x400) {
                    wdFrame = inflater.inflate(R.layout.setting_widget_detail_todo, container, false);
                    setTodoLayout();
                } else {
                    wdFrame = inflater.inflate(R.layout.setting_widget_detail_calendar, container, false);
                    setCalendarLayout();
                }
                TextView title = (TextView) wdFrame.findViewById(R.id.setting_widget_detail_title);
                title.setText(getString(R.string.init_widget_title) + " | " + getArguments().getString("WidgetName"));
                final Spinner textSizeSpinner = (Spinner) wdFrame.findViewById(R.id.setting_widget_detail_char_spinner);
                final Spinner alphaSpinner = (Spinner) wdFrame.findViewById(R.id.setting_widget_detail_alfa_spinner);

                // Text size n selects spinner item n - 6 and alpha a selects item a / 10 - 1; for
                // example, size 10 selects item 4 and alpha 80 selects item 7. OK applies the
                // inverse mapping.
                textSizeSpinner.setSelection(settingData.getTextSize() - 6);
                alphaSpinner.setSelection((settingData.getBackgroundAlpha() / 10) - 1);
                Button ok = (Button) wdFrame.findViewById(R.id.setting_widget_detail_WidgetOK);
                ok
                        .setOnClickListener(new View.OnClickListener() {
                            final SettingWidgetDetail widgetDetail = SettingWidgetDetail.this;

                            public void onClick(View view)
                            {
                                widgetDetail.settingData.setTextSize(textSizeSpinner.getSelectedItemPosition() + 6);
                                widgetDetail.settingData.setBackgroundAlpha((alphaSpinner.getSelectedItemPosition() + 1) * 10);
                                if( widgetDetail.calendarLayoutFlg ) {
                                    // 512 is 0x200. For those codes the last spinner item is the
                                    // added today entry and saves start week -1; any other item
                                    // saves position + 1.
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
                                // Saving happens only here; cancel pops without commit, though
                                // group choices were already put into settingData.
                                widgetDetail.settingData.commit();
                                widgetDetail.updateTodoWidget();
                                FragmentManager fm = widgetDetail.getFragmentManager();
                                fm.popBackStack();
                            }
                        });
                Button cancel = (Button) wdFrame.findViewById(R.id.setting_widget_detail_WidgetCancel);
                cancel
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                getActivity().getFragmentManager().popBackStack();
                            }
                        });
            }

            return wdFrame;
        }


        /**
         * Starts the widget update service, for any widget type.
         */
        final void updateTodoWidget() {
            Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
            getActivity().startService(intentWidgetService);
        }

        /**
         * Opens SettingSelectWidgetGroup for this widget code, with this fragment receiving
         * setResultTodo.
         */
        private void setTodoLayout() {


            selectGroup = (Button) wdFrame.findViewById(R.id.setting_widget_detail_todogroup);

            selectGroup.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    SettingSelectWidgetGroup sdTodo = SettingSelectWidgetGroup.newInstance(widgetCode);
                    sdTodo.setInterface(SettingWidgetDetail.this);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.setting_details, sdTodo);
                    ft.addToBackStack(null);
                    ft.commit();

                }
            });
        }


        /**
         * Opens SettingGroupSelect preloaded with the widget's current group ids and the
         * save_location preference. It also fills the start-day spinner and the rokuyo and
         * week-number boxes from settingData, then adjusts them by widget code.
         */
        private void setCalendarLayout() {
            this.selectGroup = (Button) this.wdFrame.findViewById(R.id.setting_widget_detail_calendargroup);

            selectGroup.setOnClickListener(new View.OnClickListener() {
                final SettingWidgetDetail widgetDetail = SettingWidgetDetail.this;

                public void onClick(View view)
                {
                    SharedPreferences settings = SettingActivity.mContext.getSharedPreferences( "jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
                    int[] groups = new int[widgetDetail.settingData.getCalendarSettingData().getGroupList().size()];
                    for (int i = 0; i < groups.length; i++)
                    {
                        groups[i] = widgetDetail.settingData.getCalendarSettingData().getGroupList().get(i).getId();
                    }
                    SettingActivity.SettingGroupSelect svap = SettingActivity.SettingGroupSelect.newInstance( groups, false, settings.getString( "save_location", "google") );
                    svap.setInterface(widgetDetail);
                    FragmentTransaction ft = widgetDetail.getFragmentManager().beginTransaction();
                    ft.replace(R.id.setting_details, svap );
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
            this.start_day_label = ((TextView) this.wdFrame.findViewById(R.id.setting_widget_detail_start_day_label));
            this.start_day_label.setTextColor(Color.BLACK);
            startWeeksSpinner = ((Spinner) this.wdFrame.findViewById(R.id.setting_widget_detail_startWeeks_spinner));
            this.display_label = ((TextView) this.wdFrame.findViewById(R.id.setting_widget_detail_display_label));
            this.display_label.setTextColor(Color.BLACK);
            visibleRokuyoCheckBox = (CheckBox) this.wdFrame.findViewById(R.id.setting_widget_detail_visible_rokuyo_check);
            visibleWeekNumCheckBox = (CheckBox) this.wdFrame.findViewById(R.id.setting_widget_detail_visible_weeknum_check);

            // Start week n selects item n - 1, so 1 selects the first item.
            startWeeksSpinner.setSelection(settingData.getCalendarSettingData().getStartWeek() - 1);
            // Outside Japanese locales the rokuyo box is unchecked and hidden, so OK saves it as
            // false.
            if (Locale.getDefault().getDisplayName().equals(Locale.JAPAN.getDisplayName())
                    || Locale.getDefault().getDisplayName().equals(Locale.JAPANESE.getDisplayName())) {
                visibleRokuyoCheckBox.setChecked(settingData.getCalendarSettingData().isVisibleRokuyo());
            } else {
                visibleRokuyoCheckBox.setChecked(false);
                visibleRokuyoCheckBox.setVisibility(View.GONE);
            }
            visibleWeekNumCheckBox.setChecked(settingData.getCalendarSettingData().isVisibleWeekNum());


            // Codes with 0x200 in the 0xf00 bits get an extra last item, init_appwidget_today,
            // which a start week of -1 selects.
            if ((widgetCode & 0xf00) == 0x200) {
                String[] startWeeks = getResources().getStringArray(R.array.label_startWeeks);
                List<String> weeks = new ArrayList<String>(Arrays.asList(startWeeks));
                weeks.add(getString(R.string.init_appwidget_today));
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, weeks);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                startWeeksSpinner.setAdapter(adapter);

                // When the 0xf0 bits are 0x20 or 0x30, the spinner is fixed on that last item and
                // disabled.
                if ((widgetCode & 0xf0) == 0x20 || (widgetCode & 0xf0) == 0x30) {
                    startWeeksSpinner.setSelection(weeks.size() - 1);
                    startWeeksSpinner.setEnabled(false);
                } else {
                    if (settingData.getCalendarSettingData().getStartWeek() != -1) {
                        startWeeksSpinner.setSelection(settingData.getCalendarSettingData().getStartWeek() - 1);
                    } else {
                        startWeeksSpinner.setSelection(weeks.size() - 1);
                    }
                }
            }
            // Codes with 0x300 in the 0xf00 bits hide the start-day and week-number controls. The
            // box is unchecked, so OK saves week number off, and it still saves the hidden
            // spinner's position + 1.
            if ((widgetCode & 0xf00) == 0x300) {
                start_day_label.setVisibility(View.GONE);
                startWeeksSpinner.setVisibility(View.GONE);
                display_label.setVisibility(View.GONE);
                visibleWeekNumCheckBox.setChecked(false);
                this.visibleWeekNumCheckBox.setVisibility(View.GONE);
            }

        }

        @Override
        public void setResultTodo(int[] groups, String[] syncId) {
            LogWriter.d("taro", "### setResultTodo group size:" + groups.length);
            settingData.getTodoSettingData().reloadGroupList(groups, syncId);
        }

        @Override
        public void setGroupResult(int[] groups) {
            // A null array from SettingGroupSelect (nothing checked) throws at groups.length and
            // is caught, leaving the widget's groups unchanged.
            try {
                LogWriter.d("taro", "### setGroupResult group size:" + groups.length);
                for (int i = 0; i < groups.length; i++) {
                    LogWriter.d("taro", "###   group[" + i + "]:" + groups[i]);
                }
                settingData.getCalendarSettingData().reloadGroupList(groups);
            } catch (NullPointerException e) {
                LogWriter.d(LOGTAG, "### setGroupResult Null");
            }
        }

        @Override
        public void setAppViewResult(String uri) {

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }


    }

    /**
     * Lets the user pick a holiday source from holiday_names and starts HolidayLoadTask with the
     * URL at the same position in holiday_urls, so the two arrays must stay in the same order.
     */
    public static class SettingLoadHoliday extends Fragment {
        HolidayLoadTask mTask;
        private Button okButton;
        /**
         * True while paused; a click that arrives then starts nothing.
         */
        boolean mPauseFlg = false;

        public static SettingLoadHoliday newInstance(int index) {
            LogWriter.d(LOGTAG, "settingLoadHoliday newInstance");
            SettingLoadHoliday f = new SettingLoadHoliday();
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onResume() {
            LogWriter.d("@@@SettingLoadHoliday", "@@@onResume");
            mPauseFlg = false;
            super.onResume();
        }

        @Override
        public void onPause() {
            LogWriter.d("@@@SettingLoadHoliday", "@@@onPause");
            mPauseFlg = true;
            if (mTask != null) {
                // Dismisses the running task's dialog when the pane pauses.
                mTask.DialogDismiss();
            }
            super.onPause();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "settingLoadHoliday onCreateView");
            View savelocFrame = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                LogWriter.d(LOGTAG, "view create");
                savelocFrame = inflater.inflate(R.layout.setting_load_holiday, container, false);
                okButton = (Button) savelocFrame.findViewById(R.id.setting_load_holiday_selectButton);
                String[] holiday_names = getResources().getStringArray(R.array.holiday_names);
                final String[] holiday_urls = getResources().getStringArray(R.array.holiday_urls);
                final Spinner spinner = (Spinner) savelocFrame.findViewById(R.id.holidaySpinner);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                        holiday_names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                okButton.setOnClickListener(new View.OnClickListener() {
                    private final String[] holidayUrls = holiday_urls;
                    final SettingLoadHoliday holiday = SettingLoadHoliday.this;

                    public void onClick(View view)
                    {

                        if (!this.holiday.mPauseFlg) {
                            boolean ret = false;
                            if (this.holiday.mTask != null) {
                                // A click while the previous task's progress dialog is showing
                                // starts nothing new.
                                ret = this.holiday.mTask.ProgressDialogShowing();
                            }
                            if (ret) {
                                ;
                            }
                            else {
                                // The spinner position picks the URL; for example, the third name
                                // uses holiday_urls[2].
                                this.holiday.mTask = new HolidayLoadTask( this.holiday.getActivity(), false, this.holidayUrls[spinner.getSelectedItemPosition()]);
                                this.holiday.mTask.execute(new Integer[] { Integer.valueOf(1) });
                                // RESULT_OK is set as soon as loading starts.
                                this.holiday.getActivity().setResult(Activity.RESULT_OK);
                            }
                        }
                    }
                });
            }
            return savelocFrame;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    public static class SettingSelectWidgetGroup extends Fragment {
        TodoGroupAdapter adapter;
        /**
         * checkList[i] is the check state of dataList[i]; both include the "no group" row at index
         * 0.
         */
        boolean[] checkList;
        List<TodoGroup> dataList;
        Setting_group_Interface mInterface;
        private ListView selectList;
        private WidgetSettingData settingData;
        private int widgetCode;

        public static SettingSelectWidgetGroup newInstance(int codeItem) {
            LogWriter.d(LOGTAG, "settingSelectWidgetGroup newInstance");
            SettingSelectWidgetGroup f = new SettingSelectWidgetGroup();
            Bundle args = new Bundle();
            args.putInt("WidgetCode", codeItem);
            f.setArguments(args);
            return f;
        }

        public void setInterface(Setting_group_Interface pInterface) {
            mInterface = pInterface;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "settingSelectWidgetGroup onCreateView");
            View selFrame = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                LogWriter.d(LOGTAG, "view create");
                widgetCode = getArguments().getInt("WidgetCode");
                settingData = new WidgetSettingData(mContext, widgetCode);
                selFrame = inflater.inflate(R.layout.setting_select_widget_group_list, container, false);
                selectList = (ListView) selFrame.findViewById(R.id.setting_select_widget_group_List);
                setGroupList();
                adapter = new TodoGroupAdapter(mContext, android.R.layout.simple_list_item_1, dataList);
                selectList.setAdapter(adapter);
                Button okButton = (Button) selFrame.findViewById(R.id.setting_select_widget_group_okButton);
                Button cancelButton = (Button) selFrame.findViewById(R.id.setting_select_widget_group_cancelButton);
                okButton.setOnClickListener(new SelectWidgetGroupConfirmListener(this));
                cancelButton.setOnClickListener(new SelectWidgetGroupBackListener(this));
                selectList.setOnItemClickListener(new SelectWidgetGroupItemClickListener(this));
            }
            return selFrame;
        }

        private void setGroupList() {
            jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper todoDBhelper = new jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper(mContext);
            SQLiteDatabase todoDB = null;
            try {
                todoDB = todoDBhelper.getWritableDatabase();
                TodoGroupDAO todoDAO = new TodoGroupDAO(todoDB);
                dataList = todoDAO.findAll();
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
                // With all-group display on, the group whose id equals allGroupId and has no sync
                // id is left out; only the first such match is removed.
                long allGroupId = preference.getLong("allGroupId", -1L);
                if (preference.getBoolean("show_allGroup", true)) {
                    for (int i = 0; i < dataList.size(); i++) {
                        if (allGroupId == dataList.get(i).getGroupId() && dataList.get(i).getSyncId() == null) {
                            dataList.remove(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (todoDB != null) {
                    todoDB.close();
                }
            }
            // The "no group" entry is added after the database read, at index 0, with group id 0,
            // and it cannot be deleted.
            TodoGroup noneGroup = new TodoGroup();
            noneGroup.setGroupId(0);
            noneGroup.setGroupName(mContext.getString(R.string.nothing_group));
            noneGroup.setDeletable(false);
            dataList.add(0, noneGroup);
            checkList = new boolean[dataList.size()];
            List<TodoGroup> settingList = settingData.getTodoSettingData().getGroupList();
            int j = 0;
            for (TodoGroup base : dataList) {
                checkList[j] = false;
                if (settingList != null) {
                    for (int i = 0; i < settingList.size(); i++) {
                        LogWriter.d("SelectWidgetGroupActivity",
                                "baseid=" + base.getGroupId() + " setting=" + settingList.get(i).getGroupId());
                        // A stored group matches when the ids are equal and either both sync ids
                        // are null or both are equal strings. For example, id 3 with no sync id
                        // matches a setting entry (3, null) but not (3, "x").
                        if (base.getGroupId() == settingList.get(i).getGroupId() && (base.getSyncId() != null
                                && base.getSyncId().equals(settingList.get(i).getSyncId())
                                || base.getSyncId() == null && settingList.get(i).getSyncId() == null)) {
                            checkList[j] = true;
                            break;
                        }
                    }
                }
                j++;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * The icon shows whether a group has a sync id. The check image comes from checkList at
         * the same position, so checkList needs one entry per row.
         */
        public class TodoGroupAdapter extends ArrayAdapter<TodoGroup> {
            private final LayoutInflater inflater;
            private final List<TodoGroup> groupList;

            public TodoGroupAdapter(Context context, int textViewResourceId, List<TodoGroup> list) {
                super(context, textViewResourceId, list);
                inflater = LayoutInflater.from(context);
                groupList = list;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TodoGroup group = groupList.get(position);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.select_todo_group_list_item, null);
                }
                ImageView categoryImage = (ImageView) convertView.findViewById(R.id.icon);
                if (group.getSyncId() == null) {
                    categoryImage.setImageResource(R.drawable.expanse_icon_todo);
                } else {
                    categoryImage.setImageResource(R.drawable.expanse_icon_todo_blank);
                }
                ImageView imageCheck = (ImageView) convertView.findViewById(R.id.check);
                if (!checkList[position]) {
                    imageCheck.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
                } else {
                    imageCheck.setBackgroundResource(R.drawable.btn_check_on);
                }
                TextView categoryName = (TextView) convertView.findViewById(R.id.display_name);
                categoryName.setText(group.getGroupName());
                return convertView;
            }
        }
    }

    public static class SettingTodo extends Fragment {
        private static final int SETTING_SHOW_ALLGROUP = 4;
        private static final int SETTING_SHOW_COMPTASK = 2;
        private static final int SETTING_SHOW_EXECUTE = 0;
        private static final int SETTING_SHOW_TERM = 1;
        private static final int SETTING_SHOW_VIEW = 3;
        private ListView prefList;
        SharedPreferences preference;

        public static SettingTodo newInstance(int index) {
            LogWriter.d(LOGTAG, "settingLoadHoliday newInstance");
            SettingTodo f = new SettingTodo();
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "settingTodo onCreateView");
            View todoFrame = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                LogWriter.d(LOGTAG, "view create");
                todoFrame = inflater.inflate(R.layout.setting_todo, container, false);
                preference = PreferenceManager.getDefaultSharedPreferences(mContext);
                prefList = (ListView) todoFrame.findViewById(R.id.setting_todo_prefList);
                final String[] entries = getResources().getStringArray(R.array.setting_todo_entries);
                final PrefAdapter prefAdapter = new PrefAdapter(mContext, R.id.text1, entries);
                prefList.setAdapter(prefAdapter);
                prefList.setOnItemClickListener(new TodoItemClickListener(this, entries, prefAdapter));
            }
            return todoFrame;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Shows each entry with its value text and a check icon for the boolean items at positions
         * 0, 1, 2 and 4. Position 3 opens a sub-screen and position 5 the account chooser; they
         * have no icon.
         */
        public class PrefAdapter extends ArrayAdapter<String> {
            String[] entryValues;

            public PrefAdapter(Context context, int textViewResourceId, String[] items) {
                super(context, R.layout.preference_item, textViewResourceId, items);
                // Value texts come from setting_todo_entryvalues by position, so that array must
                // be at least as long as the entries.
                entryValues = context.getResources().getStringArray(R.array.setting_todo_entryvalues);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView valueText = (TextView) view.findViewById(R.id.text2);
                valueText.setText(entryValues[position]);
                ImageView chk = (ImageView) view.findViewById(R.id.prefIcon);
                chk.setVisibility(View.VISIBLE);
                LogWriter.d(LOGTAG, "Setting todo adapter position=" + position);
                // Each flag defaults to true when unset, so with no stored preferences all four
                // rows show as checked.
                if (position == 0) {
                    if (preference.getBoolean("show_execute", true)) {
                        chk.setImageResource(R.drawable.btn_check_on);
                    } else {
                        chk.setImageResource(R.drawable.btn_check_off_disable_focused);
                    }
                } else if (position == 1) {
                    if (preference.getBoolean("show_term", true)) {
                        chk.setImageResource(R.drawable.btn_check_on);
                    } else {
                        chk.setImageResource(R.drawable.btn_check_off_disable_focused);
                    }
                } else if (position == 2) {
                    if (preference.getBoolean("show_compTask", true)) {
                        chk.setImageResource(R.drawable.btn_check_on);
                    } else {
                        chk.setImageResource(R.drawable.btn_check_off_disable_focused);
                    }
                } else if (position == 4) {
                    if (preference.getBoolean("show_allGroup", true)) {
                        chk.setImageResource(R.drawable.btn_check_on);
                    } else {
                        chk.setImageResource(R.drawable.btn_check_off_disable_focused);
                    }
                } else {
                    LogWriter.d(LOGTAG, "Setting todo adapter position=" + position + " visiblity gone");
                    chk.setVisibility(View.GONE);
                }
                return view;
            }
        }
    }

    /**
     * Lists the calendar views for the current save_location with their isVisibleTodo flag. Clicks
     * toggle the flag in memory, and OK goes to CalendarViewSaveListener with this fragment, the
     * helper and the adapter.
     */
    public static class SettingTodoCalendarView extends Fragment {
        private Cursor cursor;
        LayoutInflater inflater;
        private String title;
        List<ViewData> viewDatas;

        public static SettingTodoCalendarView newInstance(String title) {
            LogWriter.d(LOGTAG, "settingTodoCalendarView newInstance");
            SettingTodoCalendarView f = new SettingTodoCalendarView();
            Bundle args = new Bundle();
            args.putString("title", title);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "settingTodoCalendarView onCreateView");
            View tcvFrame = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                LogWriter.d(LOGTAG, "view create");
                title = getArguments().getString("title");
                tcvFrame = inflater.inflate(R.layout.setting_todo_calendar_view, container, false);
                TextView titleText = (TextView) tcvFrame.findViewById(R.id.setting_todo_calendar_view_select_title);
                titleText.setText(title);
                SharedPreferences settings = mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
                String saveLocation = settings.getString("save_location", "google");
                final ContentDBHelper dbHelper = new ContentDBHelper(mContext);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                cursor = db.query("CalendarViews", new String[]{"_id", "calendar_name", "isVisibleTodo"},
                        "save_location=?", new String[]{saveLocation}, null, null, null);
                viewDatas = new ArrayList<ViewData>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ViewData viewData = new ViewData();
                        viewData._id = cursor.getInt(0);
                        viewData.name = cursor.getString(1);
                        // An isVisibleTodo of 1 means checked; any other value means unchecked.
                        viewData.isChecked = cursor.getInt(2) == 1;
                        viewDatas.add(viewData);
                    }
                    cursor.close();
                }
                // The cursor is already closed. dbHelper stays alive for the OK listener.
                db.close();
                ListView selectList = (ListView) tcvFrame.findViewById(R.id.setting_todo_calendar_view_selectList);
                final ViewAdapter adapter = new ViewAdapter(mContext, R.id.text1);
                selectList.setAdapter(adapter);
                selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ViewData viewData = viewDatas.get(position);
                        viewData.isChecked = !viewData.isChecked;
                        adapter.notifyDataSetChanged();
                    }
                });
                Button okButton = (Button) tcvFrame.findViewById(R.id.setting_todo_calendar_view_okButton);
                Button cancelButton = (Button) tcvFrame.findViewById(R.id.setting_todo_calendar_view_cancelButton);
                okButton.setOnClickListener(new CalendarViewSaveListener(this, dbHelper, adapter));
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        getActivity().getFragmentManager().popBackStack();
                    }
                });
            }
            return tcvFrame;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        public class ViewAdapter extends ArrayAdapter<ViewData> {
            /**
             * Backed by viewDatas, so it must be built after the list is filled. It also sets the
             * outer inflater that getView uses.
             */
            public ViewAdapter(Context context, int textViewResourceId) {
                super(context, textViewResourceId, SettingTodoCalendarView.this.viewDatas);
                SettingTodoCalendarView.this.inflater = LayoutInflater.from(context);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = inflater.inflate(R.layout.setting_todo_calendar_view_item, null);
                }
                TextView text = (TextView) view.findViewById(R.id.setting_todo_calendar_view_item_display_name);
                text.setText(viewDatas.get(position).name);
                ImageView imageCheck = (ImageView) view.findViewById(R.id.setting_todo_calendar_view_check);
                if (!viewDatas.get(position).isChecked) {
                    imageCheck.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
                } else {
                    imageCheck.setBackgroundResource(R.drawable.btn_check_on);
                }
                return view;
            }
        }

        public class ViewData {
            public int _id;
            public String name;
            public boolean isChecked = false;
        }
    }

    public static class SettingTodoSyncAcount extends Fragment {
        private SharedPreferences preference;
        private String title;

        public static SettingTodoSyncAcount newInstance(String title) {
            LogWriter.d(LOGTAG, "settingTodoSyncAcount newInstance");
            SettingTodoSyncAcount f = new SettingTodoSyncAcount();
            Bundle args = new Bundle();
            args.putString("title", title);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "settingTodoSyncAcount onCreateView");
            View tsFrame = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                LogWriter.d(LOGTAG, "view create");
                title = getArguments().getString("title");
                preference = PreferenceManager.getDefaultSharedPreferences(mContext);
                tsFrame = inflater.inflate(R.layout.setting_todo_sync_acount, container, false);
                TextView titleText = (TextView) tsFrame.findViewById(R.id.setting_todo_sync_acount_title);
                titleText.setText(title);
                final EditText accEdit = (EditText) tsFrame.findViewById(R.id.setting_todo_sync_accEdit);
                // Filled from the stored account, or empty when none is stored; the password field
                // is filled the same way.
                accEdit.setText(preference.getString("account", ""));
                final EditText passEdit = (EditText) tsFrame.findViewById(R.id.setting_todo_sync_passEdit);
                passEdit.setText(preference.getString("password", ""));
                Button okButton = (Button) tsFrame.findViewById(R.id.setting_todo_sync_ok);
                // SyncAccountOkListener is given this fragment and both edit fields.
                okButton.setOnClickListener(new SyncAccountOkListener(this, accEdit, passEdit));
            }
            return tsFrame;
        }

        public void onChangeAccounts(String account, String password) {
            SharedPreferences.Editor edit = preference.edit();
            edit.putString("account", account);
            // The password is not kept on the device: the sync signs in with the account's token.
            edit.remove("password");
            // Saved before the sync starts, so the task can read the new account.
            edit.commit();
            // The sync needs the account's token: OauthActivity lets the user choose the account
            // and stores its token; its result starts the first sync below.
            startActivityForResult(new Intent(mContext, OauthActivity.class).putExtra("isCallBack", true), 0);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any result syncs: with no token stored (the chooser cancelled) the task returns 0
            // and the observer shows alert_no_auth.
            String account = preference.getString("account", "");
            // After onChangeAccounts this reads "", since the password was removed.
            String password = preference.getString("password", "");
            TodoSyncTask task = new TodoSyncTask(mContext);
            Object[] object = {Integer.valueOf(4), new FirstSyncObserver(account, password)};
            task.execute(object);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Shows a progress dialog from construction until refresh. refresh reports isSync, which
         * is false when the task returned 0, as the activity result and starts the widget update
         * service.
         */
        public class FirstSyncObserver extends TodoSyncObserver {
            final String account;
            final String password;
            private final ProgressDialog pDialog;

            public FirstSyncObserver(String account, String password) {
                this.account = account;
                this.password = password;
                pDialog = new ProgressDialog(mContext);
                pDialog.setMessage(getString(R.string.msg_server_connecting));
                pDialog.show();
            }

            @Override
            public void refresh(Integer result) {
                boolean isSync = true;
                pDialog.dismiss();
                if (result.intValue() == 0) {
                    Toast toast = Toast.makeText(mContext, R.string.alert_no_auth, Toast.LENGTH_LONG);
                    toast.show();
                    isSync = false;
                }
                Intent data = new Intent();
                data.putExtra("isSync", isSync);
                LogWriter.d(LOGTAG, "TodoPreferenceActivity refresh sync=" + isSync);
                getActivity().setResult(RESULT_OK, data);
                Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
                getActivity().startService(intentWidgetService);
            }
        }
    }

    /**
     * Lists backup and restore (R.array.backup_pref_titles / backup_pref_contents); each row starts
     * its screen.
     */
    public static class SettingBackupRestore extends Fragment {

        public static SettingBackupRestore newInstance(int index) {
            LogWriter.d(LOGTAG, "settingBackupRestore newInstance");
            SettingBackupRestore f = new SettingBackupRestore();
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogWriter.d(LOGTAG, "settingBackupRestore onCreateView");
            View brFrame = null;
            if (container == null) {
                LogWriter.d(LOGTAG, "container is null");
                return null;

            } else {
                brFrame = inflater.inflate(R.layout.setting_backup_restore, container, false);
                String[] titles = getResources().getStringArray(R.array.backup_pref_titles);
                String[] contents = getResources().getStringArray(R.array.backup_pref_contents);
                List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
                // titles and contents are paired by index, so contents must be at least as long as
                // titles.
                for (int i = 0; i < titles.length; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("item", titles[i]);
                    map.put("desc", contents[i]);
                    listData.add(map);
                }
                ListView list = (ListView) brFrame.findViewById(R.id.setting_backup_restore_list);
                // Uses the same row layout and keys as the category list.
                list.setAdapter(new SimpleAdapter(mContext, listData, R.layout.setting_titlelist,
                        new String[]{"item", "desc"},
                        new int[]{R.id.setting_title_item, R.id.setting_title_desc}));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Row 0 backs up, row 1 restores.
                        Class<?> screen = position == 0 ? BackupActivity.class : RestoreActivity.class;
                        startActivity(new Intent(mContext, screen));
                    }
                });
            }
            return brFrame;
        }
    }

}
