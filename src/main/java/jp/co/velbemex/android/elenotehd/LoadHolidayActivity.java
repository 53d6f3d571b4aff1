/*
 * Lets the user pick a holiday set from a spinner and either load it or skip the step. OK starts a
 * HolidayLoadTask with the URL at the same index as the chosen name. Cancel, a back-key press and
 * the close-system-dialogs broadcast each write "first_settings" as true to the shared
 * preferences, and Cancel then opens MainActivity. The broadcast receiver is created and
 * registered in onResume and unregistered in onPause, so the two calls must stay paired.
 */
package jp.co.velbemex.android.elenotehd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import jp.co.velbemex.android.elenotehd.hd.MainActivity;

public class LoadHolidayActivity extends Activity {
    private Button okButton;
    private Button cancelButton;
    private SharedPreferences settings;
    private IntentFilter mIntentFilter;
    private HomeKeyEventReceive mHomeKeyEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_holiday_act);

        okButton = (Button) findViewById(R.id.yesButton);
        cancelButton = (Button) findViewById(R.id.noButton);

        settings = getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
        // holiday_names and holiday_urls must be parallel arrays of equal length, because the
        // spinner position chosen from the names is used as the index into the urls.
        String[] holiday_names = getResources().getStringArray(R.array.holiday_names);
        final String[] holiday_urls = getResources().getStringArray(R.array.holiday_urls);

        final Spinner spinner = (Spinner) findViewById(R.id.holidaySpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, holiday_names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes the flag synchronously before MainActivity is started, so the
                // next screen reads the updated value.
                SharedPreferences.Editor edit = settings.edit();
                edit.putBoolean("first_settings", true);
                edit.commit();

                Intent intent = new Intent(LoadHolidayActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItemPosition() indexes holiday_urls directly; with the first item
                // selected by default, position 0 loads the first URL.
                HolidayLoadTask task = new HolidayLoadTask(LoadHolidayActivity.this, true, holiday_urls[spinner.getSelectedItemPosition()]);
                task.execute(1);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();

        // A new receiver is built on every resume, and onPause unregisters exactly this instance;
        // unregistering one that was never registered throws.
        mHomeKeyEvent = new HomeKeyEventReceive();
        mIntentFilter = new IntentFilter() ;
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are dismissed, for example
        // when the home key is pressed, which is how leaving the screen is caught here.
        mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyEvent, mIntentFilter);
    }

    @Override
    public void onPause(){
        super.onPause();

        unregisterReceiver(mHomeKeyEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is checked, so a single back press (down then up) writes the flag once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("first_settings", true);
            edit.commit();
        }

        // The event is still passed on, so back keeps its normal behaviour of closing the activity
        // after the flag is saved.
        return super.dispatchKeyEvent(event);
    }

    public class HomeKeyEventReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("first_settings", true);
            edit.commit();
        }
    }
}
