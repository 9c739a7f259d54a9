/*
 * Fills the bracketed placeholders in an ad tag URL with details of the video, its channel group,
 * its cached series, the device, the session and the player surface. All values are first
 * collected into one map, and then every occurrence of each key in the string is replaced by its
 * URL-encoded value. Missing item, group or series fields become empty strings, so their tokens
 * are removed instead of being left in place.
 */
package co.cytero.videoapp.util

import android.os.Build

import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.core.api.model.util.URLUtils
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ads.IAdsSurfaceConnector
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.data.Session

object AdsUtil {

    /**
     * value is the tag template, and it is left unchanged; the filled copy is returned.
     */
    fun replacePlaceHolders(
        value: String,
        videoItem: ImaVideoItem,
        surfaceConnector: IAdsSurfaceConnector,
        videoGroup: ImaVideoGroup?
    ): String {
        val hashPlaceHolders = HashMap<String, String>()

        var urlAdTagURL = value

        val cat = videoItem.categoryName ?: ""

        hashPlaceHolders["[APP_VER]"] = "4.43.5"
        hashPlaceHolders["[CAT]"] = cat
        // Cache-buster taken from the current time in milliseconds, so two calls made at different
        // times give different URLs.
        hashPlaceHolders["[CB]"] = System.currentTimeMillis().toString()

        val code = videoGroup?.channelsCode ?: ""
        hashPlaceHolders["[CID]"] = code
        val title = videoGroup?.channelsTitle ?: ""
        hashPlaceHolders["[CNAME]"] = title

        val description = videoItem.itemsDescription ?: ""
        hashPlaceHolders["[DES]"] = description

        val deviceId = Session.getInstance().gaid
        // The advertising id is used as the session holds it, with no empty-string fallback like
        // the other fields.
        hashPlaceHolders["[DEVICE_ID]"] = deviceId

        val deviceModel = Build.MODEL
        hashPlaceHolders["[DEVICE_MODEL]"] = deviceModel

        val videoDuration = (videoItem.itemsDuration / 1000).toString()
        hashPlaceHolders["[DURATION]"] = videoDuration

        // Height and width are read from the connector at call time, so the tag reflects the
        // surface size at the moment the ad is requested.
        val playerHeight = surfaceConnector.videoSurfaceHeight.toString()
        hashPlaceHolders["[HEIGHT]"] = playerHeight

        val ip = Session.getInstance().clientInfo?.ip ?: ""
        hashPlaceHolders["[IP]"] = ip

        val isAdTrackingLimited = if (Session.getInstance().isLimitAdTracking) "1" else "0"
        hashPlaceHolders["[LAT]"] = isAdTrackingLimited

        val referrerURL = AppSettings.getWebAppURL()
        hashPlaceHolders["[REF]"] = referrerURL

        val seriesUid = videoItem.seriesUid
        // The series is only looked up in the cache: a null series uid or a cache miss gives empty
        // series description and title.
        val series =
            if (seriesUid != null) DataProvider.getInstance().getCachedSeries(seriesUid) else null

        val seriesDescription = series?.description ?: ""
        hashPlaceHolders["[SERIES_DES]"] = seriesDescription
        val seriesTitle = series?.title ?: ""
        hashPlaceHolders["[SERIES_TITLE]"] = seriesTitle

        val videoTitle = videoItem.itemsTitle ?: ""
        hashPlaceHolders["[TITLE]"] = videoTitle

        hashPlaceHolders["[UA]"] = "com.example.videoapp"

        val sourceUid = videoItem.sourceUid ?: ""
        hashPlaceHolders["[VID]"] = sourceUid

        val itemsUid = videoItem.itemsUid ?: ""
        hashPlaceHolders["[VUID]"] = itemsUid

        val playerWidth = surfaceConnector.videoSurfaceWidth.toString()
        hashPlaceHolders["[WIDTH]"] = playerWidth

        hashPlaceHolders["[APP_ID]"] = "com.example.videoapp"

        DPLog.d("Placeholder ulr: $value")

        // Every occurrence of each key is replaced; a bracketed token with no entry in the map
        // stays in the URL as written.
        for (key in hashPlaceHolders.keys) {
            val placeholderValue = hashPlaceHolders[key]
            urlAdTagURL = urlAdTagURL.replace(key, URLUtils.encodeURLParameterValue(placeholderValue))
        }

        DPLog.d("Replaced ulr: $urlAdTagURL")
        return urlAdTagURL
    }
}
