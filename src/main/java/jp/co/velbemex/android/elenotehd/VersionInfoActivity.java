/*
 * Shows the version_info label followed by this package's versionName, as read from the
 * PackageManager.
 */
package jp.co.velbemex.android.elenotehd;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * バージョン情報画面
 */
public class VersionInfoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_version);
        setContentView(R.layout.version);

        // Starts empty so that, if the lookup throws, the label is still shown with nothing after
        // the space.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 自分自身のパッケージなので起こらない
        }
        TextView versionString = (TextView) findViewById(R.id.versionString);
        versionString.setText(getString(R.string.version_info) + " " + versionName);
    }
}
