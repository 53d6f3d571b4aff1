/*
 * Holds the values of one schedule event as plain fields behind getter and setter pairs, with no
 * logic, checks or links between fields. Each field keeps the Java default (0 or null) until its
 * setter runs.
 */
package jp.co.velbemex.android.elenotehd.hd.calendar;

public class WeeklyCursorData {
 
	
	/**
	 * Type code for the schedule entry; it is stored and returned unchanged, with no check against
	 * a set of allowed values.
	 */
	private int SCHE_TYPE;

	public int getSCHE_TYPE() {
		return SCHE_TYPE;
	}

	public void setSCHE_TYPE(int sCHE_TYPE) {
		SCHE_TYPE = sCHE_TYPE;
	}

	// ID
    private int WCD_ID;
    // カレンダーID
    private int WCD_CALENDAR_ID;
    // タイトル
    private String WCD_TITLE;
    // 場所
    private String WCD_EVENT_LOCATION;
    // 説明
    private String WCD_DESCRIPTION;
    // イベント開始時刻
    private long WCD_DTSTART;
    // イベント終了時刻
    private long WCD_DTEND;
    // イベントのタイムゾーン
    private String WCD_EVENT_TIME_ZONE;
    // イベント期間
    private String WCD_DURATION;
    // 終日
    private int WCD_ALL_DAY;
    // アラームの有無
    private int WCD_HAS_ALARM;
    // 繰返しルール
    private String WCD_RRULE;
    // 繰り返しの最終日
    private int WCD_LAST_DATE;
    // 予定ステータス
    private int WCD_EVENT_STATUS;
    // 変更ID
    private String WCD_SYNC_ID;
    // 特定日時 開始時刻
    private int WCD_ORIGINAL_INSANCE_TIME;
    // 特定日時 終日
    private int WCD_ORIGINAL_ALL_DAY;
    // 色
    private int WCD_COLOR;
    
    /**
     * Time value kept apart from WCD_DTSTART; its setter and getter only store and return it, so
     * no other field is derived from it.
     */
    private long WCD_STIME;

    /**
     * The CN_ accessors read and write the WCD_ID field, and the CN_CALENDAR_ID pair below reads
     * and writes WCD_CALENDAR_ID, so both prefixes name the same stored values.
     */
    public void setCN_ID(int cN_ID) {
        WCD_ID = cN_ID;
    }

    public int getCN_ID() {
        return WCD_ID;
    }

    public void setCN_CALENDAR_ID(int cN_CALENDAR_ID) {
        WCD_CALENDAR_ID = cN_CALENDAR_ID;
    }

    public int getCN_CALENDAR_ID() {
        return WCD_CALENDAR_ID;
    }
    /**
     * 標題を設定します
     * @param wCD_TITLE 標題をセットします
     */
    public void setWCD_TITLE(String wCD_TITLE) {
        this.WCD_TITLE = wCD_TITLE;
    }
    /**
     * 標題を取得します
     * @return 標題
     */
    public String getWCD_TITLE() {
        return WCD_TITLE;
    }

    /**
     * The accessor name drops the underscore between EVENT and LOCATION but still reads and writes
     * WCD_EVENT_LOCATION.
     */
    public void setWCD_EVENTLOCATION(String wCD_EVENTLOCATION) {
        this.WCD_EVENT_LOCATION = wCD_EVENTLOCATION;
    }

    public String getWCD_EVENTLOCATION() {
        return WCD_EVENT_LOCATION;
    }

    public void setWCD_DESCRIPTION(String wCD_DESCRIPTION) {
        this.WCD_DESCRIPTION = wCD_DESCRIPTION;
    }

    public String getWCD_DESCRIPTION() {
        return WCD_DESCRIPTION;
    }

    /**
     * Start and end are kept as separate long values; nothing here checks that end is not before
     * start, or derives either one from WCD_DURATION.
     */
    public void setWCD_DTSTART(long wCD_DTSTART) {
        this.WCD_DTSTART = wCD_DTSTART;
    }

    public long getWCD_DTSTART() {
        return WCD_DTSTART;
    }

    public void setWCD_DTEND(long wCD_DTEND) {
        this.WCD_DTEND = wCD_DTEND;
    }

    public long getWCD_DTEND() {
        return WCD_DTEND;
    }

    public void setWCD_EVENT_TIME_ZONE(String wCD_EVENT_TIME_ZONE) {
        this.WCD_EVENT_TIME_ZONE = wCD_EVENT_TIME_ZONE;
    }

    public String getWCD_EVENT_TIME_ZONE() {
        return WCD_EVENT_TIME_ZONE;
    }

    public void setWCD_DURATION(String wCD_DURATION) {
        this.WCD_DURATION = wCD_DURATION;
    }

    public String getWCD_DURATION() {
        return WCD_DURATION;
    }

    /**
     * All-day and alarm values are plain ints kept as passed, with no restriction to 0 or 1.
     */
    public int getWCD_ALL_DAY() {
        return WCD_ALL_DAY;
    }

    public void setWCD_ALL_DAY(int wCD_ALL_DAY) {
        this.WCD_ALL_DAY = wCD_ALL_DAY;
    }

    public void setWCD_HAS_ALARM(int wCD_HAS_ALARM) {
        this.WCD_HAS_ALARM = wCD_HAS_ALARM;
    }

    public int getWCD_HAS_ALARM() {
        return WCD_HAS_ALARM;
    }

    /**
     * The repeat rule is kept as raw text; nothing in this holder parses it.
     */
    public void setWCD_RRULE(String wCD_RRULE) {
        this.WCD_RRULE = wCD_RRULE;
    }

    public String getWCD_RRULE() {
        return WCD_RRULE;
    }

    public void setWCD_LAST_DATE(int wCD_LAST_DATE) {
        this.WCD_LAST_DATE = wCD_LAST_DATE;
    }

    public int getWCD_LAST_DATE() {
        return WCD_LAST_DATE;
    }

    public void setWCD_EVENT_STATUS(int wCD_EVENT_STATUS) {
        WCD_EVENT_STATUS = wCD_EVENT_STATUS;
    }

    public int getWCD_EVENT_STATUS() {
        return WCD_EVENT_STATUS;
    }

    /**
     * Sync ID text, which stays null when its setter is never called.
     */
    public void setWCD_SYNC_ID(String wCD_SYNC_ID) {
        WCD_SYNC_ID = wCD_SYNC_ID;
    }

    public String getWCD_SYNC_ID() {
        return WCD_SYNC_ID;
    }

    public void setWCD_ORIGINAL_INSANCE_TIME(int original_insance_time) {
        WCD_ORIGINAL_INSANCE_TIME = original_insance_time;
    }

    public int getWCD_ORIGINAL_INSANCE_TIME() {
        return WCD_ORIGINAL_INSANCE_TIME;
    }

    public void setWCD_ORIGINAL_ALL_DAY(int original_all_day) {
        WCD_ORIGINAL_ALL_DAY = original_all_day;
    }

    public int getWCD_ORIGINAL_ALL_DAY() {
        return WCD_ORIGINAL_ALL_DAY;
    }

    /**
     * Colour is stored as a single int and returned unchanged.
     */
    public void setWCD_COLOR(int color) {
        WCD_COLOR = color;
    }

    public int getWCD_COLOR() {
        return WCD_COLOR;
    }
	public void setWCD_STIME(long miniteTime) {
		this.WCD_STIME = miniteTime;
	}
	public long getWCD_STIME(){
		return this.WCD_STIME;
	}
}
