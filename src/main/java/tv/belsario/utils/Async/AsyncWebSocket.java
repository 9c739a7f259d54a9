/*
 * Wraps a Java-WebSocket client so that each socket callback is re-posted to the main looper
 * before it reaches the listener. The constructor turns header objects into a name-to-value map
 * and builds the client. connect opens the socket and send writes text frames. Listener calls
 * arrive in the order the socket thread posts them.
 */
package tv.belsario.utils.Async;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.belsario.utils.BelsarioError;

/**
 * A WebSocket client (Java-WebSocket) whose events reach the listener on the UI thread.
 */
public class AsyncWebSocket {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(BelsarioError error);
    }

    private final WebSocketClient client;

    public AsyncWebSocket(URI uri, final Listener listener, List<Header> extraHeaders) {
        // Only each header's first value is sent, and a later header with the same name replaces
        // an earlier one.
        Map<String, String> headers = new HashMap<>();
        if (extraHeaders != null) {
            for (Header header : extraHeaders) {
                headers.put(header.getName(), header.getValue());
            }
        }
        client = new WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnect();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(message);
                    }
                });
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Copies the remaining bytes now, on the socket thread, so the listener gets its
                // own array rather than the buffer.
                final byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(data);
                    }
                });
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                // The remote flag is dropped; the listener sees only the close code and reason.
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDisconnect(code, reason);
                    }
                });
            }

            @Override
            public void onError(final Exception ex) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of passing null.
                        listener.onError(BelsarioError.newError(BelsarioError.WEB_SOCKET_ERROR, String.valueOf(ex.getMessage())));
                    }
                });
            }
        };
    }

    public void connect() {
        // The library connects on its own thread, so this returns at once; onConnect or onError
        // reports the outcome later.
        client.connect();
    }

    public void send(String message) {
        client.send(message);
    }
}
