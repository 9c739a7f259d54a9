/*
 * Reports whether the device is in television UI mode, reading the mode from the system
 * UiModeManager.
 */
package co.cytero.core.api.model.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import co.cytero.videoapp.CyteroApplication

object DeviceUtils {
    @JvmStatic
    fun isTV(): Boolean {
        // Below API 23 no manager is fetched, so the result there is always false.
        val uiModeManager: UiModeManager? = if (Build.VERSION.SDK_INT >= 23) CyteroApplication.getInstance().
            getSystemService(Context.UI_MODE_SERVICE) as UiModeManager else null
        return uiModeManager != null && uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
