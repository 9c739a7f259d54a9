/*
 * Keeps one process-wide current video and decides whether playback can go through Belsario. The
 * player sets `currentVideoItem`, and `CyteroSmartPlayAdapter` reads it when Belsario asks for a
 * video by GUID. `tryPlayBelsario` checks the app ID resource first, then hands the video and
 * position to `BelsarioContext.smartPlay` and returns its result.
 */
package co.cytero.videoapp.playback.belsario

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.util.LogTags
import tv.belsario.api.BelsarioContext

class BelsarioHelper {

    companion object {
        /**
         * Shared mutable static state. The adapter returns this item without comparing its guid to
         * the GUID Belsario requested.
         */
        var currentVideoItem: VideoItem? = null

        @JvmStatic
        fun setCurrentVideo(vi: VideoItem?) {
            currentVideoItem = vi
        }

        @JvmStatic
        fun onUrlLoaded(url: String, videoUid: String) {
            // A URL is stored only when a current video exists and its uid matches. A URL that
            // arrives late for an earlier video therefore cannot overwrite the current one.
            currentVideoItem?.let {
                if (it.uid == videoUid) {
                    it.url = url
                }
            }
        }

        @JvmStatic
        fun isBelsarioConfigured(context: Context): Boolean {
            val key = context.getString(R.string.belsario_app_id)
            // Belsario counts as configured only when the app ID resource is non-empty.
            return !TextUtils.isEmpty(key)
        }

        @JvmStatic
        fun tryPlayBelsario(activity: Activity, video: VideoItem, position: Long): Boolean {
            // Returns false without contacting Belsario when no app ID is set, letting the caller
            // play locally.
            if (!isBelsarioConfigured(activity)) {
                return false
            }
            val vc = BelsarioContext.getInstance()
            // The boolean from `smartPlay` is logged and passed through unchanged.
            val ret = vc.smartPlay(activity, video, position)
            DPLog.it(LogTags.BELSARIO, "Can play via Belsario: [$ret]")
            return ret
        }
    }
}
