/*
 * Holds one event's fields as public strings, with no behaviour of its own.
 */
package jp.co.velbemex.android.elenotehd.calendar.util;

class ListData {
	public String	title;
	public String	dts;
	public String	dte;
	public String	allDay;
	public String	eventLocation;
	public String	description;
	public String	_id;
	public String	color;
}
