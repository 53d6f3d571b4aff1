/*
 * Shows a list of apps read from a JSON array at the refill_url resource, leaving out those
 * already installed on the device. Tapping a row opens a market search for that package. A
 * background task downloads and parses the feed, then hands each entry to the UI thread. There, it
 * is checked against a snapshot of installed applications taken when the task was built, and the
 * list and adapter are updated.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.adapter.RefillAdapter;
import jp.co.velbemex.android.elenotehd.calendar.container.RefillData;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefillViewActivity extends Activity {
	private ListView refillView;
	private RefillAdapter adapter;
	private List<RefillData> refillList;
	private RefillTask readTask;

	@Override
	public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		setContentView(R.layout.refill_view);
		refillView = (ListView) findViewById(R.id.refillView);
		refillList = new ArrayList<RefillData>();
		adapter = new RefillAdapter(this, R.layout.refill_list_item, refillList);
		refillView.setAdapter(adapter);

		// A new activity instance always has a null task, so the download and the click listener
		// are set up together once per creation.
		if (readTask == null) {
			readTask = new RefillTask(this);
			readTask.execute(1);
			refillView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Uri uri = Uri.parse("market://search?q=pname:" + refillList.get(position).getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (readTask != null && !readTask.isCancelled()) {
			// Once cancelled, onCancelled runs instead of onPostExecute, and it dismisses the
			// progress dialog.
			readTask.cancel(true);
		}
	}

	public class RefillTask extends AsyncTask<Integer, RefillData, Object> {
		private final ProgressDialog dialog;
		private final Context context;
		private final List<ApplicationInfo> apps;

		public RefillTask(Context context) {
			this.context = context;
			// インストール済みアプリケーションの一覧
			final PackageManager packageManager = context.getPackageManager();
			// The installed-app list is read on the calling thread when the task is built, and
			// used later for filtering in onProgressUpdate.
			apps = packageManager.getInstalledApplications(0);

			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(R.string.msg_server_loading));
		}

		@Override
		public void onPreExecute() {
			dialog.show();
		}

		@Override
		public void onPostExecute(Object object) {
			dialog.dismiss();
			// The toast also appears after a network or parse failure, because doInBackground only
			// logs errors and then returns.
			if (refillList.size() == 0 && !isCancelled()) {
				Toast toast = Toast.makeText(context, context.getString(R.string.refill_alert_nothing),
						Toast.LENGTH_LONG);
				toast.show();
			}
		}

		@Override
		protected Object doInBackground(Integer... params) {
			String jsonStr = "";
			try {
				URL url = new URL(getString(R.string.refill_url));

				InputStream is = url.openStream();
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(isr);

				String line;
				while ((line = br.readLine()) != null) {
					// Lines are joined without separators, which JSON does not need between
					// tokens.
					jsonStr = jsonStr + line;
				}

				// Only the text from the first '[' to the last ']' is parsed. If either bracket is
				// absent, the text is left as is and parsing fails with JSONException below.
				if (jsonStr.indexOf('[') >= 0 && jsonStr.lastIndexOf(']') > jsonStr.indexOf('[')) {
					jsonStr = jsonStr.substring(jsonStr.indexOf('['), jsonStr.lastIndexOf(']') + 1);
				}

				JSONArray jsons = new JSONArray(jsonStr);

				for (int i = 0; i < jsons.length(); i++) {
					// Each object needs string values for NAME, IMG, DESC and PACKAGE. A missing
					// key throws JSONException and stops the loop, while entries already published
					// stay in the list.
					JSONObject jsonObj = jsons.getJSONObject(i);
					RefillData data = new RefillData();
					data.setName(jsonObj.getString("NAME"));
					data.setImg(jsonObj.getString("IMG"));
					data.setDesc(jsonObj.getString("DESC"));
					data.setPackageName(jsonObj.getString("PACKAGE"));
					// Entries are sent one at a time, so rows show up while parsing is still going
					// on.
					publishProgress(data);
				}

			} catch (IOException e) {
				LogWriter.d("RefillView", "RefillView exception");
				e.printStackTrace();
			} catch (JSONException e) {
				LogWriter.d("RefillView", "RefillView jsonException text=" + jsonStr);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();

		}

		@Override
		protected void onProgressUpdate(RefillData... values) {
			boolean flg = false;
			// Checks every installed package. Only entries whose package name matches none of them
			// are added.
			for (ApplicationInfo info : apps) {
				if (info.packageName.equals(values[0].getPackageName())) {
					flg = true;
				}
			}
			if (!flg) {
				refillList.add(values[0]);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
