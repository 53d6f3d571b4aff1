/*
 * Shows a keyword search panel whose views are inflated from a design-specific resource context
 * and found by identifier name. A click on either search button reads the keyword and the two date
 * button labels, turns the dates into a range, and starts SearchEleDataTask with a new
 * SearchAdapter. onFinish takes a result count and shows a "no result" line with the range when it
 * is zero. The close button hides the panel, empties the adapter and input, and returns to page
 * three through the scroll listener. setHandler, setSearchInterface and setFlg take effect only if
 * called before onCreateView, which reads the values they store.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.calendar.util.SearchEleDataTask;
import jp.co.velbemex.android.elenotehd.hd.CalendarFlipManager;
import jp.co.velbemex.android.elenotehd.hd.MainActivity;
import jp.co.velbemex.android.elenotehd.hd.ScrollListener;
import jp.co.velbemex.android.elenotehd.hd.ScrollMain;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;
import jp.co.velbemex.android.elenotehd.hd.calendar.MonthlyWeeklyChanger;
import jp.co.velbemex.android.elenotehd.hd.calendar.SearchAdapter;
import jp.co.velbemex.android.elenotehd.hd.calendar.SearchDateInput;
import jp.co.velbemex.android.elenotehd.hd.calendar.SearchInterface;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

public class SearchDisplay extends Fragment  implements View.OnClickListener {
private static final String TAG = SearchDisplay.class.getSimpleName();
	MonthlyWeeklyChanger MWCFragment;
	FragmentTransaction MWCTrans;
	int year;
	int month;
	int day;
	int pattern;
 	private Button startDate ; 
 	private Button stopDate;
 	private ListView searchlist;
	private String keyword;
	private String strStartDate;
	private String strStopDate;
	/**
	 * One day in milliseconds, 86,400,000, which fits in an int. onClick adds it at each end of
	 * the range and onFinish takes it back.
	 */
	private final int  DAY = 24 * 60 * 60 * 1000;
	
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * These three singletons are shared with other screens, so changes made here are seen
	 * elsewhere.
	 */
	private final DateStorageInfo mDateStorage = DateStorageInfo.getInstance();	
	private final ScrollMain mScrollMain = ScrollMain.getInstance();
	private final CalendarFlipManager mCalFlipMana = CalendarFlipManager.getInstance();	
	private DesignManager mDesignManager;
	private Context mResourceContext;
	private ContentResolver cr;
	private ImageButton searchButton;
	private ImageButton search;
	private ImageButton close;
	private EditText search_edit;
	/**
	 * These hold the parsed start and stop dates without the one-day widening, and the search task
	 * receives them.
	 */
	Calendar startCal = Calendar.getInstance();
	Calendar endCal = Calendar.getInstance();
	Handler hnd;
	/**
	 * Decides whether onCreateView shows or hides the panel; the constructor sets it to false.
	 */
	private boolean mFlg;
	private Handler mHandler;
	private SearchInterface mSearchInterface;
	private SearchDateInput mSearchDateInput;
	private ScrollListener mScrollListener;
	protected Resources res;
	private LinearLayout frame = null;
    /**
     * コンストラクタ
     */
    
    
	public SearchDisplay(){
		super();
	
		// Created with the no-argument Handler constructor, so it runs on the looper of the thread
		// that builds the fragment. Every message, whatever it holds, scrolls to page five.
		hnd = new Handler(){
			public void handleMessage(Message msg){
				LogWriter.d(TAG, "handleMessage()");
				mScrollMain.scrollToPage(mContext, 5);
			}
		};
		mFlg = false;
		LogWriter.d("SearchDisplay", "fragment コンストラクタ　CALL");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used for toasts, the content resolver and the input method
		// service.
		mContext = getActivity().getApplicationContext();
		EleNoteApplication app = mDateStorage.getApplication();
		// The application is cached in the shared DateStorageInfo; the first fragment to get here
		// stores it for the others.
		if(null == app)
		{
			app = (EleNoteApplication) getActivity().getApplication();
			mDateStorage.setApplication(app);
		}
		mDesignManager = app.getDesignManager(app.getApplicationContext());
		mResourceContext = mDesignManager.getDesignContext();
		res = mResourceContext.getResources();
		mInflater = mDesignManager.getDesignInflater();		
		// Keeps the soft keyboard hidden when this activity's window takes focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		LogWriter.d(TAG, "onCreateView()");
		
		//リソースからViewを作成するための準備
		int frameid = mResourceContext.getResources().getIdentifier("search_input", "layout", mResourceContext.getPackageName());
		//フラグメント作成時に図柄に応じたResourceのViewを作成する。このViewをフレームに追加することで図柄を適用
		frame = (LinearLayout) mInflater.inflate(frameid,null);	
	
		
		int search_id = res.getIdentifier("search", "id", mResourceContext.getPackageName());
		search = (ImageButton) frame.findViewById(search_id);
		int searchButton_id = res.getIdentifier("SearchButton", "id", mResourceContext.getPackageName());
		searchButton = (ImageButton) frame.findViewById(searchButton_id);
		// Both search buttons share this listener, and onClick tells them apart by view id.
		search.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		int close_id = res.getIdentifier("close", "id", mResourceContext.getPackageName());
		close = (ImageButton) frame.findViewById(close_id);
		close.setOnClickListener(this);
		
		int start_day_button = res.getIdentifier("StartDayButton", "id", mResourceContext.getPackageName());
		startDate = (Button) frame.findViewById(start_day_button);

		int stop_day_button = res.getIdentifier("StopDayButton", "id", mResourceContext.getPackageName());
	    stopDate = (Button) frame.findViewById(stop_day_button);
		
		int title_edit = res.getIdentifier("TitleEdit", "id", mResourceContext.getPackageName());
		search_edit = (EditText) frame.findViewById(title_edit);
		// The date input drives the two date buttons. onClick reads their text back and expects a
		// "(" in each label.
		SearchDateInput datePicker = new SearchDateInput(mContext, startDate, stopDate);
		datePicker.settingButton();
		datePicker.settingButton();
		// The handler and interface passed here are whatever was set before this call, or null if
		// nothing was.
		datePicker.setHandler(mHandler);
		datePicker.setSearchInterface(mSearchInterface);
		Message msg = new Message();
		// Queues a scroll to page five each time the view is built; the empty message only
		// triggers the handler.
		hnd.sendMessage(msg);
		
		// When shown, the keyboard is closed for the view that holds focus; with nothing focused
		// there is nothing to close.
		if(mFlg){
			frame.setVisibility(View.VISIBLE);
			if(getActivity().getCurrentFocus()!=null){
				InputMethodManager mgr =
					(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
		}
		else
			frame.setVisibility(View.GONE);
		mCalFlipMana.setmViewId(-1);
		return frame;
	}
	@Override
	public void onClick(View v) {
		LogWriter.d(TAG, "onClick()");
		int id = v.getId();
		if(			   (id == search.getId())
					|| (id == searchButton.getId())
		){
			
			cr = mContext.getContentResolver();
			keyword = search_edit.getText().toString();
			strStartDate = startDate.getText().toString();
			strStopDate = stopDate.getText().toString();		


			// Only an exactly empty keyword is rejected; a keyword of spaces goes on to the
			// search.
			if(keyword.equals("")){
				Toast.makeText(mContext, getString(R.string.search_norequest), Toast.LENGTH_LONG).show();
			}
			else{
				// The user's locale short date format, which must match the date part of the
				// button labels.
				DateFormat format = android.text.format.DateFormat.getDateFormat(mContext);

				// Keeps only the text before the first "(" so the format can parse it. A label
				// without "(" makes indexOf return -1, and substring then throws.
				strStartDate = strStartDate.substring(0, strStartDate.indexOf("("));
				strStopDate = strStopDate.substring(0, strStopDate.indexOf("("));

				
				
				try {
					Date StartformatDate = format.parse(strStartDate);
					// The range is widened to the day before the start date. For example, a start
					// date of 86,400,000 ms becomes "0". A date that cannot be read starts no
					// search, as an empty keyword does.
					strStartDate = String.valueOf(StartformatDate.getTime() - DAY);

					// startCal keeps the unwidened date for the task. The widened string is kept
					// only for onFinish.
					startCal.setTimeInMillis( StartformatDate.getTime() );
				} catch (ParseException e) {
					Toast.makeText(mContext, getString(R.string.search_norequest), Toast.LENGTH_LONG).show();
					return;
				}
				try {
					Date StopformatDate = format.parse(strStopDate);
					// Widened by one day at the end. For example, a stop date of 0 ms becomes
					// "86400000".
					strStopDate = String.valueOf(  StopformatDate.getTime() + DAY  );

					endCal.setTimeInMillis(StopformatDate.getTime());
				} catch (ParseException e) {
					Toast.makeText(mContext, getString(R.string.search_norequest), Toast.LENGTH_LONG).show();
					return;
				}
				
				// Reached only after both dates parse; either parse failure returns early with the
				// same toast.
				testretrieval();
				InputMethodManager inputMethodManager=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
			}
		}
		
		else if(	   (id == close.getId())
		){
			// Closing hides the panel. The list adapter is emptied only if a search has already
			// created the list.
			frame.setVisibility(View.GONE);
			if(searchlist != null){
			SearchAdapter adp = (SearchAdapter)searchlist.getAdapter();
				adp.Destory();
				adp.clear();
				
			}
			search_edit.setText("");
			if(mScrollListener!=null){
				// The page number is set before the listener scrolls, and only when a listener is
				// registered.
				MainActivity.page = 3;
				mScrollListener.onPageThreeScroll();	
			}
			InputMethodManager inputMethodManager=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
		}
	}
    /**
     * Each search puts a new empty adapter on the list, replacing any earlier results. The adapter
     * also handles item clicks, and the task receives it to fill along with this fragment, the
     * resolver, the keyword and both calendars.
     */
    public void testretrieval(){
    	LogWriter.d(TAG, "testretrieval()");
		int search_list = mResourceContext.getResources().getIdentifier("search_list", "id", mResourceContext.getPackageName());
		searchlist = (ListView) frame.findViewById(search_list);
		
		int frameid = mResourceContext.getResources().getIdentifier("search_list_item_layout", "layout", mResourceContext.getPackageName());
		SearchAdapter sa = new SearchAdapter(mContext,keyword,0,new ArrayList<>(),this, frameid, mInflater, mResourceContext );
		searchlist.setAdapter(sa);
		searchlist.setOnItemClickListener(sa);
    	SearchEleDataTask task = new SearchEleDataTask(mContext,this,sa,cr,keyword,startCal,endCal,getActivity());
    	task.execute(1);
    }
    
    /**
     * A count of 0 shows the title line with the searched range and the no-result text; any other
     * count hides it.
     */
    public void onFinish(int num){
       	LogWriter.d(TAG, "onFinish()");
		int titletext = res.getIdentifier("TitleText", "id", mResourceContext.getPackageName());
    	if(num == 0){
    		((TextView)frame.findViewById(titletext)).setVisibility(View.VISIBLE);
    		
       	        Date datestart = new Date();
    	        Date dateEnd = new Date();        	        
    	        // Uses a fixed yyyy/MM/dd pattern, not the locale format that was parsed in
    	        // onClick.
    	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");   
    	        // Both strings must still be the millisecond values set in onClick, or parseLong
    	        // throws. Each has its widening DAY taken back, so the range shown is the requested one.
    	        datestart.setTime(Long.parseLong(strStartDate) + DAY);
    	        String sstart = dateFormat.format(datestart);
    	        dateEnd.setTime(Long.parseLong(strStopDate) - DAY);
    	        String send = dateFormat.format(dateEnd);
    	        
    	        
    		((TextView)frame.findViewById(titletext)).setText(sstart + " - "+ send  + " " + mContext.getString(R.string.search_noresulttext));
    	}
    	else
    		((TextView)frame.findViewById(titletext)).setVisibility(View.GONE);
    }
    
    /**
     * Stores the handler; onCreateView hands it to the date input it creates. It is forwarded at
     * once only if a date input is already held.
     */
    public void setHandler(Handler handler){
    	LogWriter.d(TAG, "setHandler()");
    	if(mSearchDateInput != null)
    		mSearchDateInput.setHandler(handler);
    	mHandler = handler;
    }
    /**
     * Affects only the next onCreateView; an existing view keeps its visibility.
     */
    public void setFlg(boolean flg){
    	LogWriter.d(TAG, "setFlg()");
    	mFlg = flg;
    }
    public void setSearchInterface(SearchInterface searchinterface){
    	LogWriter.d(TAG, "setSearchInterface()");
    	if(mSearchDateInput != null)
    		mSearchDateInput.setSearchInterface(searchinterface);
    	mSearchInterface = searchinterface;
    }
    /**
     * Holds one listener; adding another replaces the first.
     */
    public void addScrollListener(ScrollListener listener){
		mScrollListener = listener;
	}
	
	public void removeScrollListener(){
		mScrollListener= null;
	}  
}
