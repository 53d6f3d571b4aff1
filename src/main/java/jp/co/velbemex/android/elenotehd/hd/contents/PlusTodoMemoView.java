package jp.co.velbemex.android.elenotehd.hd.contents;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.adapter.NormalAdapter;
import jp.co.velbemex.android.elenotehd.contents.adapter.TodoFilter;
import jp.co.velbemex.android.elenotehd.contents.adapter.TodoGroupAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TodoDAO;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OnFlipListener;
import jp.co.velbemex.android.elenotehd.util.TodoComparator;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

/**
 * As the OnFlipListener registered with its AnimationHelper, it receives swipe results and keeps
 * the spinner on the group the flipper shows.
 */
public class PlusTodoMemoView implements OnFlipListener{
	private static final String	TAG = PlusTodoMemoView.class.getSimpleName();

	/**
	 * Item ids for the grid's context menu, which onContextItemSelected switches on. Menu group
	 * ids are separate: 0 holds items that are always enabled, 1 paste, 2 output and 3 register,
	 * so createContextMenu can disable them as whole groups.
	 */
	private static final int CONTEXT_MENU_EDIT = 1;
	private static final int CONTEXT_MENU_DELETE = 2;
	private static final int CONTEXT_MENU_STATUS = 3;
	private static final int CONTEXT_MENU_OUTPUT = 4;
	private static final int CONTEXT_MENU_REGISTER = 5;
	private static final int CONTEXT_MENU_COPY = 6;
	private static final int CONTEXT_MENU_PAST = 7;

	/**
	 * Content kind key passed to InformationClipboard for every count, link and registration this
	 * panel makes.
	 */
	private final String MY_NAME="todo";
	private static List<ListData> dataList;
	private TodoDAO todoDAO;


	private static TodoGroupDAO groupDAO;
	/**
	 * Spinner position captured at the start of createTodoMemoView, used to find which group was
	 * shown before the group list is rebuilt.
	 */
	private int selectBackup = 0;
    /**
     * Menu info of the last long-pressed grid item, stored by createContextMenu and read later by
     * getPosition and deleteEx; it is null until a menu has been built.
     */
    private static AdapterView.AdapterContextMenuInfo info;
	/**
	 * Spinner position of the shown group, set on every selection above 0. Spinner entry 0 has no
	 * grid, so the grid and flipper child index is groupPosition - 1, and callers that index grids
	 * need it to be at least 1.
	 */
	private static int groupPosition;
	private GridView gv;
	/**
	 * Receiver of the id-numbered messages. It must be set through setHandler before
	 * createTodoMemoView, which sends to it without a null check.
	 */
	private static Handler mHandler;
	private static List<TodoGroup> groupList;
	private static TodoGroupAdapter groupAdapter;
	private static Spinner groupSpinner;
	private static ViewFlipper vf;
	/**
	 * Grids in the same order as the flipper children, one per group except the create entry.
	 */
	private static ArrayList<GridView> gridArray;
	private AnimationHelper animHelper;

	ImageButton todoPriorityBtn;
	ImageButton todoStatusBtn;
	ImageButton todoContractBtn;
	ImageButton todoDodayBtn;
	ImageButton todoAddBtn;
	private ListView todoList;
	private NormalAdapter todoAdapter;
	private NormalAdapter todoAdapter2;
	private ImageButton PopupMenuButton;

	ImageButton todoGroupBtn;
	View view;
	private InformationClipboard information;
	private String rowIDNow;
	/**
	 * Writable database opened in the constructor and shared by every DAO made here; onDestroy
	 * closes it.
	 */
	private final SQLiteDatabase db;

	PlusInfoFragment mPIF;
	Context context;


	public PlusTodoMemoView(PlusInfoFragment piv, Context cont){

		mPIF=piv;
		context = cont;

		//Viewの取得
		LayoutInflater mInflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; createTodoMemoView returns the root layout found inside it
		// for the caller to attach.
		view = mInflater.inflate(R.layout.plus_todo_layout, null);

		groupSpinner = (Spinner)view.findViewById(R.id.group_spinner);
		vf = (ViewFlipper) view.findViewById(R.id.groupChangeFlipper);
		db = new ContentDBHelper(context).getWritableDatabase();
		this.information = new InformationClipboard(context);
	}

