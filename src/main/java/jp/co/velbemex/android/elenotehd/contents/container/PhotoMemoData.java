/*
 * A photo memo list item that holds a title and the photo's file path, with string forms of the
 * base row id. setView inflates photo_memo_item into the row once, then shows the title, the
 * thumbnail and the file's last-modified date. The static setThumbnail is shared with
 * ExpPhotoMemoData, so both rows find thumbnails by the same rule.
 */
package jp.co.velbemex.android.elenotehd.contents.container;

import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;

/**
 * フォトメモ
 */
public class PhotoMemoData extends ListData {
    private String title;
    private String path;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Path of the photo */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The row id as a string; the same value as getRowid(). */
    public String getRowID() {
        return String.valueOf(getRowid());
    }

    public void setRowID(String rowID) {
        // A string that is not a number throws NumberFormatException, and the row id is left
        // unchanged.
        setRowid(Integer.parseInt(rowID));
    }

    @Override
    public void setView(LayoutInflater inflater, ViewGroup view) {
        LinearLayout subView = (LinearLayout) view.findViewById(R.id.photo_image_rl);
        if (subView == null) {
            subView = (LinearLayout) inflater.inflate(R.layout.photo_memo_item, null);
            view.addView(subView, LayoutParams.F_W_PARAMS);
        }

        ((TextView) subView.findViewById(R.id.ImageTitle)).setText(title);
        setThumbnail((ImageView) subView.findViewById(R.id.ImageView), path);
        // If the photo file no longer exists, the date text is empty. Otherwise its last-modified
        // time is shown in the SHORT date style of the default locale.
        File file = new File(path);
        ((TextView) subView.findViewById(R.id.ImageDay)).setText(file.exists()
                ? DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(file.lastModified())) : "");
    }

    /**
     * Shows the photo's thumbnail (VELBEMEX/PHOTO/Thumbnails/&lt;file name&gt;), or the default
     * picture when there is none.
     */
    static void setThumbnail(ImageView imageView, String path) {
        // Only the last path segment names the thumbnail. For example, "/sdcard/DCIM/a.jpg" gives
        // "a.jpg", looked up in the Thumbnails folder under external storage. A path with no '/'
        // uses the whole string. Because split drops trailing empty strings, a path ending in '/'
        // uses the folder name.
        String[] dividedFileName = path.split("/");
        Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/VELBEMEX/PHOTO/Thumbnails/"
                + dividedFileName[dividedFileName.length - 1]);
        // decodeFile returns null when the thumbnail is missing or cannot be decoded, and then the
        // default contact picture is shown.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.ic_contact_picture);
        }
    }
}
