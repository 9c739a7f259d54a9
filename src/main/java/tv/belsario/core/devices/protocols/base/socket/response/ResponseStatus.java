package tv.belsario.core.devices.protocols.base.socket.response;

/** What a command made of a message from the socket: its answer, its error, or not for it. */
public enum ResponseStatus {
    /**
     * SUCCESS and FAILURE end a command in CommandChannel; IGNORE passes the message to the next
     * one.
     */
    SUCCESS, FAILURE, IGNORE
}
