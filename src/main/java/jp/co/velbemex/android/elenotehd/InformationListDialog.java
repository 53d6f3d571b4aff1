/*
 * An Android activity shows, as a dialog, the information items stored for one calendar event in
 * the "Information" table, selected by the owner name and row id passed in the intent. onCreate
 * reads the save location and the intent extras, sets up a DragDropListView as the touch and drag
 * handler, and loads the rows through setInformationData, which builds one row view per record
 * with addInformationData. The row views in infoMainLayout and the lists jumpUriList,
 * informationIdList and infoAddNo are kept index-aligned, so a delete removes the same index from
 * each. A result carrying an "update" for this event is set up front, and onActivityResult for
 * request 4 merges what the child activity returned and reloads the list.
 */
package jp.co.velbemex.android.elenotehd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.calendar.database.InformationDAO;
import jp.co.velbemex.android.elenotehd.calendar.database.MainDBHelper;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.calendar.view.DragDropListView;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LogWriter;
import jp.co.velbemex.android.elenotehd.util.ResultValueManager;

public class InformationListDialog extends Activity implements View.OnClickListener {

	private static final String TAG = InformationListDialog.class.getSimpleName();

	/* View関連 */
	private LayoutInflater inflater;			// LayoutInflaterの取得
	private LinearLayout infoMainLayout;	// 情報登録のレイアウト
	private ScrollView scroll;					// スクロールビュー
	private DragDropListView dragDrop;			// TouchListenerクラス
	
	/* 情報関連変数 */
	private int infoAddCnt = 0;						// 情報カウント
	/**
	 * Holds the value of infoAddCnt at the time each row was added; values are not renumbered, so
	 * adding three rows and deleting the middle one leaves [0, 2].
	 */
	private final List<Integer> infoAddNo = new ArrayList<Integer>();			// 追加数
	/**
	 * Target URI per displayed row, at the same index as the row's child position in
	 * infoMainLayout.
	 */
	private final List<String> jumpUriList = new ArrayList<String>();						// 追加された情報のUri
	/**
	 * Database _id per displayed row, at the same index as jumpUriList; infoDeleteExecute uses it
	 * to delete the stored record.
	 */
	private final List<Integer> informationIdList = new ArrayList<Integer>();			// 追加された情報のDBID
	/**
	 * Handed to dragDrop; nothing in this class adds to it.
	 */
	private final List<Integer> informationDeleteIdList = new ArrayList<Integer>();		// 準備削除された情報のDBID
	
