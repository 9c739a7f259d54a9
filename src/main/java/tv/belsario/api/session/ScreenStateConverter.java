/*
 * Maps a device connection state onto the coarser session state values: every step of selecting,
 * installing, powering on, launching, pairing or connecting a screen counts as connecting, and
 * only a connected screen counts as connected.
 */
package tv.belsario.api.session;

import tv.belsario.device.cache.DeviceConnectionManager.ConnectionState;

class ScreenStateConverter {

    static int toSessionState(ConnectionState connectionState) {

        int sessionState;

        switch (connectionState) {
            case SCREEN_INSTALL_STARTED:
            case SCREEN_POWER_ON_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_CONNECTION_STARTED:
            case SCREEN_SELECTED:
                sessionState = SessionState.CONNECTING;
                break;

            case SCREEN_CONNECTED:
                sessionState = SessionState.CONNECTED;
                break;

            // Every other connection state falls back to not connected.
            default:
                sessionState = SessionState.NOT_CONNECTED;
                break;
        }

        return sessionState;
    }
}
