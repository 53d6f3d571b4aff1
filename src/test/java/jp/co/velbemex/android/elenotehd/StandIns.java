package jp.co.velbemex.android.elenotehd;

import com.android.providers.calendar.CalendarProvider;
import com.google.calendar.HolidayFeedServer;

import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * What a device has around the app, put in place by the host (AppLauncher and the tests) before the
 * app first opens its calendar database: the device's calendar provider under com.android.calendar,
 * and the holiday feed server, which the app's unchanged feed URL reaches through the JVM's HTTP proxy.
 */
final class StandIns {
    private static HolidayFeedServer feed;

    private StandIns() {
    }

    static void install() throws IOException {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
        if (feed == null) {
            feed = HolidayFeedServer.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(feed.getPort()));
    }
}
