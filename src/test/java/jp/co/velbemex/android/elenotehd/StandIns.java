package jp.co.velbemex.android.elenotehd;

import com.android.providers.calendar.CalendarProvider;
import com.google.calendar.HolidayFeedServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.robolectric.Robolectric;

import refillserver.RefillServer;

/**
 * What a device has around the app, put in place by the host (AppLauncher and the tests) before the
 * app first opens its calendar database: the device's calendar provider under com.android.calendar,
 * and one server on 127.0.0.1 for the holiday feed and the refill catalogue, which the app's
 * unchanged URLs reach through the JVM's HTTP proxy.
 */
public final class StandIns {
    private static HttpServer server;

    private StandIns() {
    }

    public static synchronized void install() throws IOException {
        // Registered on every call: each test runs in a new Robolectric environment, so the
        // provider has to be registered again.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
        // The server is static, so it starts once per JVM and serves every later test. Port 0 lets
        // the system pick a free port.
        if (server == null) {
            // A backlog of 0 leaves the queue length to the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            HolidayFeedServer.addTo(server);
            RefillServer.addTo(server);
            server.start();
        }
        // These properties send plain-HTTP requests through the local server. HTTPS requests are
        // not covered by them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }
}
