package jp.co.velbemex.android.elenotehd.contents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.adapter.TodoGroupAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TodoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;
import jp.co.velbemex.android.elenotehd.listener.SetDateClickListener;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class TodoEditActivity extends Activity {
	private EditText titleEdit;
	private EditText contentEdit;
	private Spinner groupSpinner;
	private Spinner statusSpinner;
	private RatingBar priorityBar;
	private Button contractDateButton;
	private Button executionDateButton;
	private Button saveButton;
	private Button cancelButton;
	private Button deleteButton;
	private TodoDAO dao;
	private TodoGroupDAO groupDAO;
	/**
	 * Null in create mode until save builds a new record; in edit mode it holds the loaded row, so
	 * its row id is kept on save.
	 */
	private TodoData data;
	/**
	 * -1 means a new record. It is set from the intent in setDefaultViews and replaced by the new
	 * row id after an insert.
	 */
	private int rowId = -1;
	private boolean isEditData = false;
	private Context context;
	private SQLiteDatabase db;
	private List<TodoGroup> groupList;
	private TodoGroupAdapter groupAdapter;
	/**
	 * Stays empty unless the activity is launched with the VIEW action. In that case it is copied
	 * from the "uri" extra and returned in "retChangeUri".
	 */
	private String retChangeUri;
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the form opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		retChangeUri = "";

		setContentView(R.layout.todo_edit);
		context = this;
		
		titleEdit = (EditText) this.findViewById(R.id.title_edit);
		contentEdit = (EditText) this.findViewById(R.id.content_edit);
		groupSpinner = (Spinner) this.findViewById(R.id.group_spinner);
		statusSpinner = (Spinner) this.findViewById(R.id.status_spinner);
		priorityBar = (RatingBar) this.findViewById(R.id.priority_rating);
		contractDateButton = (Button) this.findViewById(R.id.contractDate);
		executionDateButton = (Button) this.findViewById(R.id.executionDate);
		saveButton = (Button) this.findViewById(R.id.save);
		cancelButton = (Button) this.findViewById(R.id.cancel);
		deleteButton = (Button) this.findViewById(R.id.delete);
		
		// One writable handle serves both DAOs. Save, delete and onDestroy close it, so no DAO
		// call may follow those points.
		db = new ContentDBHelper(context).getWritableDatabase();
		dao = new TodoDAO(db, context);
		groupDAO = new TodoGroupDAO(db);
		
		// This list is changed in place below and backs the spinner directly, so a spinner
		// position is always an index into it.
		groupList = groupDAO.findAll();
		
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// When "show_allGroup" is true (the default when unset), this drops the local group whose
		// id equals the stored "allGroupId" (default -1) and has no sync id, so that group is not
		// offered as a target.
		if (groupList.size() > 0) {
			for(int i=0;i<groupList.size();i++)
			{
				TodoGroup record = groupList.get(i);
				if(preference.getBoolean("show_allGroup", true))//show_allGroupが未設定の場合はT
				{
					LogWriter.d("TodoEditActivity","TodoEditActivity record.getGroupId--->"+record.getGroupId());
					LogWriter.d("TodoEditActivity","TodoEditActivity preference.getAllGroupId--->"+preference.getLong("allGroupId", -1));
					if(record.getGroupId() == preference.getLong("allGroupId", -1) && TextUtils.isEmpty(record.getSyncId()))
					{
						groupList.remove(i);
						LogWriter.d("TodoEditActivity","TodoEditActivity  groupList.remove-->"+i);
					}
				}
			}
		}
		
			// A synthetic group with id 0 goes in at position 0, so position 0 means no group.
			// Every index chosen below counts this entry.
			TodoGroup noneGroup = new TodoGroup();
			noneGroup.setGroupId(0);
			noneGroup.setGroupName(getString(R.string.nothing_group));
			groupList.add(0, noneGroup);
			groupAdapter = new TodoGroupAdapter(context,
					android.R.layout.simple_spinner_item, groupList, groupDAO);
			groupAdapter
					.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			groupSpinner.setAdapter(groupAdapter);

		// "group" is the fallback position used when no group matches. "groupId" defaults to -1
		// and "syncId" may be null.
		int index = getIntent().getIntExtra("group", 0);
		int groupID = getIntent().getIntExtra("groupId", -1);
		String syncID = getIntent().getStringExtra("syncId");
		LogWriter.d("TodoEditActivity","groupIndex!!!!!!!!!-------->"+index);
		LogWriter.d("TodoEditActivity","groupId!!!!!!!!!!!!!!-------->"+groupID);
		LogWriter.d("TodoEditActivity","syncId!!!!!!!!!!!!!!!-------->"+syncID);
		preference = PreferenceManager.getDefaultSharedPreferences(context);
		//アプリから受け取った時のグループ設定処理
		if(preference.getBoolean("show_allGroup", true))//show_allGroupが未設定の場合はT
		{
			if(groupList.size() > 0)
			{
				for(int i=0;i<groupList.size();i++)
				{
					TodoGroup record = groupList.get(i);
					if(TextUtils.isEmpty(syncID))
					{
						if(groupID == preference.getLong("allGroupId", -1) )
						{
							index = 0;//未分類にする
							break;
						}
					}
					if(record.getGroupId() == groupID)
					{
						String	record_syncId = record.getSyncId();
						if(record_syncId == null)record_syncId = "";
						if(syncID == null)syncID = "";
						if(record_syncId.equals(syncID) )
						{
							LogWriter.d("TodoEditActivity","groupIndex------------------>"+i);
							index = i;
							break;
						}
					}
				}
			}
		}

		LogWriter.d("todo", "index=" + index + " groupSize=" + groupList.size());
		// In edit mode setDefaultViews selects a position again, replacing this one.
		groupSpinner.setSelection(index);

		// ステータススピナー
		ArrayAdapter<CharSequence> statusAdapter = ArrayAdapter
				.createFromResource(this, R.array.todo_status,
						R.layout.todo_status);
		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data == null)
					data = new TodoData();

				// These two lists run in parallel: entry i pairs an operation name with a row id,
				// and both are copied into the result arrays later.
				List<String> methodList = new ArrayList<String>();
				List<String> todoIdList = new ArrayList<String>();

				int groupIndex = groupSpinner.getSelectedItemPosition();

				data.setTitle(titleEdit.getText().toString());
				data.setContent(contentEdit.getText().toString());
				data.setPriority(priorityBar.getRating());
				data.setStatus(statusSpinner.getSelectedItemPosition());
				// Group id, latest sync point and list id all come from the selected group.
				// Choosing the "none" entry stores group id 0.
				data.setGroupId(groupList.get(groupIndex).getGroupId());
				data.setLatest_sync_point(groupList.get(groupIndex)
						.getLatestSyncPoint());
				data.setList_id(groupList.get(groupIndex).getSyncId());
				DateFormat format = android.text.format.DateFormat
						.getDateFormat(context);

				// A button showing the localized no-date text stores null. Any other text is
				// parsed back with the device date format. A parse failure is printed, and the
				// date fields not yet reached keep their previous values.
				try {
					if (!contractDateButton.getText().toString()
							.equals(context.getString(R.string.date_none_text))) {
						Date contractDate = format.parse(contractDateButton
								.getText().toString());
						data.setContractDate(contractDate);
					} else {
						data.setContractDate(null);
					}

					if (!executionDateButton.getText().toString()
							.equals(context.getString(R.string.date_none_text))) {
						Date executionDate = format.parse(executionDateButton
								.getText().toString());
						data.setExecutionDate(executionDate);
					} else {
						data.setExecutionDate(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				if (rowId != -1) {
					// 変更
					LogWriter.d("todo", "update execution="
							+ data.getExecutionDate() + " contract="
							+ data.getContractDate());
					// The stored row is read before the update so its old list id can be compared
					// with the new one.
					TodoData dummyData = dao.findById(data.getRowid());
					int res = (int)dao.update(data);
						
						// A move between a group without a list id and one with a list id, in
						// either direction, is reported as a delete of the old row plus an insert,
						// with "removeid" and "saveid" extras. Example: an old list id of null and
						// a new one of "L" produce delete then insert. Any other edit is reported
						// as one update.
						if ((dummyData != null)
								&& (((dummyData.getList_id() == null) && (data
										.getList_id() != null)) || (dummyData
										.getList_id() != null)
										&& (data.getList_id() == null))) {
							// オンライン・オフライン変更あり
							intent.putExtra("removeid",data.getRowid());
							intent.putExtra("saveid", res);
							methodList.add("delete");
							todoIdList.add(Integer.toString(dummyData.getRowid()));
							LogWriter.d("TodoEditActivity","data.getRowid------------>"+dummyData.getRowid());
							methodList.add("insert");
							todoIdList.add(Integer.toString(res));
						} else {
							// 同じオンライン・オフライン同士の変更
							intent.putExtra("updateid",data.getRowid());
							methodList.add("update");
							todoIdList.add(Integer.toString(data.getRowid()));
						}
				} else {
					// 新規
					LogWriter.d("test", "insert group="+data.getGroupId());
					// The id returned by insert becomes rowId and is reported as "saveid" and in
					// the event arrays.
					rowId = (int)dao.insert(data);
					intent.putExtra("saveid", rowId);
					methodList.add("insert");
					todoIdList.add(Integer.toString(rowId));

				}
				
				updateTodoWidget();
				String[] arrayEventId = new String[todoIdList.size()];
				String[] arrayEventName = new String[todoIdList.size()];
				boolean[] arrayIsTodo = new boolean[todoIdList.size()];
				
				for(int i = 0; i < todoIdList.size(); i++){
					arrayEventId[i] = todoIdList.get(i);
					arrayEventName[i] = methodList.get(i);
					arrayIsTodo[i] = true;
				}
					
				intent.putExtra("eventID", arrayEventId);
				intent.putExtra("method", arrayEventName);
				intent.putExtra("isTodo", arrayIsTodo);
				// The title and the URI go back as one-element arrays, matching the array form of
				// the event extras.
				String[] changeTitleArray={titleEdit.getText().toString()};
				String[] retUriArray={retChangeUri};
				intent.putExtra("startOnResume",true);
				intent.putExtra("retChangeTitle",changeTitleArray);
				intent.putExtra("retChangeUri",retUriArray);
				
				setResult(RESULT_OK, intent);
				// The database closes before finish, so the activity must not touch dao after this
				// point.
				if (db != null) {
					db.close();
				}
				finish();
			}
		});

		// Asks for confirmation. "Yes" returns RESULT_CANCELED without writing anything, and "No"
		// only dismisses the dialog.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle(R.string.ToDoAPP)
						.setMessage(R.string.CancelMessege)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										setResult(RESULT_CANCELED, intent);
										finish();
									}
								}).setNegativeButton(R.string.no, null).show();
			}
		});

		// Delete is hidden in create mode, so a loaded record is present when this runs.
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle(R.string.ToDoAPP)
						.setMessage(R.string.DeleteMessage)
						.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.putExtra("removeid", data.getRowid());
										// The result reports the localized no-title string as the
										// changed title, since the record is gone.
										String[] changeTitleArray = {context.getResources().getString(R.string.informationNoTitle)};
										String[] retUriArray = {retChangeUri};

										intent.putExtra("retChangeTitle", changeTitleArray);
										intent.putExtra("retChangeUri", retUriArray);
										
										String[] arrayEventId = {Integer.toString(data.getRowid())};
										String[] arrayEventName = {"delete"};
										boolean[] arrayIsTodo = {true};
										
										intent.putExtra("eventID", arrayEventId);
										intent.putExtra("method", arrayEventName);
										intent.putExtra("isTodo", arrayIsTodo);
										// The row is deleted after the result extras are built and
										// before the database is closed.
										dao.delete(data.getRowid());
										
										if(db != null && db.isOpen()){
											db.close();
										}
										
										updateTodoWidget();
										intent.putExtra("startOnResume", true);

										setResult(RESULT_OK, intent);
										if (db != null) {
											db.close();
										}
										finish();

									}
								}).setNegativeButton(R.string.cancel, null)
						.show();
			}
		});
		setDefaultViews();
	}

	/**
	 * Works out rowId from the intent. With no action it reads the "rowID" extra (default -1).
	 * With the VIEW action it parses the second path segment of the data URI, so a path /x/42
	 * gives row 42, and it keeps the "uri" extra.
	 */
	private void setDefaultViews() {
		if (getIntent() != null) {
			isEditData = true;
			if (getIntent().getAction() == null)
				rowId = getIntent().getIntExtra("rowID", -1);
			else if (getIntent().getAction().equals("jp.co.velbemex.android.intent.action.VIEW"))
			{
				rowId = Integer.parseInt((getIntent().getData().getPathSegments().get(1)));
				retChangeUri = getIntent().getStringExtra("uri");
				LogWriter.d("TodoEditActivity","getIntent().getStringExtra-->"+ getIntent().getStringExtra("uri"));
			}
			DateFormat format = android.text.format.DateFormat
					.getDateFormat(context);
			
			Date contractDate = new Date();
			
			// Edit mode: loads the row and copies its fields into the form.
			if (rowId != -1) {
				// 変更モード
				setTitle("TODO編集");
				data = dao.findById(rowId);

				titleEdit.setText(data.getTitle());
				contentEdit.setText(data.getContent());
				priorityBar.setRating(data.getPriority());
				statusSpinner.setSelection(data.getStatus());

				// 実行
				Date calculateDate = data.getExecutionDate();
				// A missing date shows the no-date text, but the date picker is still seeded with
				// today.
				if (calculateDate == null) {
					calculateDate = new Date(System.currentTimeMillis());
					executionDateButton.setText(context
							.getString(R.string.date_none_text));
				}
				// Date keeps years as an offset from 1900 and months from 0. The picker takes the
				// real year and a 1-based month, so a getMonth() of 0 becomes month 1.
				int year = calculateDate.getYear() + 1900;
				int month = calculateDate.getMonth() + 1;
				int day = calculateDate.getDate();
				executionDateButton.setOnClickListener(new SetDateClickListener(
						context, year, month, day, true));

				// contractDate is reused as a scratch Date to rebuild the day for display in the
				// device date format. The same steps run again for the contract date below.
				if (data.getExecutionDate() != null) {
					contractDate.setYear(year - 1900);
					contractDate.setMonth(month - 1);
					contractDate.setDate(day);
					executionDateButton
							.setText(format.format(contractDate));
				}

				// 期限
				calculateDate = data.getContractDate();
				if (calculateDate == null) {
					calculateDate = new Date(System.currentTimeMillis());
					contractDateButton.setText(context
							.getString(R.string.date_none_text));
				}
				year = calculateDate.getYear() + 1900;
				month = calculateDate.getMonth() + 1;
				day = calculateDate.getDate();
				contractDateButton.setOnClickListener(new SetDateClickListener(
						context, year, month, day, false));
				if (data.getContractDate() != null) {
					contractDate.setYear(year - 1900);
					contractDate.setMonth(month - 1);
					contractDate.setDate(day);
					contractDateButton
							.setText(format.format(contractDate));
				}
				
				// 該当グループが見つからない場合は未分類
				int index = 0;
				for (int i = 0; i < groupList.size(); i++) {
					if (data.getGroupId() == groupList.get(i).getGroupId()) {
						// ローカルリスト
						if( TextUtils.isEmpty(data.getList_id()) && TextUtils.isEmpty(groupList.get(i).getSyncId()) )
						{
							index = i;
							break;
						}
						else
						{
							// google todoリスト
							if(!TextUtils.isEmpty(data.getList_id()))
							{
								String strList_id = data.getList_id();
								String strSyncId = groupList.get(i).getSyncId();
								if(TextUtils.isEmpty(strList_id))strList_id = "";
								if(TextUtils.isEmpty(strSyncId))strSyncId="";
								if(strList_id.equals(strSyncId))
								{
									index = i;
									break;
								}
							}
						}
					}
				}
				
				LogWriter.d("todo", "groupSpinner selection="+ index + " groupId=" + data.getGroupId()+" listId="+data.getList_id()+" syncId="+data.getSync_id());
					groupSpinner.setSelection(index);
			} else {
				// 新規登録モード
				setTitle("TODO登録");
				// 実行
				Date calculateDate = new Date(System.currentTimeMillis());
				int year = calculateDate.getYear() + 1900;
				int month = calculateDate.getMonth() + 1;
				int day = calculateDate.getDate();
				executionDateButton.setOnClickListener(new SetDateClickListener(
						context, year, month, day, true));
				
				contractDate.setYear(year - 1900);
				contractDate.setMonth(month - 1);
				contractDate.setDate(day);
				
				executionDateButton.setText(context.getString(R.string.date_none_text));
				contractDateButton.setOnClickListener(new SetDateClickListener(
						context, year, month, day, false));
				contractDateButton.setText(format.format(contractDate));
				deleteButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Pressing back returns RESULT_OK with an empty intent and finishes without saving. The event
	 * still goes on to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				LogWriter.d("TodoEditActivity", "Back");
	
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Asks the widget update service, found by its action string, to refresh after a save or
	 * delete.
	 */
	final void updateTodoWidget() {
		Intent intentWidgetService = null;
		
		intentWidgetService = new Intent(
				"jp.co.velbemex.android.elenotehd.AppWidgetUpdate"
			);
			
		startService ( intentWidgetService );
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Save and delete may already have closed the handle, so it is closed here only if still
		// open.
		if(db != null && db.isOpen())
		{
			db.close();
		}
	}
}
