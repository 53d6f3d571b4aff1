// Stand-in for the refill (design) catalogue server, which can't be had: a small HTTP server on
// 127.0.0.1 that serves the catalogue file kept beside it (refill.json) and the images it names.
// The app's URL (R.string.refill_url) reaches it through the JVM's http.proxyHost/http.proxyPort,
// which the start (AppLauncher) and the tests set through StandIns.
package refillserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class RefillServer {
    /** The folder of this file, which holds the catalogue and its images. */
    private static final File FILES = new File("stubs/refillserver");

    /** Answers the catalogue's paths (/elenotehd/...) on the given server. */
    public static void addTo(HttpServer server) {
        server.createContext("/elenotehd/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Answers a GET with the file of the path's last segment: the catalogue or an image. */
    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(FILES, path.substring(path.lastIndexOf('/') + 1));
        boolean served = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                && (file.getName().endsWith(".json") || file.getName().endsWith(".png"));
        byte[] body = served ? Files.readAllBytes(file.toPath()) : ("no such file: " + path).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type",
                !served ? "text/plain" : file.getName().endsWith(".png") ? "image/png" : "application/json");
        exchange.sendResponseHeaders(served ? 200 : 404, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
