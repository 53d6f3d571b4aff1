/*
 * Shows a panel with four tabs (to-do, text memo, photo memo, voice memo) inside a parent
 * TranslucentActivity. Each tab choice swaps a new PlusInfoFragment into a container. The layout
 * and tab images are looked up by name in the context supplied by DesignManager. Fragments report
 * user actions by posting Messages to this activity's Handler. handleMessage reads an "id" and a
 * "position" from each message and either opens a numbered managed dialog, for deleting or
 * renaming, or hands the row to a memo view helper. Confirmed dialogs act through a helper built
 * for the current fragment, then FragmentRefresh rebuilds the fragment for the current tab.
 * onActivityResult handles results from request 1 and from the camera (request 0); for the camera
 * it stores the picture, inserts a photo memo row and writes a thumbnail.
 */
package jp.co.velbemex.android.elenotehd.hd.contents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.contents.adapter.NormalAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.PhotoMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoGroup;
import jp.co.velbemex.android.elenotehd.contents.container.VoiceMemoData;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.PhotoMemoDAO;
import jp.co.velbemex.android.elenotehd.contents.dialog.CreateTodoGroupDialog;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.FragmentInterface;
import jp.co.velbemex.android.elenotehd.util.BitmapProcessing;
import jp.co.velbemex.android.elenotehd.util.DirectoryChecker;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.OnFlipListener;
import jp.co.velbemex.android.elenotehd.util.ViewFlipper;

/**
 * テキストメモ、フォトメモ、ボイスメモ、TODOのタブを切り替えて表示する画面
 */
