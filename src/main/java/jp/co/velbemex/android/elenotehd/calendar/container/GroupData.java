/*
 * Mutable holder for a group's int id, display name and int color, set through setters; only the
 * id has a getter.
 */
package jp.co.velbemex.android.elenotehd.calendar.container;

/**
 * カレンダーグループ（Calendars テーブルの1行：ID、表示名、色）
 */
public class GroupData {
	private int id;
	private String displayName;
	private int color;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
