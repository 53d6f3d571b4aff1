/*
 * Terms-of-use screen: accepting stores user_permission_accept=true in the private preference file
 * and then moves on, while declining only closes the screen. After accepting, a missing
 * save_location sends the user to SettingSaveLocationActivity marked as first-time setup;
 * otherwise MainActivity is brought up. In both cases this screen finishes.
 */
package jp.co.velbemex.android.elenotehd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.velbemex.android.elenotehd.hd.MainActivity;

/**
 * 利用規約の同意画面
 * 同意すると設定ファイルに記録し、DummyActivityと同じ振り分けで次の画面へ進む。
 */
public class UserPermissionActivity extends Activity {
    private SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_permission);

        settings = getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);

        Button acceptButton = (Button) findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("user_permission_accept", true);
                // commit writes synchronously, so the flag is stored before the next screen starts
                // and reads the same preferences.
                editor.commit();

                // The default NO_SETTING stands for a save location that was never stored.
                if (settings.getString("save_location", "NO_SETTING").equals("NO_SETTING")) {
                    Intent intent = new Intent(UserPermissionActivity.this, SettingSaveLocationActivity.class);
                    intent.putExtra("first_settings", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UserPermissionActivity.this, MainActivity.class);
                    // SINGLE_TOP together with CLEAR_TOP reuses a MainActivity already in the task
                    // and drops the activities above it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });

        // 同意しない場合はアプリを終了する
        Button declineButton = (Button) findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
