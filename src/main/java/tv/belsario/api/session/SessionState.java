package tv.belsario.api.session;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The states of an {@link tv.belsario.api.session.BelsarioSession} ongoing on a TV.
 *
 */

public class SessionState {

    // constants
    /**
     * Cast device connected
     */
    public static final int CONNECTED = 4;

    /**
     * Cast device is in the process of
     * connecting
     */
    public static final int CONNECTING = 3;

    /**
     * Cast device currently not connected
     */
    public static final int NOT_CONNECTED = 2;

    /**
     * No cast devices available.
     */
    public static final int NO_DEVICES_AVAILABLE = 1;

    /**
     * The annotation is kept only in source, so lint checks callers against these four values but
     * nothing stops other ints at runtime.
     */
    @IntDef({NO_DEVICES_AVAILABLE, NOT_CONNECTED, CONNECTING, CONNECTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SessionStateDef
    {
    }

    // Public methods
    public static String toString(@SessionStateDef int state) {

        // Any int outside the four constants keeps this fallback text rather than throwing.
        String descr = "Unsupported state";

        switch (state) {
            case NO_DEVICES_AVAILABLE:
                descr = "No devices available";
                break;

            case NOT_CONNECTED:
                descr = "Not connected";
                break;

            case CONNECTING:
                descr = "Connecting";
                break;

            case CONNECTED:
                descr = "Connected";
                break;
        }

        return descr;
    }

    private SessionState() {
        // prevent instantiation
    }
}
