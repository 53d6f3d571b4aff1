/*
 * Grid adapter that reports a fixed 25 cells and fills each one from text_adapter_layout with the
 * same title, day and time text. getView passes both new and recycled requests to setTextMemoView.
 * That method inflates a fresh layout on every call and returns its text_adapter_layout root, so
 * the text shown does not depend on position.
 */
package jp.co.velbemex.android.elenotehd.hd.contents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.R;

public class TextMemoAdapter extends BaseAdapter{

	/**
	 * Cell count returned by getCount, independent of any data.
	 */
	private int TEXT_MEMO_COUNT = 25;
	
	LayoutInflater layoutInflater;
	Context context;
	
	RelativeLayout textGridLL;

	View textView;
	public TextMemoAdapter(Context context) {
		super();
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return TEXT_MEMO_COUNT;
	}

	@Override
	public Object getItem(int position) {
		// Items and IDs are simply the position, so cell 3 has item 3 and ID 3.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View View = null;
		
		// For a new cell, createTextMemoView inflates one layout, then setTextMemoView inflates
		// another and returns that one.
		if (convertView == null) {
			// Viewの作成を行う。
			View = createTextMemoView(position);
			// Viewに値を入れる処理へ
			View = setTextMemoView(View, position);
		} else {
			// convertViewに値をセットする。
			View = setTextMemoView(convertView, position);
		}
		return View;
	}

	/*
	 * テキストメモ（メモの一覧）のViewを作成する。
	 */
	private View createTextMemoView(int position) {

		// グリッドViewの作成
		textView = layoutInflater.inflate(R.layout.text_adapter_layout, null);
		// 作成したグリッドViewからグリッドViewレイアウトを取得
		textGridLL = (RelativeLayout) textView.findViewById(R.id.text_adapter_layout);

		return textGridLL; 
	}
	
	/*
	 * グリッドViewに値をセットする。
	 */
	private View setTextMemoView(View convertView, int position) {

		// グリッドViewの作成
		textView = layoutInflater.inflate(R.layout.text_adapter_layout, null);
		// 作成したグリッドViewからグリッドViewレイアウトを取得
		textGridLL = (RelativeLayout) textView.findViewById(R.id.text_adapter_layout);

		// Text views are looked up in the newly inflated textView, so a convertView passed in is
		// not the view filled here.
		TextView title = (TextView)textView.findViewById(R.id.text_title_text);
		title.setText("買いものメモ");
		
		TextView dayText = (TextView)textView.findViewById(R.id.text_day_text);
		dayText.setText("6/9");
		
		TextView timeText = (TextView)textView.findViewById(R.id.text_time_text);
		timeText.setText("20:00");
		
		return textGridLL;
	}
	
}
