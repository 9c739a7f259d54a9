/*
 * Sends single remote-key presses to a TV over a WebSocket that is opened lazily from a URL given
 * at construction. A press is stored as one pending command (state, callback, key). Then connect
 * either flushes it at once over an open socket or opens a new socket whose onConnect flushes it.
 * A disconnect or error instead fails the pending callback, and on success the key goes out as a
 * text button message.
 */
package tv.belsario.webos;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MouseController {

    public static final String TAG = "b";

    private static final String KEY_ENTER = "ENTER";
    private static final String KEY_DASH = "DASH";

    private AsyncWebSocket socket;
    private String url;

    /**
     * Set true only in onConnect and false on disconnect or error; it decides whether connect
     * reuses the existing socket or builds a new one.
     */
    private boolean connected = false;

    private enum CommandState {
        SEND_KEY, NONE
    }

    /**
     * Starts as null rather than NONE, so before the first sendKey the callback null checks in
     * completePending and failPending are what stop anything from running.
     */
    private CommandState state;

    private ICommandCallback<Boolean> callback;

    /**
     * Not cleared by reset; it is read only while state is SEND_KEY, which sendKey always sets
     * together with it.
     */
    private String pendingKey;

    /**
     * Matches a dotted-quad IPv4 address with each octet limited to 0 to 255, used by
     * addSocketPort to find the host part of a URL.
     */
    private static String IP_PATTERN = "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";

    public MouseController(String url) {
        this.url = url;
    }

    private void reset() {
        this.state = CommandState.NONE;
        this.callback = null;
    }

    /**
     * There is one pending slot, so a second press before the first completes replaces the stored
     * callback after the warning. The first callback is then never invoked.
     */
    private void sendKey(String key, ICommandCallback<Boolean> callback) {
        if (this.callback != null) {
            Logger.w(TAG, "Rewriting an existing command callback --- should not happen!");
        }
        this.state = CommandState.SEND_KEY;
        this.callback = callback;
        this.pendingKey = key;
        connect();
    }

    public void pressDash(ICommandCallback<Boolean> callback) {
        sendKey(KEY_DASH, callback);
    }

    public void pressEnter(ICommandCallback<Boolean> callback) {
        sendKey(KEY_ENTER, callback);
    }

    /**
     * Builds a "type:" line and a "name:" line closed by a blank line; e.g. DASH gives
     * "type:button\nname:DASH\n\n". The socket must already exist, so this only works after
     * connect has run.
     */
    public void sendButton(String name) {
        String msg = "type:button\nname:" + name + "\n\n";
        socket.send(msg);
        Logger.v(TAG, "Sent message = " + msg);
    }

    private URI buildUri() {
        // The URL is switched to the plain scheme and the primary port
        if (url.contains("3000")) {
            url = url.replace("wss", "ws");
        } else if (url.contains("3001")) {
            url = url.replace("wss", "ws");
            url = url.replace(WebOsServiceInstance.PORT_SECONDARY, WebOsServiceInstance.PORT_PRIMARY);
        } else {
            Logger.v(TAG, "URL does not contain web socket port");
            url = addSocketPort(url);
        }
        Logger.v(TAG, "Using URL =" + url);
        return URI.create(url);
    }

    /**
     * The key is written before the success callback runs. Reset happens only after that callback
     * returns, so a press issued from inside the callback still sees the old callback installed.
     */
    private void completePending() {
        if (this.state == CommandState.NONE) {
            return;
        }
        if (this.callback != null) {
            if (this.state == CommandState.SEND_KEY) {
                sendButton(pendingKey);
                Logger.v(TAG, "Calling success callback");
                this.callback.onSuccess(true);
            }
            reset();
        }
    }

    /**
     * Reports the error only if a command is pending and has a callback, then clears it so the
     * same command is not failed twice.
     */
    private void failPending(BelsarioError error) {
        if (this.state == CommandState.NONE) {
            return;
        }
        if (this.callback != null) {
            this.callback.onFailure(error);
            reset();
        }
    }

    /**
     * buildUri is evaluated for the log and again for the socket; the first call already rewrites
     * url, so both yield the same address.
     */
    private void connect() {
        if (connected) {
            completePending();
        } else {
            Logger.v(TAG, "WebSocket address = " + buildUri());
            socket = new AsyncWebSocket(buildUri(), new AsyncWebSocket.Listener() {
                @Override
                public void onConnect() {
                    Logger.v(TAG, "Websocket connection success to " + buildUri());
                    connected = true;
                    completePending();
                }

                @Override
                public void onMessage(String message) {
                    Logger.v(TAG, "Websocket got message " + message);
                    handleSocketMessage(message);
                }

                @Override
                public void onMessage(byte[] data) {
                }

                @Override
                public void onDisconnect(int code, String reason) {
                    Logger.v(TAG, "Websocket disconnection " + buildUri() + " code=" + code + " reason=" + reason);
                    connected = false;
                    failPending(BelsarioError.newError("GENERIC_ERROR", "Websocket disconnected: " + reason));
                }

                @Override
                public void onError(BelsarioError error) {
                    Logger.v(TAG, "Websocket connection error = " + error.toString());
                    connected = false;
                    failPending(error);
                }
            }, null);
            socket.connect();
        }
    }

    private void handleSocketMessage(String message) {
        Logger.v(TAG, "onWSMessage : " + message);
    }


    public static String addSocketPort(String videoURL) {
        String finalURL = videoURL;
        Pattern p = Pattern.compile(IP_PATTERN);
        Matcher matcher = p.matcher(videoURL);
        if (matcher.find()) {
            String ip = matcher.group();
            Logger.v(TAG, "videoURL=" + videoURL + " ip=" + ip);
            finalURL = videoURL.replaceAll(ip, ip + ":" + WebOsServiceInstance.PORT_PRIMARY);
        }
        Logger.v(TAG, "Final URL =" + finalURL);
        return finalURL;
    }
}
