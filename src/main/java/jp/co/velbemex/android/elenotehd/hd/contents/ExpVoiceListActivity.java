/*
 * Shows the stored voice memos in a four-column grid where the user can check items, play one at a
 * time with a seek bar, and rename, delete, share, copy, paste or link a memo from a context menu.
 * setList reads rows through VoiceMemoDAO into ListData records that CalledAdapter displays. Grid
 * clicks, long clicks, the context menu and the touch listener on the play button all share one
 * static MediaPlayer, the selected cell, the selected position and stopFlag. SeekThread posts
 * onSeekChanged to the UI handler every 500 ms and waits on the activity's monitor while nothing
 * plays; voiceMemoPlay and stopVoiceMemo wake it. The register and cancel buttons return result
 * code EDIT with the renamed titles and their content URIs, and register also returns the URIs of
 * checked memos.
 */
package jp.co.velbemex.android.elenotehd.hd.contents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.InformationListDialog;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.VoiceMemoNewRecordingActivity;
import jp.co.velbemex.android.elenotehd.contents.adapter.CalledAdapter;
import jp.co.velbemex.android.elenotehd.contents.container.ExpVoiceMemoData;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.VoiceTitles;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.VoiceMemoDAO;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.util.DirectoryChecker;
import jp.co.velbemex.android.elenotehd.util.InformationClipboard;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * [概  要] 音声メモ一覧画面表示クラス<br>
 * [詳  細] 音声メモの一覧表示、再生、登録、編集、削除操作を行う<br>
 *
 * [備  考] 音声メモ一覧画面 音声メモ登録画面<br>
 *
 */
public class ExpVoiceListActivity extends Activity {

	/**
	 * Opened again on demand wherever db is null or closed, because setList and the edit dialogs
	 * close it after each use.
	 */
	private ContentDBHelper dbHelper;
	private SQLiteDatabase db;
	private List<ListData> myData;
	/**
	 * Kept in a field because the delete and rename dialog callbacks run after
	 * onContextItemSelected returns and still need the selected position.
	 */
	private AdapterView.AdapterContextMenuInfo info;

	//DB
	private static final String retURI = "content://jp.co.velbemex.android.elenotehd.contents/voicememo/";
	private VoiceMemoDAO dataDAO;

	//Player
	private static MediaPlayer mp;
	/**
	 * Created on the UI thread, so runnables that SeekThread posts to it may touch views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Last seek-bar position in milliseconds, saved only while canSeek is set; stopVoiceMemo
	 * resets it to 0, and the play button seeks to it when a fresh player is built.
	 */
	private static int seekPlace;
	private static ImageButton start;
	private static SeekBar seekBar;
	/**
	 * Replaced by a new thread each time setMediaPlayer runs; the earlier thread is interrupted
	 * first.
	 */
	private Thread seekThread = new SeekThread();
	private static TextView tv;
	private static TextView retTv;
	/**
	 * Grid cell currently highlighted; its voice_icon image is changed when playback starts or
	 * stops.
	 */
	private static View sVoiceGridView;
	/**
	 * Length of the selected recording in seconds, used to work out the remaining-time label.
	 */
	private int recTime;
	private String strRetTime;
	/**
	 * Set by the prepared listener and cleared by stopVoiceMemo; while it is false, seek-bar
	 * changes neither move the player nor update seekPlace.
	 */
	private boolean canSeek;

	//パス
	private String filePath;

	//Layout
	private LayoutInflater inflater;
	private View voiceView;
	private Button registerBt;
	private Button cancelBt;
	private Button addBt;
	private GridView gv;
	private CalledAdapter adapter;
	private LinearLayout playbarLayout;

	//ContextMenu
	private String myName;
	private String mLocationName;
	/**
	 * Number of links the calling screen already holds; register refuses when this plus the
	 * checked count would exceed 20.
	 */
	private int infoCnt = 0;
	private int rowID;
	/**
	 * Row id of the caller's item, used as the link owner when tabFlag is 1.
	 */
	private int rowidNow;
	/**
	 * 1 means links go to the caller named by myName; any other value means they go to the
	 * calendar day chosen in DateStorageInfo.
	 */
	private int tabFlag;
	private InformationClipboard information;
	private String rowIDNow;

	/**
	 * Row ids that setList marks as checked when it rebuilds the list.
	 */
	private final List<Integer> checkTrueData = new ArrayList<Integer>();

	/**
	 * Result code passed to setResult by both the register and cancel buttons.
	 */
	private static final int EDIT = 5;

	/**
	 * Owner name under which links attached to a voice memo are stored in InformationClipboard.
	 */
	private static final String MY_NAME = "Voicememo";
	//ContextMenu
	private static final int CONTEXT_MENU_PLAY = 1;
	/**
	 * Item ids of the context menu; onContextItemSelected switches on them.
	 */
	private static final int CONTEXT_MENU_DELETE = 2;
	private static final int CONTEXT_MENU_CHANGE = 3;
	private static final int CONTEXT_MENU_OUTPUT = 4;
	private static final int CONTEXT_MENU_REGISTER = 5;
	private static final int CONTEXT_MENU_COPY = 6;
	private static final int CONTEXT_MENU_PAST = 7;
	private static final int CONTEXT_MENU_SHARE = 8;