	public View createTodoMemoView(){

		gridArray = new ArrayList<GridView>();

		//親レイアウト
        LinearLayout todoParentLayout = (LinearLayout)view.findViewById(R.id.plus_todo_parent);
        todoParentLayout.setBackgroundColor(Color.WHITE);
        //アニメーションをセット
		animHelper = new AnimationHelper(vf, 1);
		animHelper.setFlipListener(this);
        // Cleared so that setDisplayedChild from spinner selections switches grids without an in
        // or out animation.
        vf.setInAnimation(null);
    	vf.setOutAnimation(null);

    	//スピナーが一回も触られていない場合スピナーの位置がズレないように、選択しておかないといけない
    	if(groupSpinner.getSelectedItemPosition() == -1){
    		// -1 means the spinner has no selection yet, as on the first build, so index 0 is
    		// used.
    		selectBackup = 0;
    	}else{
    		selectBackup = groupSpinner.getSelectedItemPosition();
    	}
    	LogWriter.d(TAG, "selectBackup: " + selectBackup);


    	// When a previous build left groupList set, this remembers the id and sync id of the group
    	// at the backed-up position, so the same group can be selected again after the reload even
    	// if its index changes. Example: groups [create, none, A id 5] with position 2 give
    	// selectGroup 5; if A is at index 3 after the reload, the search below selects 3. On the
    	// first build the values stay 0 and null.
    	int selectGroup = 0;
    	String sid = null;
    	if(groupList != null){
    		selectGroup = groupList.get(selectBackup).getGroupId();
            sid = groupList.get(selectBackup).getSyncId();
    	}

        // Old grids are dropped before the loop below adds one grid per group again.
        vf.removeAllViews();
        groupDAO = new TodoGroupDAO(db);
        groupList = groupDAO.findAll();
    	// Index 0 becomes a create-group entry with id -1. The grid loop skips it, and selecting
    	// it sends message 9 instead of showing a grid.
    	TodoGroup createGroup = new TodoGroup();
    	createGroup.setGroupId(-1);
    	createGroup.setGroupName(context.getString(R.string.create_group_title));
    	createGroup.setDeletable(false);
    	createGroup.setVisible(false);
    	groupList.add(0,createGroup);

    	TodoGroup noneGroup = new TodoGroup();
    	noneGroup.setGroupId(0);
    	noneGroup.setGroupName( context.getString(R.string.nothing_group));
    	noneGroup.setDeletable(false);
    	groupList.add(1,noneGroup);

        groupAdapter = new TodoGroupAdapter(context, R.layout.category_item, groupList, groupDAO);
        groupAdapter.setDropDownViewResource(R.layout.category_item_dropdown);
        groupSpinner.setAdapter(groupAdapter);

        PopupMenuButton = (ImageButton) view.findViewById(R.id.PopupMenuButton);
        // Any popup item sends message id 12 to the fragment's handler rather than mHandler; which
        // item was tapped is not passed on.
        PopupMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(context, PopupMenuButton);
				popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
				popup.show();
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Message msg = new Message();
						Bundle date = new Bundle();
						date.putInt("id",12);
						msg.setData(date);
						mPIF.getHandler().sendMessage(msg);
						return true;
					}
				});
			}

		});

        LogWriter.d(TAG, "groupList: " + String.valueOf(groupList.get(1)));
        groupSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				LogWriter.d(TAG, "groupList: position: " + position );
				LogWriter.d(TAG, "groupList: groupSpinner: " + String.valueOf(groupList.get(1)));

				    // スピナーのViewが選択された場合
				    // TodoGroupAdapterを更新する
				    if(position > 0){
					    if(position != vf.getDisplayedChild() + 1){
					    	vf.setDisplayedChild(position -1);
						}
						todoAdapter = (NormalAdapter)groupList.get(position).getAdapter();
						if(groupList.get(position).getSyncId() == null){
							todoAdapter.getFilter().filter(""+groupList.get(position).getGroupId());
						}else{
							todoAdapter.getFilter().filter(groupList.get(position).getGroupId()+";"+groupList.get(position).getSyncId());
						}

						/* 現在のグループがグローバルグループだったら */
				    	if(position == 1 /* グローバルグループ */){
				    		PopupMenuButton.setVisibility(View.INVISIBLE);
				    	}
				    	else if(groupList.get(position).getSyncId() != null){
				    		PopupMenuButton.setVisibility(View.INVISIBLE);
						}
				    	else  {
				    		PopupMenuButton.setVisibility(View.VISIBLE);
						}
						setGroupPosition(position);
				    } else {
				    	// Position 0 is the create entry. Message 9 goes to the handler, and the
				    	// spinner moves back to the none group so that a group with a grid stays
				    	// selected.
				    	new Message();
				    	Bundle nb = new Bundle();
				    	Message msg = new Message();
						nb.putInt("id",9);
						msg.setData(nb);
						LogWriter.d(TAG, "mHandler1: " + mHandler);
						mHandler.sendMessage(msg);
				    	groupSpinner.setSelection(1);
				    }
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Falls back to the none group at index 1 and filters its adapter by group id 0.
				if(groupSpinner != null){
					groupSpinner.setSelection(1);
					todoAdapter = (NormalAdapter)groupList.get(1).getAdapter();
					todoAdapter.getFilter().filter(""+0);
					LogWriter.d("onItemSelected",""+dataList.size());
				}
			}
        });

        todoDAO = new TodoDAO(db, context);

        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean completedFlag = preferences.getBoolean("show_compTask", true);
        if(completedFlag == false){
        	dataList = todoDAO.findNoComp();
        }else{
        	dataList = todoDAO.findAll();
        }

        // チェックの状態を保存する
        List<ListData> backup = dataList;

        LogWriter.d(TAG, "context"+context);

        if(backup != null){
        	for(int i = 0; i < dataList.size(); i++){
        		for(int j = 0; j < backup.size(); j++){
        			if(dataList.get(i).getRowid() == backup.get(j).getRowid()){
        				if(backup.get(j).getCheck()==1){
        					dataList.get(i).setCheck(1);
        				}
        			}
        		}
        	}
        }

        for (TodoGroup group : groupList) {
			if (group.getGroupId() != -1) {
				todoList = new ListView(context);
				todoList.setAnimationCacheEnabled(false);
				todoList.setScrollingCacheEnabled(false);


				todoAdapter2 = new NormalAdapter(context, dataList);
				TodoFilter f = new TodoFilter(todoAdapter2, dataList, context);
				todoAdapter2.setFilter(f);

				if(group.getSyncId() == null){
					todoAdapter2.getFilter().filter(""+group.getGroupId());
				}else{

					todoAdapter2.getFilter().filter(group.getGroupId()+";"+group.getSyncId());
				}

				group.setAdapter(todoAdapter2);

				// Four columns of width 310, showing the same filtered adapter that the group
				// holds.
				gv = new GridView(context);
				gv.setNumColumns(4);
				gv.setColumnWidth(310);
				gv.setFocusable(true);
				gv.setGravity(Gravity.CENTER);
				gv.setAdapter(todoAdapter2);
				gridArray.add(gv);

				//アニメーションの実行
				gv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							LogWriter.d(TAG, "FlipOnTouch");
							int x = ((int)event.getRawX() - AnimationHelper.TouchStatus.x);
							int y = ((int)event.getRawY() - AnimationHelper.TouchStatus.y);
							if(Math.abs(x) < 120 && Math.abs(y) < 120){
								AnimationHelper.TouchStatus.status = 0;
								return false;
							}
							if(vf.getChildCount() != 1){
								boolean rst = animHelper.flipWithAnimation(v, event, context);
								LogWriter.d(TAG, "TouchStatus1: " + AnimationHelper.TouchStatus.status);
								return rst;
							}else{
								AnimationHelper.TouchStatus.status = 0;
								LogWriter.d(TAG, "TouchStatus2: " + AnimationHelper.TouchStatus.status);
								return false;
							}
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							AnimationHelper.TouchStatus.x = (int)event.getRawX();
							AnimationHelper.TouchStatus.y = (int)event.getRawY();
							AnimationHelper.TouchStatus.status = 1;
							LogWriter.d(TAG, "TouchStatus3: " + AnimationHelper.TouchStatus.status);
							return false;
						}
						return false;
					}
				});

				gv.setLongClickable(true);

				gv.setClickable(true);

				// Appended at the end, so flipper order stays group-list order without the create
				// entry.
				vf.addView(gv, vf.getChildCount());

			}


			// 並び替えボタンのセットを行う
			todoPriorityBtn = (ImageButton)view.findViewById(R.id.todo_change_priority);
			// The priority button starts highlighted (_p) and the other three plain (_n).
			todoPriorityBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_01_p);
			todoStatusBtn = (ImageButton)view.findViewById(R.id.todo_change_status);
			todoStatusBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_02_n);
			todoContractBtn =  (ImageButton)view.findViewById(R.id.todo_change_contract);
			todoContractBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_03_n);
			todoDodayBtn =  (ImageButton)view.findViewById(R.id.todo_change_doday);
			todoDodayBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_04_n);
			todoAddBtn = (ImageButton)view.findViewById(R.id.todo_add_btn);
			// Wires the four sort buttons to the comparator of the shown group.
			setSortViews();

			// Selects the remembered group again. The ids must match and the sync ids must both be
			// null or be equal, so a local group and a synced group that share an id are told
			// apart.
			if(selectGroup != 0){
		        for(int i=0; i < groupList.size(); i++){
		            if(groupList.get(i).getGroupId() == selectGroup &&
		               ((sid == null && groupList.get(i).getSyncId() == null)||
		               (sid != null && groupList.get(i).getSyncId() != null && sid.equals(groupList.get(i).getSyncId())))){
		            	groupSpinner.setSelection(i);
		            	break;
		            }
		        }
			}
			// If the spinner is still on the create entry, it falls back to the last
			// groupPosition, or to the none group at index 1 when none was recorded, so the create
			// entry does not stay selected.
			if (groupSpinner.getSelectedItemPosition() == 0) {
				if(groupPosition != 0){
					groupSpinner.setSelection(groupPosition);
				}
				else{
					groupSpinner.setSelection( 1);
				}
			}
			groupAdapter.notifyDataSetChanged();
			LogWriter.d(MY_NAME,"refresh create views selectGroup=" + selectGroup +
		    		" pos=" + selectBackup +
		    		" spinner Select=" + groupSpinner.getSelectedItemPosition());
			LogWriter.d(MY_NAME,"refresh create views end displayChild=" + vf.getDisplayedChild());

		}
	    // Message id 13 tells the handler that the views are built; mHandler must already be set.
	    Message msg = new Message();
	    Bundle date = new Bundle();
		date.putInt("id",13);
		msg.setData(date);
		LogWriter.d(TAG, "mHandler1: " + mHandler);
		mHandler.sendMessage(msg);
		return todoParentLayout;
	}

	/**
	 * Looks the spinner up again in this instance's view and reattaches the current group adapter,
	 * so the static field points at this view's spinner.
	 */
	public Spinner getGroupSpinner() {
		groupSpinner = (Spinner)view.findViewById(R.id.group_spinner);
		groupSpinner.setAdapter(groupAdapter);
		return groupSpinner;
	}

	public void setGroupPosition(int posi){
		groupPosition = posi;
	}

	/**
	 * Copies the grids to an array and returns the adapter at groupPosition - 1, the grid of the
	 * spinner's group. Example: groupPosition 3 gives grid[2]. groupPosition must be at least 1.
	 */
	public NormalAdapter getTodoAdapter(){
		ArrayList<GridView> gridArrayList = (ArrayList<GridView>)getGridArray();

		int arraySize = gridArrayList.size();

		GridView grid[] = new GridView[arraySize];

		for(int count = 0; count < arraySize; count++){
			grid[count] = gridArrayList.get(count);
			}

		NormalAdapter adapter =(NormalAdapter) grid[groupPosition -1].getAdapter();
		return adapter;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

    public List<ListData> getDataList(){
        todoDAO = new TodoDAO(db, context);
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean completedFlag = preferences.getBoolean("show_compTask", true);
        if(completedFlag == false){
        	dataList = todoDAO.findNoComp();
        }else{
        	dataList = todoDAO.findAll();
        }

    	LogWriter.d(TAG, "dataList; " + dataList);

    	return dataList;
    }

    public ViewFlipper getViewFlipper(){
    	return vf;
    }

    public ArrayList<GridView> getGridArray() {
    	return gridArray;
    }

    /**
     * Position of the last long-pressed item, valid only after createContextMenu has stored info.
     */
    public int getPosition(){
    	return info.position;
    }

    public ImageButton getTodoAddBtn(){
    	return todoAddBtn;
    }

    public List<TodoGroup> getGroupList(){
    	return groupList;
    }

	/**
	 * Assigns the static handler, so the handler given last is used by every instance.
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
		LogWriter.d(TAG, "mHandler0: " + mHandler);
	}

	/**
	 * Builds a menu only when a touch-down was recorded (status 1), and resets status to 0 first,
	 * so one press opens at most one menu. Delete, edit and a status toggle are added only for a
	 * valid position in a non-empty grid. Output, register, copy and paste are always added, and
	 * their groups are then disabled according to the clipboard state.
	 */
	public final void createContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if(AnimationHelper.TouchStatus.status == 1){

			AnimationHelper.TouchStatus.status = 0;

			// Found again from this view, so the current grid is the one this instance displays.
			vf = (ViewFlipper) view.findViewById(R.id.groupChangeFlipper);
	        final GridView grid = (GridView) vf.getCurrentView();
	        NormalAdapter na = (NormalAdapter) grid.getAdapter();


			// Kept in the static field for getPosition and deleteEx, which run after the menu has
			// closed.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			int position = info.position;
	    	if(position != AdapterView.INVALID_POSITION && grid.getCount() != 0){
	    		TodoData data = (TodoData) na.getItem(position);
	    		menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.delete);
	    		menu.setHeaderTitle(R.string.ContextMenuTitle);
	    		menu.add(0, CONTEXT_MENU_EDIT, 0, R.string.ContextMenuEdit);
	            // Status 1 offers the incomplete label; any other status offers the complete
	            // label.
	            if ( data.getStatus() == 1 )
	            	menu.add(0, CONTEXT_MENU_STATUS, 0,R.string.menu_incomplete);
	            else
	            	menu.add(0, CONTEXT_MENU_STATUS, 0,R.string.menu_complete);
	        }

            menu.add(2, CONTEXT_MENU_OUTPUT, 0, R.string.ContextMenuOutPut);
            menu.add(3, CONTEXT_MENU_REGISTER, 0,R.string.ContextMenuRegister);
            menu.add(0, CONTEXT_MENU_COPY, 0, R.string.ContextMenuCopy);
            menu.add(1, CONTEXT_MENU_PAST, 0, R.string.ContextMenuPast);

            // 情報クリップボードにデータが無い場合は、貼り付けコマンドを利用不可にする。
            if (!information.isInformationClipboard()){
            	menu.setGroupEnabled(1, false);
            }

            // 登録済みの情報が無い場合は出力を、上限に達した場合は登録と貼り付けを利用不可にする。
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            LogWriter.d(TAG, "MY_NAME--->" + MY_NAME);
            // The item at info.position is read only when that position is valid and the grid is
            // not empty, as in the block above.
            if(position != AdapterView.INVALID_POSITION && grid.getCount() != 0){
            LogWriter.d(TAG, "id-------->" + na.getItem(info.position).getRowid());

            // A row with no registered information disables output (group 2); 20 or more disables
            // register (group 3) and paste (group 1).
            if (! (information.getInformationCnt(MY_NAME, na.getItem(info.position).getRowid()) > 0) ) {
            	menu.setGroupEnabled(2, false);
            }
            if (information.getInformationCnt(MY_NAME, na.getItem(info.position).getRowid()) >= 20 ) {
            	menu.setGroupEnabled(3, false);
            	menu.setGroupEnabled(1, false);
        	}
            }
		}

	}

	/**
	 * Acts on the grid the flipper shows. Delete (10) and register (14) only send the position to
	 * mHandler; edit and output do nothing here; status, copy and paste do their work directly.
	 */
	public void onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		GridView list = (GridView)vf.getCurrentView();
		NormalAdapter adapter = (NormalAdapter)list.getAdapter();
		int posi = info.position;
		Message msg;
		Bundle date;
		msg = new Message();
	    date = new Bundle();

	    switch(item.getItemId()){
        case CONTEXT_MENU_DELETE://削除
			date.putInt("position",posi);
			date.putInt("id",10);
			msg.setData(date);

			LogWriter.d(TAG, "mHandler1: " + mHandler);
			mHandler.sendMessage(msg);
            break;

        case CONTEXT_MENU_EDIT://編集
        	break;

        case CONTEXT_MENU_STATUS://完了状態の切り替え
        	ArrayList<GridView> gridArrayList = (ArrayList<GridView>)getGridArray();

    		int arraySize = gridArrayList.size();

    		GridView grid[] = new GridView[arraySize];

    		for(int count = 0; count < arraySize; count++){
    			grid[count] = gridArrayList.get(count);
    			}

            TodoData data = (TodoData) adapter.getItem(info.position);
            // Changes 0 to 1 and every other value to 0.
            if ( data.getStatus() == 0	) data.setStatus(1);
        	else					  	 		data.setStatus(0);

        	//拡張機能アプリ向け作業
        	TranslucentActivity	ta			= (TranslucentActivity)((Activity)context).getParent();
        	String[]			arrayID		= {Integer.toString(adapter.getItem(info.position).getRowid())};
        	String[]			arrayMethod	= {"update"};
        	boolean[]			arrayIsTodo	= {true};
        	ta.setResultData(5,arrayID,arrayMethod,arrayIsTodo);
        	ta.exResultCode();

        	// Saves the toggled item, redraws the grid, then sends message 11 with the position.
        	todoDAO = new TodoDAO(db, context);
        	todoDAO.update(data);
        	adapter.notifyDataSetChanged();


        	date.putInt("position",posi);
			date.putInt("id",11);
			msg.setData(date);
			LogWriter.d(TAG, "mHandler1: " + mHandler);
			mHandler.sendMessage(msg);
            break;

        case CONTEXT_MENU_OUTPUT : // 出力
        	break;
        case CONTEXT_MENU_REGISTER :	// 登録
            posi = info.position;
            date.putInt("position",posi);
			date.putInt("id",14);
			msg.setData(date);
			LogWriter.d(TAG, "mHandler1: " + mHandler);
			mHandler.sendMessage(msg);
            break;

        case CONTEXT_MENU_COPY : // コピー
        	information = new InformationClipboard(context);
        	rowIDNow = Integer.toString(adapter.getItem(info.position).getRowid());
        	information.setInformationUri("content://jp.co.velbemex.android.elenotehd.contents/todo/"+rowIDNow);
        	break;

        case CONTEXT_MENU_PAST : // 貼りつけ
        	//取得したデータをデータベースに格納
        	information = new InformationClipboard(context);

        	String informationUri = information.getInformationUri();
        	// An empty URI means nothing was copied. If the URI still resolves to data, it is
        	// linked to the long-pressed row unless that link already exists; otherwise an error
        	// toast is shown.
        	if(informationUri.equals("")==false){



        		if(information.isExistData(informationUri)){

        			int rowID = adapter.getItem(info.position).getRowid();

        			if(information.hasNoInformationData(informationUri, rowID, MY_NAME)){
        				information.insertInformationData(MY_NAME, rowID, informationUri);
        			}

        		}else{
        			Toast.makeText(context, context.getResources().getString(R.string.pastErrorMessage), Toast.LENGTH_SHORT).show();
        		}
        	}
        	break;
	    }
	}



	/**
	 * A tap on the sort key already in use (same tag) reverses the order by multiplying it by -1;
	 * a tap on another key starts ascending with order 1. Items are sorted in place in the
	 * adapter's list, the grid is redrawn and only the pressed button is highlighted. Tags:
	 * priority 0, status 1, doday button 2, contract button 3. Example: with tag 3 active, two
	 * priority taps give tag 0 with order 1, then order -1.
	 */
	private void setSortViews() {
	   todoPriorityBtn.setOnClickListener(new View.OnClickListener() {
		           public void onClick(View v) {
		                // Priority and status find the group as displayed child + 1; contract and
		                // doday below use groupPosition, which onItemSelected sets from the same
		                // spinner position.
		                TodoComparator comp = groupList.get(vf.getDisplayedChild() + 1).getComparator();
		                if (comp.getTag() == 0) {
		                     comp.setOrder(comp.getOrder() * -1);
		                } else {
		                     comp.setOrder(1);
		                     comp.setTag(0);
		                }
		               Collections.sort(((NormalAdapter) groupList.get(vf.getDisplayedChild() + 1).getAdapter()).getItems(), comp);
		               groupList.get(vf.getDisplayedChild() + 1).getAdapter().notifyDataSetChanged();
		               todoPriorityBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_01_p);
		               todoStatusBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_02_n);
		               todoContractBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_03_n);
		               todoDodayBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_04_n);
		           }
	    });

	  todoStatusBtn.setOnClickListener(new View.OnClickListener() {
		           public void onClick(View v) {
		                TodoComparator comp = groupList.get(vf.getDisplayedChild() + 1).getComparator();
		                if (comp.getTag() == 1) {
		                    comp.setOrder(comp.getOrder() * -1);
		                } else {
		                   comp.setOrder(1);
		                   comp.setTag(1);
		                }
		               Collections.sort(((NormalAdapter) groupList.get(vf.getDisplayedChild() + 1).getAdapter()).getItems(), comp);
		               groupList.get(vf.getDisplayedChild() + 1).getAdapter().notifyDataSetChanged();
		               todoPriorityBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_01_n);
		               todoStatusBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_02_p);
		               todoContractBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_03_n);
		               todoDodayBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_04_n);
		            }
		       });

		      todoContractBtn.setOnClickListener(new View.OnClickListener() {
			                   public void onClick(View v) {
			                        TodoComparator comp = groupList.get(groupPosition).getComparator();
			                        if (comp.getTag() == 3) {
			                            comp.setOrder(comp.getOrder() * -1);
			                        } else {
			                           comp.setOrder(1);
			                           comp.setTag(3);
			                        }
			                       Collections.sort(((NormalAdapter) groupList.get(groupPosition).getAdapter()).getItems(), comp);
			                       groupList.get(groupPosition).getAdapter().notifyDataSetChanged();
			                       todoPriorityBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_01_n);
			                       todoStatusBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_02_n);
			                       todoContractBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_03_p);
			                       todoDodayBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_04_n);
			                   }
		     });

		     todoDodayBtn.setOnClickListener(new View.OnClickListener() {
			                  public void onClick(View v) {
			                      TodoComparator comp = groupList.get(groupPosition).getComparator();
			                      if (comp.getTag() == 2) {
			                           comp.setOrder(comp.getOrder() * -1);
			                      } else {
			                          comp.setOrder(1);
			                          comp.setTag(2);
			                      }
			                     Collections.sort(((NormalAdapter) groupList.get(groupPosition).getAdapter()).getItems(), comp);
			                     groupList.get(groupPosition).getAdapter().notifyDataSetChanged();
			                     todoPriorityBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_01_n);
			                     todoStatusBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_02_n);
			                     todoContractBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_03_n);
			                     todoDodayBtn.setBackgroundResource(R.drawable.ex_todo_list_rank_04_p);
			                }
		      });
	}

	 //拡張機能アプリ向け処理
	 // 選択中のアイテムを削除してデータベースの同期処理を行うメソッドです
    public void deleteEx(int position){
    	// Uses the grid at groupPosition - 1 and the context-menu info stored by
    	// createContextMenu, so it must run after a menu was built.
    	ArrayList<GridView> gridArrayList = (ArrayList<GridView>)getGridArray();

		int arraySize = gridArrayList.size();

		GridView grid[] = new GridView[arraySize];

		for(int count = 0; count < arraySize; count++){
			grid[count] = gridArrayList.get(count);
			}

        NormalAdapter adapter = (NormalAdapter)grid[groupPosition-1].getAdapter();
    	todoDAO = new TodoDAO(db, context);
        todoDAO.delete(adapter.getItem(info.position).getRowid());

		dataList.remove(adapter.getItem(position));

        if(groupList.get(vf.getDisplayedChild() + 1).getSyncId() == null){
			adapter.getFilter().filter(""+groupList.get(vf.getDisplayedChild() + 1).getGroupId());
		}else{
			adapter.getFilter().filter(groupList.get(vf.getDisplayedChild() + 1).getGroupId()+";"+groupList.get(vf.getDisplayedChild() + 1).getSyncId());
		}

		/* データーベースの同期処理 */
		TranslucentActivity ta				= (TranslucentActivity)((Activity)context).getParent();
		String[]			arrayID			= {Integer.toString(adapter.getItem(info.position).getRowid())};
		String[]			arrayMethod		= {"delete"};
		boolean[]			arrayIsTodo		= {true};
		ta.setResultData(5,arrayID,arrayMethod,arrayIsTodo);
		ta.exResultCode();

        adapter.notifyDataSetChanged();

	}

    void deleteGroup(){
		int pos = getGroupPosition();
		int id = groupList.get(pos).getGroupId();
		groupDAO.deleteWithUpdate(id,groupList.get(pos).getSyncId());
		for(ListData data:dataList){
			TodoData todoData = (TodoData)data;
			if(todoData.getGroupId() == id){
				todoData.setGroupId(0);
			}
		}

		//設定画面のグループで表示設定を変更
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		long allGroupId = preference.getLong("allGroupId", -1);
		if(id == allGroupId){
			SharedPreferences.Editor allGroup_edit = preference.edit();
			allGroup_edit.putBoolean("show_allGroup", false);
			allGroup_edit.commit();
		}


	}
    void deleteGroupWithTODO(){
    	int pos = getGroupPosition();
		int id = groupList.get(pos).getGroupId();
		groupDAO.deleteWithDelete(id,groupList.get(pos).getSyncId());
		for(int i=0; i<dataList.size(); i++){
			TodoData todoData = (TodoData)dataList.get(i);
			if(todoData.getGroupId() == id){
				dataList.remove(todoData);
				i--;
			}
		}
    }


    public void registrationExtra(int position, NormalAdapter adapter) {

    	information = new InformationClipboard(context);
		information.setPlusTabFlag(1);	//todoを置いておく
		information.newInformation(MY_NAME, adapter.getItem(position).getRowid());

	}

	@Override
	public boolean onNextFlip() {
		// Sets the spinner to child + 1 after moving; its listener then records groupPosition and
		// filters the adapter again.
		vf.showNext();
		groupSpinner.setSelection(vf.getDisplayedChild() + 1);
		return false;
	}

	@Override
	public boolean onPreviewFlip() {
		vf.showPrevious();
		groupSpinner.setSelection(vf.getDisplayedChild() + 1);
		return false;
	}

	@Override
	public boolean onDownFlip() {
		// Vertical flips are ignored.
		return false;
	}

	@Override
	public boolean onUpFlip() {
		return false;
	}

	public void onDestroy(){
		// The database is closed first, so this instance's connection is released even when the
		// static fields belong to a newer view and are kept.
		if(db != null){
			if(db.isOpen()){
				db.close();
			}
		}
		// A refreshed panel builds its view before the replaced fragment is destroyed; the static
		// fields are then the newer view's and stay.
		if (vf != view.findViewById(R.id.groupChangeFlipper)) {
			return;
		}
		// Clears and nulls the shared static state so the views and adapters are no longer held.
		// vf and groupSpinner stay null until a constructor sets them, so a destroyed instance
		// cannot build its views again.
		if(groupAdapter != null){
			groupAdapter.clear();
			groupAdapter = null;
		}
		if(groupList != null){
			groupList.clear();
			groupList = null;
		}
		if(gridArray != null){
			gridArray.clear();
			gridArray = null;
		}
		if (vf != null){
			vf.removeAllViews();
			vf = null;
		}
		info = null;
		mHandler = null;

		groupDAO = null;
		groupSpinner = null;
	}
}
