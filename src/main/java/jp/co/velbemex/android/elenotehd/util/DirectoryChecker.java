/*
 * Small helpers for text and external storage: a test for empty text, existence checks for the
 * storage root and for files, directory creation beneath the storage root, and a free-space query
 * in kilobytes.
 */
package jp.co.velbemex.android.elenotehd.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * SDカードチェッククラス
 * 
 */
public class DirectoryChecker {

    /**
     * 文字列チェック
     * @param changeTitle
     * @return boolean(true:値あり、false:値なし)
     */
    public static boolean hasText(String changeTitle){
        // Text made only of whitespace counts as empty, because the comparison runs on the trimmed
        // value.
        String str = changeTitle.trim();
        if(str.equals("") || str == null)
            return false;
        else
            return true;
    }
    
    /**
     * SDカード存在チェック
     * @return
     */
    public static boolean isSDcard(){
        boolean isSDcard = false;
        File file = Environment.getExternalStorageDirectory();
        File sdFile = new File(file.toString() + "/");
        if(sdFile.exists()){
            isSDcard = true;
        }
        return isSDcard;
    }
    
    /**
     * 指定ディレクトリ作成処理
     * @param path
     */
    public static void createDir(String path){
        File file = Environment.getExternalStorageDirectory();
        // path is relative to the external storage root; mkdirs also creates any missing parent
        // folders.
        File newFile = new File(file.toString() + "/" + path);
        if(!newFile.exists()){
            newFile.mkdirs();
        }
    }
    
    /**
     * SDカードの空き容量取得処理
     * @return value(KB)
     */
    public static long getRestVal(){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        StatFs fs = new StatFs(path);
        // The cast to long comes before the multiplication so the product stays out of int range;
        // for example 4096-byte blocks times 1000 free blocks is 4096000 bytes, or 4000 KB.
        return (long)fs.getBlockSize() * fs.getAvailableBlocks() / 1024;
    }
    
    /**
     * ファイルの存在チェック
     * @param filePath
     * @return
     */
    public static boolean isExistsFile(String filePath){
        boolean isExists = false;
        // A null or empty path returns false without touching the file system.
        if(filePath != null && !filePath.equals("")){
            File file = new File(filePath);
            isExists = file.exists();
        }
        return isExists;
    }
}
