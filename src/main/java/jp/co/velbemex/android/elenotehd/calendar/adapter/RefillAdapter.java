/*
 * getView fills a row from the RefillData at its position and shows the image at once if the
 * images map already has it under that URL. Otherwise an ImageLoadTask downloads the URL off the
 * UI thread, then on the UI thread stores the bitmap in the map and shows it only if the row has
 * not been rebound to another entry meanwhile. Failed downloads are not cached, so the next bind
 * of that row tries again.
 */
package jp.co.velbemex.android.elenotehd.calendar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.calendar.container.RefillData;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * Adapter showing each refill (design app) as a row with its image, name and description. The
 * image is fetched from its URL in the background and kept for the life of the adapter.
 */
public class RefillAdapter extends ArrayAdapter<RefillData> {

    private final List<RefillData> list;

    private final LayoutInflater inflater;

    private final int layoutId;

    /** 取得済みの画像（URLごと） */
    private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

    /**
     * コンストラクタ
     * @param context Context
     * @param textViewResourceId レイアウトID
     * @param objects リフィルリスト
     */
    public RefillAdapter(Context context, int textViewResourceId,
            List<RefillData> objects) {
        super(context, textViewResourceId, objects);
        this.list = objects;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = textViewResourceId;
    }

    /**
     * リストの1行のViewを生成する.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
        }

        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView desc = (TextView) convertView.findViewById(R.id.desc);
        name.setTextColor(Color.BLACK);
        desc.setTextColor(Color.DKGRAY);

        RefillData data = this.list.get(position);
        name.setText(data.getName());
        desc.setText(data.getDesc());

        // The tag tells a recycled row which image it is waiting for.
        img.setTag(data.getImg());
        Bitmap bitmap = images.get(data.getImg());
        // Setting a bitmap that may be null clears the image a recycled row showed for its
        // previous entry.
        img.setImageBitmap(bitmap);
        // A null URL starts no download, and the row stays without an image.
        if (bitmap == null && data.getImg() != null) {
            new ImageLoadTask(img).execute(data.getImg());
        }

        return convertView;
    }

    /**
     * 画像をURLから取得する
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private final ImageView view;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it on the UI
         * thread.
         */
        private String url;

        ImageLoadTask(ImageView view) {
            this.view = view;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            url = params[0];
            InputStream is = null;
            try {
                is = new URL(url).openStream();
                // decodeStream yields null for data it cannot decode, and onPostExecute treats
                // that like a failed download.
                return BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                LogWriter.d("RefillAdapter", "image load failed " + url);
                return null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null) {
                return;
            }
            images.put(url, result);
            // A recycled view now tagged with another URL keeps its current image, while this
            // bitmap stays cached for when the row is bound again.
            if (url.equals(view.getTag())) {
                view.setImageBitmap(result);
            }
        }
    }
}
