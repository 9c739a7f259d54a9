/*
 * Answers Belsario's `ISmartPlayAdapter` callbacks for the app. It resolves a GUID to a
 * `VideoItem`, turns a `VideoItem` into metadata and stream info, and starts local playback in
 * `MainActivity`. The two injected dependencies are filled in the `init` block, so they are ready
 * before any callback runs. Whether playback goes through Belsario is recorded on the
 * `DataProvider` singleton: `onBelsarioConnected` sets the flag and `playOnLocalDevice` clears it.
 * Objects Belsario passes back as `Any` are cast to `VideoItem`, so any other type throws
 * `ClassCastException`.
 */
package co.cytero.videoapp.playback.belsario

import android.content.Context
import android.content.Intent
import co.cytero.common.data.IDataRepository
import co.cytero.common.data.PrepareManager
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.util.LogTags
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.io.Serializable
import javax.inject.Inject
import tv.belsario.api.ISmartPlayAdapter
import tv.belsario.api.ScreenType
import tv.belsario.api.VideoMetadata
import tv.belsario.api.VideoStreamInfo
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.BelsarioError

class CyteroSmartPlayAdapter : ISmartPlayAdapter {

    @Inject lateinit var mDataRepository: IDataRepository
    @Inject
    lateinit var mPrepareManager: PrepareManager

    init {
        // Must run before any `lateinit` field is read, or that access throws
        // `UninitializedPropertyAccessException`.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun getVideoInfoByGUID(guid: String, iCommandCallback: ICommandCallback<Any?>) {
        DPLog.checkpoint(LogTags.BELSARIO)
        // When a current video is set, it is used for any GUID. The repository is queried only
        // when no current video is set.
        val vi = BelsarioHelper.currentVideoItem
        if (vi != null) {
            onBelsarioConnected(vi)
            iCommandCallback.onSuccess(vi)
        } else {
            // No scheduler is set here, so both callbacks run on whatever thread the repository
            // stream emits on. The original error is dropped in favour of a fixed message.
            mDataRepository.getVideoByGuid(guid).subscribe(Consumer {
                onBelsarioConnected(it)
                iCommandCallback.onSuccess(it)
            }, Consumer { iCommandCallback.onFailure(BelsarioError.newError("Error resolving currentVideo according to provided GUID")) })
        }
    }

    /**
     * Marks playback as going through Belsario and, when no channel is selected yet, selects the
     * video's first channel with the video as its only content.
     */
    protected fun onBelsarioConnected(video: VideoItem) {
        val ds = DataProvider.getInstance()
        ds.isPlayingWithBelsario = true
        // An existing channel selection is left untouched. Only when nothing is selected does the
        // video become a one-item list with index 0.
        if (!ds.isChannelSelected) {
            DPLog.it(LogTags.BELSARIO, "Belsario connected: %s", video)
            //if there is no active channel selected - select channel from current video
            val channel = video.firstChannel
            val channelContent = ArrayList<VideoItem>()
            channelContent.add(video)
            ds.setChannelSelection(null, channel, channelContent, 0)
        }
    }

    override fun getMetadataFromVideo(appVideoObject: Any, iCommandCallback: ICommandCallback<VideoMetadata?>) {
        // Belsario hands back the object this adapter supplied, so it is cast to VideoItem.
        val video = appVideoObject as VideoItem
        DPLog.dt(LogTags.BELSARIO, "Get metadata for [%s]", video)
        val metadata = VideoMetadata()
        metadata.setGUID(video.guid)
        metadata.setTitle(video.title)
        metadata.setImageURL(video.belsarioThumb)
        iCommandCallback.onSuccess(metadata)
    }

    override fun getStreamingInfoFromVideo(appVideoObject: Any, screenType: ScreenType, iCommandCallback: ICommandCallback<VideoStreamInfo?>) {

        val video = appVideoObject as VideoItem
        DPLog.dt(LogTags.BELSARIO, "Get streaming info for [%s]", video)
        val vsInfo = VideoStreamInfo()
        vsInfo.setGUID(video.guid)
        // After `prepare` the video's own `url` is used. A null URL or a failed prepare falls back
        // to the bundled asset, so the callback always gets `onSuccess`, delivered on the main
        // thread.
        mPrepareManager.prepare(video).map { video.url ?: "asset:///video/failplayback.mp4" }.onErrorReturn { "asset:///video/failplayback.mp4" }.observeOn(
                AndroidSchedulers.mainThread()).subscribe(Consumer {
            vsInfo.setVideoURL(it)
            iCommandCallback.onSuccess(vsInfo)
            // The connection is recorded only after Belsario has received the stream info.
            onBelsarioConnected(video)
        })
    }

    override fun playOnLocalDevice(activity: Context, videoObject: Any?, position: Long, autoPlay: Boolean) {
        DPLog.dt(LogTags.BELSARIO, "Play on local device: [%s]", videoObject)
        val ds = DataProvider.getInstance()
        // The Belsario flag is cleared even when no video is passed and nothing is started.
        ds.isPlayingWithBelsario = false
        if (videoObject == null) {
            return
        }
        // `REORDER_TO_FRONT` brings an existing `MainActivity` forward instead of stacking a new
        // one. The video and position travel as extras.
        activity.startActivity(Intent(activity, MainActivity::class.java)
                .putExtra("video", (videoObject as VideoItem) as Serializable)
                .putExtra("playback_position", position)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }

}
