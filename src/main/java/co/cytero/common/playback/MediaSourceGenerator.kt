/*
 * Turns a path string and a type hint into an ExoPlayer MediaSource. HLS content gets an
 * HlsMediaSource, plain files get an ExtractorMediaSource, and any other inferred content type
 * raises IllegalStateException. Every source built by one generator shares its bandwidth meter,
 * event logger, extractors factory, user agent and handler.
 */
package co.cytero.common.playback

import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.playback.local.exoplayer.EventLogger
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util

class MediaSourceGenerator {
    private val BANDWIDTH_METER = DefaultBandwidthMeter()
    private val mEventLogger = EventLogger()
    /**
     * Handler() binds to the looper of the constructing thread, so the generator must be created
     * on a thread that has one; source events are posted there.
     */
    private var mMainHandler = Handler()
    private var mExtractorsFactory = DefaultExtractorsFactory()
    private var mUserAgent = Util.getUserAgent(CyteroApplication.getInstance(), "CyteroExoPlayer")

    fun generate(sourcePath: String, urlType: String): MediaSource {
        val uri = Uri.parse(sourcePath)
        return this.buildMediaSource(uri, urlType)
    }

    private fun buildMediaSource(uri: Uri, urlType: String): MediaSource {
        val type: Int
        // Case-insensitive, so "HLS" also forces HLS whatever the URI's extension.
        if ("hls".equals(urlType, ignoreCase = true)) {
            type = C.TYPE_HLS
        } else {
            var inferredType = Util.inferContentType(uri.lastPathSegment)
            // The "enc" query parameter, when present, takes precedence over the path extension
            val enc = uri.getQueryParameter("enc")
            if (!TextUtils.isEmpty(enc)) {
                // A leading dot is added so the value is matched as a file extension; for example
                // enc=m3u8 gives ".m3u8" and so TYPE_HLS, even when the path ends in .mp4.
                inferredType = Util.inferContentType(".$enc")
            }
            type = inferredType
        }

        when (type) {
            C.TYPE_OTHER -> {
                DPLog.dt("CommonPlaybackManager", "OTHER source: [%s]", uri)
                // By position the arguments are a minimum retry count of 0, no custom cache key,
                // and 1048576 bytes loaded between continue-loading checks.
                return ExtractorMediaSource(uri, this.buildDataSourceFactory(true), this.mExtractorsFactory, 0, this.mMainHandler, this.mEventLogger, null, 1048576)
            }
            C.TYPE_HLS -> {
                DPLog.dt("CommonPlaybackManager", "HLS source: [%s]", uri)
                // Uses the same minimum retry count of 0 and reports to the shared event logger on
                // the generator's handler.
                return HlsMediaSource(uri, this.buildDataSourceFactory(true), 0, this.mMainHandler, this.mEventLogger)
            }
            else -> throw IllegalStateException("Unsupported type: " + type)
        }
    }

    private fun buildDataSourceFactory(useBandwidthMeter: Boolean): DataSource.Factory {
        // True shares the generator's bandwidth meter so loads feed its estimate; false builds
        // factories with no meter.
        return this.buildDataSourceFactory(if (useBandwidthMeter) this.BANDWIDTH_METER else null)
    }

    private fun buildDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter?): DataSource.Factory {
        // The HTTP factory handles network URIs, while DefaultDataSourceFactory serves other
        // schemes, such as file and content URIs, itself.
        return DefaultDataSourceFactory(CyteroApplication.getInstance(), bandwidthMeter, this.buildHttpDataSourceFactory(bandwidthMeter))
    }

    private fun buildHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter?): HttpDataSource.Factory {
        return DefaultHttpDataSourceFactory(this.mUserAgent, bandwidthMeter)
    }
}
