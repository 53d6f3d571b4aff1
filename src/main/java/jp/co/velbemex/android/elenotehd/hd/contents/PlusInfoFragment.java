package jp.co.velbemex.android.elenotehd.hd.contents;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.velbemex.android.elenotehd.InformationListDialog;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.TextMemoEditActivity;
import jp.co.velbemex.android.elenotehd.contents.TodoEditActivity;
import jp.co.velbemex.android.elenotehd.contents.TodoPreferenceActivity;
import jp.co.velbemex.android.elenotehd.contents.VoiceMemoNewRecordingActivity;
import jp.co.velbemex.android.elenotehd.contents.adapter.NormalAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.PhotoMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.TextMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.container.VoiceMemoData;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.FragmentInterface;
import jp.co.velbemex.android.elenotehd.util.AnimationHelper;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * (カレンダーとコンテンツ表示)コンテンツ処理フラグメントクラス
 *
 */
public class PlusInfoFragment extends Fragment {
	private static final String TAG = PlusInfoFragment.class.getSimpleName();
	private static final String MY_NAME = "Photomemo";

	private static Handler mHandler;
    /**
     * Static list last loaded from a tab view. Each handler reloads it with setList before
     * indexing it by the clicked position, so positions always refer to a fresh list. onDestroy
     * clears it.
     */
    private static List<ListData> myData;
	/**
	 * Static tab selector holding one of the *_MEMO_ID values. The constructors write it, so the
	 * most recent value applies to every instance; the no-argument constructor leaves it
	 * unchanged.
	 */
	private static int tabFlag;
	private static GridView[]todoGrid;
	private static String photoPath;
	/**
	 * Seventeen digits: year 4, month 2, day 2, hour 2, minute 2, second 2, millisecond 3. Used as
	 * the photo file name.
	 */
	private static final String DATEFORMAT = "yyyyMMddHHmmssSSS";
	/**
	 * Computed once when the class loads, from the external storage root.
	 */
	private static final String FOLDERPATH =getSdCardPath()+ "/VELBEMEX/PHOTO/";
	private static FragmentInterface fragmentInterface;

	//	右上のメニューの名前・識別子・位置
	private static final int MENU_ID_DELETE = Menu.FIRST;
	/**
	 * The delete item uses Menu.FIRST. Both ids are matched in onOptionsItemSelected.
	 */
	private static final int MENU_ID_SETTINGS = 3;

	//	Fragment使用
	PlusTodoMemoView mPlusTodoMemoView;
    private SQLiteDatabase db;
    private ContentDBHelper mDbHelper;
	private SQLiteDatabase mDBHelper;
	PlusTextMemoView mPlusTextMemoView;
	PlusVoiceMemoView mPlusVoiceMemoView;
	PlusPhotoMemoView mPlusPhotoMemoView;

	private VoiceMemoData myRecord;
    private Context context;
	private ImageButton voiceAddBtn;
	private ImageButton photoAddBtn;
	private ImageButton textAddBt;
	private ImageButton todoAddBtn;
	private int position;
	private String photoTitle;
	private String filePath;
	RelativeLayout LL;
	View view;
	View mPlusInfoFragmentRL;

	/**
	 * Values tabFlag can hold; each picks a branch in setup and in the menu handlers.
	 */
	private static final int TODO_MEMO_ID = 0;
	private static final int TEXT_MEMO_ID = 1;
	private static final int PHOTO_MEMO_ID = 2;
	private static final int VOICE_MEMO_ID = 3;
	/**
	 * Request codes handed to the host activity: 0 for the camera, 1 for edit screens. Code 2 is
	 * written inline for new text and voice memos and for settings.
	 */
	private static final int REQUEST_CAMERA= 0;
	private final int editINTENT = 1;
	/**
	 * Item ids the view helpers are expected to use in their context menus; 1 displays, 4 opens
	 * the output dialog, 8 shares.
	 */
	private static final int CONTEXT_MENU_DISPLAY = 1;
	private static final int CONTEXT_MENU_OUTPUT= 4;
	private static final int CONTEXT_MENU_SHARE = 8;

