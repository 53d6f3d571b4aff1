package jp.co.velbemex.android.elenotehd.hd.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class OauthActivityTest {

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void choosingAnAccountStoresItsTokenRunsTheFirstSyncAndCloses() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                command.run();
            }
        });
        Account account = new Account("someone@example.com", "com.google");
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(manager).addAccount(account);
        manager.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/tasks", "token-oauth");

        OauthActivity activity = Robolectric.buildActivity(OauthActivity.class).setup().get();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("someone@example.com", shadowOf(chooser).getItems()[1]);
        shadowOf(chooser).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("someone@example.com", preferences.getString("account", null));
        assertEquals("token-oauth", preferences.getString("todo_auth_tag", null));
        assertTrue(activity.isFinishing());
    }
}
