/*
 * Shows the results of a search between two dates: the launching Intent carries a count and that
 * many SearchResultData parcels, keyed "0", "1" and so on, and viewcreate turns each into a row in
 * one LinearLayout. A row whose data type is 0 shows an event with times, title, location and
 * description, and can be tapped; any other type shows a date header. A tap opens the plan view
 * for editing, and the guard flag blocks further taps until onActivityResult has run.
 * onActivityResult merges the event IDs and methods returned by each edit with those already
 * collected. num and the field i are shared by several methods.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.SearchResultData;

public class SearchResultActivity extends Activity implements View.OnClickListener {
	private List<SearchResultData> dataparcelable;
	private List<View> mainView;
	private int num, i;
	private LinearLayout infoMainLayout;
	private String[] resultIds;
	private String[] resultMethods;
	private Boolean guard;
	private String keyword;
	private String strStartDate;
	private String strStopDate;
	/**
	 * Milliseconds in one day (86,400,000), small enough to fit in an int.
	 */
	private final int DAY = 1000 * 60 * 60 * 24;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウト設定
		setContentView(R.layout.search_result);

		// 前画面からのデータを取得
		Intent intent = getIntent();
		// With no "num" extra the count is 0 and the title shows the no-result text.
		num = intent.getIntExtra("num", 0);
		strStartDate = intent.getStringExtra("startdate");
		strStopDate = intent.getStringExtra("enddate");
		keyword = intent.getStringExtra("keyword");

		// タッチガードON
		guard = true;

		// データ取得
		dataparcelable = new ArrayList<SearchResultData>();
		// The parcels are read under the string keys "0" up to num-1, so mainView and
		// dataparcelable share indices.
		for (i = 0; i < num; i++) {
			dataparcelable.add((SearchResultData) intent.getParcelableExtra(String.valueOf(i)));
		}

		// 表示
		viewcreate();
	}

	@Override
	public void onClick(View v) {
		// The guard is cleared on the first tap and set again only in onActivityResult, which runs
		// for any result code.
		if(guard){
			guard = false;
			for (i = 0; i < num; i++) {
				// Header rows are also in mainView but have no listener, so only event rows can
				// match here.
				if (v == mainView.get(i)) {
					Intent intent = new Intent();
					// インテントの対象を選択する
					intent.setAction("jp.co.velbemex.action.planview");
					Calendar cal = Calendar.getInstance();
					// 取得した時間に設定する
					cal.setTimeInMillis(Long.valueOf(dataparcelable.get(i).getdata(1)));
					// The stored start time is shifted by the default zone's raw offset, minus the
					// current DST offset; with a +9 hour zone and no DST, 32,400,000 ms is added.
					intent.putExtra("select_day_start", cal.getTimeInMillis()+TimeZone.getDefault().getRawOffset()-cal.get(Calendar.DST_OFFSET));
					intent.putExtra("select_id", Integer.parseInt(dataparcelable.get(i).getdata(7)));
					intent.putExtra("isEdit", true);
					intent.putExtra("select_calendar", "");
					intent.putExtra("called_by", "EleNote");
					startActivityForResult(intent, 1);
				}
			}
		}

	}

	/********************* リザルト *******************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String[] befArray = data.getStringArrayExtra("eventID");
			String[] befMethods = data.getStringArrayExtra("method");

			// The first result is kept as it is; later results are merged with what was collected
			// before.
			if(resultIds != null){
				int befSize		= resultIds.length;
				int aftData		= befArray.length;

				List<String> dresultIds		= new ArrayList<String>();
				List<String> dresultMethods	= new ArrayList<String>();

				for(int i=0; i<aftData; i++){
					dresultIds.add(befArray[i]);
					dresultMethods.add(befMethods[i]);
				}
				// Trace with earlier IDs [a, b] and new IDs [b, c]: a is appended, giving [b, c,
				// a]; b is found, removed and appended with method "update", giving [c, a, b].
				for(int i=0; i<befSize; i++){
					// 重複するIDは"update"にする
					if(dresultIds.indexOf(resultIds[i]) != -1){
						int index=dresultIds.indexOf(resultIds[i]);
						dresultIds.remove(index);
						dresultMethods.remove(index);
						resultMethods[i] = "update";
					}

					dresultIds.add(resultIds[i]);
					dresultMethods.add(resultMethods[i]);
				}

				resultIds		= dresultIds.toArray(new String[0]);
				resultMethods	= dresultMethods.toArray(new String[0]);

				// The merged ID array and a single "update" method are written back into the
				// received Intent.
				data.putExtra("eventID", resultIds);
				data.putExtra("method", "update");
				data.putExtra("isTodo", true);
			}else{
				resultIds		= befArray;
				resultMethods	= befMethods;
			}

		}

		// タッチガードOFF
		guard =true;
	}

	/********************* 再検索 *******************/
	public void research(List<SearchResultData> newdataparcelable ,int newid) {
		// The first newid entries are replaced in place, and the layout is set again so
		// AddInfoList starts empty before rows are rebuilt.
		num = newid;
		for (i = 0; i < num; i++) {
			dataparcelable.set(i, newdataparcelable.get(i));
		}

		// 表示更新
		setContentView(R.layout.search_result);
		this.viewcreate();
	}

	/********************* 表示 *******************/
	void viewcreate() {
		Date datestart = new Date();
		Date datestop = new Date();
		String[] WeekString = getResources().getStringArray(R.array.week_array);
		Calendar cal = Calendar.getInstance();

		infoMainLayout = (LinearLayout) findViewById(R.id.AddInfoList);
		LayoutInflater inflater = LayoutInflater.from(this);

		// 開始日
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd");

		datestart.setTime(Long.parseLong(strStartDate));
		String sstart = timeFormat.format(datestart);

		// One day is taken off the stop time so that an exclusive midnight end prints as the last
		// day it covers.
		datestart.setTime((Long.parseLong(strStopDate) - DAY));
		String send = timeFormat.format(datestart);

		// 作成結果リスト
		mainView = new ArrayList<View>(num);

		// タイトル
		if (num == 0) {
			TextView titleText = (TextView) findViewById(R.id.TitleText);
			titleText.setText(sstart + " - " + send + " " + this.getString(R.string.search_noresulttext)); // 結果はありません。
		}else{

		// //////////// リスト生成 /////////////////
		for (int i = 0; i < num; i++)

		{
			// Type 0 is an event row; any other type becomes a date header.
			if (dataparcelable.get(i).getdatatype() == 0) {

				// //////////// EVENT ///////////////////
				mainView.add(inflater.inflate(R.layout.search_result_noteitem, null));
				// クリック設定
				mainView.get(i).setOnClickListener(this);
				// 時刻
				long dts = Long.valueOf(dataparcelable.get(i).getdata(1));
				long dte = Long.valueOf(dataparcelable.get(i).getdata(2));
				SimpleDateFormat timeFormat1 = new SimpleDateFormat("HH:mm");
				datestart.setTime(dts);
				datestop.setTime(dte);
				String dt;
				// dtype 3 shows the all-day label, 1 only the start time with a trailing dash, 2 a
				// dash and only the end time, and any other value both times.
				if ((dataparcelable.get(i).getdtype() == 3))
					dt = this.getString(R.string.ALLDAY);
				else if (dataparcelable.get(i).getdtype() == 1){
					dt = timeFormat1.format(datestart) + " - ";
				}
				else if (dataparcelable.get(i).getdtype() == 2)
					dt = " - " + timeFormat1.format(datestop);
				else
					dt = timeFormat1.format(datestart) + " - " + timeFormat1.format(datestop);

				// An empty or null title shows the no-title label; an empty location or
				// description hides its view instead.
				if ((dataparcelable.get(i).getdata(0) != null) && !(dataparcelable.get(i).getdata(0).equals("")))
					((TextView) mainView.get(i).findViewById(R.id.title)).setText(dataparcelable.get(i).getdata(0));
				else
					((TextView) mainView.get(i).findViewById(R.id.title)).setText(this.getString(R.string.label_title_none));
				if ((dataparcelable.get(i).getdata(3) != null) && !(dataparcelable.get(i).getdata(3).equals("")))
					((TextView) mainView.get(i).findViewById(R.id.eventlocation)).setText(dataparcelable.get(i).getdata(3));
				else
					((TextView) mainView.get(i).findViewById(R.id.eventlocation)).setVisibility(View.GONE);


				if ((dataparcelable.get(i).getdata(4) != null) && !(dataparcelable.get(i).getdata(4).equals("")))
					((TextView) mainView.get(i).findViewById(R.id.description)).setText(dataparcelable.get(i).getdata(4));
				else
					((TextView) mainView.get(i).findViewById(R.id.description)).setVisibility(View.GONE);

				((TextView) mainView.get(i).findViewById(R.id.dt)).setText(dt);

				// Field 6 holds the colour as a decimal int string, used as the title's text
				// colour.
				int color = Integer.parseInt(dataparcelable.get(i).getdata(6));
				((TextView) mainView.get(i).findViewById(R.id.title)).setTextColor(color);

				infoMainLayout.addView(mainView.get(i));
			} else {
				View dailyView = inflater.inflate(R.layout.search_result_eventitem, null);
				mainView.add(dailyView);
				// 日付
				SimpleDateFormat timeFormat1 = new SimpleDateFormat("yyyy/MM/dd");
				long dts = Long.valueOf(dataparcelable.get(i).getdata(1));
				datestart.setTime(dts);
				String dt = timeFormat1.format(datestart);
				cal.setTimeInMillis(dts);
				// DAY_OF_WEEK runs from 1 for Sunday to 7, so week_array is indexed 0 to 6
				// starting at Sunday.
				int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
				dt += " (" + WeekString[week] + ")";
				((TextView) dailyView.findViewById(R.id.day)).setText(dt);
				infoMainLayout.addView(dailyView);
			}
		}
		}
	}
}
