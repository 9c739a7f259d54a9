/*
 * Queues JSON commands for one WebSocket and matches the TV's answers to them. send writes at once
 * when connected; otherwise it queues the command and, if no socket exists, opens one, and
 * onConnect then writes the queue in order. Written commands wait in pending, where handleMessage
 * offers each incoming JSON message to them in send order. failAll runs on a disconnect, a socket
 * error or a failed write; it drops the socket and feeds every pending and queued command an error
 * message, so the next send connects again.
 */
package tv.belsario.core.devices.protocols.base.socket;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import tv.belsario.core.devices.protocols.base.socket.response.ResponseStatus;
import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Logger;
import tv.belsario.webos.command.JsonCommand;

/**
 * The WebSocket to a webOS TV. Connects on the first command; each message from the TV is offered
 * to the waiting commands in order until one takes it (SUCCESS / FAILURE ends that command).
 */
public class CommandChannel {

    public static final String TAG = "CommandChannel";

    private final URI uri;
    private AsyncWebSocket socket;
    private boolean connected;
    /**
     * Commands waiting for the socket to open, in send order.
     */
    private final List<JsonCommand<?>> queued = new ArrayList<>();
    /**
     * Written commands awaiting an answer; a command leaves when it takes a message or reports
     * itself done.
     */
    private final List<JsonCommand<?>> pending = new ArrayList<>();

    public CommandChannel(URI uri) {
        this.uri = uri;
    }

    public void send(JsonCommand<?> command) {
        if (connected) {
            write(command);
            return;
        }
        queued.add(command);
        if (socket == null) {
            connect();
        }
    }

    private void write(JsonCommand<?> command) {
        JSONObject request = command.buildRequest();
        // A command that builds no request is neither sent nor kept for answers.
        if (request == null) {
            return;
        }
        // Added before the send, so a send that throws fails this command together with the rest.
        pending.add(command);
        Logger.v(TAG, "Sending " + request);
        try {
            socket.send(request.toString());
        } catch (RuntimeException e) {
            // the socket closed and the news has not reached us yet
            failAll(BelsarioError.newError(BelsarioError.WEB_SOCKET_ERROR, String.valueOf(e.getMessage())));
        }
    }

    private void connect() {
        // The one-element array lets the listener compare the current socket with the one it was
        // created for; after a later connect replaces socket, events from the old one are ignored.
        final AsyncWebSocket[] self = new AsyncWebSocket[1];
        socket = self[0] = new AsyncWebSocket(uri, new AsyncWebSocket.Listener() {
            @Override
            public void onConnect() {
                connected = true;
                // The queue is copied and cleared before writing, because a failing write calls
                // failAll, which also clears queued.
                List<JsonCommand<?>> toSend = new ArrayList<>(queued);
                queued.clear();
                for (JsonCommand<?> command : toSend) {
                    write(command);
                }
            }

            @Override
            public void onMessage(String message) {
                handleMessage(message);
            }

            @Override
            public void onMessage(byte[] data) {
            }

            @Override
            public void onDisconnect(int code, String reason) {
                if (socket == self[0]) { // not news of an earlier socket
                    failAll(BelsarioError.newError(BelsarioError.WEB_SOCKET_ERROR, "Disconnected: " + reason));
                }
            }

            @Override
            public void onError(BelsarioError error) {
                if (socket == self[0]) {
                    failAll(error);
                }
            }
        }, null);
        socket.connect();
    }

    private void handleMessage(String message) {
        JSONObject obj;
        try {
            obj = new JSONObject(message);
        } catch (JSONException e) {
            Logger.w(TAG, "Not JSON: " + message);
            return;
        }
        // Iterates over a copy because matched commands are removed from pending during the loop.
        // The first command that does not IGNORE consumes the message and later commands never see
        // it; a message no command takes is dropped.
        for (JsonCommand<?> command : new ArrayList<>(pending)) {
            ResponseStatus status = command.handleResponse(obj);
            if (status != ResponseStatus.IGNORE || command.isDone()) {
                pending.remove(command);
            }
            if (status != ResponseStatus.IGNORE) {
                return;
            }
        }
    }

    private void failAll(BelsarioError error) {
        connected = false;
        // Clearing socket makes the next send call connect again.
        socket = null;
        // Pending commands are failed before queued ones, each in its own order.
        List<JsonCommand<?>> all = new ArrayList<>(pending);
        all.addAll(queued);
        pending.clear();
        queued.clear();
        for (JsonCommand<?> command : all) {
            // The error reaches each command through the same handleResponse path as a TV answer.
            command.handleResponse(errorMessage(command, error));
        }
    }

    private static JSONObject errorMessage(JsonCommand<?> command, BelsarioError error) {
        JSONObject obj = new JSONObject();
        try {
            // The command's own id lets it recognise the message as meant for it.
            obj.put("id", command.getId());
            obj.put("type", "error");
            obj.put("error", String.valueOf(error));
        } catch (JSONException ignored) {
            // keys are not null
        }
        return obj;
    }
}
