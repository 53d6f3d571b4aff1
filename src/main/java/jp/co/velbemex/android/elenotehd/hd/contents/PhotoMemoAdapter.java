/*
 * Adapter that always reports eleven cells and uses the position as both item and id. Each cell is
 * built by inflating photo_adapter_layout and filling its title, day and time text views with
 * fixed strings; the inner RelativeLayout is returned as the cell.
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

//フォトメモ用のアダプター
public class PhotoMemoAdapter extends BaseAdapter {

	Context context;
	LayoutInflater layoutInflater;
	/**
	 * The last inflated layout and its inner RelativeLayout; each call overwrites them, so they
	 * only ever hold the most recent cell.
	 */
	View photoView;
	RelativeLayout photoGridLL;

	private int PHOTO_MEMO_COUNT = 11;

	public PhotoMemoAdapter(Context context){
		this.context = context;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* (非 Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		//固定の要素個数を指定
		return PHOTO_MEMO_COUNT;
	}

	/* (非 Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/* (非 Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (非 Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Both branches end in setPhotoMemoView, which inflates a fresh layout on every call, so
		// the returned cell is a new view whether or not a recycled one was passed in.
		if(null == convertView){
    view = createPhotoMemoView(position);
    view = setPhotoMemoView(view, position);
  } else {
   view = setPhotoMemoView(convertView, position);
  }
		return view;
	}

	//写真の設定
	private View createPhotoMemoView(int position){
		//写真のレイアウトを入れる
		photoView = layoutInflater.inflate(R.layout.photo_adapter_layout, null);
		//写真のグリッドレイアウトを入れる
		photoGridLL = (RelativeLayout)photoView.findViewById(R.id.photo_adapter_layout);
		return photoGridLL;
	}

	//写真の設定
	private View setPhotoMemoView(View view,int position){
		//写真のレイアウトを入れる
		photoView = layoutInflater.inflate(R.layout.photo_adapter_layout, null);
		//写真のグリッドレイアウトを入れる
		photoGridLL = (RelativeLayout)photoView.findViewById(R.id.photo_adapter_layout);
		//タイトル
		TextView title = (TextView)photoView.findViewById(R.id.photo_title_text);
		title.setText("みどり君");
		//日付
		TextView day = (TextView)photoView.findViewById(R.id.photo_day_text);
		day.setText("8/10");
		//時間
		TextView time = (TextView)photoView.findViewById(R.id.photo_time_text);
		time.setText("15:00");
		return photoGridLL;
	}

}
