/*
 * Gives a playback manager the ads player connector and an optional container view for ads.
 */
package co.cytero.common.playback

import android.view.ViewGroup
import co.cytero.videoapp.ads.IAdsPlayerConnector

abstract class PlaybackConnector {
    abstract val playerConnector: IAdsPlayerConnector
    abstract val adsContainer: ViewGroup?
}
