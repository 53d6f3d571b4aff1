package jp.co.velbemex.android.elenotehd.contents;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;
import jp.co.velbemex.android.elenotehd.hd.setting.OauthActivity;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * ToDo設定画面クラス
 */
public class TodoPreferenceActivity extends Activity {
	/** TAG with class name */
	private static final String TAG = TodoPreferenceActivity.class.getSimpleName();

	private static final int SETTING_ID_ACCOUNT		= 0;
	private static final int SETTING_ID_AUTOCHK		= 1;
	private static final int SETTING_ID_AUTOTIME	= 2;
	private static final int SETTING_SHOW_EXECUTE	= 3;
	private static final int SETTING_SHOW_TERM		= 4;
	private static final int SETTING_SHOW_COMPTASK	= 5;
	private static final int SETTING_SHOW_VIEW		= 6;
	private static final int SETTING_SHOW_ALLGROUP	= 7;

	private Context context;
	private SharedPreferences preference;
	private ListView prefList;

    /**
     * Activity生成時の処理
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todo_pref);

		this.context = this;
		this.preference = PreferenceManager.getDefaultSharedPreferences(this);
		prefList = (ListView)findViewById(R.id.prefList);

		// リストの作成
		final String[] entries = getResources().getStringArray(R.array.todo_pref_entries);
		// R.id.text1 is passed as the id of the label TextView; PrefAdapter fills text2 itself.
		final PrefAdapter prefAdapter = new PrefAdapter(this, R.id.text1, entries);
		prefList.setAdapter(prefAdapter);
		prefList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {

					// A builder is made on every click; the cases that show no dialog leave it
					// unused.
					AlertDialog.Builder dlg = new AlertDialog.Builder(context);
					dlg.setTitle(entries[position]);

				switch (position) {
				case SETTING_ID_ACCOUNT:
					// アカウント設定
					LinearLayout pref_account = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.todo_sync_account, null);
					final EditText accEdit = (EditText)pref_account.findViewById(R.id.accEdit);
					// The password field is filled from preferences, but onChangeAccounts removes
					// that key, so after one save the field opens empty.
					accEdit.setText(preference.getString("account", ""));
					final EditText passEdit = (EditText)pref_account.findViewById(R.id.passEdit);
					passEdit.setText(preference.getString("password", ""));

					final CheckBox viewPassword = (CheckBox)pref_account.findViewById(R.id.view_password);
					viewPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							LogWriter.d("todo","onCheckedChanged");
							if(isChecked) {
								//パスワードを見せる
								passEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							}else {
								//パスワードを隠す
								passEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
							// 再描画
							passEdit.requestFocus();
							passEdit.invalidate();
						}
					});

					dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// アカウント情報の設定と保存
							String account = accEdit.getText().toString();
							String password = passEdit.getText().toString();
							// Runs only on OK; dismissing the dialog any other way leaves the
							// preferences and the sync untouched.
							onChangeAccounts(account, password);
						}
					});
					dlg.setView(pref_account);
					dlg.create().show();
					break;

				case SETTING_ID_AUTOCHK:
					// 自動同期チェック
					SharedPreferences.Editor edit = preference.edit();
					// Flips the stored flag, with a missing key counting as false. The commit is
					// synchronous, so the read below and the adapter's redraw see the new value.
					edit.putBoolean("auto_chk", !(preference.getBoolean("auto_chk", false)));
					edit.commit();
					prefAdapter.notifyDataSetChanged();
					if (preference.getBoolean("auto_chk", false)) {
						PendingIntent sender = PendingIntent.getService(TodoPreferenceActivity.this, 0, new Intent(TodoPreferenceActivity.this,TodoSyncService.class), 0);
						// If no period was ever chosen, the interval falls back to 1000*60*2 =
						// 120000 ms, which is two minutes. A stored 0 schedules nothing.
						long dafalt = 1000 * 60 * 2;
						long interval = preference.getLong("auto_time", dafalt);
						if (interval!= 0) {
							AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
							am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, sender);
						}
					} else {
						PendingIntent sender = PendingIntent.getService(TodoPreferenceActivity.this, 0, new Intent(TodoPreferenceActivity.this,TodoSyncService.class), 0);
						AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
						am.cancel(sender);
					}
					break;

				case SETTING_ID_AUTOTIME:
				    // 自動同期サイクル設定
					dlg.setSingleChoiceItems(context.getResources().getTextArray(R.array.todo_pref_automerge), preference.getInt("auto_time_arg", 0), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int[] valueStrings = context.getResources().getIntArray(R.array.todo_pref_automerge_time);
							SharedPreferences.Editor edit = preference.edit();
							// Array values are minutes: for example, 30 gives 30*60*1000 = 1800000
							// ms. The product is computed as an int before it widens to long, so
							// values must stay at or below 35791 minutes.
							edit.putLong("auto_time", valueStrings[which] * 60 * 1000);
							edit.putInt("auto_time_arg", which);
							edit.commit();

							PendingIntent sender = PendingIntent.getService(
									TodoPreferenceActivity.this, 0,
									new Intent(TodoPreferenceActivity.this,TodoSyncService.class), 0);
							AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							// Reschedules at once with the new period; because the PendingIntent
							// is shared, this replaces any alarm set by the auto sync toggle.
							am.setRepeating(AlarmManager.RTC_WAKEUP,
									System.currentTimeMillis()
											+ valueStrings[which] * 60 * 1000,
									valueStrings[which] * 60 * 1000, sender);
							// Closes on selection, because the dialog has no OK button.
							dialog.dismiss();
						}
					});
					dlg.create().show();
					break;

				case SETTING_SHOW_EXECUTE:
				    // 実行日表示
					SharedPreferences.Editor execute_edit = preference.edit();
					// The display toggles default to true, so a missing key flips to false on the
					// first click.
					execute_edit.putBoolean("show_execute", !(preference.getBoolean("show_execute",true)));
					execute_edit.commit();
					prefAdapter.notifyDataSetChanged();
					LogWriter.d(TAG, "preference  show_execute------>" + preference.getBoolean("show_execute", true));
					boolean show_execute_flg =  preference.getBoolean("show_execute", true);
					break;

				case SETTING_SHOW_TERM:
				    // 期間表示
					SharedPreferences.Editor term_edit = preference.edit();
					term_edit.putBoolean("show_term", !(preference.getBoolean("show_term",true)));
					term_edit.commit();
					prefAdapter.notifyDataSetChanged();
					LogWriter.d(TAG, "preference  show_term------>" + preference.getBoolean("show_term", true));
					boolean show_term_fag =  preference.getBoolean("show_term", true);
					break;


				case SETTING_SHOW_COMPTASK:
				    // 完了タスク表示
					SharedPreferences.Editor compTask_edit = preference.edit();
					compTask_edit.putBoolean("show_compTask", !(preference.getBoolean("show_compTask",true)));
					compTask_edit.commit();
					prefAdapter.notifyDataSetChanged();
					LogWriter.d(TAG, "preference  show_compTask------>" + preference.getBoolean("show_compTask", true));
					boolean show_compTaskr_fag =  preference.getBoolean("show_compTask", true);
					break;

				case SETTING_SHOW_VIEW:
				    //ビュー選択
					Intent intent = new Intent(TodoPreferenceActivity.this,SelectTodoViewActivity.class);
					intent.putExtra("PARENT_ACT","TodoPreferenceActivity");
					// onActivityResult ignores request code 6, because it only handles
					// SETTING_ID_ACCOUNT.
					TodoPreferenceActivity.this.startActivityForResult(intent,6);

					// 呼び出し元へ isSync=true を返す
					Intent returnIntent = new Intent();
					returnIntent.putExtra("isSync", true);
					// The result is set right away, so the caller gets isSync=true whenever this
					// screen later finishes, unless a first sync sets a new result.
					TodoPreferenceActivity.this.setResult(RESULT_OK, returnIntent);
					break;

				case SETTING_SHOW_ALLGROUP:
					// 全グループ表示の切り替え
					SharedPreferences.Editor allGroup_edit = preference.edit();
					SQLiteDatabase db = null;
					try {
						ContentDBHelper dbHelper = new ContentDBHelper(context);
						db = dbHelper.getWritableDatabase();
						TodoGroupDAO groupDAO = new TodoGroupDAO(db);

						// The flag is committed and the row redrawn before the database change. If
						// the insert or delete throws, the swallowed exception leaves the flag
						// flipped and allGroupId unchanged.
						allGroup_edit.putBoolean("show_allGroup", !(preference.getBoolean("show_allGroup", true)));
						allGroup_edit.commit();
						prefAdapter.notifyDataSetChanged();
						LogWriter.d(TAG, "preference  show_allGroup------>" + preference.getBoolean("show_allGroup", true));

						if (preference.getBoolean("show_allGroup", true)) {
							TodoGroup allGroup = new TodoGroup();
							allGroup.setGroupName(context.getResources().getString(R.string.allGroupName));
							allGroup_edit = preference.edit();
							// Each switch to on inserts a new group and stores its id, replacing
							// any id stored earlier.
							long id = groupDAO.insert(allGroup);
							allGroup_edit.putLong("allGroupId", id);
							LogWriter.d(TAG, "insert id--->" + id);
							allGroup_edit.commit();
							prefAdapter.notifyDataSetChanged();
						}
						else {
							// -1 means no group id was stored; the stored long id is narrowed to
							// int for delete.
							if (preference.getLong("allGroupId", -1) != -1) {
								groupDAO.delete((int)preference.getLong("allGroupId", -1), null);
							}
						}
					}
					catch(Exception e) {
						//例外処理はない
					}
					finally {
						// Runs on every path, including after a swallowed exception.
						if (db != null) {
							db.close();
						}
					}
					break;
				}
			}
		});
	}

	/**
	 * ユーザアカウント情報を変更
	 * @param account
	 * @param password
	 */
	public void onChangeAccounts(String account, String password) {
		// アカウントの保存
		SharedPreferences.Editor edit = preference.edit();
		edit.putString("account", account);
		// The password is not kept on the device: the sync signs in with the account's token.
		edit.remove("password");
		// The account is committed before the sync starts, so the sync task can read it from
		// preferences.
		edit.commit();
		// The sync needs the account's token: OauthActivity lets the user choose the account and
		// stores its token; its result starts the first sync.
		startActivityForResult(new Intent(this, OauthActivity.class).putExtra("isCallBack", true), SETTING_ID_ACCOUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the OauthActivity request goes on to sync; the view selection's request code 6
		// returns here.
		if (requestCode != SETTING_ID_ACCOUNT) {
			return;
		}
		// Any result syncs: with no token stored (the chooser cancelled) the task returns 0 and
		// the observer shows alert_no_auth.
		String account = preference.getString("account", "");
		// After onChangeAccounts has removed this key, the read returns the empty default.
		String password = preference.getString("password", "");
		TodoSyncTask task = new TodoSyncTask(this);
		Object[] object = {new Integer(4), new FirstSyncObserver(account, password)};
		task.execute(object);
	}

	/**
	 * Handles the first sync's result: it closes the progress dialog its constructor opened, shows
	 * alert_no_auth when the result is 0, and sets this screen's result.
	 */
	public class FirstSyncObserver extends TodoSyncObserver {
		final String account;
		final String password;
		private final ProgressDialog pDialog;

		public FirstSyncObserver(String account, String password) {
			this.account = account;
			this.password = password;
			// The dialog is shown at construction, so each instance must be created on the UI
			// thread, and refresh is the only place that dismisses it.
			pDialog = new ProgressDialog(context);
			pDialog.setMessage(getString(R.string.msg_server_connecting));
			pDialog.show();
		}

		@Override
		public void refresh(Integer param) {
			// 認証結果
			boolean isSync = true;
			pDialog.dismiss();

			// 0 means the sync failed; any other value leaves isSync true.
			if(param.intValue() == 0) {
				Toast toast = Toast.makeText(context, R.string.alert_no_auth, Toast.LENGTH_LONG);
				toast.show();
				isSync = false;
			}
			//ToDo Web同期実施 返り値isSyncの設定
			Intent returnIntent = new Intent();
			returnIntent.putExtra("isSync", isSync);
			LogWriter.d(TAG, "TodoPreferenceActivity refresh sync=" + isSync);
			// The result code is RESULT_OK in both cases, so the caller tells success apart by the
			// isSync extra. This result replaces any result set earlier by the view selection row.
			setResult(RESULT_OK, returnIntent);

			//ToDo ウィジェットの更新
            Intent intentWidgetService = new Intent(
                    "jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
            startService(intentWidgetService);
		}

	}

	public class PrefAdapter extends ArrayAdapter<String> {
		String[] entryValues;
		public PrefAdapter(Context context, int resource,
				String[] objects) {
			// preference_item is the row layout, and resource is the id of the label TextView
			// inside it.
			super(context, R.layout.preference_item, resource, objects);
			entryValues = context.getResources().getStringArray(R.array.todo_pref_entryvalues);
		}

		/* (非 Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView valueText = (TextView)view.findViewById(R.id.text2);
			// entryValues is indexed by the same position as the entries, so it needs at least as
			// many items.
			valueText.setText(entryValues[position]);
			ImageView chk = (ImageView)view.findViewById(R.id.prefIcon);
			// Each icon uses the same default as the click handler: auto_chk defaults to off, and
			// the display toggles default to on.
			if (position == SETTING_ID_AUTOCHK) {
				if (preference.getBoolean("auto_chk", false)) {
					chk.setImageResource(R.drawable.btn_check_on);
				} else {
					chk.setImageResource(R.drawable.btn_check_off_disable_focused);
				}
			}
			else if (position == SETTING_SHOW_EXECUTE) {
				if (preference.getBoolean("show_execute", true)) {
					chk.setImageResource(R.drawable.btn_check_on);
				} else {
					chk.setImageResource(R.drawable.btn_check_off_disable_focused);
				}
			}
			else if (position == SETTING_SHOW_TERM) {
				if (preference.getBoolean("show_term", true)) {
					chk.setImageResource(R.drawable.btn_check_on);
				} else {
					chk.setImageResource(R.drawable.btn_check_off_disable_focused);
				}
			}
			else if (position == SETTING_SHOW_COMPTASK) {
				if (preference.getBoolean("show_compTask", true)) {
					chk.setImageResource(R.drawable.btn_check_on);
				} else {
					chk.setImageResource(R.drawable.btn_check_off_disable_focused);
				}
			}
			else if (position == SETTING_SHOW_ALLGROUP) {
				if (preference.getBoolean("show_allGroup", true)) {
					chk.setImageResource(R.drawable.btn_check_on);
				}
				else {
					chk.setImageResource(R.drawable.btn_check_off_disable_focused);
				}
			}
			return view;
		}

		/* (非 Javadoc)
		 * @see android.widget.ArrayAdapter#isEnabled(int)
		 */
		@Override
		public boolean isEnabled(int position) {
			// Rows not handled below, including the account row, stay enabled; a disabled row
			// receives no item clicks.
			boolean result = true;
			switch (position) {
			case SETTING_ID_ACCOUNT:
				break;

			case SETTING_ID_AUTOCHK:
			case SETTING_ID_AUTOTIME:
				// Both sync rows need a saved account, and a null or empty one disables them. The
				// period row also needs auto sync switched on.
				if (TextUtils.isEmpty(preference.getString("account", null))) {
					result = false;
				}
				else if (position == SETTING_ID_AUTOTIME) {
					if (!preference.getBoolean("auto_chk", false)) {
						result = false;
					}
				}
				break;
			}
			return result;
		}
	}
}
