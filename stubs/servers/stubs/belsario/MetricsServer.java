package stubs.belsario;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the casting SDK's metrics destinations, on loopback: records each
 * {@code GET <path>?data=<Base64 JSON>} as the path and the decoded JSON, and answers 200.
 */
public class MetricsServer {

    /** One received event. */
    public static class Hit {
        public final String path;
        public final String json;

        Hit(String path, String json) {
            this.path = path;
            this.json = json;
        }

        @Override
        public String toString() {
            return path + " " + json;
        }
    }

    private final HttpServer server;
    public final List<Hit> hits = new CopyOnWriteArrayList<>();

    public MetricsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public MetricsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        // Every path gets {} here, where Mixpanel's track endpoint answers 1 for an accepted event
        // and 0 for a rejected one.
        if (query == null || !query.startsWith("data=")) {
            ConfigServer.send(exchange, 400, "{}");
            return;
        }
        String data = query.substring(5);
        hits.add(new Hit(exchange.getRequestURI().getPath(), new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)));
        ConfigServer.send(exchange, 200, "{}");
    }
}
