/*
 * Classifies a stored video URL by exact match against fixed marker strings and converts that
 * state into a FailedReason for callers reporting playback failures.
 */
package co.cytero.common.data

import android.text.TextUtils
import co.cytero.core.util.FailedReason

object UrlUtils {

    @JvmStatic
    fun checkUrl(url: String?): UrlCheckState {
        // Null, empty and "video/unplayable" are all UNPLAYBLE; any other string, including
        // unknown markers, counts as CORRECT.
        if (TextUtils.isEmpty(url) || url == "video/unplayable") {
            return UrlCheckState.UNPLAYBLE
        } else if (url == "video/private") {
            return UrlCheckState.PRIVATE
        } else if (url == "video/geoblocked") {
            return UrlCheckState.GEOBLOCKING
        } else if (url == "video/unauthorized") {
            return UrlCheckState.UNAUTHORIZED
        }
        return UrlCheckState.CORRECT
    }

    @JvmStatic
    fun getFailedReason(urlCheckState: UrlCheckState): FailedReason? {
        var reason: FailedReason? = null
        when (urlCheckState) {
            UrlCheckState.GEOBLOCKING -> reason = FailedReason.GEOBLOCKING
            UrlCheckState.PRIVATE -> reason = FailedReason.PRIVATE
            UrlCheckState.UNAUTHORIZED -> reason = FailedReason.UNAUTHORIZED
            UrlCheckState.UNPLAYBLE -> reason = FailedReason.UNPLAYBLE
            // CORRECT has no failure reason, so the method returns null for it.
            UrlCheckState.CORRECT -> {}
        }
        return reason
    }
}