public class PlusInfoActivity extends Activity implements
        View.OnClickListener, Handler.Callback, FragmentInterface, OnFlipListener {
    /**
     * Log tag used by the camera and result branches of onActivityResult.
     */
    private static final String TAG = PlusInfoActivity.class.getSimpleName();
    private LayoutInflater mInflater;
	LinearLayout LL;
	private Intent sharedIntent;

    EleNoteApplication app;
	Context mResourceContext;

	protected Resources mResources;
	private DesignManager mDesignManager;

    /**
     * Singleton that supplies the activity context handed to getDesignManager in onCreate.
     */
    private final DateStorageInfo mDateStorage = DateStorageInfo.getInstance();
	FragmentTransaction PIFTrans;

	PlusInfoFragment PIFragment;
	LinearLayout frame;
	/**
	 * Row index taken from the last message that carried one. showDialog is called only after it
	 * is set, because onCreateDialog and the OK handlers read this field instead of taking it as a
	 * parameter.
	 */
	private int position;
	/**
	 * Set to 5 or to EDIT in onActivityResult; in this class it is only assigned and logged.
	 */
	private int registResult;

	/**
	 * Id of the dialog most recently built by onCreateDialog. The rename dialogs pass it to
	 * removeDialog, so the next showDialog call builds them again with a title field for the new
	 * row.
	 */
	private int dialogId;
	/**
	 * Created with this activity as its Callback, so messages posted by fragments are handled by
	 * handleMessage on the main thread.
	 */
	private Handler handler;
	private VoiceMemoData myRecord;

	private EditText changeEt;
	private List<ListData> myData;
	private List<ListData> dataList;

	/**
	 * Request code that onActivityResult matches for the camera branch; results from request 1
	 * take the registration branch.
	 */
	private static final int REQUEST_CAMERA = 0;
	private Spinner groupSpinner;
	private PlusVoiceMemoView voiceMemoView;
	private PlusPhotoMemoView photoMemoView;
	private PlusTextMemoView textMemoView;
	private PlusTodoMemoView todoMemoView;

	/**
	 * Static, so one value is shared by every instance. onCreate sets it from the intent and
	 * onClick sets it from the tab pressed; FragmentRefresh reads it to rebuild the same tab.
	 */
	private static int tabId;

	// ■■■フォトメモゾーン■■■
	private static String photoPath;

	/**
	 * Computed when the class loads, from the external storage directory; getSdCardPath is static
	 * for this reason.
	 */
	private static final String FOLDERPATH = getSdCardPath()
				+ "/VELBEMEX/PHOTO/";

	/**
	 * Stored in the new photo row and also used as the thumbnail's file name under THUMBNAILPATH.
	 */
	private String photoTitle;

	private SQLiteDatabase db;

	private ContentDBHelper mDbHelper;
	private PhotoMemoDAO dataDAO;
	/**
	 * Thumbnail folder under FOLDERPATH. onActivityResult creates it on demand before writing a
	 * file.
	 */
	private static final String THUMBNAILPATH = getSdCardPath()
				+ "/VELBEMEX/PHOTO/Thumbnails/";

	private ViewFlipper vf;

	private PlusPhotoMemoView mPlusPhotoMemoView;

	/**
	 * Handed to every new PlusInfoFragment through setDBHelper, in both stackAPlusInfoFragment and
	 * FragmentRefresh.
	 */
	private SQLiteDatabase mDBHelper;

	// ■■■スパナメニューボタンゾーン■■■
	private static final int MENU_ID_SETTINGS  = 3;
	
	// ■■■IDゾーン■■■
	private static final int TODO_BUTTON_ID  = 0;
	private static final int TEXT_BUTTON_ID  = 1;
	private static final int PHOTO_BUTTON_ID = 2;
	private static final int VOICE_BUTTON_ID = 3;
	private static final int BACK_SAPACE_ID = 4;

	/**
	 * Result code checked by onActivityResult; it shares the value 5 with the code forwarded after
	 * request 1.
	 */
	private static final int EDIT = 5;

	// ■■■プラス情報ゾーン■■■
	Button todoBtn;
	Button textMemoBtn;
	Button photoMemoBtn;
	Button voiceMemoBtn;

    /**
     * Builds the screen in this order: design resources, layout inflation, tab id and shared
     * intent from the launching intent, back area and tab buttons, tab drawables, and the first
     * fragment. The designed frame is inserted into main_base_layout last.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The action bar feature must be requested before any content view is set, so this comes
		// before setContentView below.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		// デザイン切り替えのための準備
		handler = new Handler(this);
		
		app = (EleNoteApplication)getApplication();
		// All later resource lookups go through this design context and its inflater, so the skin
		// decides the layout and the images.
		mDesignManager = app.getDesignManager(mDateStorage.getActivityContext());

		mResourceContext = mDesignManager.getDesignContext();
		mResources = mResourceContext.getResources();

		mInflater=mDesignManager.getDesignInflater();

		// The layout is found by name in the design context's package, so a design can supply its
		// own plusinfo layout. The frame is not attached until the end of onCreate.
		int layoutId = mResourceContext.getResources().getIdentifier("plusinfo_activity_layout", "layout",
				mResourceContext.getPackageName());
		frame = (LinearLayout)mInflater.inflate(layoutId,null);
		// The activity's base layout comes from the app's own resources; the designed frame is
		// added into it at the end of this method.
		setContentView(R.layout.main_layout);

		// ■取得処理　
		Intent intent = this.getIntent();
		//表示するタブのIDを取得する
		tabId = (Integer)intent.getSerializableExtra("tabId");

		// Only share intents are kept. They are handed to the first fragment built by
		// stackAPlusInfoFragment, which then clears sharedIntent.
		if(intent.getAction() != null) {
			if(intent.getAction().equals(Intent.ACTION_SEND) || intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
				sharedIntent = intent;
			}
		}

		// ◆◆◆◆◆ 戻るボタン ◆◆◆◆◆
		//戻るボタンのレイアウト呼び出し
		int layParentId = mResourceContext.getResources().getIdentifier("pulsinfo_back_space", "id",
				mResourceContext.getPackageName());
		// The back area gets BACK_SAPACE_ID in place of its layout id, so onClick can recognize it
		// by that constant.
		LinearLayout backSpace = (LinearLayout)frame.findViewById(layParentId);
		backSpace.setOnClickListener(this);
		backSpace.setId(BACK_SAPACE_ID);

		// ◆◆◆◆◆ プラスタブ ◆◆◆◆◆
		//TODOタイトル　テキストメモタイトル　フォトメモタイトル　ボイスメモタイトル　のレイアウト呼び出し
		LL = (LinearLayout)frame.findViewById(R.id.plus_info_ll);
		
		// ◆◆◆◆◆ 各情報設定の仕組み ◆◆◆◆◆
		int btnPlusId = mResourceContext.getResources().getIdentifier("todo_btn_plus", "id",
				mResourceContext.getPackageName());
		
		// Each tab button is found by a name resolved in the design package, then re-identified
		// with its tab constant so that onClick can switch on it.
		todoBtn = (Button) frame.findViewById(btnPlusId);
		todoBtn.setOnClickListener(this);
		todoBtn.setId(TODO_BUTTON_ID);
		
		btnPlusId = mResourceContext.getResources().getIdentifier("textmemo_btn_plus", "id",
				mResourceContext.getPackageName());
		textMemoBtn = (Button) frame.findViewById(btnPlusId);
		textMemoBtn.setOnClickListener(this);
		textMemoBtn.setId(TEXT_BUTTON_ID);
		
		btnPlusId = mResourceContext.getResources().getIdentifier("photomemo_btn_plus", "id",
				mResourceContext.getPackageName());
		
		photoMemoBtn = (Button) frame.findViewById(btnPlusId);
		photoMemoBtn.setOnClickListener(this);
		photoMemoBtn.setId(PHOTO_BUTTON_ID);
		
		btnPlusId = mResourceContext.getResources().getIdentifier("voicememo_btn_plus", "id",
				mResourceContext.getPackageName());
		
		voiceMemoBtn = (Button) frame.findViewById(btnPlusId);
		voiceMemoBtn.setOnClickListener(this);
		voiceMemoBtn.setId(VOICE_BUTTON_ID);

        LogWriter.d("tabid", "tabid: "+tabId);

        //タブのリソースを選択状態に切り替える
		int  todoDrawable;
		int  textDrawable;
		int  photoDrawable;
		int  voiceDrawable;
        
		// The starting tab shows the select drawable and the other three show deselect drawables.
		// For example, tabId 2 gives the photo button ex_photo_tab_select_01 and the deselect
		// image to the to-do, text and voice buttons.
		switch (tabId){
		case 0:
			
			todoDrawable = mResources.getIdentifier("ex_todo_tab_select_01","drawable", mResourceContext.getPackageName());
			
			textDrawable = mResources.getIdentifier("ex_text_tab_deselect","drawable", mResourceContext.getPackageName());
			
			photoDrawable = mResources.getIdentifier("ex_photo_tab_deselect","drawable", mResourceContext.getPackageName());
			
			voiceDrawable = mResources.getIdentifier("ex_voice_tab_deselect","drawable", mResourceContext.getPackageName());
			
			break;
			
		case 1:
			
			todoDrawable = mResources.getIdentifier("ex_todo_tab_deselect","drawable", mResourceContext.getPackageName());
			
			textDrawable = mResources.getIdentifier("ex_text_tab_select_01","drawable", mResourceContext.getPackageName());
			
			photoDrawable = mResources.getIdentifier("ex_photo_tab_deselect","drawable", mResourceContext.getPackageName());
			
			voiceDrawable = mResources.getIdentifier("ex_voice_tab_deselect","drawable", mResourceContext.getPackageName());
			
			break;
			
		case 2:
			
			todoDrawable = mResources.getIdentifier("ex_todo_tab_deselect","drawable", mResourceContext.getPackageName());
			
			textDrawable = mResources.getIdentifier("ex_text_tab_deselect","drawable", mResourceContext.getPackageName());
			
			photoDrawable = mResources.getIdentifier("ex_photo_tab_select_01","drawable", mResourceContext.getPackageName());
			
			voiceDrawable = mResources.getIdentifier("ex_voice_tab_deselect","drawable", mResourceContext.getPackageName());
			
		    break;
		    
		case 3:
			
			todoDrawable = mResources.getIdentifier("ex_todo_tab_deselect","drawable", mResourceContext.getPackageName());
			
			textDrawable = mResources.getIdentifier("ex_text_tab_deselect","drawable", mResourceContext.getPackageName());
			
			photoDrawable = mResources.getIdentifier("ex_photo_tab_deselect","drawable", mResourceContext.getPackageName());
			
			voiceDrawable = mResources.getIdentifier("ex_voice_tab_select_01","drawable", mResourceContext.getPackageName());
			
			break;
			
		default:
			
			todoDrawable = mResources.getIdentifier("ex_todo_tab_deselect","drawable", mResourceContext.getPackageName());
			
			textDrawable = mResources.getIdentifier("ex_text_tab_deselec","drawable", mResourceContext.getPackageName());
			
			photoDrawable = mResources.getIdentifier("ex_photo_tab_deselec","drawable", mResourceContext.getPackageName());
			
			voiceDrawable = mResources.getIdentifier("ex_voice_tab_deselec","drawable", mResourceContext.getPackageName());
			
			break;
			
		}
		
		todoBtn.setBackgroundResource(todoDrawable);
		textMemoBtn.setBackgroundResource(textDrawable);
		photoMemoBtn.setBackgroundResource(photoDrawable);
		voiceMemoBtn.setBackgroundResource(voiceDrawable);
		
		// The fragment transaction is committed asynchronously, so it runs after frame has been
		// added to main_base_layout below and the plus_info_zone container can be found.
		stackAPlusInfoFragment(tabId);
		
		// デザインを実地したものへ切り替える
		LinearLayout main_base_layout = (LinearLayout)findViewById(R.id.main_base_layout);
		main_base_layout.addView(frame);
	}

    @Override
	public void onClick(View v) {

		// Reset before the switch, so a view whose id matches no tab case, such as the back area,
		// leaves tabId at 0 and the to-do tab is rebuilt below.
		tabId = 0;

		// ★★★★★ [TAB]TODOが押された場合の処理 ★★★★★★
		switch (v.getId()) {
		// Every tab case repaints all four buttons, so only the pressed tab shows its select
		// drawable, whichever tab was selected before.
		case TODO_BUTTON_ID:
			tabId = 0;

			int  btnId = mResources.getIdentifier("ex_todo_tab_select_01","drawable", mResourceContext.getPackageName());

			todoBtn.setBackgroundResource(btnId);

			btnId = mResources.getIdentifier("ex_text_tab_deselect","drawable", mResourceContext.getPackageName());

			textMemoBtn.setBackgroundResource(btnId);

			btnId= mResources.getIdentifier("ex_photo_tab_deselect","drawable", mResourceContext.getPackageName());

			photoMemoBtn.setBackgroundResource(btnId);

			btnId= mResources.getIdentifier("ex_voice_tab_deselect","drawable", mResourceContext.getPackageName());

			voiceMemoBtn.setBackgroundResource(btnId);

			break;

		// ★★★★★ [TAB]TEXTが押された場合の処理 ★★★★★★
		case TEXT_BUTTON_ID:
			tabId = 1;

			btnId = mResources.getIdentifier("ex_todo_tab_deselect","drawable", mResourceContext.getPackageName());

			todoBtn.setBackgroundResource(btnId);

			btnId = mResources.getIdentifier("ex_text_tab_select_01","drawable", mResourceContext.getPackageName());

			textMemoBtn.setBackgroundResource(btnId);

			btnId = mResources.getIdentifier("ex_photo_tab_deselect","drawable", mResourceContext.getPackageName());

			photoMemoBtn.setBackgroundResource(btnId);

			btnId = mResources.getIdentifier("ex_voice_tab_deselect","drawable", mResourceContext.getPackageName());

			voiceMemoBtn.setBackgroundResource(btnId);

			break;

		// ★★★★★ [TAB]PHOTOが押された場合の処理 ★★★★★★
		case PHOTO_BUTTON_ID:
			tabId = 2;

			btnId = mResources.getIdentifier("ex_todo_tab_deselect","drawable", mResourceContext.getPackageName());

			todoBtn.setBackgroundResource(btnId);

			btnId = mResources.getIdentifier("ex_text_tab_deselect","drawable", mResourceContext.getPackageName());

			textMemoBtn.setBackgroundResource(btnId);

			btnId = mResources.getIdentifier("ex_photo_tab_select_01","drawable", mResourceContext.getPackageName());

			photoMemoBtn.setBackgroundResource(btnId);
			
			btnId= mResources.getIdentifier("ex_voice_tab_deselect","drawable", mResourceContext.getPackageName());
			
			voiceMemoBtn.setBackgroundResource(btnId);
			break;

		// ★★★★★ [TAB]VOICEが押された場合の処理 ★★★★★★
		case VOICE_BUTTON_ID:
			tabId = 3;

			btnId = mResources.getIdentifier("ex_todo_tab_deselect","drawable", mResourceContext.getPackageName());

			todoBtn.setBackgroundResource(btnId);

			btnId = mResources.getIdentifier("ex_text_tab_deselect","drawable", mResourceContext.getPackageName());

			textMemoBtn.setBackgroundResource(btnId);

			btnId = mResources.getIdentifier("ex_photo_tab_deselect","drawable", mResourceContext.getPackageName());

			photoMemoBtn.setBackgroundResource(btnId);

			btnId = mResources.getIdentifier("ex_voice_tab_select_01","drawable", mResourceContext.getPackageName());

			voiceMemoBtn.setBackgroundResource(btnId);

			break;

		// ★★★★★ 戻るボタンが押された場合の処理 ★★★★★★
		case BACK_SAPACE_ID:
			// This activity runs embedded under a TranslucentActivity parent; the cast fails if it
			// is hosted any other way.
			TranslucentActivity ta = (TranslucentActivity)getParent();
			ta.finishWithAnimation();
			break;
		}

		// タブ切り替えの為の処理呼び出し
		stackAPlusInfoFragment(tabId);
		// The panel's menu shows in its parent's action bar and depends on the tab: once the new
		// tab's fragment is set up, the menu is prepared again for it.
		getFragmentManager().executePendingTransactions();
		getParent().invalidateOptionsMenu();
	}

    /**
     * タブ切り替え時にフラグメントを設定する
     */
	private void stackAPlusInfoFragment(int tabId) {
		//フラグメント呼び出し
		int plus_info_zone = mResources.getIdentifier("plus_info_zone", "id", mResourceContext.getPackageName());
		// A shared intent reaches only the fragment built first after onCreate. Clearing it below
		// means later tab switches build plain fragments.
		if(sharedIntent == null) {
			PIFragment = new PlusInfoFragment(tabId);
		}
		else {
			PIFragment = new PlusInfoFragment(tabId, sharedIntent);
		}
		sharedIntent  = null;
		// The DB handle, handler and callback interface are set before the commit, so the fragment
		// can post messages and call FragmentRefresh once it is attached.
		PIFragment.setDBHelper(mDBHelper);
		PIFragment.setHandler(handler);
		PIFragment.setFragmentInterface(this);

		PIFTrans = getFragmentManager().beginTransaction();
		// replace removes whatever fragment is in the container, so only one tab fragment is
		// present at a time.
		PIFTrans.replace(plus_info_zone, PIFragment);
		
		PIFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		// Lets the switch go through even after the activity state has been saved, for example
		// when a dialog handler refreshes late; such a change may be lost if the state is
		// restored.
		PIFTrans.commitAllowingStateLoss();
	}

	/**
	 * フラグメントから受け取ったメッセージの種類に応じて処理を振り分ける
	 *
	 */
    @Override
	public boolean handleMessage(Message msg) {

		// 受け取ったメッセージからIDを解読し、FragmentIDと照合し、処理を振り分ける
		Bundle bundle = msg.getData();

		// For the dialog cases the message id doubles as the dialog id. Ids 0, 3, 6 and 10 open
		// the delete dialogs for text, photo, voice and to-do. Ids 1, 4 and 7 open the rename
		// dialogs. Ids 2, 5, 8 and 14 go to registrationExtra. Id 9 opens group creation, 12 opens
		// group deletion and 11 refreshes.
		int id = bundle.getInt("id");
		switch (id) {

		// ■■■■■■■■■　ゴミ箱処理の記述ゾーン　■■■■■■■■■■
		case 0:
			// position is stored before showDialog because the dialog and its OK handler read the
			// field, not a parameter.
			position = bundle.getInt("position");
			sendDialog(0);
			break;
		case 3:
			position = bundle.getInt("position");
			sendDialog(3);
			break;
		case 6:
			position = bundle.getInt("position");
			sendDialog(6);
			break;
		case 10:
			LogWriter.d("PlusInfoActivity", "deleteHundleMsg");
			position = bundle.getInt("position");
			sendDialog(10);
			break;

		// ■■■■■■■■■　設定処理の記述ゾーン　■■■■■■■■■■
		case 1:
			position = bundle.getInt("position");
			sendDialog(1);
			break;
		case 4:
			position = bundle.getInt("position");
			sendDialog(4);
			LogWriter.d("position", "titlepositon: "+position);
			break;
		case 7:
			position = bundle.getInt("position");
            voiceMemoView = new PlusVoiceMemoView(PIFragment, PlusInfoActivity.this);
            LogWriter.d("position", "titlepositon: "+position);
            sendDialog(7);
			break;

		// ■■■■■■■■■　スクロール処理の記述ゾーン　■■■■■■■■■■
		case 5: {
		    // This local variable shadows the photoMemoView field, so the field keeps its earlier
		    // value.
		    PlusPhotoMemoView photoMemoView = new PlusPhotoMemoView(PIFragment, PlusInfoActivity.this);
            myData = photoMemoView.setList();
            position = bundle.getInt("position");
            photoMemoView.registrationExtra(position, myData);
			break;
		}
        case 8:
            voiceMemoView = new PlusVoiceMemoView(PIFragment, PlusInfoActivity.this);
            position = bundle.getInt("position");
            myData = voiceMemoView.setList();
            voiceMemoView.registrationExtra(position, myData);
            break;
        case 2: {
            position = bundle.getInt("position");
            PlusTextMemoView textMemoView = new PlusTextMemoView(PIFragment, PlusInfoActivity.this);
            myData = textMemoView.setList();
            textMemoView.registrationExtra(position, myData);
            break;
        }
        case 14:
            position = bundle.getInt("position");
            todoMemoView = new PlusTodoMemoView(PIFragment, PlusInfoActivity.this);
            // For to-do items, registrationExtra gets the adapter from a new PlusTodoMemoView in
            // place of a list of ListData.
            NormalAdapter todoAdapter = todoMemoView.getTodoAdapter();
            todoMemoView.registrationExtra(position, todoAdapter);
            break;
		case 9:
			//TODOレイアウト処理
			todoMemoView = new PlusTodoMemoView(PIFragment, PlusInfoActivity.this);
			vf = todoMemoView.getViewFlipper();
            groupSpinner = todoMemoView.getGroupSpinner();
            LogWriter.d("PlusInfoActivity", "groupSpinner: "+groupSpinner);
            dataList = todoMemoView.getDataList();
			CreateTodoGroupDialog dialog = new CreateTodoGroupDialog(PlusInfoActivity.this, vf, groupSpinner, dataList);
			dialog.setFragmentInterface(this);
			dialog.show();
			break;
		case 12:
			// Dialog 12 is removed before it is shown again, so onCreateDialog rebuilds it with
			// the group selected now instead of reusing a cached dialog.
			removeDialog(12);
			sendDialog(12);
			break;
		case 11:
			// The widget update service is started before the fragment is rebuilt.
			updateTodoWidget();
			FragmentRefresh();
			break;
		}
		// Returning true marks every message as handled, including ids that match no case.
		return true;
	}

	/**
	 * showDialog runs onCreateDialog only once per id until removeDialog is called. The delete
	 * dialogs stay cached, but their OK handlers read position when clicked, so they act on the
	 * latest row.
	 */
	private void sendDialog(int errorId) {

		// ダイアログ表示
		PlusInfoActivity.this.showDialog(errorId);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Recorded so that the rename dialogs' button and cancel handlers can remove themselves.
		// An id matching no case returns the value from super.
		dialogId = id;
		Dialog dialog = super.onCreateDialog(id);

		LogWriter.d("onCreateDialog", "DialogID: " + id);

		// ★★★★★ ダイアログの表示処理 ★★★★★
		switch (id) {

        // ★★★★★ テキストゴミ箱ダイアログ ★★★★★
		case 0:
			// The text helper below is created when the dialog is built and reused for each OK
			// click; the list is read again through setList at click time.
			AlertDialog.Builder Alertdialog = new AlertDialog.Builder(PlusInfoActivity.this).setTitle(R.string.TextMemoAPP);
			Alertdialog.setMessage(R.string.DeleteMessage);
			Alertdialog.setPositiveButton("OK",
		    new DialogInterface.OnClickListener() {
				private PlusTextMemoView textMemoView = new PlusTextMemoView(PIFragment, PlusInfoActivity.this);
				@Override
				public void onClick(DialogInterface dialog, int which) {
					List<ListData> myData = textMemoView.setList();
					textMemoView.deleteEx(position, myData);
					FragmentRefresh();
				}});
			Alertdialog.setNegativeButton(R.string.cancel, null);
			dialog = Alertdialog.create();
			break;

        // ★★★★★ フォトゴミ箱ダイアログ ★★★★★
		case 3:
				// The photo helper is built inside the OK handler, so each confirmation uses the
				// fragment referenced by PIFragment at that moment.
				Alertdialog = new AlertDialog.Builder(PlusInfoActivity.this)
				.setTitle(R.string.PhotoMemoAPP)
				.setMessage(R.string.DeleteMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								photoMemoView = new PlusPhotoMemoView(PIFragment, PlusInfoActivity.this);
								List<ListData> myData = photoMemoView.setList();
								photoMemoView.deleteEx(position, myData);
								FragmentRefresh();

							}
						}).setNegativeButton(R.string.cancel, null);
				dialog  = Alertdialog.create();
				break;

        // ★★★★★ ボイスゴミ箱ダイアログ ★★★★★
		case 6:
			Alertdialog = new AlertDialog.Builder(PlusInfoActivity.this)
		       .setTitle(R.string.VoiceMemoAPP)
		       .setMessage(R.string.DeleteMessage)
		       .setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
				
		           public void onClick(DialogInterface dialog, int which) {
					   voiceMemoView = new PlusVoiceMemoView(PIFragment, PlusInfoActivity.this);
					   List<ListData> myData = voiceMemoView.setList();
					   LogWriter.d("PlusInfoAcitivity", "deletePosition" + position);
					   voiceMemoView.deleteEx(position, myData);
					   FragmentRefresh();
					}
		       }).setNegativeButton(R.string.cancel, null);
		       dialog  = Alertdialog.create();
			break;

        // ★★★★★ Todoゴミ箱ダイアログ ★★★★★
		case 10:
			Alertdialog = new AlertDialog.Builder(PlusInfoActivity.this)
			.setTitle(R.string.ToDoAPP)
			.setMessage(R.string.DeleteMessage)
			.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					todoMemoView = new PlusTodoMemoView(PIFragment, PlusInfoActivity.this);
					todoMemoView.deleteEx(position);
					updateTodoWidget();
					FragmentRefresh();
				}
			}).setNegativeButton(getString(R.string.cancel), null);
			dialog  = Alertdialog.create();
			// The widget is updated by the OK handler, after the deletion.
			break;
			
        // ★★★★★ Todoグループ削除ダイアログ ★★★★★
		case 12:
			// The selected group is read while the dialog is built, which is why handleMessage
			// removes dialog 12 before each showing.
			todoMemoView = new PlusTodoMemoView(PIFragment, PlusInfoActivity.this);
			int pos = todoMemoView.getGroupPosition();
            List<TodoGroup> groupList = todoMemoView.getGroupList();
            int groupId = groupList.get(pos).getGroupId();
			SharedPreferences sharePre = PreferenceManager.getDefaultSharedPreferences(this);
			// The literal -001 is octal for 1, negated, so the default is -1. The int groupId is
			// widened to long for the comparison.
			long allGroupId = sharePre.getLong("allGroupId", -001);
			
			// For the group matching the stored allGroupId, OK calls deleteGroup directly. Any
			// other group gets a second question: YES calls deleteGroupWithTODO and NO calls
			// deleteGroup, and each path then updates the widget and refreshes.
			if(groupId == allGroupId){
				Alertdialog = new AlertDialog.Builder(PlusInfoActivity.this)
				.setTitle(R.string.ToDoAPP)
				.setMessage(R.string.DeleteMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								todoMemoView.deleteGroup();
								updateTodoWidget();
								FragmentRefresh();
							}
						}).setNegativeButton(R.string.cancel, null);
				
			} else {
				Alertdialog = new AlertDialog.Builder(PlusInfoActivity.this)
				.setTitle(R.string.ToDoAPP)
				.setMessage(R.string.DeleteMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new AlertDialog.Builder(PlusInfoActivity.this)
								.setTitle(R.string.TodoGroupDeleteMessageTitle)
								.setMessage(R.string.DeleteTodoWithTask)
								.setPositiveButton("YES", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												todoMemoView.deleteGroupWithTODO();
												updateTodoWidget();
												FragmentRefresh();
											}
								})
								.setNegativeButton("NO", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												todoMemoView.deleteGroup();
												updateTodoWidget();
												FragmentRefresh();
											}
								})
								.show();

							}
						}).setNegativeButton(R.string.cancel, null);
			}

			dialog  = Alertdialog.create();
			// The fragment is rebuilt as soon as this dialog is created, before the user answers
			// it.
			FragmentRefresh();
			break;
			
		// ★★★★★ テキスト設定ダイアログ ★★★★★
		case 1:

			// The rename field is built for the current row and becomes the dialog's view. When
			// checkBrank returns 1, OK shows an error instead of saving. Each exit path calls
			// removeDialog, so the next rename builds a new dialog.
			textMemoView = new PlusTextMemoView(PIFragment, PlusInfoActivity.this);
			myData = textMemoView.setList();
			
			changeEt = textMemoView.getChangeEt(position, myData);
			Alertdialog = new AlertDialog.Builder(PlusInfoActivity.this)
			.setTitle(R.string.ChangeTitle)
			.setView(changeEt)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

						// 分岐　在、及びエラーダイアログ処理
						if (textMemoView.checkBrank(changeEt.getText().toString()) == 1) {

							new AlertDialog.Builder(PlusInfoActivity.this)
							.setTitle(R.string.ChangeTitle)
							.setMessage(R.string.ChangeTitleError)
							.show();
						removeDialog(dialogId);

						} else {

							List<ListData> myData = textMemoView.setList();
							textMemoView.updateTitle(changeEt, position, myData);
							FragmentRefresh();
							PlusInfoActivity.this.removeDialog(dialogId);
							TranslucentActivity ta = (TranslucentActivity)getParent();
							// After a successful rename, RESULT_OK is recorded on the parent
							// TranslucentActivity.
							ta.setResultData(RESULT_OK);
						}
				}
			});
			Alertdialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(dialogId);
					
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(dialogId);
				}
			});
			
			dialog  = Alertdialog.create();

			break;
			
        // ★★★★★ フォト設定ダイアログ ★★★★★
		case 4:
			photoMemoView = new PlusPhotoMemoView(PIFragment, PlusInfoActivity.this);
			myData = photoMemoView.setList();
			LogWriter.d("PlusInfoAcitivity", "photomemoposition: "+position);
			// The photo rename uses the same flow as the text rename. OK passes only position and
			// the list built here to updateTitle.
			changeEt = photoMemoView.getChangeEt(position, myData);
			Alertdialog = new AlertDialog.Builder(PlusInfoActivity.this)
			.setTitle(R.string.ChangeTitle)
			.setView(changeEt)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					// 分岐　在、及びエラーダイアログ処理
					if (photoMemoView.checkBrank(changeEt.getText().toString())== 1) {
						new AlertDialog.Builder(PlusInfoActivity.this)
								.setTitle(R.string.ChangeTitle)
								.setMessage(R.string.ChangeTitleError).show();
						PlusInfoActivity.this.removeDialog(dialogId);
					} else {
						photoMemoView.updateTitle(position, myData);
						FragmentRefresh();
						PlusInfoActivity.this.removeDialog(dialogId);
						TranslucentActivity ta = (TranslucentActivity)getParent();
						ta.setResultData(RESULT_OK);
					}

				}
			});
			Alertdialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							removeDialog(dialogId);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							removeDialog(dialogId);
						}
					});
			dialog  = Alertdialog.create();
			break;

        // ★★★★★ ボイス設定ダイアログ ★★★★★
		case 7:
			
			voiceMemoView = new PlusVoiceMemoView(PIFragment, PlusInfoActivity.this);
			myData = voiceMemoView.setList();
			LogWriter.d("PlusInfoActivity", "titleposition: "+position);
			changeEt = voiceMemoView.getChangeEt(position, myData);
			LogWriter.d("PlusInfoActivity", "changeEt: "+changeEt);
			// The entry at position must be a VoiceMemoData; any other ListData type makes this
			// cast throw ClassCastException.
			myRecord  = (VoiceMemoData)myData.get(position);
			// Keeps the title to one line. The voice dialog is the only one here that sets this.
			changeEt.setSingleLine();
			Alertdialog =new AlertDialog.Builder(PlusInfoActivity.this)
			.setTitle(R.string.ChangeTitle)
			.setView(changeEt)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// 分岐　在、及びエラーダイアログ処理
					
					boolean hasTitle = DirectoryChecker.hasText(changeEt.getText().toString());
					
					// The rename is refused when the entered text is blank.
					// Unlike the text and photo dialogs, this check comes from DirectoryChecker.
					if (hasTitle == false) {
						new AlertDialog.Builder(PlusInfoActivity.this)
								.setTitle(R.string.ChangeTitle)
								.setMessage(R.string.ChangeTitleError).show();
						PlusInfoActivity.this.removeDialog(dialogId);

					} else {
						// updateTitle reports success. On false nothing else runs, so the dialog
						// stays registered and the list is not refreshed.
						boolean bl = voiceMemoView.updateTitle(position,
								myRecord, changeEt);

						if (bl == true) {
							LogWriter.d("updateCheck", "updateCheck");
							FragmentRefresh();
							PlusInfoActivity.this.removeDialog(dialogId);
							TranslucentActivity ta = (TranslucentActivity)getParent();
							ta.setResultData(RESULT_OK);
						}
					}
			}
			});
			Alertdialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(dialogId);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							removeDialog(dialogId);
						}
					});
			dialog  = Alertdialog.create();
			break;
		}
		// Dialog ids outside the cases above return whatever super.onCreateDialog gave.
		return dialog;
	}

    @Override
	public void FragmentRefresh() {
		int plus_info_zone = mResourceContext.getResources().getIdentifier("plus_info_zone", "id",
				mResourceContext.getPackageName());
		//フラグメント再描画
		PIFragment = new PlusInfoFragment(tabId);
		PIFragment.setDBHelper(mDBHelper);
		PIFragment.setHandler(handler);
		PIFragment.setFragmentInterface(this);

		PIFTrans = getFragmentManager().beginTransaction();
		PIFTrans.replace(plus_info_zone, PIFragment);
		
		PIFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		PIFTrans.commitAllowingStateLoss();
	}

    /**
     * This screen has no popup menu button: the interface method does nothing, and getMenuButton
     * returns null.
     */
    @Override
	public void PopupMenuBtnVisibil() {}

    @Override
	public Button getMenuButton () { return null; }
    
    
    /**
     * Starts a service by its action string so that the to-do widget is redrawn after to-do data
     * changes.
     */
    final void updateTodoWidget(){
		Intent intentWidgetService = new Intent("jp.co.velbemex.android.elenotehd.AppWidgetUpdate");
        startService(intentWidgetService);
    }

    /**
     * The four flip callbacks all return false; this screen acts on no flip gesture.
     */
    @Override
	public boolean onNextFlip() {
        return false;
    }
    
    @Override
	public boolean onPreviewFlip() {
        return false;
    }

    @Override
	public boolean onDownFlip() {
        return false;
    }

    @Override
	public boolean onUpFlip() {
        return false;
    }

    /**
     * Branches are tried in order. Request 1 with RESULT_OK comes first. Camera with RESULT_OK
     * comes next. Then any cancel refreshes, EDIT only records the code, and any other RESULT_OK
     * refreshes.
     */
    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		TranslucentActivity ta = (TranslucentActivity)getParent();
        LogWriter.d("PlusInfoActivity", "@@@@@@@@@@@@@@@@@@onActivityResult: " + resultCode  + " data="+data);			
		if(	requestCode == 1
				&& resultCode == RESULT_OK) {
			FragmentRefresh();

			// For request 1, code 5 goes to the parent together with the eventID, method and
			// isTodo arrays, and only when the result intent carries extras.
			int code = 5;

			registResult = code;

			// data があればdataをセットする
			if(data != null && data.getExtras() != null) {
				LogWriter.d(TAG, "onResult requestCode="+requestCode+" result="+data.getExtras().keySet());
				ta.setResultData(code, data.getStringArrayExtra("eventID"),
									   data.getStringArrayExtra("method"),
									   data.getBooleanArrayExtra("isTodo"));
				ta.exResultCode();
			}

            LogWriter.d(TAG, "@@@@@@@@@@registResult: "+registResult);
        } else  if(requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			
			// The photo folder is created if it is missing, before any file is written into it.
			File file = new File(FOLDERPATH);
			if (!file.exists())
				file.mkdirs();
			LogWriter.d(TAG, "onActivityResult: camera");
			File dummyFile = new File(photoPath);
			String dummyPath = null;
			// If the camera did not write to photoPath, the file path is read from the returned
			// content URI. The file is copied to photoPath and the media entry is then deleted.
			if (!dummyFile.exists()) {

				if (data!=null&&data.getData()!=null) {
					ContentResolver cr = getContentResolver();

					Cursor cursor = cr.query(data.getData(), null, null, null,
							null);

					
					LogWriter.d(TAG, "onActivityResult: cursor: "+ cursor);
					if (cursor != null) {
						if (cursor.moveToNext()) {
							dummyPath = cursor.getString(cursor
									.getColumnIndex(MediaStore.MediaColumns.DATA));
							FileInputStream inputFile = null;
							FileOutputStream outputFile = null;
							FileChannel channelSource = null;
							FileChannel channelTarget = null;
							try {
								inputFile = new FileInputStream(dummyPath);
								outputFile = new FileOutputStream(photoPath);

								channelSource = inputFile.getChannel();
								channelTarget = outputFile.getChannel();
								LogWriter.d(TAG, "onActivityResult: channelTarget: "+ channelTarget);

								// Copies the whole file: transferTo starts at offset 0 and covers
								// the full size of the source channel.
								channelSource.transferTo(0, channelSource
										.size(), channelTarget);

								channelSource.close();
								channelTarget.close();
								// Deletes the media-store entry returned by the camera once the
								// copy at photoPath exists.
								cr.delete(data.getData(), null, null);

							} catch (FileNotFoundException e) {
								LogWriter.d(TAG, "onActivityResult: FileNotFound1: ");
								e.printStackTrace();
							} catch (IOException e) {
								LogWriter.d(TAG, "onActivityResult: IOException1: ");
								e.printStackTrace();
							} 
					
						}
						cursor.close();
					}

				}
			}

			// A fresh writable database is opened for the insert and closed in finally. If the
			// insert throws, _id stays 0.
			mDbHelper = new ContentDBHelper(this);
			db = null;
			try {

				db = mDbHelper.getWritableDatabase();
				dataDAO = new PhotoMemoDAO(db);
				// データ更新・挿入
				long _id = 0;
				try {

					PhotoMemoData newData = new PhotoMemoData();
					newData.setPath(photoPath);
					newData.setTitle(photoTitle);

					_id = (long) dataDAO.insert(newData);

					LogWriter.d(TAG, "onActivityResult: newData: "+ photoPath);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				LogWriter.d(TAG, "photoPath: " + photoPath);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// 画像の読み込み
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photoPath, opts);
				// 画像サイズを画面サイズに合わせる
				final int HEIGHT = 380;
				final int WIDTH = 420;
				// For a 3264x2448 photo, scaleHeight = 2448/380 + 1 = 7 and scaleWidth = 3264/420
				// + 1 = 8. inSampleSize is then 8, giving about 408x306. The +1 means even a
				// 380x420 image is sampled by 2.
				int scaleHeight = (opts.outHeight / HEIGHT) + 1;
				int scaleWidth = (opts.outWidth / WIDTH) + 1;
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = Math.max(scaleHeight, scaleWidth);
				// テンプの作成
				Bitmap thumbBitmap =BitmapProcessing.loadBitmap(photoPath, opts);

				// The thumbnail folder is created on demand before the thumbnail file is opened.
				File file1 = new File(THUMBNAILPATH);
				if (!file1.exists())
					file1.mkdirs();

				FileOutputStream fileOutputStream = null;
				try {
					// The thumbnail is named after photoTitle, so two photos with the same title
					// share one thumbnail path.
					fileOutputStream = new FileOutputStream(THUMBNAILPATH
							+ photoTitle + ".jpg");

					LogWriter.d(TAG, "onActivityResult: FileOutputStream: "+ fileOutputStream);
				} catch (FileNotFoundException e) {
					LogWriter.d(TAG, "onActivityResult: FileOutputStream: FileNotFoundException:");
					e.printStackTrace();

				}
				thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100,fileOutputStream);

				if (requestCode == REQUEST_CAMERA) {
					// The new record mirrors the inserted row: it gets the DB id, the title, the
					// path and check 1. It is appended to the list from setList, and then the
					// fragment is rebuilt.
					PhotoMemoData myRecord = new PhotoMemoData();
					myRecord.setTitle(photoTitle);
					myRecord.setPath(photoPath);
					myRecord.setCheck(1);
					myRecord.setRowid((int) _id);
					LogWriter.d(TAG, "_id->" + _id);
					LogWriter.d(TAG, "myRecord" + myRecord.getTitle());

			
					mPlusPhotoMemoView = new PlusPhotoMemoView(PIFragment,
							PlusInfoActivity.this);
					myData = mPlusPhotoMemoView.setList();
					myData.add(myRecord);
					LogWriter.d(TAG, "onActivityResult: myData: "+ myData);
				
					// リフレッシュ
					FragmentRefresh();
				}

			} catch (Exception e) {
				// Any exception in this block ends the method without a refresh; the finally block
				// still closes the database.
				return;
			} finally {
				if (db != null) {
					db.close();

				}
			}
		} else if(resultCode == RESULT_CANCELED ){
			FragmentRefresh();
		} else if( resultCode == EDIT) {
            registResult = resultCode;
		} else if(resultCode == RESULT_OK) {
			FragmentRefresh();
		}

    }

	/**
	 * Static because FOLDERPATH and THUMBNAILPATH call it in their static initializers.
	 */
	public static String getSdCardPath() {
		File path = Environment.getExternalStorageDirectory();
		return path.toString();
	}

    /**
     * Called through FragmentInterface before the camera starts, so onActivityResult knows where
     * the picture belongs.
     */
    @Override
	public void setPhotoPath(String path) {
		photoPath = path;
	}

    @Override
	public void setPhotoTitle(String title) {
		photoTitle = title;

	}
	
    @Override
	protected void onDestroy() {
		// Drops the reference to the voice helper before the activity is torn down.
		voiceMemoView = null;
		super.onDestroy();
	}
}
