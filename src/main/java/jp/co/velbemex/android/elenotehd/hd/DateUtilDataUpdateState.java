/*
 * Describes one change to a date's settings: a long date value, an int payload, whether holiday or
 * colour settings changed (TYPE_ constants), and whether they were updated or deleted (STATE_
 * constants).
 */
package jp.co.velbemex.android.elenotehd.hd;

public class DateUtilDataUpdateState {
    public static int TYPE_HOLIDAY = 0;
    public static int TYPE_COLOR = 1;
    /**
     * These values differ from CalendarDataUpdateState, where update is 1 and delete is 2, so the
     * two sets must not be mixed.
     */
    public static int STATE_UPDATE = 0;
    public static int STATE_DELETE = 1;
    
    private int updateData;
    private long updateDate;
    private int updateState;
    
    /*
     * 0:休日設定変更
     * 1:色指定変更
     */
    private int updateType;
    
    public long getUpdateDate() {
        return updateDate;
    }
    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }
    public int getUpdateData() {
        return updateData;
    }
    public void setUpdateData(int updateData) {
        this.updateData = updateData;
    }
    public int getUpdateType() {
        return updateType;
    }
    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }
    public int getUpdateState() {
        return updateState;
    }
    public void setUpdateState(int updataState) {
        this.updateState = updataState;
    }
}
