/*
 * Each text frame is parsed as JSON and dispatched first on its type (hello, register), then on
 * its uri, with each reply echoing the request's id; a uri it does not know gets no reply. Frames
 * starting "type:button", and any frame whose handling throws, are only logged to the shared
 * TvServer's requests. A register carrying CLIENT_KEY skips the PIN step. Launches set that
 * TvServer's runningApp, which its HTTP side reads too.
 */
package stubs.tv;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.Random;

/**
 * Stand-in for an LG webOS TV's second-screen WebSocket (SSAP) on loopback: hello, register with
 * a PIN (it prints the PIN it "shows" and hands a client key for the right one), list / launch
 * apps, app state, foreground app and the pointer socket path. Launch state is the shared
 * {@link TvServer}'s. The port is the one the SDK dials ({@code 3000}), on 127.0.0.1.
 */
public class WebOsServer extends WebSocketServer {

    public static final int PORT = 3000;
    public static final String CLIENT_KEY = "standin-client-key";

    private final TvServer tv;
    /** The PIN the TV shows while a register waits. */
    public final String pin = String.format("%08d", new Random().nextInt(100000000));

    public WebOsServer(TvServer tv) {
        super(new InetSocketAddress("127.0.0.1", PORT));
        this.tv = tv;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (message.startsWith("type:button")) {
            tv.requests.add("WS button");
            return;
        }
        try {
            JSONObject in = new JSONObject(message);
            String id = in.optString("id");
            String type = in.optString("type");
            String uri = in.optString("uri");
            JSONObject payload = in.optJSONObject("payload");
            tv.requests.add("WS " + type + " " + uri);
            if (type.equals("hello")) {
                reply(conn, id, "hello", new JSONObject().put("deviceOSVersion", "4.1.0"));
            } else if (type.equals("register")) {
                if (CLIENT_KEY.equals(payload.optString("client-key"))) {
                    reply(conn, id, "registered", new JSONObject().put("client-key", CLIENT_KEY));
                } else {
                    System.out.println("webOS stand-in shows PIN " + pin);
                    reply(conn, id, "response", ok().put("pairingType", "PIN"));
                }
            } else if (uri.equals("ssap://pairing/setPin")) {
                if (pin.equals(payload.optString("pin"))) {
                    reply(conn, id, "response", ok());
                    reply(conn, id, "registered", new JSONObject().put("client-key", CLIENT_KEY));
                } else {
                    conn.send(new JSONObject().put("id", id).put("type", "error").put("error", "500 Application error").toString());
                }
            } else if (uri.equals("ssap://com.webos.applicationManager/listApps")) {
                JSONArray apps = new JSONArray();
                for (String app : tv.installed) {
                    apps.put(new JSONObject().put("id", app));
                }
                reply(conn, id, "response", ok().put("apps", apps));
            } else if (uri.equals("ssap://system.launcher/launch") || uri.equals("ssap://webapp/launchWebApp")) {
                String app = payload.has("id") ? payload.getString("id") : payload.getString("webAppId");
                if (tv.installed.contains(app)) {
                    tv.runningApp = app;
                    reply(conn, id, "response", ok());
                } else {
                    conn.send(new JSONObject().put("id", id).put("type", "error").put("error", "404 no such app").toString());
                }
            } else if (uri.equals("ssap://system.launcher/getAppState")) {
                reply(conn, id, "response", ok().put("running", payload.getString("id").equals(tv.runningApp)));
            } else if (uri.equals("ssap://com.webos.applicationManager/getForegroundAppInfo")) {
                reply(conn, id, "response", ok().put("appId", tv.runningApp.isEmpty() ? "NONE" : tv.runningApp));
            } else if (uri.equals("ssap://com.webos.service.networkinput/getPointerInputSocket")) {
                reply(conn, id, "response", ok().put("socketPath", "ws://127.0.0.1:" + PORT + "/pointer"));
            }
        } catch (Exception e) {
            tv.requests.add("WS not understood: " + message);
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("returnValue", true);
    }

    private static void reply(WebSocket conn, String id, String type, JSONObject payload) throws Exception {
        conn.send(new JSONObject().put("id", id).put("type", type).put("payload", payload).toString());
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        tv.requests.add("WS error " + ex.getMessage());
    }

    @Override
    public void onStart() {
    }
}
