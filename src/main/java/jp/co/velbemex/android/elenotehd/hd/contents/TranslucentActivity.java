/*
 * Hosts PlusInfoActivity as an embedded child inside a shadowed FrameLayout, through the
 * ActivityGroup local activity manager under the id "0". onCreate passes on the launching intent's
 * action, data and tabId, plus the EXTRA_STREAM items for single or multiple sends. It then
 * animates the child's decor view in after a 300 ms offset. The child reports results through
 * setResultData, and exResultCode packs the stored code and values into the result intent.
 * finishWithAnimation ends the activity once the close animation finishes, and options menu calls
 * are forwarded to the child's PIFragment.
 */
package jp.co.velbemex.android.elenotehd.hd.contents;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.ResultValueManager;

/**
 * 新追加パネル({@link PlusInfoActivity})を、開閉アニメーション付きで子Activityとして表示するActivity
 *
 */
public class TranslucentActivity extends ActivityGroup{

	/** 表示するタブのID */
	int tabId;
	/** 結果保持(親Activityに返す値) */
	private int resultCode = 0;
	/**
	 * Result intent created by exResultCode and filled from retValueManager.
	 */
	private Intent resultData;

	/** インテント起動済みフラグ */
	boolean isIntentStarted = false;

	/** パネル間でやりとりするデータを蓄積しているクラス。 */
	ResultValueManager retValueManager = new ResultValueManager();

	/** 子ActivityのView */
	private View view;
	/** 子ActivityのViewを載せるフレームレイアウト */
	private FrameLayout mainLL;

	/**
	 * 初期化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The shadow frame is the content view; the child's window is placed inside it below.
		super.onCreate(savedInstanceState);
		// フレームレイアウト作成
		mainLL = new FrameLayout(this);
		mainLL.setBackgroundResource(R.drawable.ex_common_shadow);
		// レイアウト設定
		setContentView(mainLL);
		// 渡すIntentから引数とってくる
		tabId = this.getIntent().getIntExtra("tabId", -1);

		/* 子Activityに渡すIntentの準備 */
		// Intentインスタンスの生成
		Intent intent = new Intent(this, PlusInfoActivity.class);
		// アクションの取得
		intent.setAction(this.getIntent().getAction());
		// データの取得
		intent.setData(this.getIntent().getData());
		// 付加情報の取得
		if (Intent.ACTION_SEND.equals(this.getIntent().getAction()) == true) {
			// Only ACTION_SEND copies a single stream. ACTION_SEND_MULTIPLE copies the list, and
			// any other action passes no stream.
			intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) this.getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
		}
		// 付加情報の取得（複数共有の場合）
		if (Intent.ACTION_SEND_MULTIPLE.equals(this.getIntent().getAction()) == true) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, this.getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		}
		// 追加パネルのIDを設定する。
		intent.putExtra("tabId", tabId);

		/* 子Activityを起動してViewを取得 */
		Window window = getLocalActivityManager().startActivity("0", intent);
		// The child's decor view becomes the content of mainLL. finishWithAnimation animates this
		// same view, so it depends on onCreate having run.
		view = window.getDecorView();

		/* 表示開始アニメーション */
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_open_enter);
		/* Viewにアニメーションを設定 */
		view.setAnimation(animation);
		// 表示開始は300ms待機
		animation.setStartOffset(300);
		/* Viewを追加 */
		mainLL.addView(view);
		/* アニメーションを開始 */
		view.startAnimation(animation);
	}
	
	/**
	 * アニメーション後に画面遷移
	 */
	public void finishWithAnimation() { 
		// 画面終了時のアニメーション
		Animation exit = AnimationUtils.loadAnimation(this, R.anim.activity_close_exit);
		
		// finish is called only from onAnimationEnd, so the activity stays until the exit
		// animation completes.
		exit.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				/* アニメーション終了後にActivityを終了する */
				finish();
			}
		});
		/* Viewに画面終了アニメーションを定義 */
		view.setAnimation(exit);
		/* アニメーション処理開始を実行(終了時にActivityが終了する) */
		view.startAnimation(exit);
	}

	/**
	 * 複数返り値の設定
	 * 
	 * 結果を設定する。
	 */
	public void setResultData (int resultCode, String[] retValues, String[] callBackFlags, boolean[] isIntentFlags){
		this.resultCode = resultCode;
		// Stores the code and values only; they reach the caller when exResultCode runs.
		this.retValueManager.setValues(retValues, callBackFlags, isIntentFlags);
	}
	/**
	 * 返り値の設定
	 * 
	 * 結果を設定する。
	 */
	public void setResultData (int resultCode) {
		this.resultCode = resultCode;
		// This overload sets the result immediately, with no data intent.
		setResult(resultCode);
	}
	
	/**
	 * 保持している結果コードと値を結果Intentとして設定する。
	 */
	public void exResultCode () {
		resultData = new Intent();
		retValueManager.setResultIntent(resultData);
		// Replaces any earlier result with the stored code and an intent filled by
		// retValueManager.
		this.setResult(resultCode ,resultData);
	}

	/** The fragment of the embedded panel (PlusInfoActivity). */
	private PlusInfoFragment panelFragment() {
		// Assumes the child started in onCreate under id "0" is a PlusInfoActivity whose
		// PIFragment has been set.
		return ((PlusInfoActivity) getLocalActivityManager().getActivity("0")).PIFragment;
	}

	/**
	 * The panel is embedded and has no title bar of its own (and its activity hands its menu
	 * calls to this parent), so its fragment's menu, the TODO tab's group delete and settings,
	 * shows in this window's action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The child's fragment inflates its items into this activity's menu, using this activity's
		// inflater.
		panelFragment().onCreateOptionsMenu(menu, getMenuInflater());
		// Returning true makes the menu shown.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		panelFragment().onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The fragment's return value decides whether the selection counts as handled.
		return panelFragment().onOptionsItemSelected(item);
	}
}
