/*
 * Wraps one MediaPlayer in a RelativeLayout with a play/pause button, two time labels and a seek
 * bar. open() points the player at a file, prepares it synchronously, sets the seek bar's maximum
 * to the length in milliseconds and marks the status prepared. The first play() after that
 * schedules a task every 500 ms on a single-thread scheduler, which copies the player position
 * into the seek bar, and moves the status to played so the task is scheduled only once. The
 * player's callbacks go on to a PlayerListener. Detaching shuts the scheduler down and releases
 * the player; reattaching builds both again and reopens the last file.
 */
package jp.co.velbemex.android.elenotehd.hd.contents;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * 音声プレイヤービュー
 */
public class VoicePlayerView extends RelativeLayout  implements MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener{
	
	private static final String TAG = VoicePlayerView.class.getName();
	
	/**
	 * Skip step in milliseconds for ff and rew: 5 * 1000 = 5000 ms, so one skip moves five
	 * seconds.
	 */
	private static final int ACCELERATION_VALUE = 5 * 1000;
	
	/**
	 * Period in milliseconds of the seek bar refresh task.
	 */
	private static final int THREAD_RUNNING_INTERVAL = 500;

	/**
	 * Values held in statusPlayer: NO_START before a file is opened, PREPARED after open succeeds,
	 * PLAYED once the refresh task is scheduled.
	 */
	public static final int STATUS_PALYER_NO_START = 0;
	
	public static final int STATUS_PALYER_PREPARED = 1;
	
	public static final int STATUS_PALYER_PLAYED = 2;
	
	private static final int STATUS_PALYER_STOP = 3;
	
	
	public static interface PlayerListener {
		
		public void onPrepared();
		
		public void onCompletion();
		
		public boolean onError(int what, int extra);

		public void onBufferingUpdate(int percent);
	}
	
	private MediaPlayer player;
	private SeekBar seekbar;
	
	private TextView voicePlayTimeText;
	
	private TextView voiceLastTimeText;
	
	private ImageButton startStopBtn;
	
	private PlayerListener listener;
	
	/**
	 * Callers can read it through getStatusPlayer; play() reads it to decide whether the refresh
	 * task still has to be scheduled.
	 */
	private AtomicInteger statusPlayer = new AtomicInteger();
	
	/**
	 * Runs SeekRunner. onDetachedFromWindow shuts it down, and onAttachedToWindow treats a
	 * shut-down scheduler as the sign to rebuild everything.
	 */
	ScheduledExecutorService scheduledEx;
	
	/**
	 * Last file passed to open, kept so a reattached view can reopen it.
	 */
	private File streamFile;
	
	private FileInputStream fileInputStream;
		
	private View rootView;
	
	/**
	 * Length in milliseconds, also used as the seek bar maximum, so seek bar progress and player
	 * positions share one unit.
	 */
	private int duration;

	public VoicePlayerView(Context context) {
		super(context);
	}

	/**
	 * This constructor builds the scheduler and the player and sets the status to NO_START.
	 */
	public VoicePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		statusPlayer.set(STATUS_PALYER_NO_START);
		
		scheduledEx = Executors.newSingleThreadScheduledExecutor();
		
		this.player = new MediaPlayer();
		registerPlayerListeners();
		