	/* その他 */
	private Intent myIntent;					// Intent
	private Context context;					// Context
	private final ResultValueManager retValueManager = new ResultValueManager();			// 情報返却時に、イベント情報のextraに格納する
	private String myName = "";					// 自分の名前
	private int myRowId = 0;					// 自分のID
	private boolean isContents;					// 情報の有無
	/**
	 * Photomemo icons are cut down to a 42x42 thumbnail; other icons are shown at their decoded
	 * size.
	 */
	private static final int PHOTO_ICON_WEIGH_SIZE = 42;
	private static final int PHOTO_ICON_HEIGHT_SIZE = 42;
	private static final String PHOTOMEMO = "photomemo";
	/**
	 * Read from preferences in onCreate; decides which calendar name is used when myName is empty.
	 */
	private String save_place = "";
	/**
	 * retUri and retTitle accumulate across every request-4 result, so URIs from several child
	 * activities are all returned together.
	 */
	private final List<String> retUri = new ArrayList<String>();		// リターンURI
	private final List<String> retTitle = new ArrayList<String>();		// リターンのSubject

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infomation_dialog);

		// 情報メインレイアウト
		infoMainLayout = (LinearLayout) findViewById(R.id.AddInfoList);
		
		// デザインマネージャの取得
		DesignManager designManager = ((EleNoteApplication)getApplication()).getDesignManager(this);
		Context mResourceContext = designManager.getDesignContext();
		// DragDropListViewクラスのインスタンス生成
		dragDrop = new DragDropListView(this, mResourceContext);

		// スクロールビューの取得
		scroll = (ScrollView) findViewById(R.id.ScrollView01);
		// タッチリスナーのセット
		scroll.setOnTouchListener(dragDrop);

		/* 設定値の取得 */
		SharedPreferences settings = getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
		// Falls back to "google" when the preference has never been written.
		save_place = settings.getString("save_location", "google");
		dragDrop.setSave_place(save_place);
		
		dragDrop.setScroll(scroll);
		dragDrop.setPlanViewFlg(true);
		
		myIntent = getIntent();
		context = InformationListDialog.this;
		inflater = LayoutInflater.from(context);
		
		// 自分の情報取得
		if (myIntent != null) {
			myName = myIntent.getStringExtra("myName");
			// Defaults to -1 when the extra is missing, and that value is then used as _myRowId in
			// queries.
			myRowId = myIntent.getIntExtra("myRowId", -1);
			dragDrop.setEvent_id(myRowId);
			dragDrop.setSave_name(myName);
			isContents = myIntent.getBooleanExtra("isContents", false);
			
			// 情報取得
			setInformationData();
		}
		
		{
			// Sets the result before anything changes, so closing the dialog still hands the
			// caller a single "update" entry for this event with isTodo false.
			String[] retMethod = { "update" };
			LogWriter.d(TAG,"retEventId----->" + myRowId);
			String[] retEventId = { Integer.toString(myRowId) };
			boolean[] retIsTodo = new boolean[1];
			
			Intent resultIntent = new Intent();
			resultIntent.putExtra("method", retMethod);
			resultIntent.putExtra("eventID", retEventId);
			resultIntent.putExtra("isTodo", retIsTodo);
			resultMethods = retMethod;
			resultIds = retEventId;
			this.retIsTodo = retIsTodo;
			setResult(RESULT_OK, resultIntent);
		}
	}

	// 情報取得メソッド
	public void setInformationData() {
		// Opens its own helper and database for each call and closes the database at the end.
		MainDBHelper mHelper = new MainDBHelper(context);
		SQLiteDatabase db =  mHelper.getWritableDatabase();
		InformationDAO infoDB = new InformationDAO(db);
		
		// An empty name is replaced by a calendar name chosen from save_place, with single quotes
		// included in the string.
		if (myName.equals("")) {
			if(save_place.equals("google")){
				myName = "'CalendarGoogle'";
			}else{
				myName = "'Calendar'";
			}
		}
		
		String[] column = new String[]{ "_id" ,
				"_myName",
				"_myRowId",
				"_targetUri",
				"_iconUri",
				"_orderNo" };
		// Selects this event's rows for this owner, ordered by _orderNo so the layout shows them
		// in stored order.
		Cursor cursor = infoDB.query("Information", 
								column, 
								"_myRowId" + "=" + myRowId
								+ " AND " 
								+ "_myName" + "=?", 
								new String[]{ myName },
								null, 
								null,
								"_orderNo");

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 情報取得
				String _id = cursor.getString(cursor.getColumnIndex("_id"));
				String _targetUri = cursor.getString(cursor.getColumnIndex("_targetUri"));
				String _iconUri = cursor.getString(cursor.getColumnIndex("_iconUri"));
				
				InformationClipboard infoClip = new InformationClipboard(context);
				// The title comes from InformationClipboard; if the target no longer exists, the
				// informationNoTitle string is shown instead.
				String _title = infoClip.getInformationTitle(_targetUri);
				if(!infoClip.isExistData(_targetUri)){
					_title = context.getResources().getString(R.string.informationNoTitle);
				}

				addInformationData(_iconUri, _title, _targetUri, _id);
			}
			// After the loop, dragDrop is given the layout and the lists this class appends to, so
			// both work on the same rows.
			dragDrop.setInfoLayoutMain(infoMainLayout);
			dragDrop.setInfoNo(infoAddNo);
			dragDrop.setJumpUriList(jumpUriList);
			dragDrop.setInformationIdList(informationIdList);
			dragDrop.setInformationDeleteIdList(informationDeleteIdList);
			
			// 情報追加ボタンの表示（現在の情報個数をチェックして表示・非表示決定）
			dragDrop.infoAddButtonVisible();
			cursor.close();
		}
		db.close();
	}

	private  String[] resultMethods;
	private  String[] resultIds;
	private boolean[] retIsTodo;

