package jp.co.velbemex.android.elenotehd.hd.contents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.velbemex.android.elenotehd.InformationListDialog;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.TodoEditActivity;
import jp.co.velbemex.android.elenotehd.contents.adapter.CalledAdapter;
import jp.co.velbemex.android.elenotehd.contents.adapter.ExpTodoFilter;
import jp.co.velbemex.android.elenotehd.contents.adapter.TodoGroupAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.ExpTodoData;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TodoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;
import jp.co.velbemex.android.elenotehd.contents.dialog.CreateTodoGroupDialog;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OnFlipListener;
import jp.co.velbemex.android.elenotehd.util.ResultValueManager;
import jp.co.velbemex.android.elenotehd.util.TodoComparator;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

/**
 * TODOリストアクティビティ
 * 
 */
public class ExpTodoListActivity extends Activity implements OnFlipListener {
	/** ログ用 TAGの定義.*/
	private static final String TAG = "ExpTodoListActivity";

	/** 登録時の結果コード.*/
	private static final int EDIT = 5;

	/** コンテキストメニュー用.*/
	private static final int CONTEXT_MENU_EDIT = 1;

	/** コンテキストメニュー用.*/
	private static final int CONTEXT_MENU_DELETE = 2;

	/** コンテキストメニュー用.*/
	private static final int CONTEXT_MENU_STATUS = 3;

	/** コンテキストメニュー用.*/
	private static final int CONTEXT_MENU_OUTPUT = 4;

	/** コンテキストメニュー用.*/
	private static final int CONTEXT_MENU_REGISTER = 5;

	/** コンテキストメニュー用.*/
	private static final int CONTEXT_MENU_COPY = 6;

	/** コンテキストメニュー用.*/
	private static final int CONTEXT_MENU_PAST = 7;

	/** 親アクティビティ用.*/
	private Context mContext;

	/** TODOデータベースヘルパー用.*/
	private TodoDAO todoDAO;

	/** リストデータ用.*/
	private List<ListData> dataList;

	/** カスタムアダプター用.*/
	private CalledAdapter todoAdapter;
	
	/**アダプター二重生成対応*/
	private CalledAdapter todoAdapter2;
	

	/** 処理フラグ.*/
	private boolean isChangeFlg = true;

	/** 戻り値処理用.*/
	private final ResultValueManager retValueManager = new ResultValueManager();

	/** ＤＢオブジェクト*/
	private SQLiteDatabase db;

	/** データースモレージインフォ*/
	private final DateStorageInfo Dsi = DateStorageInfo.getInstance();

	/**　コンテンツクリップエボードユーティリティ*/
	private InformationClipboard information;

	/** 属性名*/
	private final String MY_NAME = "todo";

	/** 属性名*/
	private String myName;

	/** 現在行のID*/
	private int rowidNow;

	/** 現在行のID*/
	private String rowIDNow;

	/** TODOのURI接頭辞*/
	private static final String retURI = "content://jp.co.velbemex.android.elenotehd.contents/todo/";

	/** インテント情報*/
	private final Intent retIntent = new Intent();

	//フォーカスデータ格納用
	private int selectBackup;
	
	//振り分け用TAG
	private int tabFlag;

	/** イベントIDのリスト*/
	private final List<String> arrayID = new ArrayList<String>();

	/** 処理種別のリスト*/
	private final List<String> arrayMethod = new ArrayList<String>();

	/** TODO格納用のリスト*/
	private final List<Boolean> arrayIsTodo = new ArrayList<Boolean>();

	/** 情報件数*/
	private int infoCnt = 0;

	/** グループ切替用フリッパー*/
	private ViewFlipper vf;

	/**
	 * Static, so it survives into the next instance; onCreate reads the previous list before
	 * replacing it. Index 0 is the "create group" entry (id -1), index 1 the "no group" entry (id
	 * 0), then the groups from the database.
	 */
	private static List<TodoGroup> groupList = null;
	private Spinner groupSpinner;
	private TodoGroupAdapter groupAdapter;
	private TodoGroupDAO groupDAO;
	private static int groupPosition = 0;
	private static boolean mDataChange = false;

	/** 同期フラグ*/
	private final boolean isSync = false;
	
    /**
     * Four sort buttons. The active one shows its "_p" drawable and the others their "_n"
     * drawable; setSortViews swaps these on each press.
     */
    ImageButton todoPriorityBtn;
    
    ImageButton todoStatusBtn;
    
    ImageButton todoContractBtn;
    
