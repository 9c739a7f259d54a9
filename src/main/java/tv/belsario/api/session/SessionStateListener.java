package tv.belsario.api.session;

/** Told each time the session state ({@link SessionState}) changes. */
public interface SessionStateListener {
    /**
     * The state is one of the int constants named by SessionState.SessionStateDef, not an enum.
     */
    void onSessionStateChanged(@SessionState.SessionStateDef int state);
}
