/*
 * Decodes images from a content URI or a file path, either as quarter-size thumbnails or as
 * squares 98 pixels on a side. resizeSquareBitmap decodes the same file twice with one Options
 * object: the first pass reads only the bounds, and the second decodes a subsampled bitmap, which
 * is then centre-cropped and scaled through a Matrix.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapProcessing {

    /**
     * Edge length in pixels of the square made by resizeSquareBitmap; as a float it keeps the
     * divisions below fractional until they are cast.
     */
    private static final float SIZE = 98;

    /**
     * Uriから画像データ取得
     * @param cr <code> ContenctResolver </code>
     * @param image_uri uri
     * @param options 
     * @return
     */
    public static Bitmap loadBitmap(ContentResolver cr, Uri image_uri, BitmapFactory.Options options) {
        
        // Stays null when the URI cannot be opened or the stream cannot be decoded; the
        // IOException is only printed.
        Bitmap bitmap = null;
        try {
            InputStream is = cr.openInputStream(image_uri);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    public static Bitmap loadBitmap(String fileName, BitmapFactory.Options options){
        return BitmapFactory.decodeFile(fileName, options);
    }
    
    public static Bitmap loadThumbnailBitmap(String path){
        BitmapFactory.Options op = new BitmapFactory.Options();
        // A sample size of 4 keeps every fourth pixel in each direction, so a 2000x1600 file
        // decodes to 500x400.
        op.inSampleSize = 4;
        op.inJustDecodeBounds = false;
        Bitmap bitmap = loadBitmap(path, op);
        return bitmap;
    }
    
    /**
     * 画像読み込み処理
     * @param path パス
     * @return
     */
    public static Bitmap resizeSquareBitmap(String path){
        BitmapFactory.Options op = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels; it fills outWidth and outHeight, which the
        // sample size below is computed from.
        op.inJustDecodeBounds = true;
        loadBitmap(path, op);
        
        /* リサイズ処理 */
        int scale_y = (int) (op.outHeight / SIZE);
        int scale_x = (int)(op.outWidth / SIZE);
        // Example: 1600x800 gives scale_x 16 and scale_y 8, so inSampleSize is 16 and the decode
        // yields 100x50. Images under 98 pixels on both sides give 0, which the decoder treats as
        // 1.
        op.inSampleSize = Math.max(scale_y, scale_x); 

        op.inJustDecodeBounds = false;
        Bitmap bitmap = loadBitmap(path, op);
          
        if (bitmap != null) {
            int x = 0;
            int y = 0;
            Matrix matrix = new Matrix();
            // The longer edge is trimmed by half the difference; for 100x50, x becomes 25 and y
            // stays 0.
            if(bitmap.getWidth() > bitmap.getHeight()){
                x = (int)(bitmap.getWidth() - bitmap.getHeight()) / 2;
            }else if(bitmap.getWidth() < bitmap.getHeight()){
                y = (int)(bitmap.getHeight() - bitmap.getWidth()) / 2;
            }
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // For a 50-pixel side the factor is 98/50 = 1.96, bringing the crop up to 98x98;
            // larger crops are scaled down instead.
            matrix.setScale(SIZE/side, SIZE/side);
            // The crop is side x side, the shorter edge, starting at x and y so that it is
            // centred. Equal divisors keep the output square.
            bitmap = Bitmap.createBitmap(bitmap, x, y, side, side, matrix, true);
        }
        return bitmap;
    }
}
