/*
 * Records voice memos from the microphone into 3GP files, stores each take's file path, title and
 * elapsed time in the database, and returns all takes saved on this screen to the caller as a
 * result Intent. Start creates a MediaRecorder and a SeekThread that posts timeCheck to the UI
 * handler every 500 ms, so a take is stopped and saved once DirectoryChecker.getRestVal() drops
 * below REST_VALUE. A scheduled executor polls the recorder's peak amplitude every 200 ms and
 * draws it on the level view through handler2. Stop, cancel and onPause end the active take and
 * call saveData, which appends to comma-terminated lists; saveRecordingData splits these into
 * arrays for setResult. The flg field marks an active take and is read by all these paths.
 */
package jp.co.velbemex.android.elenotehd.contents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.contents.container.VoiceTitles;
import jp.co.velbemex.android.elenotehd.contents.database.ContentDBHelper;
import jp.co.velbemex.android.elenotehd.contents.database.VoiceMemoDAO;
import jp.co.velbemex.android.elenotehd.util.DirectoryChecker;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 *
 * VoiceMemoNewRecordingActivityクラス
 *
 * VoiceMemoNewRecordingActivity画面のActivity
 *
 */
public class VoiceMemoNewRecordingActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	/**
	 * Runs the amplitude poll; created in onCreate and shut down in onDestroy.
	 */
	private ScheduledExecutorService service = null;

	// ----------------------
	// SQLite
	// ----------------------
	/** VoiceMemo */
	private VoiceMemoDAO dataDAO;
	private SQLiteDatabase db;
	private ContentDBHelper dbHelper;
	// ----------------------

	private static final String TAG = VoiceMemoNewRecordingActivity.class.getSimpleName();
	/**
	 * Milliseconds SeekThread sleeps between posts of timeCheck.
	 */
	private static final int THREAD_VALUE = 500;
	/**
	 * Threshold on DirectoryChecker.getRestVal(): below it, start refuses to record and timeCheck
	 * ends an active take.
	 */
	private static final int REST_VALUE = 10;

	// ----------------------------------
	// operation button
	// ----------------------------------
	private Button start;
	private Button stop;
	private Button cancelButton;
	// ----------------------------------

	// ----------------------------------
	// recording data
	// ----------------------------------
	private String path;
	/**
	 * Timestamp file name without extension, built by getFilePath and stored as the row's title.
	 */
	private String title;
	/**
	 * Chronometer text captured when a take ends; it is stored as the row's record time.
	 */
	private String time;
	// ----------------------------------

	private long resTime;

	/**
	 * Comma-terminated lists with one entry per saved take, for example "a.3gp,b.3gp," after two
	 * takes; saveData appends to them and saveRecordingData empties them.
	 */
	private String strPath;
	private String strTitle;
	private String strRowID;
	private String strRecTime;

	/**
	 * True from a successful recorder.start() until the take is stopped and saved.
	 */
	private boolean flg;
	private TextView tv;

	private MediaRecorder recorder = null;
    private Chronometer chronometer;

    private RecordingLevelView g_viewRecLevel;
    private int g_nMaxAmp = 0;

    /**
     * Runs on the UI thread through handler. When space is low during a take it stops and saves
     * the take, shows an error toast and resets the buttons and chronometer. Otherwise it
     * refreshes resTime so updateUi can restore the chronometer after a layout reload.
     */
    private final Runnable timeCheck = new Runnable() {
		public void run() {
			try {

				if(DirectoryChecker.getRestVal() < REST_VALUE) {
					if(flg) {
						recorder.stop();
						recorder.release();
						recorder = null;
						chronometer.stop();
						saveData();

						Toast.makeText(mContext, R.string.savedMessageError, Toast.LENGTH_SHORT).show();

			            chronometer.setBase(SystemClock.elapsedRealtime());
						flg = false;

						start.setEnabled(true);
						stop.setEnabled(false);

						// Ending the SeekThread stops further timeCheck posts for this finished
						// take.
						timeThread.interrupt();

					}
				} else {
					if(flg) {
						resTime = chronometer.getBase();
					}
				}

			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * This first instance is never started; checkRestValue replaces it before each take.
	 */
	private Thread timeThread = new SeekThread();
	private final Handler handler = new Handler();
	private final Handler handler2 = new Handler();

	@Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on for the whole screen so a long take is not cut short by the screen
        // turning off.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mContext = this;
        setContentView(R.layout.voice_memo_new_recording);

        setTitle(mContext.getResources().getString(R.string.voice_memo_new_recording_activity_title));

        flg = false;

        strPath = "";
        strTitle = "";
        strRowID = "";
        strRecTime = "";
        time = "";

        initResourceRefs();
        // 録音レベルを定期的に更新
        final Runnable service_runnable = new Runnable() {
        	public void run() {
    			// Posting to handler2 reads the recorder and redraws the view on the main thread
    			// rather than on the executor's thread.
    			handler2.post(new Runnable() {
    				public void run() {
        	            if(recorder != null) {
        	            	g_nMaxAmp = recorder.getMaxAmplitude();
    	                    // Scales the 16-bit peak to a percentage with integer math: for
    	                    // example, 16384 * 100 / 32768 = 50.
    	                    g_viewRecLevel.setRecordingLevel(g_nMaxAmp * 100 / 32768);
    	                    final String strTemp = String.format("Amp=%d", g_nMaxAmp);
    		            	LogWriter.e("Amp", strTemp);
    	                    g_viewRecLevel.invalidate();
        	            }
    				}
    			});
        	}
        };
        service = Executors.newSingleThreadScheduledExecutor();
        // No initial delay; polls every 200 ms until onDestroy shuts it down, and does nothing
        // while recorder is null.
        service.scheduleAtFixedRate(service_runnable, 0, 200, TimeUnit.MILLISECONDS);

    }

	/**
	 * 残量チェックスレッド開始
	 */
	public final void checkRestValue() {

    	// Seeds resTime with the base that onClick has just set, before the first timeCheck runs.
    	resTime = chronometer.getBase();

    	// A Thread can be started only once, so each recording starts a new one.
    	timeThread = new SeekThread();
    	timeThread.start();

    }

	/**
	 * コンフィグレーション変更
	 */
    @Override
	public void onConfigurationChanged(final Configuration newConfig) {

    	super.onConfigurationChanged(newConfig);
    	// The reloaded layout creates new views, so references and listeners are bound again and
    	// the recording display is restored.
    	setContentView(R.layout.voice_memo_new_recording);

		initResourceRefs();

		updateUi();
		LogWriter.d(TAG, "configuration");
    }

    /**
     * リソースの参照取得
     */
    public void initResourceRefs() {

        // オブジェクトIDの取得
        this.start = (Button) this.findViewById(R.id.start);
        this.stop = (Button) this.findViewById(R.id.stop);
        this.cancelButton = (Button) this.findViewById(R.id.cancel);

        // Stop starts disabled; updateUi enables it again when a take is in progress.
        this.stop.setEnabled(false);
        this.chronometer = (Chronometer) this.findViewById(R.id.time);

        this.tv = (TextView) this.findViewById(R.id.vm_record_status);

        this.g_viewRecLevel = (RecordingLevelView) findViewById(R.id.RecordingLevelLayout);

        // ボタンにリスナをセット
        this.start.setOnClickListener(this);
        this.stop.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * 画面アップデート
     * 録音中であれば録音中の表示を復元する
     */
    public void updateUi() {

    	if(this.flg) {

	        start.setEnabled(false);
	        stop.setEnabled(true);
	        tv.setText(R.string.Recoing);

    		// The base is the elapsedRealtime value at which the take began, so the chronometer
    		// keeps counting from the take's real start.
    		chronometer.setBase(resTime);
    		chronometer.start();
    	}

    }

	/**
	 * ポーズ
	 */
	@Override
	public final void onPause() {
		super.onPause();

		// Leaving the screen ends any active take and publishes every saved take as the result.
		saveRecordingData();

		if(db != null) { db.close(); }

	}

	@Override
	protected void onDestroy() {
		if(service != null) {
			service.shutdownNow();
		}
		super.onDestroy();
	}

	/**
	 * Ends an active take the same way Stop does, then, if any take has been saved since the last
	 * call, turns the four accumulated lists into parallel arrays and sets them as the result. For
	 * example, strPath "x.3gp,y.3gp," becomes {"x.3gp","y.3gp"}.
	 */
	private void saveRecordingData() {


		LogWriter.d(TAG, "onKeyDown->"+flg);
		try {
			if(flg) {
				recorder.stop();
				recorder.release();
                chronometer.stop();
                time = chronometer.getText().toString();
				saveData();

				Toast.makeText(mContext, R.string.savedMessage, Toast.LENGTH_SHORT).show();

                chronometer.setBase(SystemClock.elapsedRealtime());
				flg = false;

				start.setEnabled(true);
				stop.setEnabled(false);
				recorder = null;
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		// An empty path list means no take was saved since the last publish, so the current result
		// is left as it is.
		if (!strPath.equals("")) {

			// Each list ends with a comma, so the last character is removed before splitting to
			// avoid an empty last element.
			strPath = strPath.substring(0, strPath.length()-1);
			String[] retPath = strPath.split(",");
			strTitle = strTitle.substring(0, strTitle.length()-1);
			String[] retTitle = strTitle.split(",");
			strRowID = strRowID.substring(0, strRowID.length()-1);
			String[] retRowID = strRowID.split(",");
			strRecTime = strRecTime.substring(0, strRecTime.length()-1);
			String[] retRecTime = strRecTime.split(",");

			final Intent intent = new Intent();
            intent.putExtra("Path", retPath);
            intent.putExtra("Title", retTitle);
            intent.putExtra("RowID", retRowID);
            intent.putExtra("Time", retRecTime);
            // The four arrays share one index per take, in the order the takes were saved.
            setResult(RESULT_OK, intent);
            // The takes are handed on; a later call (the onPause after cancel) adds only new ones.
            strPath = "";
            strTitle = "";
            strRowID = "";
            strRecTime = "";
        }

	}


	/**
	 * スレッド
	 *
	 */
	private class SeekThread extends Thread {

		/**
		 * Posts timeCheck every THREAD_VALUE ms. When recorder is null it blocks in wait(), which
		 * the synchronized run makes legal, and only an interrupt ends the loop.
		 */
		@Override
		public synchronized void run() {
            try {
				while(true) {
					handler.post(timeCheck);
					if(recorder == null) {
						wait();
					}
					Thread.sleep(THREAD_VALUE);
				}
			} catch (InterruptedException e) {
				// 割り込みでスレッド終了
			}
		}
    }

    /**
     * 録音データ保存
     *
     */
	public final void saveData() {
		// Inserts one row with the current path, title and time, stops the SeekThread, and appends
		// the take to the accumulated lists. Any exception is swallowed, and the take is then not
		// added to the result. The database is closed in finally.
		dbHelper = new ContentDBHelper(mContext);
		try {
			// --------------------------------
			// open database
			// --------------------------------
			db = dbHelper.getWritableDatabase();
			this.dataDAO = new VoiceMemoDAO(db);

			final VoiceTitles newData = new VoiceTitles();
			newData.setFilename(path);
			newData.setTitlename(title);
			newData.setRecordtime(time);
            this.dataDAO.insert(newData);
			this.timeThread.interrupt();
			strPath += path + ",";
			strTitle += title + ",";
			// The row id is looked up by path while db is still open, so this must run before
			// finally closes it.
			strRowID += getRowIdByDB() + ",";
			strRecTime += time + ",";

		} catch (Exception e) {
		} finally {

			if(db != null) {
				db.close();
			}
		}

	}

	/**
	 * 録音ファイルパス取得
	 *
	 */
	public final void getFilePath() {

		// sdcard取得
		File file = Environment.getExternalStorageDirectory();

		// Files go in a fixed folder under external storage. The name is a 17-digit timestamp down
		// to milliseconds plus ".3gp", so two takes in different milliseconds get different names.
		path = file.toString() + "/VELBEMEX/Voice/";

		Date today = new Date();

		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		// ファイル名作成
		title = df.format(today);
		path += title + ".3gp";
	}


	/**
	 * データベースからrowId取得
	 *
	 * @return String
	 *
	 */
	public final String getRowIdByDB() {

		// Looks up the row just inserted by its file path through the DAO created in saveData, so
		// it is valid only while that database is open.
		return dataDAO.getRowIdquery(path);
	}

	/**
     * ボタンクリックイベント
     *
     * @param v View
     *
     */
	public void onClick(final View v) {

		// --------------------------------------------------
		// 録音
		// --------------------------------------------------
		if(v == start) {

			try {

				// With too little space, no recorder is created and only a toast is shown.
				if(DirectoryChecker.getRestVal() < REST_VALUE) {

					Toast.makeText(mContext, R.string.savedNotSave, Toast.LENGTH_SHORT).show();
				} else {

					// A second Start while recording is ignored.
					if(!flg) {
						getFilePath();
				        // MediaRecorder requires this order: source, format, encoder, output file,
				        // prepare, start. If any step throws, flg stays false and the buttons are
				        // left unchanged.
				        recorder = new MediaRecorder();
				        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

					    // デフォルト
				        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

				        recorder.setOutputFile(path);

				        recorder.prepare();
				        recorder.start();
				        //録音開始時間
		                chronometer.setBase(SystemClock.elapsedRealtime());
		                chronometer.start();
						flg = true;

						start.setEnabled(false);
						stop.setEnabled(true);
						tv.setText(R.string.Recoing);

						// Starts a new free-space watcher for this take.
						checkRestValue();
				    }
				}

			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// --------------------------------------------------
		// 停止
		// --------------------------------------------------
		else if(v == stop) {

			try {
				if(flg) {
					recorder.stop();
					recorder.release();
	                chronometer.stop();
	                // Reads the elapsed text, such as "01:23", before the base is reset below.
	                time = chronometer.getText().toString();
					saveData();

					Toast.makeText(mContext, R.string.savedMessage, Toast.LENGTH_SHORT).show();

	                // Resets the displayed time to zero for the next take.
	                chronometer.setBase(SystemClock.elapsedRealtime());
					flg = false;

					start.setEnabled(true);
					stop.setEnabled(false);
					tv.setText("");

					recorder = null;

			        // The amplitude poll skips updates once recorder is null, so the meter is
			        // cleared here.
			        g_viewRecLevel.setRecordingLevel(0);
		            g_viewRecLevel.invalidate();

				}
			} catch(Exception e) {
				e.printStackTrace();
			}

		}
		// --------------------------------------------------
		// キャンセル
		// --------------------------------------------------
		else if(v == cancelButton) {

			// Cancel also saves an active take and sets the result before finish; the onPause that
			// follows then finds empty lists.
			saveRecordingData();

			if(db != null) { db.close(); }

			// --------------------------------------------------
			// 画面終了
			// --------------------------------------------------
			finish();

		}
	}

}
