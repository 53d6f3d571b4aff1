/*
 * Plain holder for one text_titles row: the SQLite rowid, the file name and the title, filled and
 * read by TextMemoDAO.
 */
package jp.co.velbemex.android.elenotehd.contents.container;

/**
 * テキストメモ (text_titles の1行)
 */
public class TextTitles {
    /**
     * Filled from the table's implicit rowid; it stays 0 on an instance that no matching row
     * filled.
     */
    private int rowid;
    private String filename;
    private String titlename;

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
}
