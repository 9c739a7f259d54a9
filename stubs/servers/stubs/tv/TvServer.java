package stubs.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a TV on the network, on loopback: a TV (by default Roku-like: its maker and the search targets it answers can be set) that answers SSDP searches
 * for {@code roku:ecp} and DIAL (UDP, on its own loopback port), serves its device description,
 * Roku ECP {@code /query/device-info}, {@code /query/apps}, {@code /launch/{id}},
 * {@code /keypress/{key}} (its channel store {@code /launch/11?contentID={id}}, "select" installs), the DIAL app resource {@code /apps/{name}}, and the Samsung MSF device
 * info {@code /api/v2/}, apps {@code /api/v2/applications/{id}} (the store: {@code org.volt.apps}), web app runtime
 * {@code /api/v2/webapplication/} (running app "webapplication"), LG UDAP {@code /udap/api/...}
 * (pairing with the PIN it prints, app store, install) and the Sony web API {@code /sony/...}
 * (pairing, app control). It can be an LG NetCast (a MediaRenderer whose description says "NetCast", its DIAL
 * service also on the fixed port the SDK dials: {@link #alsoOn}). It keeps which apps are installed and which
 * one runs (the Roku's ECP app id and DIAL app name are one app); it does no TV work.
 */
public class TvServer {

    public static final String APP_ID = "12345";
    public static final String DIAL_NAME = "StandInApp";

    private final DatagramSocket ssdp;
    private final HttpServer http;
    private HttpServer extraHttp;
    private final String name;
    private final String udn;
    private volatile boolean stopped = false;
    /** Installed apps (ECP ids and DIAL names). */
    public final Set<String> installed = ConcurrentHashMap.newKeySet();
    /** Apps not installed that the TV's store offers (DIAL answers "installable=<store url>"). */
    public final Set<String> inStore = ConcurrentHashMap.newKeySet();
    /** The running app ("" for none). */
    public volatile String runningApp = "";
    /** The pairing PIN the TV "shows" (UDAP and Sony); printed when shown. */
    public final String pin = String.format("%04d", new java.util.Random().nextInt(10000));
    /** Whether a phone has paired with the PIN. */
    public volatile boolean paired = false;
    /** The maker its description names (the SDK tells the kind of TV from it, e.g. "Amazon" for a Fire TV). */
    public volatile String manufacturer = "Roku";
    /** The model its MSF device info names (Samsung Smart TVs' start with "14", Tizen ones' don't). */
    public volatile String model = "18_STANDIN";
    /** The model description its device description gives (an LG NetCast's says "NetCast"). */
    public volatile String modelDescription = "Stand-in TV";
    /** The SSDP search targets it answers. */
    public final Set<String> searchTargets = ConcurrentHashMap.newKeySet();
    /** What was asked, e.g. "SSDP roku:ecp", "GET /query/apps", "POST /launch/12345". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public TvServer(String name) throws IOException {
        this.name = name;
        udn = "uuid:standin-" + name.replaceAll("\\W", "");
        installed.add(APP_ID);
        installed.add(DIAL_NAME);
        searchTargets.addAll(java.util.Arrays.asList("roku:ecp", "urn:dial-multiscreen-org:service:dial:1", "ssdp:all"));
        ssdp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    /** Serves its HTTP side on this loopback port as well (an LG NetCast's DIAL service: 56789). */
    public TvServer alsoOn(int port) throws IOException {
        extraHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        extraHttp.createContext("/", this::handle);
        return this;
    }

    public TvServer start() {
        http.start();
        if (extraHttp != null) {
            extraHttp.start();
        }
        Thread thread = new Thread(this::answerSearches, "TvServer-ssdp");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() {
        stopped = true;
        ssdp.close();
        http.stop(0);
        if (extraHttp != null) {
            extraHttp.stop(0);
        }
    }

    /** The UDP port the SSDP searches go to (the SDK's {@code belsario.ssdp.port}). */
    public int ssdpPort() {
        return ssdp.getLocalPort();
    }

    /** host:port of the HTTP side (the SDK's {@code belsario.msf.hosts} entry). */
    public String httpHost() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!stopped) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                String st = header(search, "ST");
                if (!search.startsWith("M-SEARCH") || st == null) {
                    continue;
                }
                requests.add("SSDP " + st);
                // A search for ssdp:all is answered once, with ST ssdp:all. A UPnP device answers
                // it with one response per device and service type it has, each naming that type.
                if (searchTargets.contains(st)) {
                    // The answer has no EXT header, which UPnP requires in search responses, and
                    // no DATE header, which it recommends.
                    byte[] answer = ("HTTP/1.1 200 OK\r\n"
                            + "CACHE-CONTROL: max-age=3600\r\n"
                            + "ST: " + st + "\r\n"
                            + "USN: " + udn + "::" + st + "\r\n"
                            + "LOCATION: http://" + httpHost() + "/\r\n"
                            + "SERVER: StandIn/1.0 UPnP/1.0\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                    ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!stopped) {
                    requests.add("SSDP error " + e.getMessage());
                }
            }
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        exchange.getResponseHeaders().set("Application-URL", "http://" + httpHost() + "/apps/");
        if (path.equals("/")) {
            send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<deviceType>urn:roku-com:device:player:1-0</deviceType><friendlyName>" + name + "</friendlyName>"
                    + "<manufacturer>" + manufacturer + "</manufacturer><modelName>Stand-in TV</modelName><modelDescription>" + modelDescription + "</modelDescription><modelNumber>4200X</modelNumber>"
                    + "<serialNumber>STANDIN0001</serialNumber><UDN>" + udn + "</UDN></device></root>");
        } else if (path.equals("/query/device-info")) {
            send(exchange, 200, "text/xml", "<device-info><udn>" + udn + "</udn><serial-number>STANDIN0001</serial-number>"
                    + "<vendor-name>Roku</vendor-name><model-name>Stand-in TV</model-name><user-device-name>" + name
                    + "</user-device-name><power-mode>PowerOn</power-mode></device-info>");
        } else if (path.equals("/query/apps")) {
            StringBuilder apps = new StringBuilder("<apps>");
            for (String app : installed) {
                // Each app's name is its id, and the type attribute a Roku gives each entry is
                // left out.
                apps.append("<app id=\"").append(app).append("\" version=\"1.0\">").append(app).append("</app>");
            }
            send(exchange, 200, "text/xml", apps.append("</apps>").toString());
        } else if (path.equals("/launch/11") && method.equals("POST") && String.valueOf(exchange.getRequestURI().getQuery()).startsWith("contentID=")) {
            // The channel store (app 11), on the page of the app the phone names; "select" there installs it.
            runningApp = "store:" + exchange.getRequestURI().getQuery().substring("contentID=".length());
            send(exchange, 200, "text/plain", "");
        } else if (path.startsWith("/launch/") && method.equals("POST")) {
            String app = path.substring("/launch/".length());
            if (installed.contains(app)) {
                runningApp = app;
                send(exchange, 200, "text/plain", "");
            } else {
                send(exchange, 404, "text/plain", "");
            }
        } else if (path.startsWith("/keypress/") && method.equals("POST")) {
            if (path.equals("/keypress/select") && runningApp.startsWith("store:") && inStore.contains(runningApp.substring(6))) {
                installed.add(runningApp.substring(6));
            }
            send(exchange, 200, "text/plain", "");
        } else if (path.startsWith("/apps/")) {
            dial(exchange, method, path.substring("/apps/".length()));
        } else if (path.equals("/api/v2/applications/org.volt.apps") && method.equals("POST")) {
            // The app store, on the page of the app the phone names (its user installs it there).
            java.util.regex.Matcher appId = java.util.regex.Pattern.compile("\"appId\"\\s*:\\s*\"([^\"]*)\"").matcher(body(exchange));
            runningApp = appId.find() ? "store:" + appId.group(1) : "store:";
            send(exchange, 200, "application/json", "{\"ok\":true}");
        } else if (path.startsWith("/api/v2/applications/")) {
            String app = path.substring("/api/v2/applications/".length());
            if (!installed.contains(app)) {
                send(exchange, 404, "application/json", "{}");
            } else if (method.equals("POST")) {
                runningApp = app;
                send(exchange, 200, "application/json", "{\"ok\":true}");
            } else {
                send(exchange, 200, "application/json", "{\"id\":\"" + app + "\",\"running\":" + app.equals(runningApp) + ",\"visible\":" + app.equals(runningApp) + "}");
            }
        } else if (path.equals("/api/v2/webapplication/") && method.equals("POST")) {
            runningApp = "webapplication";
            send(exchange, 200, "application/json", "{\"ok\":true}");
        } else if (path.startsWith("/store/") && inStore.contains(path.substring("/store/".length()))) {
            installed.add(path.substring("/store/".length()));
            send(exchange, 200, "text/plain", "installed");
        } else if (path.startsWith("/udap/api/")) {
            udap(exchange, path.substring("/udap/api/".length()), body(exchange));
        } else if (path.startsWith("/sony/")) {
            try {
                sony(exchange, path.substring("/sony/".length()), new org.json.JSONObject(body(exchange)));
            } catch (org.json.JSONException e) {
                send(exchange, 400, "application/json", "{}");
            }
        } else if (path.equals("/api/v2/")) {
            send(exchange, 200, "application/json", "{\"id\":\"" + udn + "\",\"name\":\"" + name + "\",\"device\":{\"id\":\"" + udn
                    + "\",\"name\":\"" + name + "\",\"modelName\":\"Stand-in TV\",\"model\":\"" + model + "\",\"ip\":\"127.0.0.1\",\"wifiMac\":\"02:00:00:00:00:02\"}}");
        } else {
            send(exchange, 404, "text/plain", "");
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String tag(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">");
        return start < 0 || end < 0 ? null : xml.substring(start + name.length() + 2, end);
    }

    /** LG UDAP: pairing showKey / hello with the PIN; commands AppExecute (app store) and HandleKeyInput (OK installs). */
    private void udap(HttpExchange exchange, String api, String xml) throws IOException {
        String name = tag(xml, "name");
        requests.add("UDAP " + name);
        if (api.equals("pairing") && "showKey".equals(name)) {
            System.out.println("TV stand-in shows PIN " + pin);
            send(exchange, 200, "text/xml", "");
        } else if (api.equals("pairing") && "hello".equals(name)) {
            paired = pin.equals(tag(xml, "value"));
            send(exchange, paired ? 200 : 401, "text/xml", "");
        } else if (api.equals("command") && paired && "AppExecute".equals(name)) {
            runningApp = "appstore:" + tag(xml, "contentId");
            send(exchange, 200, "text/xml", "");
        } else if (api.equals("command") && paired && "HandleKeyInput".equals(name)) {
            if (runningApp.startsWith("appstore:")) {
                installed.add(runningApp.substring("appstore:".length()));
            }
            send(exchange, 200, "text/xml", "");
        } else {
            send(exchange, 401, "text/xml", "");
        }
    }

    /** Sony Scalar web API: accessControl actRegister (401 until the PIN is the basic auth password), appControl. */
    private void sony(HttpExchange exchange, String service, org.json.JSONObject request) throws IOException, org.json.JSONException {
        String method = request.optString("method");
        requests.add("SONY " + method);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + java.util.Base64.getEncoder().encodeToString((":" + pin).getBytes(StandardCharsets.UTF_8));
        if (service.equals("accessControl")) {
            if (expected.equals(auth)) {
                paired = true;
            } else if (!paired) {
                System.out.println("TV stand-in shows PIN " + pin);
            }
            send(exchange, paired ? 200 : 401, "application/json", "{\"result\":[],\"id\":1}");
        } else if (!expected.equals(auth)) {
            send(exchange, 403, "application/json", "{\"error\":[403,\"Forbidden\"],\"id\":1}");
        } else if (method.equals("getApplicationList")) {
            StringBuilder apps = new StringBuilder();
            for (String app : installed) {
                apps.append(apps.length() == 0 ? "" : ",").append("{\"uri\":\"localapp://webappruntime?url=").append(app).append("\"}");
            }
            send(exchange, 200, "application/json", "{\"result\":[[" + apps + "]],\"id\":1}");
        } else if (method.equals("getWebAppStatus")) {
            send(exchange, 200, "application/json", "{\"result\":[{\"active\":" + !runningApp.isEmpty() + "}],\"id\":1}");
        } else if (method.equals("setActiveApp")) {
            String uri = request.getJSONArray("params").getJSONObject(0).getString("uri");
            String app = uri.replaceFirst("^localapp://webappruntime\\?url=", "").replaceFirst("\\?.*", "");
            if (installed.contains(app)) {
                runningApp = app;
                send(exchange, 200, "application/json", "{\"result\":[],\"id\":1}");
            } else {
                send(exchange, 200, "application/json", "{\"error\":[404,\"no such app\"],\"id\":1}");
            }
        } else if (method.equals("terminateApps")) {
            runningApp = "";
            send(exchange, 200, "application/json", "{\"result\":[],\"id\":1}");
        } else {
            send(exchange, 200, "application/json", "{\"error\":[12,\"No Such Method\"],\"id\":1}");
        }
    }

    /** DIAL: GET the app's state, POST to launch it, DELETE .../run to stop it. */
    private void dial(HttpExchange exchange, String method, String resource) throws IOException {
        String app = resource.endsWith("/run") ? resource.substring(0, resource.length() - 4) : resource;
        if (!installed.contains(app) && inStore.contains(app) && method.equals("GET")) {
            send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><service xmlns=\"urn:dial-multiscreen-org:schemas:dial\">"
                    + "<name>" + app + "</name><state>installable=http://" + httpHost() + "/store/" + app + "</state></service>");
        } else if (!installed.contains(app)) {
            send(exchange, 404, "text/plain", "");
        } else if (method.equals("POST")) {
            runningApp = app;
            exchange.getResponseHeaders().set("Location", "http://" + httpHost() + "/apps/" + app + "/run");
            send(exchange, 201, "text/plain", "");
        } else if (method.equals("DELETE")) {
            runningApp = "";
            send(exchange, 200, "text/plain", "");
        } else {
            String state = oneApp(app).equals(oneApp(runningApp)) ? "running" : "stopped";
            send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><service xmlns=\"urn:dial-multiscreen-org:schemas:dial\">"
                    + "<name>" + app + "</name><options allowStop=\"true\"/><state>" + state + "</state></service>");
        }
    }

    /** The Roku's ECP app id and its DIAL app name are the same app. */
    private static String oneApp(String app) {
        return DIAL_NAME.equals(app) ? APP_ID : app;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        } else {
            exchange.close();
        }
    }
}
