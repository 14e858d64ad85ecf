// Stand-in for the app's web server, which can't be had here: a small static file server that
// serves the files of stubs/web on 127.0.0.1 (the port that the app's string resources name),
// with their Last-Modified dates. Run it with: java stubs/server/stubserver/StubWebServer.java
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public final class StubWebServer {

    public static final int PORT = 8765;

    private StubWebServer() {
    }

    public static void main(String[] args) throws IOException {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/web"), PORT);
        System.out.println("Serving on http://127.0.0.1:" + PORT + "/");
    }

    /**
     * Starts serving root on the port, or returns null when the port is already taken (by a server
     * that runs already).
     */
    public static HttpServer start(Path root, int port) throws IOException {
        final Path base = root.toAbsolutePath().normalize();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException alreadyRunning) {
            return null;
        }
        server.createContext("/", exchange -> serve(base, exchange));
        server.start();
        return server;
    }

    private static void serve(Path base, HttpExchange exchange) throws IOException {
        Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type",
                name.endsWith(".wav") ? "audio/wav" : "text/plain; charset=UTF-8");
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(Files.getLastModifiedTime(file).toMillis()).atZone(ZoneOffset.UTC)));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
