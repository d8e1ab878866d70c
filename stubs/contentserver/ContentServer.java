/*
 * Stand-in for the content server (CDN) that the app downloads its catalog, search keywords, previews
 * and theme packs from. It is not part of the app: it serves the files of a folder on this machine over
 * HTTP, the way the app expects the server to behave (Last-Modified on every file, 404 for a missing
 * one, and the country lookup answered by a redirect whose fifth path segment is the country code).
 * The app reaches it only through its base-URL setting, never through a fixed address.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ContentServer {
    /** Requests under this path ask for the caller's country; the answer is a redirect. */
    private static final String COUNTRY_PATH = "/Rel/App/ThemeData/cy/";

    private final File root;
    private final String country;
    private final HttpServer server;

    /**
     * Serves the files below {@code root}; {@code country} is the code the country lookup answers.
     * Port 0 picks a free port.
     */
    public ContentServer(File root, String country, int port) throws IOException {
        this.root = root;
        this.country = country;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to put in the app's setting, ending with "/". */
    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        if (path.startsWith(COUNTRY_PATH) && !path.substring(COUNTRY_PATH.length()).equals(country)) {
            exchange.getResponseHeaders().set("Location", getBaseUrl() + COUNTRY_PATH.substring(1) + country);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        final File file = new File(root, path);
        if (path.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(file.lastModified())));
        final boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : file.length());
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }

    /** Standalone use: ContentServer FOLDER [PORT] [COUNTRY]. */
    public static void main(String[] args) throws IOException {
        final ContentServer server = new ContentServer(new File(args[0]),
                args.length > 2 ? args[2] : "TW", args.length > 1 ? Integer.parseInt(args[1]) : 8080).start();
        System.out.println("Serving " + args[0] + " at " + server.getBaseUrl());
    }
}