@Override
protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	// 情報リクエストの場合
	if (requestCode == 4) {
		// 画面表示用情報ウィンドウリスト
		if (data != null && data.getStringArrayExtra("retChangeUri") != null) {
			// 返却値取得
			String[] retChangeUri = data.getStringArrayExtra("retChangeUri");			
			String[] retChangeTitle = data.getStringArrayExtra("retChangeTitle");
		
			int i;
			// Appends each returned URI with the title at the same index, so retChangeTitle needs
			// at least as many entries as retChangeUri.
			for (i=0; i<retChangeUri.length; i++) {
				retUri.add(retChangeUri[i]);
				retTitle.add(retChangeTitle[i]);
			}
		
			// Rebuilds the arrays from the full accumulated lists; for example, a first result
			// with two URIs and a second with one gives three entries.
			retChangeUri = new String[retUri.size()];
			retChangeTitle = new String[retTitle.size()];
			
			for(i=0; i<retUri.size(); i++) {
				LogWriter.d(TAG,"retChangeUri--->" + retChangeUri[0]);
				retChangeUri[i] = retUri.get(i);
				retChangeTitle[i] = retTitle.get(i);
			}
			data.putExtra("retChangeUri", retChangeUri);
			data.putExtra("retChangeTitle", retChangeTitle);
			setResult(RESULT_OK, data);
		}
		
		// After dragDrop.infoAllClear, setInformationData rebuilds every row from the database, so
		// changes made by the child activity appear.
		dragDrop.infoAllClear();
		// 情報の再読み込み
		setInformationData();

		// When the child reports event changes, setValues is called first with this event's
		// "update" entry and then with the child's arrays, and setResultIntent writes them into
		// data before it becomes the result.
		if (data != null && data.getBooleanArrayExtra("isTodo") != null) {
			String[] retMethod = { "update" };
			String[] retEventId = { Integer.toString(myRowId) };
			boolean[] retIsTodo = new boolean[1];
			retValueManager.setValues(retEventId, retMethod, retIsTodo);
			
			String[] ids = data.getStringArrayExtra("eventID");
			String[] methods = data.getStringArrayExtra("method");
			boolean[] arrayIsTodo = data.getBooleanArrayExtra("isTodo");
			
			retValueManager.setValues(ids, methods, arrayIsTodo);
			retValueManager.setResultIntent(data);
			setResult(RESULT_OK, data);
		}
	}
}
	
	/**
	 * Inflates one calendar_list_item row, sets its icon, title and listeners, adds it to the end
	 * of infoMainLayout and appends the matching URI, id and counter entries.
	 */
	public void addInformationData(String iconUri, String title, String targetUri, String infoId) {
		ContentResolver cr=getContentResolver();
		// 情報一列分のレイアウトを読み込む
		LinearLayout mainView = (LinearLayout) inflater.inflate(
				R.layout.calendar_list_item, null);
		LinearLayout infoLayout = (LinearLayout) mainView.findViewById(R.id.InfoLinear);

		// リストイメージアイコンの取得
		LinearLayout dragIcon = (LinearLayout) infoLayout.findViewById(R.id.infoDragIcon);
		dragIcon.setOnLongClickListener(dragDrop);
		ImageView imageview = (ImageView) dragIcon.findViewById(R.id.infoImageView);
		Bitmap bmp;
		// The first path segment of the icon URI selects the photomemo path, so the URI must have
		// at least one path segment.
		String scheme = Uri.parse(iconUri).getPathSegments().get(0);
		if (scheme.equals(PHOTOMEMO)) {
			Bitmap orgbmp = loadBitmapFromContentUri(cr, Uri.parse(iconUri));
			bmp = ThumbnailUtils.extractThumbnail(orgbmp, PHOTO_ICON_WEIGH_SIZE, PHOTO_ICON_HEIGHT_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			if (orgbmp != null) {
				orgbmp.recycle();
			}
		} else {
			bmp = loadBitmapFromContentUri(cr, Uri.parse(iconUri));
		}
		imageview.setImageBitmap(bmp);
		// Keeps the icon URI on the image view next to the bitmap.
		imageview.setTag(iconUri);

		// テキストビューの内容設定
		TextView tvTitle = (TextView) infoLayout.findViewById(R.id.infoTextView);
		// Title clicks, long clicks and touches go to dragDrop, while only the delete button is
		// handled by this activity.
		tvTitle.setOnClickListener(dragDrop);
		tvTitle.setOnLongClickListener(dragDrop);
		tvTitle.setOnTouchListener(dragDrop.getMyOnTouch());
		tvTitle.setText(title);
		ImageButton btDelete = (ImageButton) infoLayout.findViewById(R.id.infoImageButton);
		btDelete.setOnClickListener(this);

		infoMainLayout.addView(mainView);

		// 情報一つ分のURI追加
		jumpUriList.add(targetUri);
		// The _id arrives as a string from the cursor; a non-numeric value would throw
		// NumberFormatException here.
		informationIdList.add(Integer.parseInt(infoId));
		infoAddNo.add(infoAddCnt);
		infoAddCnt++;
		
		mainView.setDrawingCacheEnabled(true);
	}
	
	/** コンテントプロバイダからイメージデータをロードする。
	 * @param resolver コンテントリソルバー。
	 * @param uri URL
	 * @return ビットマップ（ファイルが見つからない場合はnull）。
	 */
	public static Bitmap loadBitmapFromContentUri(ContentResolver resolver, Uri uri)
	{
		// Returns null when the URI cannot be opened or the stream cannot be decoded; the stream
		// is closed in finally and errors from close are ignored.
		Bitmap bmp=null;
		InputStream is=null;
		try
		{
			is=resolver.openInputStream(uri);
			bmp=BitmapFactory.decodeStream(is);
		}
		catch (FileNotFoundException ex)
		{

		}
		finally
		{
			if (is!=null)
			{
				try
				{
					is.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
		return(bmp);
	}

	public void onClick(View v) {
		// Only delete buttons are registered with this listener, and only their id is acted on.
		if (v.getId() == R.id.infoImageButton) {
			infoDeleteExecute(v);
		}
	}
	
	/**
	 * 情報削除ボタンを押して実行
	 * (追加された情報を除去する。getParent2回で行のビューを取得)
	 * @param v 削除ボタン
	 */
	public void infoDeleteExecute(final View v) {
		new AlertDialog.Builder(this)
        .setTitle(R.string.INFORMATION)
        .setMessage(R.string.DeleteMessage)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// The button's parent is InfoLinear and that view's parent is the inflated row,
            	// whose index in infoMainLayout matches the index in each list.
            	int index = infoMainLayout.indexOfChild((View) (v.getParent().getParent()));
				
				// ビューから対象情報を削除
				infoMainLayout.removeViewAt(index);
				infoMainLayout.invalidate();
				// 対象情報の認識用ナンバーを削除
				infoAddNo.remove(index);
				// 対象情報のURI削除
				jumpUriList.remove(index);
				
				// Removes the id from the list and deletes that database row in one step.
				deleteInformationData(informationIdList.remove(index)); 
				int retCnt = 0;
				// An empty name gets an unquoted calendar name here, and only for the "google" and
				// "local" save places.
				if(myName.equals("") && save_place.equals("google")){
					myName = "CalendarGoogle";
				}else if(myName.equals("") && save_place.equals("local")){
					myName = "Calendar";
				}
				// Passes this event's id and name to dragDrop.insertInfoDB after the row has been
				// removed.
				dragDrop.insertInfoDB(myRowId, myName , false);
				
				// 情報がすべてなくなったら終了する
				if(isContents){
					MainDBHelper mHelper = new MainDBHelper(context);
					SQLiteDatabase db =  mHelper.getWritableDatabase();
					InformationDAO infoDB = new InformationDAO(db);
					String where = "_myName"
					+ "=?"
					+ " AND " 
					+ "_myRowId" + "=" + myRowId;

					Cursor cursor = infoDB.query("Information",
							null, 
							where, 
							new String[]{ myName },
							null,
							null,
							null);
					if(cursor!=null){
						retCnt = cursor.getCount();
						cursor.close();
					}
					db.close();
					if (retCnt <= 0){
						finish();
					}
				}
			}
	     })
	     .setNegativeButton(R.string.no, null)
	     .show();
	}
	
	/**
	 * 情報削除メソッド
	 * @param id 削除する情報のDBID
	 */
	public final void deleteInformationData(int id) {
		MainDBHelper mHelper = new MainDBHelper(this);
		SQLiteDatabase db =  mHelper.getWritableDatabase();
		InformationDAO infoDB = new InformationDAO(db);
		
		infoDB.delete("Information", "_id" + "="
				+ id, null);
		db.close();
	}
}
