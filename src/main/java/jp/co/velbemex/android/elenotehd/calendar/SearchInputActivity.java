/*
 * Collects a search keyword and a start and end date, then turns the date button labels into
 * epoch-millisecond strings. Button styling and the Ok and Cancel ids come from a design context
 * supplied by the application's DesignManager. SearchDateInputActivity wires the two date buttons.
 * onFinish passes a result list and the stored keyword and dates to SearchResultActivity as
 * extras.
 */
package jp.co.velbemex.android.elenotehd.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import jp.co.velbemex.android.elenotehd.EleNoteApplication;
import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.SearchResultData;
import jp.co.velbemex.android.elenotehd.calendar.util.DesignManager;
import jp.co.velbemex.android.elenotehd.calendar.util.SearchDateInputActivity;
import jp.co.velbemex.android.elenotehd.hd.calendar.DateStorageInfo;

public class SearchInputActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private DesignManager mDesignManager;
	private Context mResourceContext;
	private final DateStorageInfo mDateStorage = DateStorageInfo.getInstance();
	private String strStartDate, keyword, strStopDate;
	private Button startDate, stopDate;
	/**
	 * One day in milliseconds, 86,400,000, which fits in an int.
	 */
	private final int DAY = 24 * 60 * 60 * 1000 ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_input);
		mContext = this;

		EleNoteApplication app = mDateStorage.getApplication();
		// The application is cached in the shared DateStorageInfo. When it is not set yet, it is
		// taken from this activity and stored.
		if(app == null) {
			// アプリケーションが同定できない場合、改めて取得
			app = (EleNoteApplication)getApplication();
			mDateStorage.setApplication(app);
		}
		mDesignManager = app.getDesignManager(app.getApplicationContext());
		mResourceContext = mDesignManager.getDesignContext();

		// Ids are looked up by name in the design package. If a name is absent, getIdentifier
		// returns 0 and the findViewById result is used without a check.
		int okID = mResourceContext.getResources().getIdentifier("Ok", "id", mResourceContext.getPackageName());
		ImageButton okBtn = (ImageButton) findViewById(okID);
		okBtn.setOnClickListener(this);
		int cancelID = mResourceContext.getResources().getIdentifier("Cancel", "id", mResourceContext.getPackageName());
		ImageButton cancelBtn = (ImageButton) findViewById(cancelID);
		cancelBtn.setOnClickListener(this);

		startDate = (Button) findViewById(R.id.StartDayButton);
		stopDate = (Button) findViewById(R.id.StopDayButton);

		SearchDateInputActivity datePicker = new SearchDateInputActivity(mContext, startDate,stopDate);
		datePicker.settingButton();
	}

	@Override
	public void onClick(View v) {
		// Compares against the app's own R.id.Ok, while the listener was attached to the view
		// found through okID.
		if (v.getId() == R.id.Ok) {
			EditText tx = (EditText) findViewById(R.id.TitleEdit);
			keyword = tx.getText().toString();
			strStartDate = startDate.getText().toString();
			strStopDate = stopDate.getText().toString();

			if(keyword.equals("")) {
				Toast.makeText(this, getString(R.string.search_norequest),Toast.LENGTH_LONG).show();
			} else {
				DateFormat format = android.text.format.DateFormat.getDateFormat(mContext);
				// Labels must contain "("; the text before it is parsed with the device's short
				// date format. Without "(", indexOf gives -1 and substring throws.
				strStartDate = strStartDate.substring(0,strStartDate.indexOf("("));
				strStopDate = strStopDate.substring(0,strStopDate.indexOf("("));
				try {
					Date StartformatDate = format.parse(strStartDate);
					// If parsing fails, strStartDate keeps the trimmed label text rather than a
					// number.
					strStartDate = String.valueOf(StartformatDate.getTime());

				} catch (ParseException e) {
				}
				try {
					Date StopformatDate = format.parse(strStopDate);
					// One day is added so the range covers all of the end date. For example,
					// midnight of the end date becomes midnight of the next day.
					strStopDate = String.valueOf(StopformatDate.getTime() + DAY);

				} catch (ParseException e) {
					strStopDate = "0";
				}

			}
		}
		if (v.getId() == R.id.Cancel) {
			finish();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Passes a successful child result back to this activity's caller. This activity does
			// not finish here.
			setResult(RESULT_OK);
		}
	}

	public void onFinish(List<SearchResultData> dataparcelable, int num) {
		Intent intent = new Intent(this, SearchResultActivity.class);
		// Results are stored under the keys "0" to num-1, so num must not exceed the list size.
		// The receiver reads the count from "num".
		for(int i = 0 ; i < num ; i++) {
			intent.putExtra(String.valueOf(i), dataparcelable.get(i));
		}
		intent.putExtra("num" , num);
		intent.putExtra("enddate" , strStopDate);
		intent.putExtra("startdate" ,strStartDate);
		intent.putExtra("keyword", keyword);
		startActivity(intent);
	}
}
