package tv.belsario.core.protocol.dial.state;

/** The state of a DIAL app on a TV. */
public enum AppState {
    INVALID, RUNNING, STOPPED, INSTALLABLE
}
