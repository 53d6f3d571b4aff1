package jp.co.velbemex.android.elenotehd.contents;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.database.ContentDBHelper;

public class SelectTodoViewActivity extends Activity {

    LayoutInflater inflater;
    private Cursor cursor;
    private List<ViewData> viewDatas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_select_list);
        // Falls back to "google" when no save location has been stored, so only views for that
        // location are listed.
        SharedPreferences settings = getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", MODE_PRIVATE);
        String saveLocation = settings.getString("save_location", "google");
        final ContentDBHelper dbHelper = new ContentDBHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Column order here sets the cursor indexes read below: 0 is _id, 1 is calendar_name, 2 is
        // isVisibleTodo.
        cursor = db.query("CalendarViews"
                , new String[]{"_id", "calendar_name", "isVisibleTodo"}
                , "save_location=?", new String[]{saveLocation}, null, null, null);
        viewDatas = new ArrayList<ViewData>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ViewData viewData = new ViewData();
                viewData._id = cursor.getInt(0);
                viewData.name = cursor.getString(1);
                // Only a stored 1 counts as checked; 0 or any other value shows unchecked.
                viewData.isChecked = (cursor.getInt(2) == 1);
                viewDatas.add(viewData);
            }
            cursor.close();
        }
        // The database is closed once loaded; OK reopens it through the same dbHelper.
        db.close();
        inflater = LayoutInflater.from(this);
        ListView listView = (ListView) findViewById(R.id.selectList);
        // The adapter is backed by the same viewDatas list, so toggling an entry and calling
        // notifyDataSetChanged redraws its check image.
        final ViewAdapter adapter = new ViewAdapter(this, R.id.text1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Changes stay in memory only; nothing reaches the database until OK.
                viewDatas.get(position).isChecked = !viewDatas.get(position).isChecked;
                adapter.notifyDataSetChanged();
            }
        });

        Button okButton = (Button) findViewById(R.id.ok_button);
        Button cancelButton = (Button) findViewById(R.id.cancel_button);

        okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // Every loaded row is written, changed or not, matching by _id.
                    for (ViewData viewData : viewDatas) {
						ContentValues values = new ContentValues();
						values.put("isVisibleTodo", viewData.isChecked ? 1 : 0);
						db.update("CalendarViews", values, "_id=" + viewData._id, null);
                    }
                    db.close();
                    finish();
				}
        });
        cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    finish();
				}
        });
    }

    public class ViewData {
        public boolean isChecked = false;
        public String name;
        public int _id;
    }

    public class ViewAdapter extends ArrayAdapter<ViewData> {
        public ViewAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId, viewDatas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row view when the list provides one and inflates a new one only
            // otherwise.
            if (view == null) {
                view = inflater.inflate(R.layout.group_list_item, null);
            }
            TextView text = (TextView) view.findViewById(R.id.display_name);
            text.setText(viewDatas.get(position).name);
            ImageView imageCheck = (ImageView) view.findViewById(R.id.check);
            // Unchecked rows get the disabled "off" image and checked rows the "on" image; it is
            // set as the background, not the image source.
            if (!viewDatas.get(position).isChecked) {
                imageCheck.setBackgroundResource(R.drawable.btn_check_off_disable_focused);
            } else {
                imageCheck.setBackgroundResource(R.drawable.btn_check_on);
            }
            return view;
        }
    }
}
