package jp.co.velbemex.android.elenotehd.appwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.TodoGroupDAO;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * 
 * Todo用ウィジェット設定時のグループ選択画面
 *
 */
public class SelectWidgetGroupActivity extends Activity {
	/** Intentのキー */
	private static final String APP_WIDGET_CODE = "APP_WIDGET_CODE_ITEM";
	
	/** ウィジェットコード */
	private int widgetCode;

	/** 表示用グループリスト(固定表示リスト用) */
	private List<TodoGroup> dataList;
	/** 設定リスト */
	private ListView selectList;
	/** 設定データ */
	private WidgetSettingData settingData;
	/** 選択状態 */
	private boolean[] checkList;
	
	/** コンテキスト */
	private Context context;
	
	/** アダプタ */
	TodoGroupAdapter adapter;
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// インテントデータ取得
		Intent intent = getIntent();
		// The code is only used to load the matching WidgetSettingData, which decides which rows
		// start checked.
		widgetCode = intent.getIntExtra(APP_WIDGET_CODE, -1);
    	// 設定情報取得
    	settingData = new WidgetSettingData(this, widgetCode);
		// リスト情報表示
		setContentView(R.layout.group_select_list);
		
		//選択リスト
		selectList = (ListView) this.findViewById(R.id.selectList);
		//選択リスト表示
		setGroupList();
	    // setGroupList must run first: it fills dataList and checkList, which the adapter and
	    // every listener index by position.
	    adapter = new TodoGroupAdapter(context, android.R.layout.simple_list_item_1, dataList);
		selectList.setAdapter(adapter);
		Button okButton = (Button)this.findViewById(R.id.ok_button);
		Button cancelButton = (Button)this.findViewById(R.id.cancel_button);
		//OKボタンの設定
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Walks dataList and checkList in step, so index i of chks and syncids belongs to
				// the same checked group. The "no group" row contributes id 0 with a null sync id.
				List<Integer> chkList = new ArrayList<Integer>();
				List<String> chkSyncIds = new ArrayList<String>();
				int i = 0;
				for (TodoGroup data : dataList) {
					// チェックを付けたグループデータをlistに加えて返す
					if (checkList[i]) { 
						chkList.add(data.getGroupId());
						chkSyncIds.add(data.getSyncId());
					}
					i++;
				}
				Intent result = new Intent();
				// With nothing checked the result carries no extras but is still returned as
				// RESULT_OK.
				if (chkList.size() != 0) {
					int[] chks = new int[chkList.size()];
					String[] syncids = new String[chkList.size()];
					for (i=0; i<chkList.size(); i++) {
						chks[i] = chkList.get(i);
						syncids[i] = chkSyncIds.get(i);
					}
					LogWriter.d("SelectWidgetGroupActivity", "result="+chks);
					result.putExtra("groups", chks);
					result.putExtra("syncIds", syncids);
				}
				//結果コードと選択内容を渡す
				setResult(RESULT_OK, result);
				finish();
			}
		});
		//キャンセルボタンの設定
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		//一覧タッチ時のイベントを受け取る
		selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is the row index into dataList and checkList; notifyDataSetChanged
				// makes getView redraw the check images.
				checkList[position] = !checkList[position];
				adapter.notifyDataSetChanged();
			}
		});
		
	}
	
	/**
	 * リスト表示用にデータ保持クラスを設定する
	 */
	private void setGroupList() {
		
		// 表示用リストを生成
		// DB接続を取得する
		ContentDBHelper todoDBhelper = new ContentDBHelper(context);
		SQLiteDatabase todoDB = null;

		try {			
			todoDB = todoDBhelper.getWritableDatabase();
			//TODODBグループテーブルから全データリストを取得
	    	TodoGroupDAO todoDAO = new TodoGroupDAO(todoDB);
	    	dataList = todoDAO.findAll();
    		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
    		long allGroupId = preference.getLong("allGroupId", -1);
    		// 全てを表示する設定時は選択リストには全てのグループは表示しない
    		if (preference.getBoolean("show_allGroup", true)) {
    			// When show_allGroup is true, its default, the first group whose id equals the
    			// stored allGroupId and has no sync id is dropped. The break ends the loop after
    			// one removal, so no index is skipped.
    			for (int i=0; i<dataList.size(); i++) {
    				// アカウント連携するグループは表示
    				if (allGroupId == dataList.get(i).getGroupId()
    						&& dataList.get(i).getSyncId() == null) {
    					dataList.remove(i);
    					break;
    				}
    			}
    		}
		} catch(Exception e) {
			// エラー時処理は不要のため何もしない
			
		} finally {
			if (todoDB != null) {
				todoDB.close();				
			}
		}
		
		//リストの先頭に「グループなし」を追加する
		TodoGroup noneGroup = new TodoGroup();
		noneGroup.setGroupId(0);		
		noneGroup.setGroupName(context.getString(R.string.nothing_group));
		noneGroup.setDeletable(false);
		// The "no group" row goes in at index 0 with id 0 and cannot be deleted. It shifts every
		// database row down by one.
		dataList.add(0, noneGroup);

		//グループの選択情報を格納する配列を準備
		checkList = new boolean[dataList.size()];


		// A null settingList leaves every row unchecked.
		List<TodoGroup> settingList = settingData.getTodoSettingData().getGroupList();
		// 初期設定の中で選択されているグループを○対象に入れる
		int j = 0;
		for (TodoGroup base : dataList) {
			checkList[j] = false;
			if (settingList != null) {
				for (int i=0; i<settingList.size(); i++) {
					LogWriter.d("SelectWidgetGroupActivity", "baseid="+base.getGroupId()+" setting="+settingList.get(i).getGroupId() );
					// A row is checked when a stored group has the same id and either equal
					// non-null sync ids or both null. For example, a stored group 3 with no sync
					// id checks a local group 3 but not a synced group 3.
					if( base.getGroupId() == settingList.get(i).getGroupId()
							&& ( (base.getSyncId()!=null && base.getSyncId().equals(settingList.get(i).getSyncId()))
								|| base.getSyncId()==null && settingList.get(i).getSyncId()==null) ){
						// 定義リストにあった場合は選択状態にする
						checkList[j] = true;
						// One matching stored group is enough to check the row.
						break;
					}
				}
			}
			j++;
		}
	}
	
	/**
	 * リスト表示用アダプタ
	 *
	 */
    public class TodoGroupAdapter extends ArrayAdapter<TodoGroup> {
    	private final LayoutInflater inflater;
    	private final List<TodoGroup> groupList;
 
    	/**
    	 * コンストラクタ
    	 * @param context コンテキスト
    	 * @param textViewResourceId TextViewリソースID
    	 * @param list カテゴリリスト
    	 */
        public TodoGroupAdapter(Context context, int textViewResourceId, List<TodoGroup> list) {
        	super(context, textViewResourceId, list);
        	inflater = LayoutInflater.from(context);
        	// groupList is the same list object as dataList, so adapter positions line up with
        	// checkList.
        	this.groupList = list;
        }
 
        /* (非 Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

			final TodoGroup group = groupList.get(position);

			// Recycled row views are reused; a row is only inflated when none is given.
			if (convertView == null){
                convertView = inflater.inflate(R.layout.select_todo_group_list_item, null);
            }

			ImageView categoryImage = (ImageView) convertView.findViewById(R.id.icon);
			// アカウント連携情報が無いグループを表示
			if (group.getSyncId() == null) {
				categoryImage.setImageResource(R.drawable.expanse_icon_todo);
			} else {
				categoryImage.setImageResource(R.drawable.expanse_icon_todo_blank);
			}
			
			ImageView imageCheck = (ImageView) convertView.findViewById(R.id.check);
			
			// The check image is read from checkList at the same position, so a toggle shows after
			// notifyDataSetChanged.
			if(checkList[position] == false){
				imageCheck.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
			}else{
				imageCheck.setBackgroundResource(R.drawable.btn_check_on);
			}		
            
			TextView categoryName = (TextView) convertView.findViewById(R.id.display_name);
			categoryName.setText(group.getGroupName());
            return convertView;
        }
    }	
}