    ImageButton todoDodayBtn;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Reset because the field is static and may still hold true from an earlier instance.
		mDataChange = false;
		setContentView(R.layout.exp_todo_list);
		// Makes the window span the full width but only as tall as its content.
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		LogWriter.d(TAG, "onCreate");
		// The extras give infoCnt (links the caller already has, used in the 20-link limit) and
		// rowidNow/myName (the owner row and name used when tabFlag is 1). Without extras these
		// keep their defaults of 0 and null.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			infoCnt = bundle.getInt("infoSize");
			rowidNow = bundle.getInt("rowid");
			myName = bundle.getString("name");
			tabFlag = bundle.getInt("tabFlag");
		}
		
		/** DBオブジェクト*/
		db = new ContentDBHelper(mContext).getWritableDatabase();
		// Clipboard and link store used for copy/paste, for the link counts in the context menu
		// and for the inserts made by the register button.
		information = new InformationClipboard(mContext);
		
		((LinearLayout)findViewById(R.id.exp_todo_parent)).setBackgroundColor(Color.WHITE);
		
		//animation support
		vf = (ViewFlipper)findViewById(R.id.exp_todo_groupChangeFlipper);
		// The helper reports finished swipes back through onNextFlip/onPreviewFlip, which keep the
		// spinner in step with the flipper.
		animHelper = new AnimationHelper(vf, 1);
		animHelper.setFlipListener(this);//アニメーション設定コールバック
        groupSpinner = (Spinner) findViewById(R.id.exp_group_spinner);

        // Clears the animations so the setDisplayedChild calls made while rebuilding switch grids
        // without animating.
        vf.setInAnimation(null);
        vf.setOutAnimation(null);
        
        
		// A spinner that has just been inflated has no adapter and reports -1, so selectBackup
		// falls back to index 0.
		if (groupSpinner.getSelectedItemPosition() == -1) {
			selectBackup = 0;
		} else {
			selectBackup = groupSpinner.getSelectedItemPosition();
		}
		LogWriter.d(TAG,"selectBackup: " + selectBackup);
		int selectGroup = 0;
		String sid = null;
		
		// Uses the static list left by a previous instance to remember the selected group's id and
		// sync id. The spinner is reselected from these after the list is rebuilt.
		if (groupList != null) {
			selectGroup = groupList.get(selectBackup).getGroupId();
			sid = groupList.get(selectBackup).getSyncId();
		}

		// The grids are rebuilt from scratch. Child k of the flipper must match groupList index
		// k+1, and old children would shift that mapping.
		vf.removeAllViews();


        groupDAO = new TodoGroupDAO(db);
        groupList = groupDAO.findAll();
        
        TodoGroup createGroup = new TodoGroup();
        createGroup.setGroupId(-1);
        createGroup.setGroupName(mContext.getString(R.string.create_group_title));
        createGroup.setDeletable(false);
        createGroup.setVisible(false);
        // The "create group" entry goes first and is marked not deletable and not visible. The
        // loop below skips it, so it gets no grid.
        groupList.add(0, createGroup);
        TodoGroup noneGroup = new TodoGroup();
        noneGroup.setGroupId(0);
        noneGroup.setGroupName(mContext.getString(R.string.nothing_group));
        noneGroup.setDeletable(false);
        // The "no group" entry, id 0, always sits at index 1. Index 1 is the fallback selection
        // wherever the spinner would otherwise land on the create entry.
        groupList.add(1, noneGroup);
		
        groupAdapter = new TodoGroupAdapter(mContext, R.layout.category_item, 
        		groupList, groupDAO);
        groupAdapter.setDropDownViewResource(R.layout.category_item_dropdown);
        groupSpinner.setAdapter(groupAdapter);
        LogWriter.d(TAG,"groupList: "+String.valueOf(groupList.get(1)));

		// Spinner position p shows flipper child p-1. Position 0 is the create entry and never
		// gets a grid.
		groupSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
            	LogWriter.d(TAG,"### groupList: position: " + position);
    			LogWriter.d(TAG,"### groupList: groupSpinner: "+String.valueOf(groupList.get(position)));
        		if (position > 0) {       			
        			// Skips setDisplayedChild when the flipper already shows this group, which is
        			// the case when the flipper caused the selection through
        			// onNextFlip/onPreviewFlip.
        			if(position != vf.getDisplayedChild()+1)
        				vf.setDisplayedChild(position - 1);
        			todoAdapter = (CalledAdapter)groupList.get(position).getAdapter();
            		// The filter key is the group id alone, or "id;syncId" when the group has a
            		// sync id. For example, group 3 with sync id s gives "3;" followed by s.
            		if (groupList.get(position).getSyncId() == null) {
                		todoAdapter.getFilter().filter(
                				Integer.valueOf(groupList.get(position).getGroupId()).toString());
            		} else {
                		todoAdapter.getFilter().filter(
                				Integer.valueOf(groupList.get(position).getGroupId()).toString() + ";"
                				+ groupList.get(position).getSyncId());
            		}
            		// Stores the spinner position in the static field for the add button and for
            		// later instances.
            		setGroupPosition(position);
        		} else {
                    // Picking the create entry opens the new-group dialog. The spinner then goes
                    // back to the "no group" entry so it does not stay on position 0.
                    CreateTodoGroupDialog dialog = new CreateTodoGroupDialog(mContext, vf, 
                    		groupSpinner, dataList);
                    dialog.show();
                    groupSpinner.setSelection(1);
                    setGroupPosition(1);
        		}
            }

            // With nothing selected, falls back to the "no group" entry and filters its adapter by
            // group id "0".
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            	groupSpinner.setSelection(1);
            	todoAdapter = (CalledAdapter)groupList.get(1).getAdapter();
        		todoAdapter.getFilter().filter("0");
        		LogWriter.d("onItemSelected", "" + dataList.size());
            }

        });

		// データファイルをArrayListに読込む
		todoDAO = new TodoDAO(db, mContext);
		
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (preference.getBoolean("show_compTask", true)) {
			dataList = todoDAO.findAllExp();
		} else {
			dataList = todoDAO.findNoComp();		
		}
		// This first load only supplies check marks. The grids use the expanded rows of
		// findAllExp, without the completed ones when the setting hides them.
		List<ListData> backup = dataList;
		LogWriter.d(TAG,"context"+mContext );
		todoDAO = new TodoDAO(db, mContext);
		// The grids always use findAllExp. The completed rows are removed afterwards instead of
		// being loaded through findNoComp.
		dataList = todoDAO.findAllExp();
		dropCompleted(preference);
		
		// For each new row, any row in backup with the same rowid and check 1 marks it checked.
		// Marks are only added here, never cleared, and the nested loop costs rows × backup rows
		// comparisons.
		if(backup != null){
			for(int i = 0;i < dataList.size();i ++){
				for(int j = 0;j < backup.size();j ++){
					if(dataList.get(i).getRowid() == backup.get(j).getRowid()){
						if(backup.get(j).getCheck() == 1)
	    					dataList.get(i).setCheck(1);
					}
				}
			}
		}
		
		// Adapterの生成
		Iterator<TodoGroup> it = groupList.iterator();
		
		// Builds one adapter and one grid per group, skipping id -1. groupList always holds at
		// least the two built-in entries, so the loop always runs at least twice.
		while (it.hasNext()) {
			TodoGroup group = it.next();
            if (group.getGroupId() != -1) {
			    todoAdapter2 = new CalledAdapter(mContext, dataList);
			    ExpTodoFilter filter = new ExpTodoFilter(todoAdapter2, dataList, mContext);
			    todoAdapter2.setFilter(filter);
				todoAdapter2.setFilterFlag(1);//アダプターをフィルターで区別するフラグ
				if (group.getSyncId() == null) {
	                todoAdapter2.getFilter().filter(Integer.valueOf(group.getGroupId()).toString());
				} else {
	                todoAdapter2.getFilter().filter(
	        				Integer.valueOf(group.getGroupId()).toString() + ";"
	        				+ group.getSyncId());
				}
			    // Stored on the group so the spinner listener, the sort buttons and the delete
			    // action can reach this grid's adapter through groupList.
			    group.setAdapter(todoAdapter2);
	            
		        // グリッドビューにアダプターをセットする
				gv = new GridView(mContext);
		        // Four columns of width 310.
		        gv.setNumColumns(4);
		        gv.setColumnWidth(310);
		        gv.setFocusable(true);
		        gv.setGravity(Gravity.CENTER);
		        
		        // Long presses on the grid open the context menu built in onCreateContextMenu.
		        this.registerForContextMenu(gv);
		        gv.setOnItemClickListener(new OnItemClickListener() {
		            @Override
					public void onItemClick(AdapterView<?> arg0, final View view,
							final int position, final long arg3) {
		            	// Toggles the check only when TouchStatus.status is 0, which the touch
		            	// listener sets on a short tap. After a swipe the status is left at 1 and
		            	// the click is ignored.
		            	if(AnimationHelper.TouchStatus.status == 0) {
			            	ImageView imageCheck = (ImageView)((LinearLayout)view).findViewById(R.id.check);
			                if (((ListData)group.getAdapter().getItem(position)).getCheck() == 0) {
			    				imageCheck.setBackgroundResource(R.drawable.btn_check_on);
			    				((ListData)group.getAdapter().getItem(position)).setCheck(1);
			    			} else {
			    				imageCheck.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
			    				((ListData)group.getAdapter().getItem(position)).setCheck(0);
			    			}
		            	}
		            }
		            
		            
		        });
		        gv.setAdapter(todoAdapter2);
		        
		        // Tells taps from swipes using the shared AnimationHelper.TouchStatus: ACTION_DOWN
		        // records the raw position, and ACTION_UP compares against it.
		        gv.setOnTouchListener(new View.OnTouchListener()
		        {
		          public boolean onTouch(View v,MotionEvent event)
		          {
		        	  	boolean ret = false;
		        	  	
		        	  	if(event.getAction() == MotionEvent.ACTION_UP)
		        	  	{
		        	  		LogWriter.d(TAG, "FlipOnTouch");
		        	  		LogWriter.d(TAG, "TouchStatus: " + AnimationHelper.TouchStatus.status);
		        	  		// Movement under 120 px on both axes counts as a tap. Down at
		        	  		// (100,200) and up at (150,260) differ by 50 and 60, so it is a tap.
		        	  		// Up at (300,210) differs by 200 in x, so it is a swipe.
		        	  		if(Math.abs((int)event.getRawX()-AnimationHelper.TouchStatus.x)<120
		        	  				&&Math.abs((int)event.getRawY()-AnimationHelper.TouchStatus.y)<120)
		        	  		{
		        	  			AnimationHelper.TouchStatus.status = 0;
		        	  			// Returning false lets the GridView handle the event too, so it
		        	  			// still fires its item click.
		        	  			return false;
		        	  		}
		        	  		// Only swipes when there is more than one grid to flip to. With a
		        	  		// single grid the status is reset so later taps still toggle.
		        	  		if(vf.getChildCount()!=1) {
		        	  			ret = animHelper.flipWithAnimation(v,event,mContext);
			        	  	}else
			        	  	{
		        	  			AnimationHelper.TouchStatus.status = 0;
		      					LogWriter.d(TAG, "TouchStatus: "+AnimationHelper.TouchStatus.status);
			        	  	}
		        	  	}else if(event.getAction() == MotionEvent.ACTION_DOWN) {
		        	  		// Status 1 marks a press in progress. onCreateContextMenu only builds
		        	  		// the menu while it is 1, and onItemClick ignores clicks until
		        	  		// ACTION_UP resets it.
		        	  		AnimationHelper.TouchStatus.x = (int)event.getRawX();
		        	  		AnimationHelper.TouchStatus.y = (int)event.getRawY();
		        	  		AnimationHelper.TouchStatus.status = 1;
		        	  		return false;
		        	  	}
		        	  return ret;
		          }
		        });
		        
		        
		        // Both flags are needed for the item clicks and the long-press context menu to
		        // work.
		        gv.setLongClickable(true);
		        gv.setClickable(true);
		        // ベースレイアウトにグリッドビュを設定する
		        vf.addView(gv, vf.getChildCount(), 
		        		new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 
		        			LayoutParams.FILL_PARENT));
            }
	        // These lookups, setSortViews and the selection restore below all sit inside the while
	        // loop. They run once for each group, and each pass replaces the listeners set by the
	        // pass before.
	        todoPriorityBtn = (ImageButton) findViewById(R.id.exp_todo_change_priority);
	        todoPriorityBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_01_p);
	        todoStatusBtn = (ImageButton) findViewById(R.id.exp_todo_change_status);
	        todoStatusBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_02_n);
	        todoContractBtn = (ImageButton) findViewById(R.id.exp_todo_change_contract);
	        todoContractBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_03_n);
	        todoDodayBtn = (ImageButton) findViewById(R.id.exp_todo_change_doday);
	        todoDodayBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_04_n);
	        addBt = (Button) findViewById(R.id.exp_todo_add_btn);
			registerBt = (Button) findViewById(R.id.exp_todo_regist_btn);
	        cancelBt = (Button) findViewById(R.id.exp_todo_cansel_btn);
	        
	        setSortViews();
	        
			// Reselects the entry whose group id matches and whose sync id matches too (both null,
			// or equal strings). A selectGroup of 0 skips the search.
			if (selectGroup != 0) {
				int i;
				for (i = 0; i < groupList.size(); i++) {
					if (groupList.get(i).getGroupId() == selectGroup &&
							(sid == null && groupList.get(i).getSyncId() == null ||
							sid != null && groupList.get(i).getSyncId() != null &&
							sid.equals(groupList.get(i).getSyncId()) )) {
						groupSpinner.setSelection(i);
						break;
					}
				}
			}
			// Never leaves the spinner on the create entry: it goes to the remembered
			// groupPosition, or to the "no group" entry when that is 0.
			if(groupSpinner.getSelectedItemPosition() == 0)
				if(groupPosition != 0)
					groupSpinner.setSelection(groupPosition);
				else
	            	groupSpinner.setSelection(1);
			
        	groupAdapter.notifyDataSetChanged();
        	
	        LogWriter.d(MY_NAME,
	        		"refresh create views selectGroup=" +
				selectGroup + " pos=" + selectBackup + " spinner Select=" +
				groupSpinner.getSelectedItemPosition());
			LogWriter.d(MY_NAME,
					"refresh create views end displayChild=" +
					vf.getDisplayedChild());
		}
		
		
		// TODO 登録ボタンアクション
		registerBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				// Scans all of dataList, not just the visible group. Each row with check 1 gives
				// the URI retURI + rowid and its title, kept in the same order.
				List<String> retTitleStr = new ArrayList<String>();
				List<String> retUriStr = new ArrayList<String>();
				int i;
				//再作成Uriと関連情報名を返す。
				int length = dataList.size();
				for (i = 0; i < length; i++){
					ExpTodoData retRecord = (ExpTodoData)dataList.get(i);
					if (retRecord.getCheck() == 1) {
						retUriStr.add(retURI + retRecord.getRowid());
						retTitleStr.add(retRecord.getTitle());
					}
				}
				//20件を超えない場合
				if ((infoCnt + retUriStr.size()) < 21) {
					
					// The total after adding must stay at 20 or below. With infoCnt 18, three
					// checked rows make 21, so a toast is shown instead.
					Intent intent = new Intent();
					
					String[] retUri = new String[retUriStr.size()];
					for (i = 0; i < retUriStr.size(); i++)
						retUri[i] = retUriStr.get(i);

					String[] retTitle = new String[retTitleStr.size()];
					for (i = 0; i < retTitleStr.size(); i++)
						retTitle[i] = retTitleStr.get(i);
					
					intent.putExtra("retUri", retUri);
					intent.putExtra("retTitle", retTitle);
					
					// The location name selects which calendar store the links belong to. It is
					// "CalendarGoogle" when save_location is "google", which is also the default,
					// and "Calendar" otherwise.
					if (retUri != null) {
						
						//ロケーションを取得
						SharedPreferences pref_setting = 
								mContext.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
						if (pref_setting.getString("save_location", "google").equals("google")) {
							mLocationName = "CalendarGoogle";
						} else {
							mLocationName = "Calendar";
						}
						// Opened from a tab, the links are stored under the caller's name and row.
						// finish() does not return, so the database close and the EDIT result
						// below still run afterwards.
						if(tabFlag == 1){//タブからの読み込み
							for(i = 0; i < retUri.length;i ++)
							{
								information.insertInformationData(myName, rowidNow, retUri[i]);
							}
							finish();
						}else{//カレンダーからの読み込み
							// Opened from the calendar, the links are stored under the schedule
							// DateStorageInfo currently has selected.
							for(i = 0; i < retUri.length;i ++)
							{
								// -1 means the selected schedule no longer exists. The database is
								// closed and the screen finishes without setting a result.
								if(Dsi.getSelectnum() == -1)//スケジュールがもう消えたら
								{
									db.close();
									finish();
									return;
								}
								// Insert only when hasNoInformationData returns true for this URI and
								// schedule.
								if(information.hasNoInformationData(retUri[i], Dsi.getSelectnum(), mLocationName))
									information.insertInformationData(mLocationName, Dsi.getSelectnum(), retUri[i]);
							}
						}
					}
					db.close();
					if (arrayID.size() > 0) {
						String[] retArrayEventID = new String[arrayID.size()];
						String[] retArrayMethod = new String[arrayID.size()];
						boolean[] retArrayIsTodo = new boolean[arrayID.size()];
						for (i = 0; i < arrayID.size(); i++) {
							retArrayEventID[i] = arrayID.get(i);
							retArrayMethod[i] = arrayMethod.get(i);
							retArrayIsTodo[i] = arrayIsTodo.get(i);
						}
						intent.putExtra("eventID", retArrayEventID);
						intent.putExtra("method", retArrayMethod);
						intent.putExtra("isTodo", retArrayIsTodo);
						intent.putExtra("todo", true);
						intent.putExtra("isSync", false);
						ExpTodoListActivity.this.setResult(EDIT, intent);
					} else {
						intent.putExtra("todo", true);
						ExpTodoListActivity.this.setResult(EDIT, intent);
						LogWriter.d("CalledTodoListActivity", "finish");
					}
					finish();
				} else {
					// Over the limit the screen stays open and nothing is written.
					CharSequence text = getResources().getString(R.string.infoCntOver);
					Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
					toast.show();
				}
				
				
			}
		});


		// TODO：キャンセルボタンアクション
		cancelBt.setOnClickListener(new OnClickListener() {
			// Returns RESULT_OK with the results gathered by retValueManager when something
			// changed, otherwise RESULT_CANCELED.
			public void onClick(final View v) {
				// キャンセル処理
				LogWriter.d(TAG,"cansel mDataChange:"+mDataChange);
				if (mDataChange) {
				    retValueManager.setResultIntent(retIntent);
					setResult(Activity.RESULT_OK, retIntent);
				} else {
				    setResult(RESULT_CANCELED);
				}
				finish();

			}
		});


		// TODO：追加ボタンアクション
		addBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				LogWriter.d(TAG,"add");
				Intent intent = new Intent(mContext, TodoEditActivity.class);
				intent.putExtra("groupId",
						groupList.get(groupPosition).getGroupId());
				startActivityForResult(intent, 1);

				
			}
		});

	}

	/**
	 * Any request that ends with RESULT_OK triggers a full rebuild, whether it is the edit screen
	 * (request 1) or the information list (request 4).
	 */
	@Override
	public final void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setData();
            // After setData, gv refers to the grid built last, so only that grid's adapter gets
            // this extra notify.
            CalledAdapter adapter = (CalledAdapter)gv.getAdapter();
            adapter.notifyDataSetChanged();
            
		    // Marks the screen as changed so the cancel button also returns RESULT_OK.
		    mDataChange = true;
		    // When the child returns data, its eventID/method/isTodo arrays are stored and the
		    // result intent is refreshed at once. The result is then already set if the user
		    // leaves by the back key.
		    if (data != null) {
			    retValueManager.setValues(
						data.getStringArrayExtra("eventID"),
						data.getStringArrayExtra("method"),
						data.getBooleanArrayExtra("isTodo"));
			    
			    LogWriter.d(TAG, "onActivityResult resultCode=" + resultCode +
						" data=" + data + 
						" ids=" + data.getStringArrayExtra("eventID"));

			    retValueManager.setResultIntent(retIntent);
			    setResult(Activity.RESULT_OK, retIntent);
		    }
		}
	}
	// グループとリストを再構築する
		private void setData() 
		{
			// Same build as in onCreate, run on an existing screen.
			LogWriter.d(TAG, "### groupPosition:"+groupPosition);
			
	        // Clears the animations so rebuilding and reselecting does not animate the flipper.
	        vf.setInAnimation(null);
	        vf.setOutAnimation(null);
	        
			// Here the spinner already has an adapter, so this is normally the real current
			// position.
			if (groupSpinner.getSelectedItemPosition() == -1) {
				selectBackup = 0;
			} else {
				selectBackup = groupSpinner.getSelectedItemPosition();
			}
			LogWriter.d(TAG,"selectBackup: " + selectBackup);
			int selectGroup = 0;
			String sid = null;
			// Remembers the selected group's id and sync id so the same group can be reselected
			// after the rebuild.
			if (groupList != null) {
				selectGroup = groupList.get(selectBackup).getGroupId();
				sid = groupList.get(selectBackup).getSyncId();
			}

			
			
			// Removes the old grids so child k again matches groupList index k+1.
			vf.removeAllViews();
			
			
	        groupDAO = new TodoGroupDAO(db);
	        groupList = groupDAO.findAll();
	        
	        TodoGroup createGroup = new TodoGroup();
	        createGroup.setGroupId(-1);
	        createGroup.setGroupName(mContext.getString(R.string.create_group_title));
	        createGroup.setDeletable(false);
	        createGroup.setVisible(false);
	        groupList.add(0, createGroup);
	        TodoGroup noneGroup = new TodoGroup();
	        noneGroup.setGroupId(0);
	        noneGroup.setGroupName(mContext.getString(R.string.nothing_group));
	        noneGroup.setDeletable(false);
	        groupList.add(1, noneGroup);
			
	        groupAdapter = new TodoGroupAdapter(mContext, R.layout.category_item, 
	        		groupList, groupDAO);
	        groupAdapter.setDropDownViewResource(R.layout.category_item_dropdown);
	        groupSpinner.setAdapter(groupAdapter);
	        LogWriter.d(TAG,"groupList: "+String.valueOf(groupList.get(1)));

	        
			// Same mapping as in onCreate: spinner position p shows flipper child p-1, and
			// position 0 opens the create dialog.
			groupSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
	                    long arg3) {
	            	LogWriter.d(TAG,"groupList: position: " + position);
	    			LogWriter.d(TAG,"groupList: groupSpinner: "+String.valueOf(groupList.get(1)));
	        		if (position > 0) {
	        			if(position != vf.getDisplayedChild()+1)
	        				vf.setDisplayedChild(position - 1);
	        			  
	        			todoAdapter = (CalledAdapter)groupList.get(position).getAdapter();
	            		if (groupList.get(position).getSyncId() == null) {
	                		todoAdapter.getFilter().filter(
	                				Integer.valueOf(groupList.get(position).getGroupId()).toString());
	            		} else {
	                		todoAdapter.getFilter().filter(
	                				Integer.valueOf(groupList.get(position).getGroupId()).toString() + ";"
	                				+ groupList.get(position).getSyncId());
	            		}
	            		setGroupPosition(position);
	        		} else {
	                    CreateTodoGroupDialog dialog = new CreateTodoGroupDialog(mContext, vf, 
	                    		groupSpinner, dataList);
	                    dialog.show();
	                    // Resets to the "no group" entry so the spinner is not left on position 0.
	                    setGroupPosition(1);
	                    groupSpinner.setSelection(1); 
	        		}
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	            	groupSpinner.setSelection(1);
	                        		
	            	todoAdapter = (CalledAdapter)groupList.get(1).getAdapter();
	        		todoAdapter.getFilter().filter("0");
	        		LogWriter.d("onItemSelected", "" + dataList.size());
	            }

	        });

			// データファイルをArrayListに読込む
			List<ListData> checked = dataList;
			// Unlike onCreate, backup here is the list held before the reload. Check marks the
			// user set survive an edit made in the child screen.
			todoDAO = new TodoDAO(db, mContext);
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (preference.getBoolean("show_compTask", true)) {
				dataList = todoDAO.findAllExp();
			} else {
				dataList = todoDAO.findNoComp();		
			}
			List<ListData> backup = checked;
			LogWriter.d(TAG,"context"+mContext );
			todoDAO = new TodoDAO(db, mContext);
			// The grids again use findAllExp, with completed rows removed next when the setting
			// hides them.
			dataList = todoDAO.findAllExp();
			dropCompleted(preference);
			
			// Copies check 1 from old rows to new rows with the same rowid. Rows that were deleted
			// simply drop out.
			if(backup != null){
				for(int i = 0;i < dataList.size();i ++){
					for(int j = 0;j < backup.size();j ++){
						if(dataList.get(i).getRowid() == backup.get(j).getRowid()){
							if(backup.get(j).getCheck() == 1)
		    					dataList.get(i).setCheck(1);
						}
					}
				}
			}
			
			// Adapterの生成
			Iterator<TodoGroup> it = groupList.iterator();
			
			
			// Same per-group build as in onCreate. The adapters and grids are fresh, and the group
			// objects come from the reloaded list.
			while (it.hasNext()) {
				TodoGroup group = it.next();
	            if (group.getGroupId() != -1) {
				    todoAdapter2 = new CalledAdapter(mContext, dataList);
				    ExpTodoFilter filter = new ExpTodoFilter(todoAdapter2, dataList, mContext);
				    todoAdapter2.setFilter(filter);
					todoAdapter2.setFilterFlag(1);//アダプターをフィルターで区別するフラグ
					if (group.getSyncId() == null) {
		                todoAdapter2.getFilter().filter(Integer.valueOf(group.getGroupId()).toString());
					} else {
		                todoAdapter2.getFilter().filter(
		        				Integer.valueOf(group.getGroupId()).toString() + ";"
		        				+ group.getSyncId());
					}
				    group.setAdapter(todoAdapter2);
		            
			        // グリッドビューにアダプターをセットする
					gv = new GridView(mContext);
			        gv.setNumColumns(4);
			        gv.setColumnWidth(310);
			        gv.setFocusable(true);
			        gv.setGravity(Gravity.CENTER);
			        
			        // Each new grid needs its own context-menu registration.
			        this.registerForContextMenu(gv);
			        gv.setOnItemClickListener(new OnItemClickListener() {
			            @Override
						public void onItemClick(AdapterView<?> arg0, final View view,
								final int position, final long arg3) {
			            	// Same tap check as in onCreate: the check toggles only after a short
			            	// tap has reset the status to 0.
			            	if(AnimationHelper.TouchStatus.status == 0) {
				            	ImageView imageCheck = (ImageView)((LinearLayout)view).findViewById(R.id.check);
				                if (((ListData)group.getAdapter().getItem(position)).getCheck() == 0) {
				    				imageCheck.setBackgroundResource(R.drawable.btn_check_on);
				    				((ListData)group.getAdapter().getItem(position)).setCheck(1);
				    			} else {
				    				imageCheck.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
				    				((ListData)group.getAdapter().getItem(position)).setCheck(0);
				    			}
			            	}
			            }
			            
			            
			        });
			        gv.setAdapter(todoAdapter2);
			        
			        // Same tap/swipe test as in onCreate, using the 120 px threshold and the
			        // shared TouchStatus.
			        gv.setOnTouchListener(new View.OnTouchListener()
			        {
			          public boolean onTouch(View v,MotionEvent event)
			          {
			        	  	boolean ret = false;
			        	  	
			        	  	if(event.getAction() == MotionEvent.ACTION_UP)
			        	  	{
			        	  		LogWriter.d(TAG, "FlipOnTouch");
			        	  		LogWriter.d(TAG, "TouchStatus: " + AnimationHelper.TouchStatus.status);
			        	  		if(Math.abs((int)event.getRawX()-AnimationHelper.TouchStatus.x)<120
			        	  				&&Math.abs((int)event.getRawY()-AnimationHelper.TouchStatus.y)<120)
			        	  		{
			        	  			AnimationHelper.TouchStatus.status = 0;
			        	  			return false;
			        	  		}
			        	  		if(vf.getChildCount()!=1) {
			        	  			ret = animHelper.flipWithAnimation(v,event,mContext);
				        	  	}else
				        	  	{
			        	  			AnimationHelper.TouchStatus.status = 0;
			      					LogWriter.d(TAG, "TouchStatus: "+AnimationHelper.TouchStatus.status);
				        	  	}
			        	  	}else if(event.getAction() == MotionEvent.ACTION_DOWN) {
			        	  		AnimationHelper.TouchStatus.x = (int)event.getRawX();
			        	  		AnimationHelper.TouchStatus.y = (int)event.getRawY();
			        	  		AnimationHelper.TouchStatus.status = 1;
			        	  		return false;
			        	  	}
			        	  return ret;
			          }
			        });
			        
			        
			        gv.setLongClickable(true);
			        gv.setClickable(true);
			        // ベースレイアウトにグリッドビュを設定する
			        vf.addView(gv, vf.getChildCount());
	            }
		        // As in onCreate, these run once per group inside the loop.
		        todoPriorityBtn = (ImageButton) findViewById(R.id.exp_todo_change_priority);
		        todoPriorityBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_01_p);
		        todoStatusBtn = (ImageButton) findViewById(R.id.exp_todo_change_status);
		        todoStatusBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_02_n);
		        todoContractBtn = (ImageButton) findViewById(R.id.exp_todo_change_contract);
		        todoContractBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_03_n);
		        todoDodayBtn = (ImageButton) findViewById(R.id.exp_todo_change_doday);
		        todoDodayBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_04_n);
		        addBt = (Button) findViewById(R.id.exp_todo_add_btn);
				registerBt = (Button) findViewById(R.id.exp_todo_regist_btn);
		        cancelBt = (Button) findViewById(R.id.exp_todo_cansel_btn);
		        
		        setSortViews();
		        
				// Restores the group selected before the rebuild by matching both group id and
				// sync id.
				if (selectGroup != 0) {
					int i;
					for (i = 0; i < groupList.size(); i++) {
						if (groupList.get(i).getGroupId() == selectGroup &&
								(sid == null && groupList.get(i).getSyncId() == null ||
								sid != null && groupList.get(i).getSyncId() != null &&
								sid.equals(groupList.get(i).getSyncId()) )) {
							groupSpinner.setSelection(i);
							break;
						}
					}
				}
				// Keeps the spinner off the create entry, preferring the remembered position.
				if(groupSpinner.getSelectedItemPosition() == 0)
					if(groupPosition != 0)
						groupSpinner.setSelection(groupPosition);
					else
		            	groupSpinner.setSelection(1);
	            	
	        	groupAdapter.notifyDataSetChanged();
	        	
		        LogWriter.d(MY_NAME,
		        		"refresh create views selectGroup=" +
					selectGroup + " pos=" + selectBackup + " spinner Select=" +
					groupSpinner.getSelectedItemPosition());
				LogWriter.d(MY_NAME,
						"refresh create views end displayChild=" +
						vf.getDisplayedChild());
			}
		}

		/**
		 * Writes the static field through this, so the value is shared by every instance.
		 */
		public void setGroupPosition(int posi)
		{
			this.groupPosition = posi;
		}
		
		/**
		 * Each sort button sorts only the group shown, at groupList index displayed child + 1. A
		 * second press on the same key flips the order (1 becomes -1, then back to 1). Pressing a
		 * different key switches to that key with order 1.
		 */
		private void setSortViews() {
	        todoPriorityBtn.setOnClickListener(new OnClickListener() {

	            @Override
				public void onClick(View v) {
					// The comparator belongs to the group, so each grid keeps its own sort key and
					// direction.
					TodoComparator comp = groupList.get(vf.getDisplayedChild()+1).getComparator();
					if (comp.getTag() == 4) {
						comp.setOrder(comp.getOrder() * -1);
					} else {
						comp.setOrder(1);
						comp.setTag(4);
					}
					// Sets the comparator's compare flag to 1 before every sort.
					comp.setCompareFlag(1);
					// Sorts the adapter's own item list in place. The shared dataList keeps its
					// order.
					Collections.sort(
							((CalledAdapter)(groupList.get(vf.getDisplayedChild()+1).getAdapter())).
							getItems(), comp);
					// Redraws only the grid on screen.
					groupList.get(vf.getDisplayedChild()+1).getAdapter().notifyDataSetChanged();
			        todoPriorityBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_01_p);
			        todoStatusBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_02_n);
			        todoContractBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_03_n);
			        todoDodayBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_04_n);
				}
	        });
	        // Same logic as the first button with sort tag 5, highlighting its own drawable.
	        todoStatusBtn.setOnClickListener(new OnClickListener() {

	            @Override
				public void onClick(View v) {
					TodoComparator comp = groupList.get(vf.getDisplayedChild()+1).getComparator();
					if (comp.getTag() == 5) {
						comp.setOrder(comp.getOrder() * -1);
					} else {
						comp.setOrder(1);
						comp.setTag(5);
					}
					comp.setCompareFlag(1);
					Collections.sort(
							((CalledAdapter)(groupList.get(vf.getDisplayedChild()+1).getAdapter())).
							getItems(), comp);
					groupList.get(vf.getDisplayedChild()+1).getAdapter().notifyDataSetChanged();
			        todoPriorityBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_01_n);
			        todoStatusBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_02_p);
			        todoContractBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_03_n);
			        todoDodayBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_04_n);
				}
	        });
	        // Same logic with sort tag 7.
	        todoContractBtn.setOnClickListener(new OnClickListener() {

	            @Override
				public void onClick(View v) {
					TodoComparator comp = groupList.get(vf.getDisplayedChild()+1).getComparator();
					if (comp.getTag() == 7) {
						comp.setOrder(comp.getOrder() * -1);
					} else {
						comp.setOrder(1);
						comp.setTag(7);
					}
					comp.setCompareFlag(1);
					Collections.sort(
							((CalledAdapter)(groupList.get(vf.getDisplayedChild()+1).getAdapter())).
							getItems(), comp);
					groupList.get(vf.getDisplayedChild()+1).getAdapter().notifyDataSetChanged();
			        todoPriorityBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_01_n);
			        todoStatusBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_02_n);
			        todoContractBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_03_p);
			        todoDodayBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_04_n);
				}
	        });
	        // Same logic with sort tag 6.
	        todoDodayBtn.setOnClickListener(new OnClickListener() {

	            @Override
				public void onClick(View v) {
					TodoComparator comp = groupList.get(vf.getDisplayedChild()+1).getComparator();
					if (comp.getTag() == 6) {
						comp.setOrder(comp.getOrder() * -1);
					} else {
						comp.setOrder(1);
						comp.setTag(6);
					}
					comp.setCompareFlag(1);
					Collections.sort(
							((CalledAdapter)(groupList.get(vf.getDisplayedChild()+1).getAdapter())).
							getItems(), comp);
					groupList.get(vf.getDisplayedChild()+1).getAdapter().notifyDataSetChanged();
			        todoPriorityBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_01_n);
			        todoStatusBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_02_n);
			        todoContractBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_03_n);
			        todoDodayBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_04_p);
				}
	        });
		}

	/** グリッドビュ */
	private GridView gv;

	/** 保存ボタン */
	private Button registerBt;

	/** キャンセルボタン */
	private Button cancelBt;

	/** アニメーションヘルパー*/
	private AnimationHelper animHelper;

	/**
	 * 生成ボタン*/
	private Button addBt;

	/**
	 * Set by the register button from the save_location preference. It names the calendar store
	 * that links are written under.
	 */
	private String mLocationName;



	/** OnCreateContextMenuListener */
	@Override
	public final void onCreateContextMenu(final ContextMenu menu,
			final View v, final ContextMenuInfo menuInfo) {
		// Builds the menu only while a press is in progress, that is, between ACTION_DOWN and
		// ACTION_UP. It resets the status so the click that may follow does not toggle the check.
		if(AnimationHelper.TouchStatus.status == 1)
		{
			AnimationHelper.TouchStatus.status = 0;
			// Uses the grid on screen, not the gv field, which points at the grid built last.
			GridView gv = (GridView)vf.getCurrentView();
			CalledAdapter adapter = (CalledAdapter)gv.getAdapter();
			AdapterView.AdapterContextMenuInfo info =
						(AdapterView.AdapterContextMenuInfo)menuInfo;
	
			int i = info.position;
	
			// タイトルを設定する
			menu.setHeaderTitle(R.string.ContextMenuTitle);
	
			// Menu group 0 holds the items that are always enabled: edit, delete, status and copy.
			menu.add(0, CONTEXT_MENU_EDIT, 0, R.string.ContextMenuEdit);
			menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.delete);
			if (i != -1) {
				ExpTodoData data = (ExpTodoData)adapter.getItem(i);
				// A status of 1 offers "incomplete", and any other value offers "complete".
				if (data.getStatus() == 1) {
					menu.add(0, CONTEXT_MENU_STATUS, 0, R.string.menu_incomplete);
				} else {
					menu.add(0, CONTEXT_MENU_STATUS, 0, R.string.menu_complete);
				}
			}
			// Groups 1 (paste), 2 (output) and 3 (register) exist so they can be disabled as a
			// block below.
			menu.add(2, CONTEXT_MENU_OUTPUT, 0, R.string.ContextMenuOutPut);
			menu.add(3, CONTEXT_MENU_REGISTER, 0, R.string.ContextMenuRegister);
			
			menu.add(0, CONTEXT_MENU_COPY, 0, R.string.ContextMenuCopy);
			menu.add(1, CONTEXT_MENU_PAST, 0, R.string.ContextMenuPast);
			
			// Paste is disabled while the clipboard holds nothing.
			if (!information.isInformationClipboard()) {
				menu.setGroupEnabled(1, false);
			}
	        
			//リムーブメニュー処理
			AdapterView.AdapterContextMenuInfo selectInfo =
		        (AdapterView.AdapterContextMenuInfo)menuInfo;
			
			LogWriter.d(TAG, "MY_NAME--->" + MY_NAME);
			LogWriter.d(TAG, "id-------->" + adapter.getItem(selectInfo.position).getRowid());
			if (information.getInformationCnt(MY_NAME, adapter.getItem(selectInfo.position).getRowid()) <= 0) {
				menu.setGroupEnabled(2, false);
			}
	        if(information.getInformationCnt(MY_NAME, adapter.getItem(selectInfo.position).getRowid()) >= 20){
	        	menu.setGroupEnabled(3, false);
	        	menu.setGroupEnabled(1, false);
	        }

			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}


	/**
	 * OnContextItemSelected
	 * 
	 * @param item
	 *            View
	 * @return OnContextItemSelected
	 */
	@Override
	public final boolean onContextItemSelected(final MenuItem item) {

		// The position comes from the long-pressed grid, and the item is read from the adapter of
		// the grid on screen.
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		GridView gv = (GridView)vf.getCurrentView();
		CalledAdapter adapter = (CalledAdapter)gv.getAdapter();

		switch (item.getItemId()) {
		// 編集
		case CONTEXT_MENU_EDIT:
		// List Itemが選択されたときの処理を行う
	        {		//スコープ範囲改善ように使う
	        	// Opens the edit screen for this row. Request 1 makes onActivityResult rebuild on
	        	// RESULT_OK.
	        	Intent intent = new Intent(mContext,
	        			TodoEditActivity.class);
	        	intent.putExtra("rowID", adapter.getItem(info.position).getRowid());
	        	
	        	startActivityForResult(intent, 1);
	        }

		break;

		case CONTEXT_MENU_DELETE:
		// 削除してよいかの確認
			new AlertDialog.Builder(mContext)
					// タイトルの設定
					.setTitle(R.string.ToDoAPP)
					// メッセージの設定
					.setMessage(R.string.DeleteMessage)
					// 決定ボタンの設定
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								// Runs only after the user confirms in the dialog.
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									// アイテムを削除する
									todoDAO.delete(adapter.getItem(info.position).getRowid());
									// Removes the row from the shared dataList so every adapter
									// built on it loses it.
									dataList.remove(adapter.getItem(info.position));
									
							        // These local arrays hide the fields of the same name. They
							        // record one "delete" entry for the result intent.
							        String[] arrayID = new String[1];
							        String[] arrayMethod = new String[1];
							        boolean[] arrayIsTodo = new boolean[1];
									
							        arrayID[0] = new Integer(adapter.getItem(info.position).getRowid()).toString();
							        arrayMethod[0] = "delete";
							        arrayIsTodo[0] = true;
							        retValueManager.setValues(arrayID, arrayMethod, arrayIsTodo);
                                    retValueManager.setResultIntent(retIntent);
									retIntent.putExtra("isSync", isSync);
									retIntent.putExtra("todo", true);
	                                setResult(Activity.RESULT_OK, retIntent);
									isChangeFlg = false;

									// Reapplies the group's filter key ("id" or "id;syncId") so
									// the grid on screen drops the deleted row.
									if (groupList.get(vf.getDisplayedChild()+1).getSyncId() == null) {
	                					adapter.getFilter().filter(
	                							Integer.valueOf(groupList.get(vf.getDisplayedChild()+1).getGroupId())
	                							.toString());
	                				} else {
	                					adapter.getFilter().filter(
	                							Integer.valueOf(groupList.get(vf.getDisplayedChild()+1).getGroupId())
	                								.toString() + ";"
	                								+ groupList.get(vf.getDisplayedChild()+1).getSyncId());
	                				}
									adapter.notifyDataSetChanged();
									
									// Makes the cancel button return RESULT_OK.
									mDataChange = true;
									
								}
							})
					// キャンセルボタンの設定
					.setNegativeButton(getString(R.string.cancel), null).show();

			break;

		case CONTEXT_MENU_STATUS:
			{		//スコープ範囲改善ように使う
	            // Toggles status between 0 and 1. Any value other than 0 becomes 0.
	            ExpTodoData data = (ExpTodoData)adapter.getItem(info.position);
				if (data.getStatus() == 0) {
					data.setStatus(1);
				} else {
					data.setStatus(0);
				}

		        // Records the change as an "update" entry in the result intent.
		        String[] arrayID = new String[1];
		        String[] arrayMethod = new String[1];
		        boolean[] arrayIsTodo = new boolean[1];
				
		        arrayID[0] = new Integer(adapter.getItem(info.position).getRowid()).toString();
		        arrayMethod[0] = "update";
		        arrayIsTodo[0] = true;
		        retValueManager.setValues(arrayID, arrayMethod, arrayIsTodo);
		        retValueManager.setResultIntent(retIntent);
				retIntent.putExtra("isSync", isSync);
				retIntent.putExtra("todo", true);
                setResult(Activity.RESULT_OK, retIntent);
				isChangeFlg = false;

				// Writes the new status to the database. Only the grid on screen is notified.
				todoDAO.updateExp(data);
				adapter.notifyDataSetChanged();
	        }
			break;
		case CONTEXT_MENU_OUTPUT:
			Intent information_intent = new Intent(mContext, 
	        									   InformationListDialog.class);
			
			information_intent.putExtra("myName", MY_NAME);
			information_intent.putExtra("myRowId", adapter.getItem(info.position).getRowid());
			information_intent.putExtra("isContents", true);
 
			((Activity)mContext).startActivityForResult(information_intent, 4);			


			break;
		case CONTEXT_MENU_REGISTER:
			LogWriter.d(TAG, "MY_NAME--->" + MY_NAME);
			LogWriter.d(TAG, "id-------->" + adapter.getItem(info.position).getRowid());
			// The context menu already disables this item at 20 links.
			rowIDNow = Integer.toString(adapter.getItem(info.position).getRowid());
			information.setPlusTabFlag(1);
			information.newInformation(MY_NAME, adapter.getItem(info.position).getRowid());
			break;

		case CONTEXT_MENU_COPY:
			{		//スコープ範囲改善ように使う
				rowIDNow = Integer.toString(adapter.getItem(info.position).getRowid());
				 String uri = retURI + rowIDNow;
				 LogWriter.d(TAG, "### copy uri:" + uri + " rowID:" + rowIDNow);
				 information.setInformationUri(uri);
	        }
			break;
		case CONTEXT_MENU_PAST:
			{		//スコープ範囲改善ように使う
				
				String informationUri = information.getInformationUri();
				LogWriter.d(TAG, "### paste uri:" + informationUri);
				// An empty clipboard URI does nothing and shows no message.
				if (!informationUri.equals("")) {
					// When the copied item no longer exists, a toast is shown instead of
					// inserting.
					if (information.isExistData(informationUri)) {
						int rowID = adapter.getItem(info.position).getRowid();
						// Insert only when hasNoInformationData returns true for this URI and row.
						if (information.hasNoInformationData(informationUri, rowID, MY_NAME)) {
							information.insertInformationData(MY_NAME, rowID, informationUri);
						}
					} else {
						Toast.makeText(
								mContext, 
								mContext.getResources().getString(R.string.pastErrorMessage),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
	        break;
		// その他のメニューが選ばれた場合
		default:
			break;
		}

		// Every case falls through to the platform handler, and its return value is the result.
		return super.onContextItemSelected(item);
		}

	/**
	 * Called by AnimationHelper after a left-swipe. It moves the spinner to the new child + 1, and
	 * the spinner listener then reapplies that group's filter.
	 */
	@Override
	public boolean onNextFlip() {
		vf.showNext();
		groupSpinner.setSelection(vf.getDisplayedChild()+1);
		return false;
	}


	/**
	 * Called after a right-swipe, mirroring onNextFlip.
	 */
	@Override
	public boolean onPreviewFlip() {
		vf.showPrevious();
		groupSpinner.setSelection(vf.getDisplayedChild()+1);
		return false;
	}


	/**
	 * Vertical swipes do nothing here.
	 */
	@Override
	public boolean onDownFlip() {
		return false;
	}


	@Override
	public boolean onUpFlip() {
		return false;
	}

	/** Drops the completed todos from dataList when show_compTask says to hide them. */
	private void dropCompleted(SharedPreferences preference) {
		// Walks from the end so a removal does not shift the rows still to be checked. With
		// statuses [1,1,0] and the setting off, index 1 is removed and then index 0.
		for (int i = dataList.size() - 1; i >= 0; i--) {
			// Casts each row to ExpTodoData, so every element of dataList must be one. When
			// show_compTask is true (the default), nothing is removed.
			if (!preference.getBoolean("show_compTask", true) && ((ExpTodoData) dataList.get(i)).getStatus() == 1) {
				dataList.remove(i);
			}
		}
	}
}