	//Log
	private static final String TAG = "ExpVoiceListActivity";

	//その他
	private static int position;
	/**
	 * 1 means the player has finished or been stopped, so the next touch on the play button
	 * releases it and builds a new one; 0 is set when playback starts.
	 */
	private static int stopFlag;
	/**
	 * Singleton holding the calendar day selected elsewhere; getSelectnum returns -1 when no day
	 * is selected.
	 */
	private final DateStorageInfo Dsi = DateStorageInfo.getInstance();
	private Context mContext;
	private EditText changeET;
	private static Handler mHandler;
	/**
	 * Parallel to retUriList: entry i is the new title of the memo at URI i; both grow only in the
	 * rename dialog.
	 */
	private final List<String> retTitleList = new ArrayList<String>();
	private final List<String> retUriList = new ArrayList<String>();

	/**
	 * Record most recently chosen by a click, long click or context item; the rename dialog reads
	 * it later.
	 */
	private ExpVoiceMemoData myRecord;
	/**
	 * Highlight bitmap for the selected cell; the previous bitmap is recycled before a new one is
	 * decoded.
	 */
	private Bitmap image;
    /**
     * Pause in milliseconds between seek-bar refreshes in SeekThread.
     */
    private static final int THREAD_VALUE = 500;

	/**
	 * [概　略] フォーマット変更 <br>
	 * [詳　細] 渡された秒数をフォーマットし文字列として返す<br>
	 *
	 * @param time
	 * 		更新時間
	 */
	public final String getTime(final int time) {

		// Seconds are split into minutes and seconds, each padded to two digits; e.g. 125 gives
		// sec 5 and min 2, so "02:05", and 600 gives "10:00". Minutes are not capped, so 6000
		// gives "100:00".
		int sec = time % 60;
		int min = time / 60;
		String retTime = "";

		if (min < 10) {
			retTime = "0" + min + ":";
		} else {
			retTime = min + ":";
		}

		if (sec < 10) {
			retTime += "0" + sec;
		} else {
			retTime += sec + "";
		}

		return retTime;
	}

