/*
 * Plain holder for one voice_titles row: the SQLite rowid, file name, title and recording time,
 * all strings except the rowid, matching the text columns the table is created with.
 */
package jp.co.velbemex.android.elenotehd.contents.container;

/**
 * ボイスメモ (voice_titles の1行)
 */
public class VoiceTitles {
    /**
     * Filled from the table's implicit rowid, since voice_titles declares no key column.
     */
    private int rowid;
    private String filename;
    private String titlename;
    private String recordtime;

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getTitlename() {
        return titlename;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    /** Recording length, "mm:ss" or "hh:mm:ss". */
    public String getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(String recordtime) {
        this.recordtime = recordtime;
    }
}
