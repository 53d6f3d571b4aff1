/*
 * Grid adapter that reports a fixed 21 cells and fills each one from voice_adapter_layout with the
 * same title, length, day and time text. getView always returns what setVoiceMemoView produces: a
 * freshly inflated voice_adapter_layout root whose text views are set on each call, regardless of
 * position or the view passed in.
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

public class VoiceMemoAdapter extends BaseAdapter{

	/**
	 * Cell count returned by getCount, independent of any data.
	 */
	private int VOICE_COUNT = 21;
	
	LayoutInflater layoutInflater;
	Context context;
	
	RelativeLayout voiceGridLL;

	View voiceView;
	public VoiceMemoAdapter(Context context) {
		super();
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return VOICE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		// Items and IDs are simply the position, so cell 2 has item 2 and ID 2.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;

		// For a new cell, the create step's return value is replaced at once by the result of
		// setVoiceMemoView.
		if (convertView == null) {
			// Viewの作成を行う。
			view = createVoiceMemoView(position);
			// Viewに値を入れる処理へ
			view = setVoiceMemoView(view, position);
		} else {
			// convertViewに値をセットする。
			view = setVoiceMemoView(convertView, position);
		}
		return view;
	}
	
	/*
	 * VoiceMemo（リストの一覧）のViewを作成する。
	 */
	private View createVoiceMemoView(int position) {

		// グリッドViewの作成
		voiceView = layoutInflater.inflate(R.layout.voice_adapter_layout, null);
		// 作成したグリッドViewからグリッドViewレイアウトを取得
		voiceGridLL = (RelativeLayout) voiceView.findViewById(R.id.voice_adapter_layout);

		return null; 
	}
	
	/*
	 * グリッドViewに値をセットする。
	 */
	private View setVoiceMemoView(View convertView, int position) {

		// グリッドViewの作成
		voiceView = layoutInflater.inflate(R.layout.voice_adapter_layout, null);
		// 作成したグリッドViewからグリッドViewレイアウトを取得
		voiceGridLL = (RelativeLayout) voiceView.findViewById(R.id.voice_adapter_layout);

		// Text views are looked up in the newly inflated voiceView, and that layout's root is what
		// gets returned.
		TextView title = (TextView)voiceView.findViewById(R.id.voice_title_text);
		title.setText("私は貝になりたい。");
		
		TextView size = (TextView)voiceView.findViewById(R.id.voice_size_text);
		size.setText("2:30");
		
		TextView dayText = (TextView)voiceView.findViewById(R.id.voice_day_text);
		dayText.setText("8/10");
		
		TextView timeText = (TextView)voiceView.findViewById(R.id.voice_time_text);
		timeText.setText("16:53");
		
		return voiceGridLL;
	}

}
