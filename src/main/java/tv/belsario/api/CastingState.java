package tv.belsario.api;

/**
 * What the cast icon shows.
 */
public enum CastingState {
    /**
     * values() and ordinal() follow this declaration order, so reordering changes them.
     */
    DEACTIVATED, UNAVAILABLE, CONNECTING, CONNECTED, DISCONNECTED
}