	/**
	 * [概　略] 音声メモ一覧画面表示処理実行
	 * [詳　細] <br>
	 *
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		// Playback controls live in a separately inflated layout that is added to the
		// exp_voice_playbar container further down.
		super.onCreate(savedInstanceState);
		this.mContext = this;
		this.setContentView(R.layout.exp_voice_list);
		this.getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		LogWriter.d(TAG, "onCreate");

		// 画面からの遷移元情報取得
		Bundle bundle = getIntent().getExtras();
		// Extras are optional; without them infoCnt, rowidNow and tabFlag stay 0 and myName stays
		// null, so register takes the calendar branch.
		if (bundle != null) {
			infoCnt = bundle.getInt("infoSize");
			rowidNow = bundle.getInt("rowid");
			myName = bundle.getString("name");
			tabFlag = bundle.getInt("tabFlag");
		}

		//レイアウト
		inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		voiceView = inflater.inflate(R.layout.voice_player_layout, null);

		//プレーヤボタン
		start = (ImageButton) voiceView.findViewById(R.id.voice_player_btn);
        // Only a touch listener is attached to the play button; it returns true, so the button's
        // own click handling is never reached.
        start.setOnTouchListener(new stopBtn());
		// Disabled until a memo is selected, because the touch listener needs a valid position and
		// file path.
		start.setEnabled(false);
		seekBar = (SeekBar) voiceView.findViewById(R.id.voice_seekBar);
		tv = (TextView) voiceView.findViewById(R.id.voice_playtime_text);
		retTv = (TextView) voiceView.findViewById(R.id.voice_lasttime_text);

		//登録・追加・キャンセルボタン
		addBt = (Button) this.findViewById(R.id.exp_voice_add_btn);
		registerBt = (Button) this.findViewById(R.id.exp_voice_regist_btn);
		cancelBt = (Button) this.findViewById(R.id.exp_voice_cansel_btn);

		// クリップボード取得
		information = new InformationClipboard(mContext);
		//Layoutのグリッドの設定
		LinearLayout voiceGridLayout = (LinearLayout) this.findViewById(R.id.exp_voice_grid_layout);
		// setList opens the database and fills myData, which the grid click and context menu
		// handlers index by position.
		adapter = new CalledAdapter(mContext, setList());
		gv = new GridView(mContext);
		gv.setNumColumns(4);
		gv.setColumnWidth(310);
		gv.setFocusable(true);
		gv.setGravity(Gravity.CENTER);
		// Registering the grid makes a long press open the context menu built in
		// onCreateContextMenu.
		this.registerForContextMenu(gv);

		gv.setOnItemLongClickListener(new VoiceLongClickEvent());
		gv.setAdapter(adapter);
		voiceGridLayout.addView(gv);

		//グリッドのクリックイベント
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
				ImageView imageCheck = (ImageView) ((LinearLayout) v).findViewById(R.id.check);
				// A click toggles the memo's check flag between 0 and 1 and swaps the check image;
				// the register button later collects every item whose flag is 1.
				if (myData.get((int) id).getCheck() == 0) {
					imageCheck.setBackgroundResource(R.drawable.btn_check_on);
					myData.get((int) id).setCheck(1);
				} else {
					imageCheck.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
					myData.get((int) id).setCheck(0);
				}

				start.setEnabled(true);
				start.setVisibility(View.VISIBLE);
				start.setImageResource(R.drawable.ex_voice_play);

				// The clicked memo becomes the playback target: its length goes to the
				// remaining-time label and its file path to filePath.
				myRecord = (ExpVoiceMemoData) myData.get(position);
				retTv.setText(myRecord.getTime());
				filePath = myRecord.getPath();
				recTime = ExpVoiceListActivity.this.getSeconds(retTv.getText().toString().substring(1));

				if (sVoiceGridView != null) {
					sVoiceGridView.setBackgroundColor(android.R.color.transparent);
				}

				// An existing player is stopped, which also builds a new one for filePath;
				// otherwise a player is built directly.
				if (mp != null) {
					stopVoiceMemo();
				} else {
					setMediaPlayer();
				}

				Resources r = mContext.getResources();

				if (image != null) {
					image.recycle();
				}
				// The selected cell gets a highlight bitmap scaled to 200 x 50 pixels.
				image = BitmapFactory.decodeResource(r, R.drawable.ce_expansion_active);
				image = Bitmap.createScaledBitmap(image, 200, 50, false);
				BitmapDrawable bd = new BitmapDrawable(r, image);
				v.setBackgroundDrawable(bd);
				// With stopFlag at 1, the next touch on the play button releases this player and
				// builds a fresh one for the stored position.
				stopFlag = 1;

				setVoiceGridView(v);
				setPosition(position);
				// Builds the player again after the new selection has been stored.
				setMediaPlayer();
			}
		});

		start.setBackgroundColor(0x00000000);
		start.setImageResource(R.drawable.ex_voice_play);
		// Initial placeholders until the seek thread writes real "mm:ss" values.
		tv.setText("00.00");
		retTv.setText("00.00");
		playbarLayout = (LinearLayout) findViewById(R.id.exp_voice_playbar);
		playbarLayout.addView(voiceView);

		//登録ボタンイベント
		registerBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				List<String> retTitleStr = new ArrayList<String>();
				List<String> retUriStr = new ArrayList<String>();

				// Checked state is read from the adapter's items, which are the same records that
				// grid clicks toggle.
				int length = adapter.getItems().size();
				Toast.makeText(mContext, "checkcount：" + length, Toast.LENGTH_LONG);

				for (int i = 0; i < length; i++) {
					ExpVoiceMemoData data = (ExpVoiceMemoData) adapter.getItem(i);
					if (data.getCheck() == 1) {
						ExpVoiceMemoData retRecord = data;
						retUriStr.add(retURI + retRecord.getRowid());
						retTitleStr.add(retRecord.getTitle());
					}
				}
				// At most 20 links are allowed in total; e.g. infoCnt 18 with 3 checked memos
				// gives 21, so a toast is shown and nothing is returned.
				if (infoCnt + retUriStr.size() < 21) {
					Intent intent = new Intent();
					String[] retUri = new String[retUriStr.size()];
					for (int i = 0; i < retUriStr.size(); i++) {
						retUri[i] = retUriStr.get(i);
					}

					String[] retTitle = new String[retTitleStr.size()];
					for (int i = 0; i < retTitleStr.size(); i++) {
						retTitle[i] = retTitleStr.get(i);
					}

					// Checked memos go back as parallel arrays: entry i of retUri is the content
					// URI of the memo titled retTitle[i].
					intent.putExtra("retUri", retUri);
					intent.putExtra("retTitle", retTitle);

					if (retUri != null) {
						//カレンダーのＷＳ保存フラグ取得
						SharedPreferences calenderSP = mContext.getSharedPreferences(
								"jp.co.velbemex.android.elenotehd.preference", Context.MODE_PRIVATE);
						// The calendar's storage location preference decides the owner name for
						// calendar links; when unset it defaults to "google", which gives
						// "CalendarGoogle".
						String clanderWS = calenderSP.getString("save_location", "google");
						if (clanderWS.equals("google")) {
							mLocationName = "CalendarGoogle";
						} else {
							mLocationName = "Calendar";
						}
						// With tabFlag 1 each checked URI is linked to the caller's row, and the
						// screen finishes without calling setResult.
						if (tabFlag == 1) {
							for (int i = 0; i < retUri.length; i++) {
								information.insertInformationData(myName, rowidNow, retUri[i]);
							}
							finish();
						} else {
							for (int i = 0; i < retUri.length; i++) {
								//選択日を取得して登録
								if (Dsi.getSelectnum() == -1) {
									// With no calendar day selected, the screen closes without a
									// result and without inserting any link.
									db.close();
									finish();
									return;
								}
								// Each link is inserted only when hasNoInformationData allows it for
								// that day and location.
								if (information.hasNoInformationData(retUri[i], Dsi.getSelectnum(), mLocationName)) {
									information.insertInformationData(mLocationName, Dsi.getSelectnum(), retUri[i]);
								}
							}
						}
					}
					// Renames made on this screen travel back with the result so the caller can
					// refresh titles for those URIs.
					String[] retChangeUri = new String[retUriList.size()];
					String[] retChangeTitle = new String[retTitleList.size()];
					for (int i = 0; i < retUriList.size(); i++) {
						retChangeUri[i] = retUriList.get(i);
						retChangeTitle[i] = retTitleList.get(i);
					}
					intent.putExtra("retChangeUri", retChangeUri);
					intent.putExtra("retChangeTitle", retChangeTitle);
					ExpVoiceListActivity.this.setResult(EDIT, intent);
					db.close();
					ExpVoiceListActivity.this.finish();
				} else {
					Toast.makeText(ExpVoiceListActivity.this.mContext, R.string.infoCntOver, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		//キャンセルボタンイベント
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				Intent intent = new Intent();

				// Cancel still returns the rename lists with code EDIT, so renames are reported
				// even when no memo is registered.
				String[] retChangeUri = new String[retUriList.size()];
				String[] retChangeTitle = new String[retTitleList.size()];
				for (int i = 0; i < retUriList.size(); i++) {
					retChangeUri[i] = retUriList.get(i);
					retChangeTitle[i] = retTitleList.get(i);
				}
				intent.putExtra("retChangeUri", retChangeUri);
				intent.putExtra("retChangeTitle", retChangeTitle);
				ExpVoiceListActivity.this.setResult(EDIT, intent);
				if (db != null && db.isOpen()) {
					db.close();
				}
				ExpVoiceListActivity.this.finish();
			}
		});

		//追加ボタンイベント
        addBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
				LogWriter.d(TAG, "add");
				// Recordings live in VELBEMEX/Voice under external storage; the folder is created
				// before recording starts.
				File file = Environment.getExternalStorageDirectory();
				String path = file.toString() + "/" + "VELBEMEX" + "/" + "Voice" + "/";
				//Voiceフォルダが存在するか確認
				File dir = new File(path);
				if (!dir.exists()) {
					//存在しなければ作成する
					dir.mkdirs();
				}
				// Empty title, path and row id extras open the recording screen for a new memo;
				// request code 2 comes back through onActivityResult.
				Intent intent = new Intent(
						mContext, VoiceMemoNewRecordingActivity.class);
				intent.putExtra("Title", "");
				intent.putExtra("Path", "");
				intent.putExtra("rowID", "");

				startActivityForResult(intent, 2);
            }
        });
	}

	/**
	 * [概  略] 遷移先画面からの戻り処理
	 * [詳  細] 結果がOKなら画面を再生成する<br>
	 *
	 */
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogWriter.d(TAG, "onActivityResult");
		// Any request that returns RESULT_OK rebuilds the adapter, including the link list opened
		// with request code 4.
		if (resultCode == RESULT_OK) {
			// The list is read again from the database; the pending change lists are kept.
			adapter.clear();
			adapter = new CalledAdapter(mContext, setList());
			gv.setAdapter(adapter);
		}
	}

	/**
	 * [概  略] リストのセット
	 * [詳  細] <br>
	 *
	 */
	public final List<ListData> setList() {

		// A new list is built on each call, so handlers holding the old myData lose it once
		// onActivityResult replaces the adapter.
		myData = new ArrayList<ListData>();

		try {
			//DB接続
			if (db == null || !db.isOpen()) {
				dbHelper = new ContentDBHelper(mContext);
				// The helper, connection and DAO are recreated together so that dataDAO always
				// uses the open connection.
				db = dbHelper.getWritableDatabase();
				dataDAO = new VoiceMemoDAO(db);
			}
			List<VoiceTitles> dataList = dataDAO.findAll();
			// Each VoiceTitles row is copied into an ExpVoiceMemoData holding title, file path,
			// row id and the recording time string.
			for (int i = 0; i < dataList.size(); i++) {
				ExpVoiceMemoData myRecord = new ExpVoiceMemoData();
				myRecord.setTitle(dataList.get(i).getTitlename());
				myRecord.setPath(dataList.get(i).getFilename());
				myRecord.setRowid(dataList.get(i).getRowid());
				myRecord.setTime(dataList.get(i).getRecordtime());

				// Check marks are restored by row id, not by position, so they follow a memo when
				// the list order changes.
				if (checkTrueData.indexOf(myRecord.getRowid()) != -1) {
					LogWriter.d(TAG, "Check=====" + 1);
					myRecord.setCheck(1);
				} else {
					LogWriter.d(TAG, "Check=====" + 0);
					myRecord.setCheck(0);
				}

				myData.add(myRecord);
			}
		} catch (Exception e) {
		} finally {
			// Runs whether or not reading failed; an exception is swallowed and the rows read so
			// far are returned.
			if (db != null) {
				db.close();
			}
		}
		return myData;
	}

	/**
	 * [概  略] ハンドラーのセット
	 * [詳  細] <br>
	 *
	 * @param handler
	 */
    public void setHandler(Handler handler) {
        // Stored in a static field, so every instance of this activity sees the same handler.
        mHandler = handler;
		LogWriter.d(TAG, "mHandler0: " + mHandler);
    }

	/**
	 * [概  略] 再生時間取得
	 * [詳  細] <br>
	 *
	 * @param time 文字列
     * @return 再生時間
	 */
	public final int getSeconds(String time) {

		int hour;
		int minute;
		int second;

		int seconds;
		// Accepts "mm:ss" or "h:mm:ss"; e.g. "03:25" gives 3*60+25 = 205 and "1:02:03" gives
		// 3600+120+3 = 3723. Fewer than two parts or non-numeric parts throw.
		String[] cnt = time.split(":");

		if (cnt.length > 2) {
			hour = Integer.parseInt(cnt[0]);
			minute = Integer.parseInt(cnt[1]);
			second = Integer.parseInt(cnt[2]);

			seconds = (hour * (60 * 60)) + (minute * 60) + second;
		} else {
			minute = Integer.parseInt(cnt[0]);
			second = Integer.parseInt(cnt[1]);

			seconds = (minute * 60) + second;
		}
		// Negative totals, such as from "-1:30", are clamped to 0.
		if (seconds < 0) {
			seconds = 0;
		}

		return seconds;
	}

	/**
	 * [概　略] 音声メモ再生停止
	 * [詳　細] <br>
	 *
	 */
	public final void stopVoiceMemo() {
		try {
			start.setVisibility(View.VISIBLE);
			start.setImageResource(R.drawable.ex_voice_play);
			start.setEnabled(true);
			// Clearing canSeek stops onProgressChanged from saving positions or seeking while the
			// player is torn down.
			canSeek = false;

			// Next playback starts from the beginning, because the play button seeks only when
			// seekPlace is non-zero.
			seekPlace = 0;
			mp.stop();
			mp.release();
            // Wakes SeekThread, which waits on this activity's monitor while nothing plays, so it
            // refreshes the labels once more and then waits again.
            synchronized (this) {
                notify();
            }
			((ImageView) sVoiceGridView.findViewById(R.id.voice_icon)).
                    setBackgroundResource(R.drawable.expanse_icon_voice);
			// A fresh prepared player is built for the same file so playback can start again; any
			// exception earlier in the block skips this step.
			setMediaPlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * [概　略] インスタンス生成
	 * [詳　細] <br>
	 *
	 */
	private void createMediaPlayer() {

		File file = new File(filePath);

		// When the file is missing, mp is left untouched, so it may still refer to an earlier or
		// already released player.
		if (file.exists()) {

			try {

				if (mp != null) {
					mp.release();
				}
				mp = new MediaPlayer();
				mp.setDataSource(filePath);
				// Synchronous prepare, so the player is ready to start and getDuration is valid as
				// soon as this returns.
				mp.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * [概  略] メディアプレーヤとシークバーイベントの設定
	 * [詳  細] <br>
	 *
	 */
	private void setMediaPlayer() {
		LogWriter.d("trace", "setMediaPlayer");
		createMediaPlayer();
		// Nothing is wired up without a player, and no new seek thread is started.
		if (mp == null) {
			return;
		}

		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
			}
		});

		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(final MediaPlayer mp, final int what, final int extra) {
				// Releases the static player and tries to build a new one for the current
				// filePath; returning false lets the completion listener run as well.
				ExpVoiceListActivity.mp.release();
				createMediaPlayer();
				return false;
			};
		});

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				start.setVisibility(View.VISIBLE);
				start.setImageResource(R.drawable.ex_voice_play);
				start.setEnabled(true);
				if (ExpVoiceListActivity.mp != null) {
					// Stopping on completion resets the seek position and builds a new player;
					// stopFlag 1 makes the next touch rebuild it again.
					stopVoiceMemo();
					stopFlag = 1;
				}
			}

		});

		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(final MediaPlayer mp) {
				canSeek = true;
			}

		});

		// Both the seek-bar range and its progress are in milliseconds of the current player.
		seekBar.setMax(mp.getDuration());
		LogWriter.d(TAG, "seekBar1: " + mp.getDuration());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			//つまみがドラッグされた時の処理
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

				if (canSeek) {
					seekPlace = progress;
				}

				if (fromUser && canSeek) {
					// Only drags by the user move the player; progress set by onSeekChanged just
					// updates seekPlace.
					mp.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
			}

		});

		// Each call interrupts the earlier seek thread and starts a new one.
		seekThread.interrupt();
		seekThread = new SeekThread();
		seekThread.start();
	}

	@Override
	protected void onDestroy() {
		// The interrupt makes SeekThread's wait or sleep throw, which ends its loop.
		seekThread.interrupt();
		super.onDestroy();
	}

	/**
	 * [概　略] 音声メモ再生
	 * [詳　細] <br>
	 *
	 */
	public final void voiceMemoPlay() {

		File checkFile = new File(filePath);
		// Playback is now in progress, so the play button's touch listener keeps the current
		// player instead of rebuilding it.
		stopFlag = 0;

		if (checkFile.exists()) {
			// Toggles between pause and play on the same player; the icon shows play while paused
			// and stop while playing.
			if (mp != null && mp.isPlaying()) {
				mp.pause();
				start.setVisibility(View.VISIBLE);
				start.setImageResource(R.drawable.ex_voice_play);
			} else {
		        mp.start();
				start.setVisibility(View.VISIBLE);
				start.setImageResource(R.drawable.ex_voice_stop);
                // Wakes SeekThread so the seek bar and time labels update while playback runs.
                synchronized (this) {
                    notify();
                }
			}
		}
	}

	/**
	 * [概  略] 選択ポジションセット
	 * [詳  細] <br>
	 *
	 */
	private void setPosition(int pos) {
		position = pos;
	}

	/**
	 * [概  略] 選択View設定
	 * [詳  細] <br>
	 *
	 */
	private void setVoiceGridView(View view) {
		sVoiceGridView = view;
	}

	/**
	 * [概  略] ContextMenu表示
	 * [詳  細] <br>
	 *
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		// クリップボード取得
		information = new InformationClipboard(this.mContext);
		menu.setHeaderTitle(R.string.ContextMenuTitle);
		// Group ids control enabling: 0 holds share, play, rename and copy; 1 paste; 2 link list;
		// 3 register; 4 delete.
		menu.add(0, CONTEXT_MENU_SHARE, 0, R.string.ContextMenuShare);
		menu.add(0, CONTEXT_MENU_PLAY, 0, R.string.ContextMenuPlay);
		menu.add(4, CONTEXT_MENU_DELETE, 0, R.string.delete);
		menu.add(0, CONTEXT_MENU_CHANGE, 0, R.string.ChangeTitle);
		menu.add(2, CONTEXT_MENU_OUTPUT, 0, R.string.ContextMenuOutPut);
		menu.add(3, CONTEXT_MENU_REGISTER, 0, R.string.ContextMenuRegister);

		menu.add(0, CONTEXT_MENU_COPY, 0, R.string.ContextMenuCopy);
		menu.add(1, CONTEXT_MENU_PAST, 0, R.string.ContextMenuPast);

		// クリップボードに中身があるかチェック
		if (!information.isInformationClipboard()) {
			menu.setGroupEnabled(1, false);
		}
		AdapterView.AdapterContextMenuInfo selectInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The link list is enabled only if this memo already has at least one link.
		if (information.getInformationCnt(MY_NAME, myData.get(selectInfo.position)
				.getRowid()) <= 0) {
			menu.setGroupEnabled(2, false);
		}

		// 20個以上なら登録を制限する
		if (information.getInformationCnt(MY_NAME, myData.get(selectInfo.position)
				.getRowid()) >= 20) {
			menu.setGroupEnabled(3, false);
			menu.setGroupEnabled(1, false);
		}



		ExpVoiceMemoData record = new ExpVoiceMemoData();
		record = (ExpVoiceMemoData) myData.get(selectInfo.position);

		// When the memo's file is missing, every group except delete is disabled, so delete is the
		// only action left.
		if (!DirectoryChecker.isExistsFile(record.getPath())) {
			menu.setGroupEnabled(0, false);
			menu.setGroupEnabled(1, false);
			menu.setGroupEnabled(2, false);
			menu.setGroupEnabled(3, false);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * [概  略] ContextMenuイベント
	 * [詳  細] <br>
	 *
	 */
	@Override
	public final boolean onContextItemSelected(final MenuItem item) {
		// The selected item's position drives every case below and the dialog callbacks that run
		// later.
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {

		case CONTEXT_MENU_PLAY:

			myRecord = (ExpVoiceMemoData) myData.get(info.position);

			start.setEnabled(true);
			start.setVisibility(View.VISIBLE);
			filePath = myRecord.getPath();
			// The leading "-" is removed again by substring(1) before the time is parsed into
			// seconds.
			retTv.setText("-" + myRecord.getTime());
			LogWriter.d(TAG, "contextItemSelected" + retTv.getText());
			recTime = ExpVoiceListActivity.this.getSeconds(retTv.getText().toString().substring(1));
			if (mp != null && mp.isPlaying()) {
				stopVoiceMemo();
			}
			if (mp != null) {
				mp.release();
			}
			// Releasing and clearing the player makes setMediaPlayer build a new one for this
			// memo's file.
			mp = null;

			setMediaPlayer();
			voiceMemoPlay();
			seekBar.setEnabled(true);
			((ImageView) sVoiceGridView.findViewById(R.id.voice_icon)).
                    setBackgroundResource(R.drawable.ex_voice_play);
			break;

		case CONTEXT_MENU_DELETE:
			new AlertDialog.Builder(mContext)
			.setTitle(R.string.VoiceMemoAPP)
			.setMessage(R.string.DeleteMessage)
			.setPositiveButton(
					R.string.OK,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {

							// The record is looked up again when OK is pressed, using the position
							// saved in info.
							myRecord = (ExpVoiceMemoData) myData.get(info.position);
							rowID = myRecord.getRowid();
							filePath = myRecord.getPath();
							if (!filePath.equals("")) {

								// Clearing db forces a new connection, since setList closed the
								// previous one.
								db = null;
								try {
									if (db == null || !db.isOpen()) {
										dbHelper = new ContentDBHelper(mContext);
										db = dbHelper.getWritableDatabase();
										dataDAO = new VoiceMemoDAO(db);
									}

									dataDAO.delete(rowID);
								} catch (Exception e) {
								} finally {
									if (db != null) {
										db.close();
									}
								}

								// 他のinformationの削除
								information.deleteInformationAllExecute(
										filePath, rowID, MY_NAME);

							}
							Toast.makeText(mContext, R.string.DeleteOkMessage, Toast.LENGTH_SHORT)
							.show();
							// The memo leaves the on-screen list even when its path is empty and
							// no database delete was made.
							myData.remove(info.position);
							adapter.notifyDataSetChanged();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
			break;

		case CONTEXT_MENU_CHANGE: {
			changeET = new EditText(mContext);
			changeET.setSingleLine();
			myRecord = (ExpVoiceMemoData) myData.get(info.position);
			changeET.setText(myRecord.getTitle());

			new AlertDialog.Builder(mContext)
			.setTitle(R.string.ChangeTitle)
			.setView(changeET)
			.setPositiveButton(
					R.string.OK,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							// When hasText returns false, an error dialog is shown and nothing is
							// saved.
							if (!(DirectoryChecker
									.hasText(changeET.getText().toString()))) {
								new AlertDialog.Builder(mContext)
								.setTitle(R.string.ChangeTitle)
								.setMessage(
										R.string.ChangeTitleError)
										.show();
							} else {

								// Every other column is copied from the current record so that
								// only the title changes in the update.
								VoiceTitles newData = new VoiceTitles();
								newData.setRowid(myRecord.getRowid());
								newData.setFilename(myRecord.getPath());
								newData.setTitlename(changeET.getText().toString());
								newData.setRecordtime(myRecord.getTime());

								db = null;

								try {
									if (db == null || !db.isOpen()) {
										dbHelper = new ContentDBHelper(mContext);
										db = dbHelper.getWritableDatabase();
										dataDAO = new VoiceMemoDAO(db);
									}
									dataDAO.update(newData);
								} catch (Exception e) {
								} finally {
									if (db != null) {
										db.close();
									}
								}
								// The in-memory record is updated too, so the grid shows the new
								// title without reading the database again.
								ExpVoiceMemoData addRecord = (ExpVoiceMemoData) myData.get(info.position);
								addRecord.setTitle(changeET.getText().toString());

								adapter.notifyDataSetChanged();

								Toast.makeText(mContext, R.string.ChangeTitleMessage,
										Toast.LENGTH_SHORT).show();
								// Each rename is added to both lists in step, keeping title i
								// paired with URI i in the result arrays.
								retTitleList.add(changeET.getText().toString());
								retUriList.add(retURI + myRecord.getRowid());
							}
						}
					})
					.setNegativeButton(R.string.cancel, null).show();
		}
		break;

		case CONTEXT_MENU_OUTPUT:
			// Opens the link list for this memo; request code 4 returns through onActivityResult.
			Intent intent = new Intent(mContext, InformationListDialog.class);
			intent.putExtra("myName", MY_NAME);
			intent.putExtra("myRowId", myData.get(info.position).getRowid());
			intent.putExtra("isContents", true);
			((Activity) mContext).startActivityForResult(intent,
					4);
			break;

		case CONTEXT_MENU_REGISTER:
			this.registrationExtra(info.position, myData);
			break;

		case CONTEXT_MENU_COPY:
			rowIDNow = Integer.toString(myData.get(info.position).getRowid());

			// Copy stores this memo's content URI as the clipboard link for a later paste.
			String uri = retURI + rowIDNow;
			information.setInformationUri(uri);
			break;

		case CONTEXT_MENU_PAST:
			// クリップボードにある内容をペースト
			String informationUri = information.getInformationUri();
			// An empty clipboard URI does nothing; a URI whose target no longer exists shows an
			// error toast.
			if (!informationUri.equals("")) {
				if (information.isExistData(informationUri)) {
					// 存在したらtabNameTabと最後尾にペーストする
					int rowID = myData.get(info.position).getRowid();
					// The pasted link is added only if this memo does not already hold it.
					if (information.hasNoInformationData(informationUri, rowID,
							MY_NAME)) {
						information.insertInformationData(MY_NAME, rowID,
								informationUri);
					}
				} else {
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.pastErrorMessage),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

	        case CONTEXT_MENU_SHARE:
	            // 音声共有
	            myRecord = (ExpVoiceMemoData) myData.get(info.position);
	            filePath = myRecord.getPath();
	            Intent shareintent = new Intent();
	            shareintent.setAction(Intent.ACTION_SEND);
	            // The recording is shared as a file URI stream with the audio/3gp type.
	            shareintent.setType("audio/3gp");
	            shareintent.putExtra(Intent.EXTRA_STREAM, Uri.parse(Uri.fromFile(new File(filePath)).toString()));
	            startActivity(shareintent);
	            break;

		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * [概要] 音声メモの登録処理<br>
	 *
	 */
	public void registrationExtra(int position, List<ListData> myData){
		information = new InformationClipboard(mContext);
		LogWriter.d(TAG, "rowIDNowVoicememo");
		LogWriter.d(TAG, "rowIDNow" + myData.get(position).getRowid());
		// setPlusTabFlag(1) is set before newInformation starts a new link owned by this memo.
		information.setPlusTabFlag(1);
		information.newInformation(MY_NAME, myData.get(position).getRowid());
	}

	/**
	 * [概  略] Seekを更新し続けるスレッド
	 * [詳  細] <br>
	 *
	 */
	private class SeekThread extends Thread {
		@Override
		public final void run() {
			try {
				// Posts a label refresh at the front of the UI queue, waits while a player exists
				// but is not playing, then sleeps 500 ms; an interrupt ends the loop.
				while (true) {
					handler.postAtFrontOfQueue(onSeekChanged);
					if (mp != null && !mp.isPlaying()) {
						// mContext is this activity, so the lock taken here is the monitor that
						// ExpVoiceListActivity.this.wait() needs and that notify() in
						// voiceMemoPlay and stopVoiceMemo signals.
						synchronized (mContext) {
                            LogWriter.d(TAG, "SeekThread");
							ExpVoiceListActivity.this.wait();
						}
					}
					Thread.sleep(THREAD_VALUE);
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * [概  略] Seekを更新し続けるメソッド
	 * [詳  細] <br>
	 *
	 */
	private final Runnable onSeekChanged = new Runnable() {
		@Override
		public void run() {

			try {
				LogWriter.d("trace", "SeekThreadRun: " + seekBar);
				// Shows elapsed and remaining time; e.g. recTime 205 at 65000 ms gives "01:05" and
				// "-02:20". Exceptions, such as from a null or released player, are ignored.
				seekBar.setProgress(mp.getCurrentPosition());
				tv.setText(getTime(mp.getCurrentPosition() / 1000));
				strRetTime = getTime(recTime - (mp.getCurrentPosition() / 1000));
				retTv.setText("-" + strRetTime);
			} catch (Exception e) {

			}
		}
	};

	/**
	 * [概  略] 音声メモグリットビューロングタッチイベント
	 * [詳  細] <br>
	 *
	 */
	private class VoiceLongClickEvent implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int pos, final long id) {

			start.setEnabled(true);
			start.setVisibility(View.VISIBLE);
			// A long press selects and highlights the memo like a click, but it neither toggles
			// the check mark nor builds a player.
			myRecord = (ExpVoiceMemoData) myData.get(pos);
			retTv.setText(myRecord.getTime());
			recTime = getSeconds(retTv.getText().toString().substring(1));

			if (sVoiceGridView != null) {
				sVoiceGridView.setBackgroundColor(android.R.color.transparent);
			}

			if (mp != null) {
				stopVoiceMemo();
			}

			setVoiceGridView(view);

			Resources r = mContext.getResources();

			if (image != null) {
				image.recycle();
			}

			image = BitmapFactory.decodeResource(r, R.drawable.ce_expansion_active);
			image = Bitmap.createScaledBitmap(image, 200, 50, false);

			BitmapDrawable bd = new BitmapDrawable(r, image);
			view.setBackgroundDrawable(bd);
			setPosition(pos);

			// Returning false leaves the long press unconsumed, so the grid's context menu still
			// opens.
			return false;
		}
	}

	/**
	 * [概  略]プレイイベント
	 * [詳  細] <br>
	 *
	 */
	private class stopBtn implements View.OnTouchListener {


		@Override
		public boolean onTouch(View v, MotionEvent EVENT) {

			// Runs for every touch event, so after a stop the first event of the next touch
			// already releases the old player.
			if (stopFlag == 1) {
				if (mp != null) {
					mp.release();
				}
				mp = null;
			}

			// Touch-down does nothing; all work happens on touch-up.
			if (EVENT.getAction() == MotionEvent.ACTION_DOWN) {
				;
			} else if (EVENT.getAction() == MotionEvent.ACTION_UP) {
				if (mp == null) {
					// With no player, the memo at the stored position is loaded and played,
					// resuming from seekPlace when that is non-zero.
					myRecord = (ExpVoiceMemoData) myData.get(position);
					filePath = myRecord.getPath();
					retTv.setText("-" + myRecord.getTime());
					LogWriter.d(TAG, "contextItemSelected" + retTv.getText());
					recTime = ExpVoiceListActivity.this.getSeconds(retTv.getText().toString().substring(1));

					LogWriter.d(TAG, "ItemEvent");

					setMediaPlayer();

					if (seekPlace != 0) {
						mp.seekTo(seekPlace);
					}

					voiceMemoPlay();
					seekBar.setEnabled(true);
					((ImageView) (sVoiceGridView.findViewById(R.id.voice_icon))).
                            setBackgroundResource(R.drawable.ex_voice_play);

				} else {
					// A touch while a player exists stops it, and stopFlag 1 makes the next touch
					// build a new one.
					stopVoiceMemo();
					stopFlag = 1;
				}
			}
			// Every touch event is consumed, so the button's click handling never runs.
			return true;
		}

	}
}
