/*
 * Shows search results as list rows and opens a detail view when a row is tapped. Each position's
 * row is inflated once by CreateDayLayout and cached in subLayoutList. setDayLayout then fills it
 * again on every getView call, and convertView is not used. Rows with data type 0 show a title,
 * time range, location, description and title color. All other rows show a date with its weekday
 * and are not enabled. onItemClick stores the row's number in the shared DateStorageInfo and swaps
 * a DetailsSchedule fragment into the SearchDisplay's container.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.SearchResultData;
import jp.co.velbemex.android.elenotehd.hd.calendar.fragments.SearchDisplay;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class SearchAdapter extends ArrayAdapter<SearchResultData> implements AdapterView.OnItemClickListener{

	private final static String TAG = SearchAdapter.class.getSimpleName();

	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Backing list shared with ArrayAdapter; the getdata indices read here are 0 title, 1 start
	 * millis, 2 end millis, 3 location, 4 description, 6 color and 7 number. Destory sets it to
	 * null, so the adapter must not be asked for rows or clicks after that.
	 */
	private List<SearchResultData> strDataparcelable;
	private final SearchDisplay mSDisplay;
	private DetailsSchedule DSFragment;
	private FragmentTransaction DSFTrans;
	private Boolean guard;
	/**
	 * Row views indexed by list position; a null entry is a slot whose row has not been inflated
	 * yet.
	 */
	private List<View> subLayoutList = new ArrayList<View>();
	private LinearLayout frame = null;
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Scratch Date and Calendar objects reused by each setDayLayout call instead of being
	 * allocated per row.
	 */
	Date datestart = new Date();
	Date datestop = new Date();
	String[] weekString;
	Calendar cal = Calendar.getInstance();
	private final DateStorageInfo Dsi = DateStorageInfo.getInstance();
	/**
	 * Package that supplies the layouts and view ids looked up by name, while strings and the
	 * weekday array come from mContext.
	 */
	private final Context mResourceContext;
	protected Resources res;


	public SearchAdapter(Context context,String fl, int day, List<SearchResultData> dataparcelable,
			SearchDisplay SDisplay, int textViewResourceId, LayoutInflater inflater, Context resourceContext) {
		super(context, textViewResourceId, dataparcelable);
		mContext = context;
		strDataparcelable = dataparcelable;
		mSDisplay = SDisplay;
		mInflater = inflater;
		mResourceContext = resourceContext;
		res = mResourceContext.getResources();

		weekString = mContext.getResources().getStringArray(R.array.week_array);
	}
	/**
	 * Inflates the outer list item, puts the layout chosen by the row's data type inside it, and
	 * caches the outer frame at this position; setDayLayout must follow to fill in the texts.
	 */
	public View CreateDayLayout(int position) {
		LogWriter.d(TAG, "CreateDayLayout() pos="+position+" type="+strDataparcelable.get(position).getdatatype());
		int _id = mResourceContext.getResources().getIdentifier("search_list_item_layout",
				"layout", mResourceContext.getPackageName());
		frame = (LinearLayout) mInflater.inflate(_id, null);
		View subLayout;
		int subId;

		if (strDataparcelable.get(position).getdatatype() == 0){
			subId = mResourceContext.getResources().getIdentifier("search_result_noteitem",
					"layout", mResourceContext.getPackageName());
		}else {
			subId = mResourceContext.getResources().getIdentifier("search_result_eventitem",
					"layout", mResourceContext.getPackageName());
		}
		subLayout = mInflater.inflate(subId, null);

		LogWriter.d(TAG, "createLayout sub="+subLayout);
		frame.addView(subLayout);
		// The list is padded with empty slots so a row can be stored at any position.
		while (subLayoutList.size() <= position) {
			subLayoutList.add(null);
		}
		subLayoutList.set(position, frame);
		return frame;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		LogWriter.d(TAG, "getView() pos="+position+" convertView="+convertView);

		View view = null;
		// A position past the end of the cache or an empty slot means this row still has to be
		// built.
		if (position < subLayoutList.size()) {
			view = subLayoutList.get(position);
		}
		if (view == null) {
			CreateDayLayout(position);
		}
		// Rows are filled again even when cached, so the texts always match the current list entry
		// at this position.
		return setDayLayout(position);
	}

	private View setDayLayout(int position) {
		SearchResultData searchResultData = strDataparcelable.get(position);
		ViewGroup parent = (ViewGroup)subLayoutList.get(position);
		// The inner layout is the frame's first child, added by CreateDayLayout.
		View subLayout = parent.getChildAt(0);

		if (searchResultData.getdatatype() == 0) {
			Long dts = Long.valueOf(searchResultData.getdata(1));
			Long dte = Long.valueOf(searchResultData.getdata(2));
			datestart.setTime(dts);
			datestop.setTime(dte);

			String dt;
			// dtype picks the time label: 3 gives the all-day string, 1 only the start ("09:00 -
			// "), 2 only the end (" - 10:30"), and any other value both ("09:00 - 10:30").
			if (searchResultData.getdtype() == 3) {
				dt = mContext.getString(R.string.ALLDAY);
			}else if (searchResultData.getdtype() == 1) {
				dt = timeFormat.format(datestart)+ " - " ;
			}else if (searchResultData.getdtype() == 2) {
				dt = " - "+timeFormat.format(datestop);
			}else {
				dt = timeFormat.format(datestart) + " - "
						+ timeFormat.format(datestop);
			}

			int title = res.getIdentifier("title",
					"id", mResourceContext.getPackageName());
			// A null or empty title shows the no-title label, while an empty location or
			// description hides its view.
			if(searchResultData.getdata(0) != null && !searchResultData.getdata(0).equals("")){
				((TextView) subLayout.findViewById(title)).setText(searchResultData
						.getdata(0));
			}else{
				((TextView) subLayout.findViewById(title)).setText(mContext.getString(R.string.label_title_none));
			}
			int eventlocation = res.getIdentifier("eventlocation", "id", mResourceContext.getPackageName());
			if(searchResultData.getdata(3) != null && !searchResultData.getdata(3).equals("")){
				((TextView) subLayout.findViewById(eventlocation)).setText(searchResultData
						.getdata(3));
			}else{
				((TextView) subLayout.findViewById(eventlocation)).setVisibility(View.GONE);
			}

			int description = res.getIdentifier("description", "id", mResourceContext.getPackageName());
			if(searchResultData.getdata(4) != null && !searchResultData.getdata(4).equals("")){
				((TextView) subLayout.findViewById(description)).setText(searchResultData
						.getdata(4));
			}else{
				((TextView) subLayout.findViewById(description)).setVisibility(View.GONE);
			}

			int dt_id = res.getIdentifier("dt",
					"id", mResourceContext.getPackageName());
			((TextView) subLayout.findViewById(dt_id)).setText(dt);

			// Field 6 must be a decimal int string, or parseInt throws NumberFormatException.
			int color = Integer.parseInt(searchResultData.getdata(6));
			((TextView) subLayout.findViewById(title)).setTextColor(color);
		} else {// 日付
			// Other rows are date rows: the start millis becomes "yyyy/MM/dd (weekday)".
			Long dts = Long.valueOf(searchResultData.getdata(1));
			datestart.setTime(dts);
			String dt = dateFormat.format(datestart);
			cal.setTimeInMillis(dts);

			// 曜日
			int week = cal.get(Calendar.DAY_OF_WEEK)-1;
			// The index is DAY_OF_WEEK (1 = Sunday to 7) minus 1, so week_array must hold seven
			// names starting with Sunday; a Monday gives index 1.
			dt  = dt + " (" + weekString[week] + ")";

			int day = res.getIdentifier("day",
					"id", mResourceContext.getPackageName());
			LogWriter.d(TAG, "subLayout..."+subLayout
					+" find="+subLayout.findViewById(day)+" subId="+Integer.toHexString(subLayout.getId()));
			((TextView) subLayout.findViewById(day)).setText(dt);
		}
		return subLayoutList.get(position);
	}

	public void Destory() {
		strDataparcelable = null;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only type-0 rows are enabled, so the list delivers no clicks for date rows.
		if(strDataparcelable.get(position).getdatatype() == 0){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		//記事番号設定
		SearchResultData data = strDataparcelable.get(position);
		// Field 7 must be a decimal int; it is stored in the DateStorageInfo singleton before the
		// detail fragment is built.
		int num = Integer.parseInt(strDataparcelable.get(position).getdata(7));
		Dsi.setSelectnum(num);
		DSFragment = new DetailsSchedule(0,null);
		DSFragment.SearchEvent( true );
		// The detail fragment receives the row's start millis from field 1.
		DSFragment.setData(Long.valueOf(strDataparcelable.get(position).getdata(1)),false);
		// The container id is resolved by name in the resource package and then replaced through
		// the SearchDisplay's fragment manager.
		int details_schedule = res.getIdentifier("the_frag4",
				"id", mResourceContext.getPackageName());
		DSFTrans = mSDisplay.getFragmentManager().beginTransaction();
		DSFTrans.replace(details_schedule, DSFragment);
		DSFTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		DSFTrans.commit();
		DSFragment = null;
		DSFTrans = null;
	}

}
