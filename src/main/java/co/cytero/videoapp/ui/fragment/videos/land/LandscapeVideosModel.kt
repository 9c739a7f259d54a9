/*
 * Holds the landscape video screen's UI flags. The moments setting is reread on every access,
 * while the tutorial setting is read once at construction.
 */
package co.cytero.videoapp.ui.fragment.videos.land

import android.content.res.Resources
import co.cytero.videoapp.util.AppSettings

class LandscapeVideosModel (res: Resources) {

    var controlsVisible = false
    /**
     * Marked volatile so that writes from one thread are seen by reads on another.
     */
    @Volatile
    var momentsAutoScrollEnabled = true
    var momentsLoaded = false
    @Volatile
    var controlsEnabled = true

    val isMomentsEnabled: Boolean
        get() = AppSettings.isMomentsEnabled()

    val isTutorialEnabled: Boolean = AppSettings.isTutorialEnabled()

    fun toggleMediaControlsVisible() {
        controlsVisible = !controlsVisible
    }
}
