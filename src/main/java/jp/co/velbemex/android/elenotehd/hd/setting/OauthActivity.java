package jp.co.velbemex.android.elenotehd.hd.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.TodoSyncObserver;
import jp.co.velbemex.android.elenotehd.contents.TodoSyncTask;

public class OauthActivity extends Activity {
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final Tasks service = new Tasks("Google-TasksSample/1.0", transport, new JacksonFactory());

	GoogleAccountManager accountManager;
	private SharedPreferences settings;
	String authToken;

    private static final int DIALOG_ACCOUNTS = 0;
    /**
     * The "oauth2:" prefix followed by the Tasks scope asks the account manager for an OAuth2
     * access token for that scope.
     */
    private static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/tasks";
    /**
     * One request code serves both the add-account and the get-token credential screens, so
     * onActivityResult handles them alike.
     */
    public static final int REQUEST_AUTHENTICATE = 0;
    
    /**
     * Set from the "isCallBack" extra; when true, the activity returns as soon as it has a token
     * instead of syncing.
     */
    private boolean callbackResult = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        
        Intent intent = getIntent();
        callbackResult = intent.getBooleanExtra("isCallBack", false);

        // The whole flow starts from the account picker that onCreateDialog builds.
        showDialog(DIALOG_ACCOUNTS);
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        switch (id) {
            case DIALOG_ACCOUNTS:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.pref_todo_selector_title);

                // accountManager is only assigned here, so both gotAccount methods depend on the
                // picker having been built first, as it is by showDialog in onCreate.
                accountManager = new GoogleAccountManager(this);
                final Account[] accounts = accountManager.getAccounts();

                // Entry 0 is "add account" and the accounts are shifted by one. With two accounts,
                // names has 3 entries, and item 2 maps to accounts[1].
                int length = accounts.length + 1;
                String[] names = new String[length];
                names[0] = getString(R.string.pref_todo_add_account);
                
                
                for (int i = 1; i < length; i++) {
                    names[i] = accounts[i - 1].name;
                }
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i != 0) {
                            gotAccount(accounts[i - 1]);
                        } else {
                            // Adds a "com.google" account with the Tasks token type; the keys in
                            // the returned bundle decide the next step.
                            accountManager.manager.addAccount(
                            		"com.google",
                                    AUTH_TOKEN_TYPE,
                                    null,
                                    null,
                                    OauthActivity.this,
                                    new AccountManagerCallback<Bundle>() {

                                        public void run(AccountManagerFuture<Bundle> future) {
                                            try {
                                                Bundle bundle = future.getResult();
                                                if (bundle.containsKey(AccountManager.KEY_INTENT)) {
                                                    Intent intent = (Intent)bundle.getParcelable(AccountManager.KEY_INTENT);
                                                    // Clearing FLAG_ACTIVITY_NEW_TASK runs the
                                                    // credential screen in this task, so its result
                                                    // comes back to onActivityResult.
                                                    intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivityForResult(intent, REQUEST_AUTHENTICATE);
                                                } else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                                                    authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                                                    onAuthToken();
                                                } else {
                                                    // the account has been added
                                                    final String accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                                                    SharedPreferences.Editor editor = settings.edit();
                                                    editor.putString("account",
                                                            accountName);
                                                    editor.commit();
                                                    // The name was saved just above, so
                                                    // gotAccount(false) finds the account and requests a
                                                    // token without invalidating one.
                                                    gotAccount(false);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Finishes when add-account failed or was
                                                // cancelled; the other outcomes go on to the
                                                // credential screen or the token.
                                                OauthActivity.this.finish();
                                            }
                                        }
                                    }, null);
                            
                            
                        }
                    }
                });
                // Backing out of the picker ends the activity.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                
                
                
                dialog = builder.create();
                break;

            default:
                dialog = null;
        }
        
        return dialog;
    }
    
    public void onChangeAccounts() {
        TodoSyncTask todoSyncTask = new TodoSyncTask(this);
        Object[] params = new Object[2];
        params[0] = new Integer(4);
        params[1] = new FirstSyncObserver();
        todoSyncTask.execute(params);
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_AUTHENTICATE:
                if (resultCode == RESULT_OK) {
                    // After the credential screen succeeds, the token is requested again for the
                    // stored account; false keeps the current token.
                    gotAccount(false);
                } else {
                    // A cancelled or failed credential screen sends the user back to the picker.
                    showDialog(DIALOG_ACCOUNTS);
                }
                break;
        }
    }
    
	/**
	 * Saves the name first so gotAccount(boolean) can find the account later. Passing true as
	 * notifyAuthFailure asks the manager to notify the user if credentials are needed; a returned
	 * intent is started here directly. Exceptions are only printed, and the activity stays open.
	 */
	void gotAccount(Account account) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("account", account.name);
        editor.commit();
        
        accountManager.manager.getAuthToken(
                account,
                AUTH_TOKEN_TYPE,
                true,
                new AccountManagerCallback<Bundle>() {
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            Bundle bundle = future.getResult();
                            if (bundle.containsKey(AccountManager.KEY_INTENT)) {
                                Intent intent = (Intent)bundle.getParcelable(AccountManager.KEY_INTENT);
                                intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivityForResult(intent, REQUEST_AUTHENTICATE);
                            } else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                                authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                                onAuthToken();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

	/**
	 * Looks up the account by its saved name. When tokenExpired is true, the cached token is
	 * invalidated in the account manager so the next request gets a fresh one. If no account has
	 * that name, the picker is shown again.
	 */
	void gotAccount(boolean tokenExpired) {
        final String accountName = settings.getString("account", null);
        Account account = accountManager.getAccountByName(accountName);
        if (account != null) {
            if (tokenExpired) {
                accountManager.invalidateAuthToken(authToken);
                authToken = null;
            }
            gotAccount(account);
        } else {
            showDialog(DIALOG_ACCOUNTS);
        }
    }
    
    void onAuthToken() {
        // The resource is built with the current token; its onAccessToken override calls
        // gotAccount(true), which invalidates that token and fetches another.
        new GoogleAccessProtectedResource(authToken) {
            protected void onAccessToken(String accessToken) {
                gotAccount(true);
            }
        };
        
        // The token is stored before either branch below runs, so it is in preferences whichever
        // way the activity ends.
        settings.edit().putString("todo_auth_tag", this.authToken).commit();
        
        // A caller that passed isCallBack runs its own first sync when this result comes back.
        if (callbackResult) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        onChangeAccounts();
    }
	
    /**
     * Created on the UI thread in onChangeAccounts, where it shows a connecting message at once.
     * refresh dismisses the dialog and finishes the activity whatever status it receives.
     */
    public class FirstSyncObserver extends TodoSyncObserver {
    	ProgressDialog pDialog;
    	
    	public FirstSyncObserver(){
        	pDialog = new ProgressDialog(OauthActivity.this);
        	pDialog.setMessage(getString(R.string.msg_server_connecting));
        	pDialog.show();
    	}
    	
        @Override
        public void refresh(Integer status) {
         	pDialog.dismiss();
         	OauthActivity.this.finish();
        }
    }
}
