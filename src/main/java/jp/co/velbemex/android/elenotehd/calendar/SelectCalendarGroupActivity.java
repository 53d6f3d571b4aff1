/*
 * Shows a checkable list of calendar groups and returns the IDs of the ticked ones as an int
 * array. The groups come from the system calendar provider when save_location is "google", and
 * from the app's own calendars provider otherwise. In the "google" case a reload button starts a
 * manual sync; a GroupReceiver is given the callback Handler, which queries the groups again and
 * rebuilds the list, keeping ticks by ID. In the other case a header row opens
 * EditCalendarGroupActivity, and the group it returns is added already ticked. dataList and
 * adapter are fields shared by the click listeners, the result handler and the Handler, which
 * replaces both together.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ColumnNameManager;
import jp.co.velbemex.android.elenotehd.calendar.util.GroupReceiver;

public class SelectCalendarGroupActivity extends Activity {

	private final static Uri TABLE_CALENDARS = Uri.parse("content://jp.co.velbemex.android.elenotehd.calendar/calendars");

	private ListView selectList;
	private List<GroupData> dataList;
	private GroupAdapter adapter;
	private Button okButton;
	private Button cancelButton;

	private Context context;
	private Uri uriBox;
	private ColumnNameManager columnNameManager;
	private boolean firstSettings = false;

	/**
	 * IDs of groups to show as already ticked, taken from the Intent extras.
	 */
	private int[] groups = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context=this;

		// ColumnNameManagerのインスタンス化
		columnNameManager = new ColumnNameManager(this);

		setTitle(R.string.select_group_title);
		setContentView(R.layout.group_select_list);

		selectList = (ListView) findViewById(R.id.selectList);

		SharedPreferences settings;
		settings = getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);

		// Android OSバージョン取得
		int ver = Integer.parseInt(Build.VERSION.SDK);

		String save_location;
		// When an Intent is present, the groups, the storage location and the first-settings flag
		// come from its extras, and the title changes to the settings title; only without an
		// Intent is save_location read from preferences, with "google" as the default.
		if(this.getIntent() != null){
			groups = getIntent().getIntArrayExtra("groups");
			save_location = getIntent().getStringExtra("save_location");
			firstSettings = getIntent().getBooleanExtra("first_settings", false);
			setTitle(R.string.setting_group_title);
		}
		else
			save_location = settings.getString("save_location", "google");

		if( save_location.equals("google") )
		{
			// SDK levels below 8 use the older "calendar" authority; 8 and above use
			// "com.android.calendar".
			if( ver < 8 )	uriBox = Uri.parse("content://calendar/calendars");
			else{
				uriBox = Uri.parse("content://com.android.calendar/calendars");
			}
			final Button reloadButton = (Button) findViewById(R.id.reload_button);
			reloadButton.setVisibility(View.VISIBLE);
			reloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// カレンダーへのURLを発行
					Uri CAL_URI;
					if(Integer.parseInt(Build.VERSION.SDK) < 8)
						CAL_URI	= Uri.parse("content://calendar/calendars");
					else
						CAL_URI	= Uri.parse("content://com.android.calendar/calendars");

					Bundle extras = new Bundle();
					// The sync is marked as manual and download-only.
					extras.putBoolean(android.content.ContentResolver.SYNC_EXTRAS_MANUAL, true);
					extras.putBoolean(android.content.ContentResolver.SYNC_EXTRAS_UPLOAD, false);
					// データ更新完了通知受け取り設定
					GroupReceiver receiver= new GroupReceiver(context, callback);
					IntentFilter storageFilter;
					storageFilter = new IntentFilter();
					storageFilter.addAction("android.intent.action.SYNC_STATE_CHANGED");
					// A new receiver is registered for SYNC_STATE_CHANGED on each press of the
					// reload button.
					context.registerReceiver(receiver, storageFilter);
					context.getContentResolver().startSync(CAL_URI, extras);
				}
			});
		}
		else
		{
			uriBox = TABLE_CALENDARS;
			final ImageView image = new ImageView(this);
			image.setImageResource( R.drawable.ic_input_add );

			final LinearLayout layout = new LinearLayout(this);
			layout.addView(image);

			final TextView addText = new TextView(this);
			addText.setText(R.string.add_new);
			addText.setTextColor(Color.BLACK);
			addText.setTextSize(20);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float scale = metrics.scaledDensity;

			// The minimum height is 65 scaled pixels; at a scaledDensity of 1.5 this is 97 pixels.
			addText.setMinHeight((int) (65 * scale));
			addText.setTextAppearance(this, android.R.attr.textAppearanceLarge);
			addText.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(addText);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			// The header takes list position 0, so in this mode every group row is shifted down by
			// one.
			selectList.addHeaderView(layout);
		}

		// 全カレンダーリスト取得
		@SuppressWarnings("deprecation")
		final Cursor cursor =
			this.managedQuery(
				uriBox,
				columnNameManager.getGroupTable().COLUMN_STRINGS,
				null,
				null,
				null);

		dataList = new ArrayList<GroupData>();
		if(cursor != null){
			while(cursor.moveToNext()){
				final GroupData data = new GroupData();
				// The ID is looked up by column name; the display name and colour are taken
				// positionally from columns 1 and 2 of COLUMN_STRINGS.
				data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				// The display name and colour are read from columns 1 and 2 of COLUMN_STRINGS, so
				// their order there matters.
				data.setDisplayName(cursor.getString(1));
				if( groups != null ){
					for( int i = 0; i < groups.length; i++ )
					{
						// A group is ticked when its ID appears anywhere in groups.
						if( groups[i] == data.getId() )
							data.setCheck(true);
					}
				}
				data.setColor(cursor.getInt(2));
				dataList.add(data);

			}
		}

		adapter = new GroupAdapter(this, R.layout.group_list_item, dataList);

		selectList.setAdapter(adapter);

		final String s = save_location;

		selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are mapped so that index 0 means the add row: with "google" (no
				// header) position 0 becomes index 1 and maps to dataList[0]; otherwise position 0
				// is the header and position 3 maps to dataList[2].
				int index = position;
				if( s.equals("google") ) index++;
				if(index == 0){
					// A new group can be created only while fewer than 10 are listed; from 10 on,
					// a toast is shown instead.
					if(dataList.size()<10){
						final Intent intent = new Intent(SelectCalendarGroupActivity.this, EditCalendarGroupActivity.class);
						startActivityForResult(intent, 1);
					} else {
						Toast toast =
							Toast.makeText(SelectCalendarGroupActivity.this, R.string.alert_not_create_group, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				else{
					dataList.get(index-1).setCheck(!dataList.get(index-1).isCheck());
					adapter.notifyDataSetChanged();
				}

			}
		});



		okButton=(Button)findViewById(R.id.ok_button);
		cancelButton=(Button)findViewById(R.id.cancel_button);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final List<Integer> chkList = new ArrayList<Integer>();
				for(final GroupData data:dataList){
					if(data.isCheck()){
						chkList.add(data.getId());
					}
				}

				Intent result = new Intent();
				// With nothing ticked the result is still RESULT_OK, but it has no "groups" extra.
				if( chkList.size() != 0){
					int[] chks = new int[chkList.size()];
					for(int i = 0 ; i < chkList.size(); i++)
					{
						chks[i] = chkList.get(i);
					}
					result.putExtra("groups", chks);
				}
				setResult(RESULT_OK, result);
				finish();
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel finishes without setting a result.
				finish();
			}

		});

	}

	public final void onResume()
	{
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The group created by the editor is appended ticked; a missing "_id" or "color" extra
		// becomes 0.
		if (resultCode == RESULT_OK && requestCode == 1) {
			final GroupData gData = new GroupData();
			gData.setId(data.getIntExtra("_id", 0));
			gData.setDisplayName(data.getStringExtra("displayName"));
			gData.setCheck(true);
			gData.setColor(data.getIntExtra("color", 0));
			dataList.add(gData);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * One row of the list: the group's ID, display name, colour and tick state.
	 */
	public class GroupData{
		private int id;
		private String displayName;
		private boolean check=false;
		private int color;
		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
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
	 * Binds each GroupData to a row of colour bar, tick image and name, reading from the same list
	 * it was built with.
	 */
	public class GroupAdapter extends ArrayAdapter<GroupData> {
		private final LayoutInflater inflater;
		private final List<GroupData> dataList;

		public GroupAdapter(Context context, int layout, List<GroupData> dataList) {
			super(context, layout, dataList);
			inflater=LayoutInflater.from(context);
			this.dataList = dataList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view=convertView;
			// A recycled row is reused; only a missing row is inflated.
			if(view==null){
				view=inflater.inflate(R.layout.group_list_item, null);
			}

			final ImageView colorBar=(ImageView) view.findViewById(R.id.color_bar);
			colorBar.setBackgroundColor( dataList.get(position).getColor() );

			final ImageView imageCheck=(ImageView) view.findViewById(R.id.check);
			if(!dataList.get(position).isCheck()){
				imageCheck.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
			}
			else{
				imageCheck.setBackgroundResource(R.drawable.btn_check_on);
			}

			final TextView text=(TextView) view.findViewById(R.id.display_name);
			text.setText(dataList.get(position).getDisplayName());

			return view;
		}
	}

	/**
	 * Runs when the GroupReceiver passes on sync completion, and reloads the groups from the same
	 * URI as onCreate.
	 */
	private final Handler callback = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// 更新されたデータを読み込んだらグループマネージャ・リストを再描画

			// 全カレンダーリスト取得
			final Cursor cursor =
				getContentResolver().query(
						uriBox,
						columnNameManager.getGroupTable().COLUMN_STRINGS,
						null,
						null,
						null);

			// Ticks are carried across the reload by matching each group's ID.
			final List<Integer> checkedList = new ArrayList<Integer>();
			// Ticked IDs are saved before the list is replaced, because the new rows start
			// unticked.
			for(final GroupData data:dataList){
				if(data.isCheck()){
					checkedList.add(data.getId());
				}
			}

			// A new list is built instead of clearing the old one, so a new adapter is bound to it
			// below and the click listeners, which read the field, see the new list.
			dataList = new ArrayList<GroupData>();
			if(cursor != null){
				while(cursor.moveToNext()){
					final GroupData data = new GroupData();
					data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					data.setDisplayName(cursor.getString(1));
					data.setColor(cursor.getInt(2));
					if(checkedList.contains(data.getId())){
						data.setCheck(true);
					}
					dataList.add(data);
				}
			}

			adapter = new GroupAdapter(context, R.layout.group_list_item, dataList);
			selectList.setAdapter(adapter);

		}
	};
}
