package jp.co.velbemex.android.elenotehd.hd.contents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.R;

public class TodoAdapter extends BaseAdapter{
	/**
	 * Cell count returned by getCount, independent of any data.
	 */
	private int TODO_COUNT = 30;
	
	LayoutInflater layoutInflater;
	Context context;
	
	RelativeLayout todoGridLL;

	View todoView;
	public TodoAdapter(Context context) {
		super();
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return TODO_COUNT;
	}

	@Override
	public Object getItem(int position) {
		// Items and IDs are simply the position, so cell 4 has item 4 and ID 4.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View View = null;
		
		// For a new cell, createTodoView inflates one layout, then setTodoView inflates another
		// and returns that one.
		if (convertView == null) {
			// Viewの作成を行う。
			View = createTodoView(position);
			// Viewに値を入れる処理へ
			View = setTodoView(View, position);
		} else {
			// convertViewに値をセットする。
			View = setTodoView(convertView, position);
		}
		return View;
	}
	
	/*
	 * Todoメモ（リストの一覧）のViewを作成する。
	 */
	private View createTodoView(int position) {

		// グリッドViewの作成
		todoView = layoutInflater.inflate(R.layout.todo_adapter_layout, null);
		// 作成したグリッドViewからグリッドViewレイアウトを取得
		todoGridLL = (RelativeLayout) todoView.findViewById(R.id.todo_adapter_layout);

		return todoGridLL; 
	}
	
	/*
	 * グリッドViewに値をセットする。
	 */
	private View setTodoView(View convertView, int position) {

		// グリッドViewの作成
		todoView = layoutInflater.inflate(R.layout.todo_adapter_layout, null);
		// 作成したグリッドViewからグリッドViewレイアウトを取得
		todoGridLL = (RelativeLayout) todoView.findViewById(R.id.todo_adapter_layout);

		RelativeLayout todoRelative = (RelativeLayout)todoView.findViewById(R.id.todo_star);
		
		TextView title = (TextView)todoView.findViewById(R.id.todo_title_text);
		title.setText("今日の予定");
		
		// A new star ImageView is added on each call; because the layout is freshly inflated each
		// time, every returned cell holds exactly one star.
		ImageView starImageView = new ImageView(context);
		starImageView.setImageResource(R.drawable.ex_todo_list_star);
		todoRelative.addView(starImageView);
		
		return todoGridLL;
	}

}
