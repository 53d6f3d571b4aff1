/*
 * Describes one backup folder offered for restore: its name and path, and the name and path of
 * each database file found in it, for calendar, main, contents, information, shukatsu and mAge. It
 * also carries three flags that say which kinds of backup the folder holds. The accessors store
 * and return values with no checks, so nothing here makes the flags agree with the paths that are
 * set. setView shows the folder name and the folder's last-modified date and time.
 */
package jp.co.velbemex.android.elenotehd.contents.container;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import jp.co.velbemex.android.elenotehd.R;
import jp.co.velbemex.android.elenotehd.util.LayoutParams;

/**
 * リストア候補 (one backup folder and the database files found in it)
 */
public class RestoreData extends ListData {
    private String name;
    private String path;
    /**
     * Set through setCalendarDbFileName and setCalendarDbFilePath but read through
     * getCalendarDbName and getCalendarDbPath. The main, contents, information and shukatsu fields
     * follow the same set...File / get... naming split.
     */
    private String calendarDbName;
    private String calendarDbPath;
    private String mainDbName;
    private String mainDbPath;
    private String contentsDbName;
    private String contentsDbPath;
    private String informationDbName;
    private String informationDbPath;
    private String shukatsuDbName;
    private String shukatsuDbPath;
    /**
     * The mAge accessors keep the field's m prefix, as getmAgeDbBackupFile and
     * setmAgeDbBackupFilePath.
     */
    private String mAgeDbBackupFile;
    private String mAgeDbBackupFilePath;
    /**
     * All three flags default to false, and each is set on its own with no link to the others.
     */
    private boolean elenoteBackupFile;
    private boolean shukatsuBackupFile;
    private boolean ageBackupFile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCalendarDbName() {
        return calendarDbName;
    }

    public void setCalendarDbFileName(String calendarDbName) {
        this.calendarDbName = calendarDbName;
    }

    public String getCalendarDbPath() {
        return calendarDbPath;
    }

    public void setCalendarDbFilePath(String calendarDbPath) {
        this.calendarDbPath = calendarDbPath;
    }

    public String getMainDbName() {
        return mainDbName;
    }

    public void setMainDbFileName(String mainDbName) {
        this.mainDbName = mainDbName;
    }

    public String getMainDbPath() {
        return mainDbPath;
    }

    public void setMainDbFilePath(String mainDbPath) {
        this.mainDbPath = mainDbPath;
    }

    public String getContentsDbName() {
        return contentsDbName;
    }

    public void setContentsDbFileName(String contentsDbName) {
        this.contentsDbName = contentsDbName;
    }

    public String getContentsDbPath() {
        return contentsDbPath;
    }

    public void setContentsDbFilePath(String contentsDbPath) {
        this.contentsDbPath = contentsDbPath;
    }

    public String getInformationDbName() {
        return informationDbName;
    }

    public void setInformationDbFileName(String informationDbName) {
        this.informationDbName = informationDbName;
    }

    public String getInformationDbPath() {
        return informationDbPath;
    }

    public void setInformationDbFilePath(String informationDbPath) {
        this.informationDbPath = informationDbPath;
    }

    public String getShukatsuDbName() {
        return shukatsuDbName;
    }

    public void setShukatsuDbFileName(String shukatsuDbName) {
        this.shukatsuDbName = shukatsuDbName;
    }

    public String getShukatsuDbPath() {
        return shukatsuDbPath;
    }

    public void setShukatsuDbFilePath(String shukatsuDbPath) {
        this.shukatsuDbPath = shukatsuDbPath;
    }

    public String getmAgeDbBackupFile() {
        return mAgeDbBackupFile;
    }

    public void setmAgeDbBackupFile(String mAgeDbBackupFile) {
        this.mAgeDbBackupFile = mAgeDbBackupFile;
    }

    public String getmAgeDbBackupFilePath() {
        return mAgeDbBackupFilePath;
    }

    public void setmAgeDbBackupFilePath(String mAgeDbBackupFilePath) {
        this.mAgeDbBackupFilePath = mAgeDbBackupFilePath;
    }

    public boolean getElenoteBackupFile() {
        return elenoteBackupFile;
    }

    public void setElenoteBackupFile(boolean elenoteBackupFile) {
        this.elenoteBackupFile = elenoteBackupFile;
    }

    public boolean getShukatsuBackupFile() {
        return shukatsuBackupFile;
    }

    public void setShukatsuBackupFile(boolean shukatsuBackupFile) {
        this.shukatsuBackupFile = shukatsuBackupFile;
    }

    /**
     * This flag's getter uses the is prefix, while the other two flags use get.
     */
    public boolean isAgeBackupFile() {
        return ageBackupFile;
    }

    public void setAgeBackupFile(boolean ageBackupFile) {
        this.ageBackupFile = ageBackupFile;
    }

    @Override
    public void setView(LayoutInflater inflater, ViewGroup view) {
        // Finding restoreItemLayout means the row was filled before, so a recycled row is not
        // given a second copy of bk_restore_item.
        LinearLayout subView = (LinearLayout) view.findViewById(R.id.restoreItemLayout);
        if (subView == null) {
            subView = (LinearLayout) inflater.inflate(R.layout.bk_restore_item, null);
            view.addView(subView, LayoutParams.F_W_PARAMS);
        }

        ((TextView) subView.findViewById(R.id.restore_file_name)).setText(name);
        // A missing folder leaves the timestamp empty. getDateTimeInstance uses the locale's
        // default date and time styles, so this row shows the time as well as the date.
        File dir = new File(path);
        ((TextView) subView.findViewById(R.id.backup_file_timestamp)).setText(dir.exists()
                ? DateFormat.getDateTimeInstance().format(new Date(dir.lastModified())) : "");
    }
}
