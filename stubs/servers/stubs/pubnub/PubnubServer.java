package stubs.pubnub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the PubNub publish/subscribe service, on loopback, answering the HTTP requests the
 * PubNub v3 client jar sends: {@code /time/0}, {@code /publish/{pub}/{sub}/{sig}/{channel}/0/{message}},
 * the long-polled {@code /v2/subscribe/{sub}/{channels}/0?tt={timetoken}} and the presence
 * {@code leave}/{@code heartbeat} calls. Messages are kept in order with a timetoken each; a
 * subscriber gets those on its channels after its timetoken. The SDK finds it through the system
 * property {@code belsario.pubnub.origin} ({@link #origin()}).
 */
public class PubnubServer {

    /** One published message. */
    public static class Message {
        public final long timetoken;
        public final String channel;
        public final String json;

        Message(long timetoken, String channel, String json) {
            this.timetoken = timetoken;
            this.channel = channel;
            this.json = json;
        }
    }

    private static final long HOLD_MS = 5000;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "pubnub-standin");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Message> messages = new ArrayList<>();
    /**
     * Timetokens here count up by one per publish from this fixed start, and /time returns the
     * last one. PubNub's are the current time in 100-nanosecond units, so they also move when
     * nothing is published.
     */
    private long lastTimetoken = 15000000000000000L;
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public PubnubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public PubnubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String origin() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Publishes as another client (the TV app) would. */
    public synchronized long publish(String channel, String json) {
        messages.add(new Message(++lastTimetoken, channel, json));
        notifyAll();
        return lastTimetoken;
    }

    /** The messages published on a channel so far, as JSON text. */
    public synchronized List<String> messages(String channel) {
        List<String> found = new ArrayList<>();
        for (Message message : messages) {
            if (message.channel.equals(channel)) {
                found.add(message.json);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getRawPath());
        String[] parts = exchange.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = decode(parts[i]);
        }
        try {
            if (parts[0].equals("time")) {
                send(exchange, "[" + now() + "]");
            } else if (parts[0].equals("publish") && parts.length >= 7) {
                // The publish key, subscribe key and signature in the path are not checked here,
                // where PubNub rejects unknown keys.
                send(exchange, "[1,\"Sent\",\"" + publish(parts[4], parts[6]) + "\"]");
            } else if (parts[0].equals("v2") && parts.length >= 4 && parts[1].equals("subscribe")) {
                String tt = param(exchange.getRequestURI().getQuery(), "tt");
                send(exchange, subscribe(Arrays.asList(parts[3].split(",")), tt == null ? 0 : Long.parseLong(tt)));
            } else if (parts[0].equals("v2") && parts.length >= 7 && parts[1].equals("presence")) {
                // Presence leave and heartbeat calls are acknowledged but not recorded; nothing
                // here keeps track of who is subscribed, as PubNub's presence does.
                send(exchange, "{\"status\":200,\"message\":\"OK\",\"action\":\"" + parts[6] + "\",\"service\":\"Presence\"}");
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (InterruptedException | IOException e) {
            exchange.close();
        }
    }

    private synchronized long now() {
        return lastTimetoken;
    }

    /**
     * Waits (a while) for messages on the channels after the timetoken and answers in the v2
     * subscribe form {@code {"t":{"t","r"},"m":[{"c": channel, "d": message, "p": {"t","r"} ...}]}};
     * timetoken 0 asks for the current timetoken only.
     */
    private synchronized String subscribe(List<String> channels, long timetoken) throws InterruptedException {
        long until = System.currentTimeMillis() + HOLD_MS;
        StringBuilder found = new StringBuilder();
        while (timetoken != 0) {
            for (Message message : messages) {
                if (message.timetoken > timetoken && channels.contains(message.channel)) {
                    found.append(found.length() == 0 ? "" : ",")
                            .append("{\"a\":\"1\",\"f\":0,\"c\":\"").append(message.channel).append("\"")
                            .append(",\"d\":").append(message.json)
                            .append(",\"p\":{\"t\":\"").append(message.timetoken).append("\",\"r\":1}}");
                }
            }
            long left = until - System.currentTimeMillis();
            if (found.length() > 0 || left <= 0) {
                break;
            }
            wait(left);
        }
        return "{\"t\":{\"t\":\"" + lastTimetoken + "\",\"r\":1},\"m\":[" + found + "]}";
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static String decode(String part) throws UnsupportedEncodingException {
        return URLDecoder.decode(part.replace("+", "%2B"), "UTF-8");
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/javascript; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Starts the stand-in: {@code [port]}, by default 18933. */
    public static void main(String[] args) throws IOException {
        PubnubServer server = new PubnubServer(args.length > 0 ? Integer.parseInt(args[0]) : 18933).start();
        System.out.println("PubNub stand-in " + server.origin());
    }
}
