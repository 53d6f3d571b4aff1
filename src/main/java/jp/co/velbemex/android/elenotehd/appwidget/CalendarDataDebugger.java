/*
 * Logs one CalendarData's id, title, start and end millis, all-day flag, rrule, color and calendar
 * id under this class's tag, and does nothing unless LogWriter.DEBUG is set.
 */
package jp.co.velbemex.android.elenotehd.appwidget;

import jp.co.velbemex.android.elenotehd.calendar.container.CalendarData;
import jp.co.velbemex.android.elenotehd.util.LogWriter;

/**
 * ウィジェット描画時の予定データのデバッグ出力（LogWriter.DEBUGの時だけ出る）
 */
final class CalendarDataDebugger {
    private static final String TAG = CalendarDataDebugger.class.getSimpleName();

    private CalendarDataDebugger() {
    }

    static void d(CalendarData data) {
        // Returning first avoids building the message when debugging is off.
        if (!LogWriter.DEBUG) {
            return;
        }
        // A null start or end time is printed as null instead of being dereferenced.
        LogWriter.d(TAG, "id=" + data.getId() + " title=" + data.getTitle()
                + " start=" + (data.getStartTime() == null ? null : data.getStartTime().getTime())
                + " end=" + (data.getEndTime() == null ? null : data.getEndTime().getTime())
                + " allDay=" + data.getAllDay() + " rrule=" + data.getRrule()
                + " color=" + data.getColor() + " calendarId=" + data.getCalendarId());
    }
}
