/*
 * Shows a grid of colour swatches in an AlertDialog and records the tapped colour. One constructor
 * offers the date frame colours from resources behind a leading NO_COLOR entry. The other offers
 * event colours chosen by the save_location preference and paints each pick onto a Button. Both
 * build the grid in init, whose click handler stores the colour through setCurrentColor and then
 * either hands the dialog to the listener as a positive click or dismisses it; callers read the
 * choice with getCurrentColor.
 */
package jp.co.velbemex.android.elenotehd.calendar.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import jp.co.velbemex.android.elenotehd.R;

/**
 * 色選択ダイアログ
 * 日付の色（「なし」=-1 を含む）と、グループの色（ボタンに選んだ色を塗る）の二通りで使う。
 */
public class ColorPicker extends AlertDialog {
    /** 色なし */
    private static final int NO_COLOR = -1;

    /**
     * Palette in grid order; the GridView position indexes it directly.
     */
    private final int[] colors;
    private final Button target;
    private int currentColor;
    private DialogInterface.OnClickListener listener;

    /**
     * 日付の色を選ぶ（先頭は「なし」）
     */
    public ColorPicker(Context context) {
        super(context);
        int[] frameColors = context.getResources().getIntArray(R.array.date_frame_colors);
        colors = new int[frameColors.length + 1];
        colors[0] = NO_COLOR;
        // Shifts the resource colours one slot right so index 0 is NO_COLOR; a resource array of n
        // colours gives n + 1 swatches.
        System.arraycopy(frameColors, 0, colors, 1, frameColors.length);
        target = null;
        currentColor = NO_COLOR;
        init(context);
    }

    /**
     * グループの色を選び、targetに塗る
     * 保存先に応じたイベントの色一覧から選ぶ。初期値はtargetの現在の背景色。
     */
    public ColorPicker(Context context, Button target) {
        super(context);
        if (context.getSharedPreferences("jp.co.velbemex.android.elenotehd.preference", Activity.MODE_PRIVATE)
                .getString("save_location", "google").equals("google")) {
            colors = context.getResources().getIntArray(R.array.event_colors);
        } else {
            colors = context.getResources().getIntArray(R.array.local_event_colors);
        }
        this.target = target;
        // The initial colour is the target's fill only when its background is a plain
        // ColorDrawable; any other drawable starts at the palette's first colour.
        Drawable background = target.getBackground();
        if (background instanceof ColorDrawable) {
            currentColor = ((ColorDrawable) background).getColor();
        } else {
            currentColor = colors[0];
        }
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.color_picker, null);
        GridView colorList = (GridView) view.findViewById(R.id.colorList);
        colorList.setAdapter(new ColorAdapter(context));
        colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The colour is stored and painted before the listener runs, so the listener can
                // read it with getCurrentColor.
                setCurrentColor(colors[position]);
                // With a listener set, this code does not dismiss; the dialog stays open unless
                // the listener closes it.
                if (listener != null) {
                    listener.onClick(ColorPicker.this, BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
        setView(view);
        // The Cancel button has no listener; closing this way leaves currentColor at the last
        // tapped or initial value, and a colour already painted on target stays.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    /**
     * 色が選ばれた時のリスナー
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int color) {
        currentColor = color;
        // Only the Button constructor sets target; in date-colour mode the value is just stored.
        if (target != null) {
            target.setBackgroundColor(color);
        }
    }

    private class ColorAdapter extends BaseAdapter {
        private final Context context;
        private final int size;

        ColorAdapter(Context context) {
            this.context = context;
            // 48 density-independent pixels converted to pixels; on a density 2.0 screen each
            // swatch is 96 by 96.
            size = (int) (48 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int position) {
            return colors[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled TextView when given; each branch resets background and text so a
            // reused swatch does not keep the previous position's look.
            TextView swatch = (TextView) convertView;
            if (swatch == null) {
                swatch = new TextView(context);
                swatch.setLayoutParams(new GridView.LayoutParams(size, size));
                swatch.setGravity(Gravity.CENTER);
            }
            // NO_COLOR is shown as a white swatch with the off label instead of being used as a
            // fill.
            if (colors[position] == NO_COLOR) {
                swatch.setBackgroundColor(Color.WHITE);
                swatch.setTextColor(Color.BLACK);
                swatch.setText(R.string.color_setting_off);
            } else {
                swatch.setBackgroundColor(colors[position]);
                swatch.setText("");
            }
            return swatch;
        }
    }
}
