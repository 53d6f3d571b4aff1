package jp.co.velbemex.android.elenotehd.hd;

import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;

public class CalendarDataUpdateState {
    /**
     * CONSTANTS
     */
    // 追加
    public static final int STATE_INSERT = 0;
    // 変更あり
    public static final int STATE_UPDATE = 1;
    // 削除あり
    public static final int STATE_DELETE = 2;
    
    /**
     * Fields
     */
    private int updateState;
    private int updateDataID;
    private boolean isTODO = false;
    private CalendarData deletedScheduleData;
    
    /**
     * Defaults to 0, which equals STATE_INSERT, until setUpdateState is called.
     */
    public int getUpdateState() {
        return updateState;
    }
    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }
    /**
     * Returns the stored data id; setUpdateData writes the same field.
     */
    public int getUpdateData() {
        return updateDataID;
    }
    public void setUpdateData(int updateData) {
        this.updateDataID = updateData;
    }
    public boolean isTODO() {
        return isTODO;
    }
    public void setTODO(boolean isTODO) {
        this.isTODO = isTODO;
    }
    public void setDeletedScheduleData(CalendarData deletedScheduleData) {
        this.deletedScheduleData = deletedScheduleData;
    }
    public CalendarData getDeletedScheduleData() {
        return this.deletedScheduleData;
    }
}
