package stubs.belsario;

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
 * Stand-in for the casting SDK's config service, on loopback. Answers
 * {@code /apps/{appId}/remote/android?seed=...} (and {@code screen/firetv}) with the app's config,
 * {@code /apps/{appId}/applet/firetv} with the applet config and {@code /ip} with the caller's
 * address. The config names the metrics stand-in as both metrics destinations. The SDK finds it
 * through the system property {@code belsario.config.url}.
 */
public class ConfigServer {

    private final HttpServer server;
    private final String metricsBase;
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Answer every request with this status and an error-code-100 body instead (0: answer normally). */
    public volatile int errorStatus = 0;
    /** The Mixpanel destination's event filter. */
    public volatile String mixpanelFilter = "^(SDK_ENTRY_POINT|DEVICE_.*)$";
    /** Whether the UI config asks for the first-time help card on the cast icon. */
    public volatile boolean helpOnCastIcon = false;
    /** The phones' addresses that run in sender test mode (the config's "tips"). */
    public final List<String> testIps = new CopyOnWriteArrayList<>();

    public ConfigServer(int port, String metricsBase) throws IOException {
        this.metricsBase = metricsBase;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public ConfigServer start() {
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
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        if (errorStatus != 0) {
            send(exchange, errorStatus, "{\"error\":{\"code\":100,\"message\":\"unavailable\"}}");
        } else if (path.equals("/ip")) {
            send(exchange, 200, "{\"externalIpAddress\":\"127.0.0.1\"}");
        } else if (path.matches("/apps/[^/]+/(remote/android|screen/firetv)")) {
            send(exchange, 200, config());
        } else if (path.matches("/apps/[^/]+/applet/firetv")) {
            send(exchange, 200, applet());
        } else if (path.matches("/apps/[^/]+/rsvp") && exchange.getRequestMethod().equals("POST")) {
            send(exchange, 200, "{\"ok\":true}");
        } else {
            send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"not found\"}}");
        }
    }

    private String config() {
        return "{\"externalIpAddress\":\"127.0.0.1\",\"data\":{\"kind\":\"config\",\"updated\":\"2026-01-01T00:00:00Z\",\"items\":[{"
                + "\"allowedScreenDevices\":["
                + device("roku", "\"appStoreId\":\"12345\",\"dialName\":\"StandInApp\"")
                + "," + device("chromecast", "\"appStoreId\":\"CC1AD845\",\"targetAppId\":\"CC1AD845\",\"syncInfo\":{\"syncMethod\":\"hybrid\"}")
                + "," + device("firetv", "\"appStoreId\":\"B00STANDIN\",\"packageName\":\"co.cytero.tvapp\",\"dialName\":\"StandInApp\"")
                + "," + device("lg_webos", "\"appStoreId\":\"standin.app\",\"dialName\":\"StandInApp\"")
                + "," + device("lg_netcast", "\"appStoreId\":\"99999\",\"dialName\":\"StandInApp\"")
                + "," + device("sonytv_2014", "\"appStoreId\":\"12345\"")
                + "," + device("samsungtv_smart", "\"appStoreId\":\"3201600000001\"")
                + "," + device("samsungtv_tizen", "\"appStoreId\":\"3201600000001\",\"targetAppId\":\"StandInApp\"")
                + "],"
                + "\"metricsParams\":{\"belsario_url\":\"" + metricsBase + "/belsario\",\"belsario_filter\":\".*\","
                + "\"mixpanel_url\":\"" + metricsBase + "/mixpanel\",\"mixpanel_token\":\"standin-token\","
                + "\"mixpanel_filter\":\"" + mixpanelFilter.replace("\\", "\\\\") + "\",\"attribute_filter\":\".*\"},"
                + "\"channelKeys\":{\"pub_key\":\"pub-standin\",\"sub_key\":\"sub-standin\",\"encryption_key\":\"enc-standin\"},"
                + "\"features\":{\"smartPlay\":\"true\"},"
                + "\"tips\":[" + (testIps.isEmpty() ? "" : "\"" + String.join("\",\"", testIps) + "\"") + "],"
                + "\"systemConfig\":{\"lgWebOSVersionFor8DigitPinCode\":\"4.0.0\"},"
                + "\"uiConfig\":{\"flow\":{\"smartPlay\":{\"enable\":true,\"smartPlayCardFrequency\":3},"
                + "\"help\":{\"showFirstTimeOnCastIcon\":" + helpOnCastIcon + "}},"
                + "\"card\":{\"castIcon\":{\"layout\":\"interstitial\",\"textLine\":\"Connect to a TV\"}}},"
                + "\"syncInfo\":{\"channel\":{\"type\":\"pubnub\",\"options\":{\"id\":\"session_id\"}}}"
                + "}]}}";
    }

    private static String device(String type, String fields) {
        return "{\"type\":\"" + type + "\",\"appName\":\"StandInApp\"," + fields + "}";
    }

    private static String applet() {
        return "{\"appletName\":\"StandInApp\",\"splashScreenURL\":\"\",\"uiInfo\":{\"primaryColor\":\"#1E88E5\",\"secondaryColor\":\"#FFFFFF\",\"tertiaryColor\":\"#000000\"},"
                + "\"adInfo\":{\"prerollAdCount\":0,\"midrollAdCount\":0,\"postrollAdCount\":0}}";
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Starts both stand-ins: {@code [configPort [metricsPort]]}, by default 18931 and 18932. */
    public static void main(String[] args) throws IOException {
        int configPort = args.length > 0 ? Integer.parseInt(args[0]) : 18931;
        int metricsPort = args.length > 1 ? Integer.parseInt(args[1]) : 18932;
        MetricsServer metrics = new MetricsServer(metricsPort).start();
        ConfigServer config = new ConfigServer(configPort, metrics.url()).start();
        System.out.println("config stand-in " + config.url() + ", metrics stand-in " + metrics.url());
    }
}