	public PlusInfoFragment(){
	}

	public PlusInfoFragment(int tabFlag) {
		// Writes the shared static, so it affects every instance, not just this one.
		PlusInfoFragment.tabFlag = tabFlag;
	}

	public PlusInfoFragment(int tabFlag, Intent sharedIntent) {
		PlusInfoFragment.tabFlag = tabFlag;
	}

	// Fragmentが作成されたときに発生
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
		// fragment.
		setHasOptionsMenu(true);
		mPlusTodoMemoView = new PlusTodoMemoView(this, getActivity());
		mPlusTextMemoView = new PlusTextMemoView(this,getActivity().getApplicationContext());
		mPlusVoiceMemoView = new PlusVoiceMemoView(this,getActivity().getApplicationContext());
		mPlusPhotoMemoView = new PlusPhotoMemoView(this,getActivity().getApplicationContext());
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
    	// The root layout must exist before setPlusInfoFragment fills it.
    	view = createPlusInfoFragment();
    	setPlusInfoFragment(container);
        return view;
    }

    /**
     * PlusInfoFragmentを作成
     *
     * @return view
     */
    private View createPlusInfoFragment() {
    	context =getActivity();
    	// Inflates with no parent, then returns the RelativeLayout found by id, which becomes the
    	// fragment's view and the container for the tab content.
    	view = ((LayoutInflater)context
    			.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
    	        .inflate(R.layout.plusinfo_fragment_layout,null);
    	LL =(RelativeLayout)view.findViewById(R.id.plusinfo_fragment_parent);
    	return LL;
    }

    /**
     * PlusInforMationの初期化
     *
     * @param container
     */
    private void setPlusInfoFragment(ViewGroup container) {
    	// From here on, intents are built with the application context.
    	context = getActivity().getApplicationContext();

    	// Clears earlier content so a repeated setup does not stack tab views.
    	LL.removeAllViews();
    	switch (tabFlag){
    	case TODO_MEMO_ID:

    		mPlusTodoMemoView.setHandler(mHandler);
    		mPlusInfoFragmentRL = mPlusTodoMemoView.createTodoMemoView();
    		this.todoAddBtn = mPlusTodoMemoView.getTodoAddBtn();
			todoAddBtn.setOnClickListener(new TodoAddListener());

			ArrayList<GridView> gridArray =mPlusTodoMemoView.getGridArray();
			int gridArraySize =gridArray.size();
			GridView gvt[] =new GridView[gridArray.size()];
			setGridAdapter(gvt);
			for(int count=0;gridArraySize>count;count++){
				gvt[count]=gridArray.get(count);
				registerForContextMenu(gvt[count]);
				LogWriter.d(TAG, "TODO_MEMO_ID: GridView: "+gvt);
				// Each listener keeps its grid's index, so a click on grid 2 reads from gvt[2].
				gvt[count].setOnItemClickListener(new TodoGridItemEvent(count, gridArray.size(),gvt));
			}
    		break;
    	case TEXT_MEMO_ID:
    		mPlusInfoFragmentRL = mPlusTextMemoView.createTextMemoView();
    		mPlusTextMemoView.setHandler(mHandler);
    		GridView gv =mPlusTextMemoView.getGridView();
    		LogWriter.d(TAG, "mHandler1: "+mHandler);
    		registerForContextMenu(gv);
    		gv.setOnItemClickListener(new GridItemEvent());
    		textAddBt = mPlusTextMemoView.getTextAddBtn();
   			textAddBt.setOnClickListener(new TextAddListener());
   			//コンテンツタブがｔｏｄｏ以外のとき更新ボタンを表示する
   			((PlusInfoActivity)getActivity()).PopupMenuBtnVisibil();
    		break;
	    case PHOTO_MEMO_ID:
	    	mPlusInfoFragmentRL = mPlusPhotoMemoView.createPhotoMemoView();
	    	mPlusPhotoMemoView.setHandler(mHandler);
			GridView gvp=mPlusPhotoMemoView.getGridView();
			gvp.setOnItemClickListener(new PhotoGridItemEvent());
			registerForContextMenu(gvp);
			photoAddBtn=mPlusPhotoMemoView.getPhotoAddBtn();
			photoAddBtn.setOnClickListener(new PhotoAddListener());
			//コンテンツタブがｔｏｄｏ以外のとき更新ボタンを表示する
			((PlusInfoActivity)getActivity()).PopupMenuBtnVisibil();
			break;
	    // The voice grid gets a context menu and an add button but no item click listener.
	    case VOICE_MEMO_ID:
	    	mPlusInfoFragmentRL = mPlusVoiceMemoView.createVoiceMemoView();
	    	mPlusVoiceMemoView.setHandler(mHandler);
			GridView gvv =mPlusVoiceMemoView.getGridView();
			registerForContextMenu(gvv);
			voiceAddBtn= mPlusVoiceMemoView.getvoiceAddBtn();
			voiceAddBtn.setOnClickListener(new VoiceAddListener());
			//コンテンツタブがｔｏｄｏ以外のとき更新ボタンを表示する
			((PlusInfoActivity)getActivity()).PopupMenuBtnVisibil();
			break;
		}
		// Whichever branch ran, its view is added under the root.
		LL.addView(mPlusInfoFragmentRL);
    }

    /**
     * PlusInfoActivityからのデータベースを設置
     *
     * @param db
     */
    public void setDBHelper(SQLiteDatabase db){
    	// Only stores the reference.
    	this.mDBHelper=db;
    }


    /**
     * Todoのみオプションメニュー表示
     *
     * @param menu
     * @param inflater
     */
    @Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		if (tabFlag == TODO_MEMO_ID) {
			LogWriter.d(TAG, "tabFlag: TODO_MEMO_ID: "+tabFlag);
			if (menu.size()==0) {
				menu.add(0, MENU_ID_DELETE, 0, R.string.delete_group)
						.setIcon(android.R.drawable.ic_menu_delete);
				menu.add(0, MENU_ID_SETTINGS, 0, R.string.menu_settings)
						.setIcon(android.R.drawable.ic_menu_preferences);
			}
		}
	}

    /**
     * 右上メニューの設置
     *
     * @param menu
     */
    @Override
	public final void onPrepareOptionsMenu(Menu menu) {
		if (menu.size()>0) {

        	List<TodoGroup>  groupList = mPlusTodoMemoView.getGroupList();

        	LogWriter.d(TAG, "onPrepareOptionsMenu");
        	int pos =mPlusTodoMemoView.getGroupPosition();
			if (!groupList.get(pos).isDeletable()) {
				menu.findItem(MENU_ID_DELETE).setVisible(false);
			} else {
				menu.findItem(MENU_ID_DELETE).setVisible(true);
			}
		}
	}

    /**
     * メニュー選択時動作決定
     *
     * @param item
     */
    @Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ID_DELETE: {
				// 削除
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("id", 12);
				msg.setData(bundle);
				LogWriter.d(TAG, "mHandler1: "+mHandler);
				mHandler.sendMessage(msg);
				break;
			}

			case MENU_ID_SETTINGS: {
				// 設定
				Intent intent = new Intent(context,
						TodoPreferenceActivity.class);
				// Request code 2 goes to the host activity.
				getActivity().startActivityForResult(intent, 2);
				break;
			}
			default: {
				super.onOptionsItemSelected(item);
				break;
			}
		}
		// Returns true for every item, including ones passed to super.
		return true;
	}


    /**
     * コンテキストメニュー作成
     *
     * @param menu
     * @param v
     * @param menuInfo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
    	//選択された項目のコンテキストメニューを表示しています。
    	switch (tabFlag) {
		// Each helper builds the items. The text, photo and voice helpers get a freshly loaded
		// list to match against the pressed position.
		case TODO_MEMO_ID:
			LogWriter.d(TAG, "TODO_MEMO_ID: onCreateContextMenu");
			LogWriter.d(TAG, "TODO_MENU: "+v.getId());
			mPlusTodoMemoView.createContextMenu(menu, v, menuInfo);
			super.onCreateContextMenu(menu, v, menuInfo);
			break;
    	case TEXT_MEMO_ID:
			List<ListData> myData= mPlusTextMemoView.setList();
			mPlusTextMemoView.createContextMenu(menu, v, menuInfo, myData);
			super.onCreateContextMenu(menu, v, menuInfo);
			break;
		case PHOTO_MEMO_ID:
			List<ListData> myDataPhoto= mPlusPhotoMemoView.setList();
			mPlusPhotoMemoView.createContextMenu(menu, v, menuInfo, myDataPhoto);
			super.onCreateContextMenu(menu, v, menuInfo);
			break;
		case VOICE_MEMO_ID:
			List<ListData> myDataVoice= mPlusVoiceMemoView.setList();
			mPlusVoiceMemoView.createContextMenu(menu, v, menuInfo, myDataVoice);
			super.onCreateContextMenu(menu, v, menuInfo);
			break;
		}
    }

    /**
     * コンテキストメニュー選択時動作決定
     * @param item
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	String pathData;
    	LogWriter.d(TAG, "onContextItemSelected"+tabFlag);
    	// For every tab, the helper handles the item first. Then display, output and share are
    	// handled here using the helper's position.
    	switch(tabFlag){
    	case TODO_MEMO_ID:
			mPlusTodoMemoView.onContextItemSelected(item);
			switch (item.getItemId()) {
			case CONTEXT_MENU_OUTPUT:
				NormalAdapter todoAdapter = mPlusTodoMemoView.getTodoAdapter();
				position = mPlusTodoMemoView.getPosition();
				Intent mIntent = new Intent(context,InformationListDialog.class);
				mIntent.putExtra("myName", "todo");
				mIntent.putExtra("myRowId", todoAdapter.getItem(position)
						.getRowid());
				mIntent.putExtra("isContents", true);
				getActivity().startActivityForResult(mIntent, CONTEXT_MENU_OUTPUT);
				break;

			case CONTEXT_MENU_DISPLAY://直接表示
				Intent intent = new Intent(context, TodoEditActivity.class);
				int groupPosition = mPlusTodoMemoView.getGroupPosition();
				NormalAdapter adapter = (NormalAdapter)todoGrid[groupPosition - 1].getAdapter();
				position = mPlusTodoMemoView.getPosition();
				intent.putExtra("rowID", adapter.getItem(position).getRowid());
				getActivity().startActivityForResult(intent, editINTENT);
				break;
			}
    		break;
    	case TEXT_MEMO_ID:
    		LogWriter.d(TAG, "onContextItemSelected: mHandler: "+mHandler);
    		LogWriter.d(TAG, "onContextItemSelected: ");

    		// Reloaded so that position indexes the current rows.
    		myData= mPlusTextMemoView.setList();
    		LogWriter.d(TAG, "onContextItemSelected: "+myData.get(0).getRowid());
    		mPlusTextMemoView.contextItemSelected(item, myData);
			position= mPlusTextMemoView.getPosition();
			Intent intent;
			switch(item.getItemId()){
			case CONTEXT_MENU_DISPLAY:
				position = mPlusTextMemoView.getPosition();
				intent = new Intent(context,TextMemoEditActivity.class);
				TextMemoData memoData = (TextMemoData) myData.get(position);
				intent.putExtra("Title", memoData.getTitle());
				intent.putExtra("Path", memoData.getPath());
				intent.putExtra("rowID", memoData.getRowid());
				LogWriter.d(TAG, "hensyu");
				getActivity().startActivityForResult(intent, editINTENT);
				break;

			case CONTEXT_MENU_OUTPUT:
				Intent mIntent = new Intent(context,InformationListDialog.class);
				mIntent.putExtra("myName", "Textmemo");
				mIntent.putExtra("myRowId", myData.get(position).getRowid());
				mIntent.putExtra("isContents", true);
				getActivity().startActivityForResult(mIntent, CONTEXT_MENU_OUTPUT);
				break;

			case CONTEXT_MENU_SHARE:
				// Shares the memo file as a file Uri with type text/plain.
				String path = ((TextMemoData)myData.get(position)).getPath();
				Intent shareintent =new Intent();
				shareintent.setAction(Intent.ACTION_SEND);
				shareintent.setType("text/plain");
				shareintent.putExtra(Intent.EXTRA_STREAM, Uri.parse(Uri.fromFile(new File(path)).toString()));
				startActivity(shareintent);

				break;
			}
			break;
		case PHOTO_MEMO_ID:
			myData   =mPlusPhotoMemoView.setList();
			mPlusPhotoMemoView.contextItemSelected(item, myData);
			position= mPlusPhotoMemoView.getPosition();
			// The path is read before the switch because both display and share use it.
			pathData =((PhotoMemoData)myData.get(position)).getPath();
			switch(item.getItemId()){
			case CONTEXT_MENU_DISPLAY:
				File imageDataFileContextMenu = new File(pathData);
				Intent intentImageContextMenu = new Intent(Intent.ACTION_VIEW);
				// Opens the photo in an external viewer as image/jpeg.
				intentImageContextMenu.setDataAndType(Uri.fromFile(imageDataFileContextMenu),"image/jpeg");
				startActivity(intentImageContextMenu);
				break;

			case CONTEXT_MENU_OUTPUT:
				position = mPlusPhotoMemoView.getPosition();
				intent=new Intent(context,InformationListDialog.class);
				intent.putExtra("myName","Photomemo");
				intent.putExtra("myRowId",myData.get(position).getRowid());
				intent.putExtra("isContents",true);
				LogWriter.d(TAG, "photomemo_position: "+position);
				LogWriter.d(TAG, "photomemo_RowId: "+myData.get(position).getRowid());
				getActivity().startActivityForResult(intent, CONTEXT_MENU_OUTPUT);
				break;

			case CONTEXT_MENU_SHARE:
				Intent shareintent =new Intent();
				shareintent.setAction(Intent.ACTION_SEND);
				shareintent.setType("image/jpeg");
				shareintent.putExtra(Intent.EXTRA_STREAM, Uri.parse(Uri.fromFile(new File(pathData)).toString()));
				startActivity(shareintent);
				break;
			}
			break;
		case VOICE_MEMO_ID:
			myData   =mPlusVoiceMemoView.setList();
			mPlusVoiceMemoView.contextItemSelected(item, myData);

			// The voice tab handles only output and share; display has no case here.
			switch(item.getItemId()){
			case CONTEXT_MENU_OUTPUT:
				position = mPlusVoiceMemoView.getPosition();
				intent=new Intent(context,InformationListDialog.class);
				intent.putExtra("myName","Voicememo");
				intent.putExtra("myRowId",myData.get(position).getRowid());
				intent.putExtra("isContents",true);
				getActivity().startActivityForResult(intent, CONTEXT_MENU_OUTPUT);
				break;

			case CONTEXT_MENU_SHARE:
				position  =mPlusVoiceMemoView.getPosition();
				myRecord = (VoiceMemoData) myData.get(position);
				this.filePath= myRecord.getPath();
				Intent shareintent;
				shareintent = new Intent();
				shareintent.setAction(Intent.ACTION_SEND);
				// Voice files are shared with type audio/3gp.
				shareintent.setType("audio/3gp");
				shareintent.putExtra(Intent.EXTRA_STREAM, Uri.parse(Uri.fromFile(new File(this.filePath)).toString()));
				startActivity(shareintent);
				break;
			}
			break;
		}
    	// The base class still runs, but its result is ignored and true is returned.
    	super.onContextItemSelected(item);
           return true;
    }

    /**
     * コンテンツタブのハンドラーのゲット・セット
     *
     * @param handler
     */

    public void setHandler(Handler handler){
		// Writes the shared static. It must run before onCreateView for the tab view to receive
		// it.
		mHandler=handler;
		LogWriter.d(TAG, "mHandler0: "+mHandler);
    }

	public Handler getHandler(){
		return mHandler;
	}

	/**
	 * Todo用Gridadapterのセット
	 *
	 * @param grid
	 */
    private void setGridAdapter(GridView grid[]) {
		// Keeps the array reference, not a copy.
		todoGrid=grid;
	}

	/**
	 * カメラ起動メソッド
	 */
	private void executeCamera() {
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Bundle bundle =new Bundle();
		Date date =new Date();
		DateFormat df =new SimpleDateFormat(DATEFORMAT);
		// The title is the current time formatted as the 17-digit stamp.
		photoTitle = df.format(date);

		File file = new File(FOLDERPATH);
		// The folder must exist before the camera writes to EXTRA_OUTPUT. mkdirs also creates the
		// missing VELBEMEX parent.
		if (!file.exists()) {
			file.mkdirs();
		}

		LogWriter.d(TAG, "executeCamera");
		// Result: external root + "/VELBEMEX/PHOTO/" + 17 digits + ".jpg".
		photoPath = FOLDERPATH + photoTitle + ".jpg";

		((PlusInfoActivity) getActivity()).setPhotoPath(photoPath);
		((PlusInfoActivity) getActivity()).setPhotoTitle(photoTitle);

		// EXTRA_OUTPUT tells the camera app which file to write the full image to.
		bundle.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.parse(Uri.fromFile(
				new File(photoPath)).toString()));
		intentCamera.putExtras(bundle);
		getActivity().startActivityForResult(intentCamera,REQUEST_CAMERA);
	}

	/**
	 * SDカードのパスを取得する。
	 *
	 * @return 外部(SDカード)のパス
	 */
	public static String getSdCardPath() {
		// 外部ストレージディレクトリを取得（SDカードのトップのディレクトリ）
		File file = Environment.getExternalStorageDirectory();
		// Returns the external storage root as a path string, with no trailing separator.
		return file.toString();
	}
	/**
	 * テキストメモの新規登録リスナー
	 */
	private class TextAddListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A new memo gets an empty title and path and rowID 0 instead of an existing record's
			// values; request code 2.
			Intent intent = new Intent(context,TextMemoEditActivity.class);
			intent.putExtra("Title","");
			intent.putExtra("Path","");
			intent.putExtra("rowID",0);
			getActivity().startActivityForResult(intent,2);
		}
	}
	/**
	 * Todoの新規登録リスナー
	 */
	private class TodoAddListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mPlusTodoMemoView = new PlusTodoMemoView(PlusInfoFragment.this, context);
			Intent intent = new Intent(context, TodoEditActivity.class);
			List<TodoGroup>  groupList = mPlusTodoMemoView.getGroupList();
			int groupPosition = mPlusTodoMemoView.getGroupPosition();
			intent.putExtra("groupId", groupList.get(groupPosition).getGroupId());
			getActivity().startActivityForResult(intent, editINTENT);
		}
	}
	/**
	 * 音声の新規登録リスナー
	 */
	private class VoiceAddListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Creates the Voice folder before recording starts. Here rowID is an empty String,
			// while the text memo passes the int 0.
			File file = Environment.getExternalStorageDirectory();
			String path=file.toString()+ "/VELBEMEX/Voice/";
	        File dirFile =new File(path);
	    	if (!dirFile.exists()){
	    		dirFile.mkdirs();
	        }
			Intent intent = new Intent(context,VoiceMemoNewRecordingActivity.class);
			intent.putExtra("Title", "");
			intent.putExtra("Path", "");
			intent.putExtra("rowID", "");
			getActivity().startActivityForResult(intent,2);
		}
	}
	/**
	 * 写真の新規登録リスナー
	 */
	private class PhotoAddListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The camera writes straight to the file path chosen in executeCamera.
			executeCamera();
		}
	}
	public void setFragmentInterface(FragmentInterface fInterface)
	{

		// Stored in a static, so it is shared across instances; onDestroy clears it.
		fragmentInterface =fInterface;
	}
	/**
	 * TextMemoのgridItemクリックリスナー
	 */
		private class GridItemEvent implements AdapterView.OnItemClickListener{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Opens a writable database, reloads the text list and opens the editor for the
				// clicked row. Any exception ends the click silently, and finally closes the
				// database if it was opened.
				mDbHelper = new ContentDBHelper(context);
				try {
					db=mDbHelper.getWritableDatabase();
					myData= mPlusTextMemoView.setList();
					LogWriter.d(TAG, "onItemClick");

					Intent intent = new Intent(context,TextMemoEditActivity.class );
					LogWriter.d(TAG, "onItemClick: context: "+context);
					LogWriter.d(TAG, "onItemClick: intent: "+intent);
					TextMemoData memoData = (TextMemoData) myData.get(position);
					intent.putExtra("Title", memoData.getTitle());
					intent.putExtra("Path",  memoData.getPath());
					intent.putExtra("rowID", memoData.getRowid());
					LogWriter.d(TAG, "GridItemEvent: onItemClick: Path: "+ memoData.getPath());
					LogWriter.d(TAG, "GridItemEvent: onItemClick: rowID: "+ memoData.getRowid());
					LogWriter.d(TAG, "GridItemEvent: onItemClick: rowID: "+ memoData.getRowid());
					getActivity().startActivityForResult(intent, editINTENT);
				} catch (Exception e) {
					return;
				}finally{
					if(db!=null){db.close();}
				}
			}
		}
	/**
	 * PhotoMemoのgridItemクリックリスナー
	 */
		private class PhotoGridItemEvent implements AdapterView.OnItemClickListener{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

				// Reloads the photo list and opens the clicked photo in a viewer, the same as the
				// display context item.
				myData   =mPlusPhotoMemoView.setList();
				String pathData =((PhotoMemoData)myData.get(position)).getPath();
				File imageDataFileContextMenu = new File(pathData);

				Intent intentImageContextMenu = new Intent(Intent.ACTION_VIEW);

				intentImageContextMenu.setDataAndType(Uri.fromFile(imageDataFileContextMenu),"image/jpeg");

				startActivity(intentImageContextMenu);
			}
	}
		private class TodoGridItemEvent implements AdapterView.OnItemClickListener{
			private final GridView[]gvt;
			private final int gridSize;
			private final int count;
			TodoGridItemEvent(int count,int gridSize,GridView []gvt){
				this.count=count;
				this.gridSize=gridSize;
				this.gvt=gvt;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogWriter.d(TAG, "TodoGridItemEvent: TouchStatus.status: "+AnimationHelper.TouchStatus.status);
				// Reads the adapter from its own grid by index rather than from the parent
				// argument.
				NormalAdapter adapter =(NormalAdapter)gvt[count].getAdapter();
				Intent intent = new Intent(context, TodoEditActivity.class);
				intent.putExtra("rowID", adapter.getItem(position).getRowid());
				getActivity().startActivityForResult(intent, editINTENT);
			}

		}
           @Override
           public void onDestroy() {
        		// Lets each helper release its resources. The null checks cover a destroy that
        		// happens before onCreate built them.
        		if(mPlusVoiceMemoView != null){mPlusVoiceMemoView.onDestroy();}
        		if(mPlusTodoMemoView != null){mPlusTodoMemoView.onDestroy();}
        		if(mPlusTextMemoView != null){mPlusTextMemoView.onDestroy();}
        		if(mPlusPhotoMemoView != null){mPlusPhotoMemoView.onDestroy();}
        		if(myData != null){myData.clear();myData=null;}
        		if(todoGrid != null){todoGrid=null;}
        		fragmentInterface=null;
        		super.onDestroy();
           }
}
