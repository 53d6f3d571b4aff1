/*
 * Reads two strings from the private preferences file named by PREFERENSE_FILE_NAME and shows them
 * in two text views. Each key that has no stored value shows "fail".
 */
package jp.co.velbemex.android.elenotehd.contents;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.R;

public class ConfirmationActivity extends Activity {

	/**
	 * Any code that reads or writes these keys must open this same file name.
	 */
	public static final String PREFERENSE_FILE_NAME = "Test";

	// アプリ固有のキー
	private static final String KEYWORD_KEY = "KEYWORD_KEY";
	private static final String GOOGLE_ACCOUNT_KEY = "GOOGLE_ACCOUNT_KEY";

	/** SharedPreferences */
	SharedPreferences settings;
	SharedPreferences.Editor editor;

	/** コンテキスト */
	Context mContext;

	/** エディットテキスト */
	EditText edtInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// レイアウトのセット
		setContentView(R.layout.confirmation);

		// 保存場所を設定(第一引数：ファイル名　第二引数：アクセス権限)
		settings = getSharedPreferences(PREFERENSE_FILE_NAME, Context.MODE_PRIVATE);

		// Editor設定
		editor = settings.edit();

		// NullPointerException対策
		String strKeyWord = settings.getString(KEYWORD_KEY, "fail");
		String strGoogleAccount = settings.getString(GOOGLE_ACCOUNT_KEY, "fail");

		// コミット(編集結果を保存先に保存)
		editor.commit();

		// 各ViewのFindID
		TextView txtInput01 = (TextView) findViewById(R.id.Text01);
		TextView txtInput02 = (TextView) findViewById(R.id.Text02);

		// 読み込み結果セット
		txtInput01.setText(strKeyWord);
		txtInput02.setText(strGoogleAccount);

	}
}
