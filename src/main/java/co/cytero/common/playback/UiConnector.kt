/*
 * Forwards screen lifecycle callbacks to a BasePlaybackManager: it pauses on pause, reports stop
 * analytics on stop, clears on view destruction and releases on destroy.
 */
package co.cytero.common.playback

import co.cytero.core.util.AnalyticsHelper

public class UiConnector(val commonPlaybackManager: BasePlaybackManager) {

    fun onPause() {
        commonPlaybackManager.forcePause()
    }

    fun onStop() {
        // Position and duration are read from the ads player connector at stop time.
        val playerConnector = commonPlaybackManager.connector.playerConnector

        AnalyticsHelper.videoPlayingStopped(playerConnector.currentPosition, playerConnector.duration, false)
    }

    fun onDestroyView() {
        commonPlaybackManager.clear()
    }

    fun onDestroy() {
        commonPlaybackManager.release()
    }
}