		this.initView();
	}
	
	private void registerPlayerListeners() {
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnBufferingUpdateListener(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rebuilds only after a detach has shut the scheduler down; the first attach after
		// construction finds it running and changes nothing.
		if (scheduledEx != null && scheduledEx.isShutdown()) {
			scheduledEx = Executors.newSingleThreadScheduledExecutor();
			player = new MediaPlayer();
			// The new player gets its listeners again and the status starts over, so reopening
			// streamFile below can bring it back to PREPARED.
			registerPlayerListeners();
			statusPlayer.set(STATUS_PALYER_NO_START);
			startStopBtn.setImageResource(R.drawable.ex_voice_play);
			if (streamFile != null) {
				open(streamFile);
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scheduledEx != null) {
			// shutdownNow also stops the periodic refresh task, so it no longer reads the player
			// released just below.
			scheduledEx.shutdownNow();
		}
		if (player != null) {
			player.release();
		}
	}
	
	public MediaPlayer getPlayer() {
		return this.player;
	}

	public SeekBar getSeekbar() {
		return this.seekbar;
	}

	/** initialize media player view
	 */
	private void initView(){
		
		// Inflated without a parent and then added as this layout's child.
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.voice_player_layout, null);
		this.addView(rootView);
		
		voicePlayTimeText = (TextView)rootView.findViewById(R.id.voice_playtime_text);
		voicePlayTimeText.setText("0:00");
		
		voiceLastTimeText = (TextView)rootView.findViewById(R.id.voice_lasttime_text);
		voiceLastTimeText.setText("2:34");
		
		startStopBtn = (ImageButton)rootView.findViewById(R.id.voice_player_btn);
		startStopBtn.setOnClickListener(this);
		startStopBtn.setBackgroundColor(Color.TRANSPARENT);
		startStopBtn.setImageResource(R.drawable.ex_voice_play);

		// Looked up through this view, which searches the layout just added.
		seekbar = (SeekBar) findViewById(R.id.voice_seekBar);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek. Progress set by SeekRunner arrives with fromUser
				// false, so the periodic update does not make the player seek.
				if (fromUser) {
					player.seekTo(progress);
				}
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		case R.id.voice_player_btn:
			play();
			break;
		}

	}
	
	/**
	 * Seeks 5000 ms back from the current position; at 12000 ms it goes to 7000 ms. ff does the
	 * same forward, from 12000 ms to 17000 ms.
	 */
	private void rew(){
		int current = player.getCurrentPosition();
		player.seekTo(current - ACCELERATION_VALUE);
	}

	private void play() {
		
		if (player != null){
			
			// Toggles the player. If it is playing it pauses and shows the play icon; otherwise it
			// shows the stop icon and starts.
			if(player.isPlaying()){
				player.pause();
				
				startStopBtn.setImageResource(R.drawable.ex_voice_play);
			}else{
				startStopBtn.setImageResource(R.drawable.ex_voice_stop);
				player.start();
			}
		}
		
		// The refresh task is scheduled only on the first play after a successful open. Moving to
		// PLAYED keeps later presses from adding more tasks; the task keeps running while playback
		// is paused.
		if(statusPlayer.get() == STATUS_PALYER_PREPARED){
			scheduledEx.scheduleAtFixedRate(
					new VoicePlayerView.SeekRunner("seek task"), 
					0,
					THREAD_RUNNING_INTERVAL, 
					TimeUnit.MILLISECONDS); // 毎500ms毎に繰り返しタスクを実行
			statusPlayer.set(VoicePlayerView.STATUS_PALYER_PLAYED);
		}
	}
	
	public AtomicInteger getStatusPlayer() {
		return this.statusPlayer;
	}

	private void ff(){
		int current = player.getCurrentPosition();
		player.seekTo(current + ACCELERATION_VALUE);
	}
	
	public void setListener(PlayerListener listener){
		this.listener = listener;
	}

	/**
	 * Runs on the scheduler thread and copies the position in milliseconds into the seek bar
	 * progress.
	 */
	class SeekRunner implements Runnable {
		private final String name;

		public SeekRunner(String name) {
			this.name = name;
		}

		public void run() {
			int currentPosition = player.getCurrentPosition();
			seekbar.setProgress(currentPosition);
		}
	}

	public void onPrepared(MediaPlayer media) {
		listener.onPrepared();
	}

	public void onCompletion(MediaPlayer mediaPlayer) {
		listener.onCompletion();
	}

	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		listener.onError(what, extra);
		// Returning false makes MediaPlayer go on to call onCompletion after an error.
		return false;
	}


	public void onBufferingUpdate(MediaPlayer media, int percent) {
		seekbar.setSecondaryProgress(percent);
		this.listener.onBufferingUpdate(percent);
	}
	
	/**
	 * Open file and set data source for media player
	 */
	public void open(File file){
		// Stored before the attempt, so a later reattach retries this file even if opening fails
		// now.
		this.streamFile = file;
		
		 try {
			 fileInputStream = new FileInputStream(streamFile);
			 // A player opened before takes a new data source only after a reset.
			 player.reset();
			 player.setDataSource(fileInputStream.getFD());
	         
	         // prepare blocks until the player is ready, so the duration can be read right after
	         // it.
	         player.prepare();
	    	 
	    	 duration = player.getDuration();
	    	 seekbar.setMax(duration);
	    	 
	    	 // Reached only when every step above succeeded; after an exception the status keeps
	    	 // its previous value.
	    	 statusPlayer.set(VoicePlayerView.STATUS_PALYER_PREPARED);
	         
 		} catch (Exception e) {
 			LogWriter.e(TAG, "open", e);
 			// The listener hears of a file that cannot be played, as of the player's own errors.
 			listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
 		}
         
	}
	
	public boolean isPlaying() {
		// Reports false when there is no player instead of calling it.
		return player == null ? false : player.isPlaying();
	}
}
