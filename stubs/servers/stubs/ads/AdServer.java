/*
 * Serves fixed VAST 2.0 ad responses, an ad page and media bytes on a loopback HTTP server. Every
 * URL placed in a response is built from the port the server actually bound, so starting it on
 * port 0 still gives working links. Tests read the recorded paths to see which tracking and media
 * URLs a player fetched.
 */
package stubs.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad servers of the two ad libraries, on loopback (plain: one ad).
 * <ul>
 * <li>GET /vast/2.0/inline: a VAST 2.0 inline ad (media file, impression, tracking URLs)</li>
 * <li>GET /vast/2.0/wrapN: a wrapper whose ad tag is wrap(N-1), down to wrap0 = inline</li>
 * <li>GET /vast/2.0/malformed: broken XML</li>
 * <li>GET /ad.html: the ad page; GET /media/ad.mp4: the ad's video (a few bytes); /track/*: 204</li>
 * </ul>
 * Every request path is recorded in {@link #requests}.
 */
public class AdServer {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port of the server */
    public String host() {
        return InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://" + host() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        if (path.equals("/vast/2.0/inline") || path.equals("/vast/2.0/wrap0")) {
            send(ex, 200, "text/xml; charset=UTF-8", inline());
        } else if (path.startsWith("/vast/2.0/wrap")) {
            int depth = Integer.parseInt(path.substring("/vast/2.0/wrap".length()));
            send(ex, 200, "text/xml", wrapper(url("/vast/2.0/wrap" + (depth - 1))));
        } else if (path.equals("/vast/2.0/malformed")) {
            send(ex, 200, "text/xml", "<VAST version=\"2.0\"><Ad><InLine>");
        } else if (path.equals("/ad.html")) {
            send(ex, 200, "text/html", "<html><body><h1>Ad</h1><p>The advertiser's page.</p></body></html>");
        } else if (path.equals("/media/ad.mp4")) {
            send(ex, 200, "video/mp4", "\0\0\0\u0018ftypmp42");
        } else if (path.startsWith("/track/")) {
            ex.sendResponseHeaders(204, -1);
            ex.close();
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private String inline() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<VAST version=\"2.0\"><Ad id=\"ad-1\"><InLine>"
            + "<AdSystem>stand-in</AdSystem><AdTitle>Stand-in ad</AdTitle>"
            + "<Impression>" + url("/track/impression") + "</Impression>"
            + "<Creatives><Creative><Linear><Duration>00:00:15</Duration>"
            + "<TrackingEvents>"
            + "<Tracking event=\"start\">" + url("/track/start") + "</Tracking>"
            + "<Tracking event=\"complete\">" + url("/track/complete") + "</Tracking>"
            + "</TrackingEvents>"
            + "<VideoClicks><ClickThrough>" + url("/ad.html") + "</ClickThrough></VideoClicks>"
            + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
            + url("/media/ad.mp4") + "</MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private String wrapper(String adTag) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<VAST version=\"2.0\"><Ad><Wrapper>"
            + "<AdSystem>stand-in</AdSystem>"
            + "<VASTAdTagURI>" + adTag + "</VASTAdTagURI>"
            + "<Impression>" + url("/track/wrapper-impression") + "</Impression>"
            + "<Creatives><Creative><Linear><TrackingEvents>"
            + "<Tracking event=\"start\">" + url("/track/wrapper-start") + "</Tracking>"
            + "</TrackingEvents></Linear></Creative></Creatives>"
            + "</Wrapper></Ad></VAST>";
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Start on the port given (default 8090) and run until stopped. */
    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("ad server stand-in on " + server.url("/"));
    }
}
