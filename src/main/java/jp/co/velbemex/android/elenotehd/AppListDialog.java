/*
 * Lists every installed activity that answers a custom MAIN action and launches the one the user
 * taps. onCreate queries the PackageManager, keeps the ResolveInfo results in the list field and
 * hands that same list to the adapter, so a row position indexes both. onItemClick builds an
 * explicit intent from that entry, and onActivityResult only logs the outcome of request
 * appIntent.
 */
package jp.co.velbemex.android.elenotehd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import jp.co.velbemex.android.elenotehd.calendar.adapter.AppListAdapter;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class AppListDialog extends Activity implements
        AdapterView.OnItemClickListener {
    private static final String TAG = AppListDialog.class.getSimpleName();
    private Context mContext;
    /**
     * This is the request code passed to startActivityForResult. Being a final field set from a
     * constant, it is a constant variable and can serve as the case label in onActivityResult.
     */
    private final int appIntent = 1;
    private String[] arrayMethod;
    @SuppressWarnings("unused")
    private boolean[] arrayIsTodo;
    private String[] arrayID;
    private ListView listView;
    List<ResolveInfo> list;

    /*
     * (non Javadoc)
     * See android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.app_dialog);
        mContext = this;
        listView = (ListView) findViewById(R.id.appList);
        LogWriter.d(TAG, "listView set OK");

        final PackageManager manage = mContext.getPackageManager();
        final Intent getAppList = new Intent();
        getAppList.setAction("jp.co.velbemex.android.intent.action.MAIN");
        // An empty result simply leaves the list blank, and no placeholder row is added.
        list = manage.queryIntentActivities(getAppList, 1);
        AppListAdapter adapter = new AppListAdapter(mContext, 0, list);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(this);
    }

    /*
     * (non Javadoc)
     * See
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // position comes from the adapter built on this same list, so it picks the matching
        // ResolveInfo. Its package name and activity class name form the explicit component.
        String packageName = list.get(position).activityInfo.packageName;
        String appPath = list.get(position).activityInfo.name;
        Intent intent = new Intent();
        intent.setClassName(packageName, appPath);
        LogWriter.d(TAG, "listView click");
        ((Activity) mContext).startActivityForResult(intent, appIntent);
    }

    /*
     * (non Javadoc)
     * See android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LogWriter.d(TAG, "resultCode------------>" + resultCode);
        LogWriter.d(TAG, "requestCode----------->" + requestCode);
        // Cancelled or failed results fall through silently, and an OK result for appIntent is
        // only logged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case appIntent:
                    LogWriter.d(TAG, "onActivityResult  requestCode->appIntent");
                    break;
                default:
                    break;
            }
        }

    }
}
