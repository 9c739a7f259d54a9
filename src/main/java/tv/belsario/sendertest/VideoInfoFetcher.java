/*
 * Loads everything about one video by guid in three chained asynchronous steps: the app video,
 * then its metadata, then its stream info. Each step starts only from the previous step's success
 * callback, and all of them fill the same VideoItem2. A failure or a null result at any step ends
 * the chain with an error tagged by that step's operation name. Success delivers the filled item.
 * The outcome goes to a listener held through a weak reference, which is cleared after the first
 * notification, so at most one result reaches it.
 */
package tv.belsario.sendertest;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.video.VideoItem2;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class VideoInfoFetcher implements Command2<VideoItem2> {

    private static final String VIDEO_INFO_OP = "getVideoInfoByGUID";
    private static final String METADATA_OP = "getMetadataFromVideo";
    private static final String STREAM_INFO_OP = "getStreamingInfoFromVideo";

    /**
     * If the listener is garbage-collected before the chain finishes, the result is silently
     * dropped.
     */
    private WeakReference<ICommandCallback<VideoItem2>> callback;

    @NonNull
    private final String guid;

    @NonNull
    private final VideoItem2 video;

    /**
     * The production constructor creates its own VideoItem2; the second constructor lets a test
     * inject one.
     */
    VideoInfoFetcher(@NonNull final String guid) {
        this.guid = guid;
        video = new VideoItem2();
    }

    @VisibleForTesting
    VideoInfoFetcher(@NonNull final String guid, @NonNull final VideoItem2 video) {
        this.guid = guid;
        this.video = video;
    }

    /**
     * Keeps the incoming error's message when it is non-empty; otherwise it writes a step-specific
     * message. For example, with guid "abc", buildError(null, METADATA_OP) gives the message
     * "Failed to fetch video metadata for guid: abc". The result is always built from cmd, so only
     * the message of the incoming error survives.
     */
    private BelsarioError buildError(BelsarioError error, String cmd) {

        String errorMessage;
        if (hasErrorMessage(error)) {
            errorMessage = error.getMessage();
        } else {
            switch (cmd) {
                case VIDEO_INFO_OP:
                    errorMessage = "Failed to fetch video info for guid: " + guid;
                    break;
                case STREAM_INFO_OP:
                    errorMessage = "Failed to fetch video stream info for guid: " + guid;
                    break;
                case METADATA_OP:
                    errorMessage = "Failed to fetch video metadata for guid: " + guid;
                    break;
                // Every caller in this class passes one of the three operation constants above.
                default:
                    errorMessage = "Unknown error";
                    break;
            }
        }
        return BelsarioError.newError(cmd, errorMessage);
    }

    /**
     * Second step, reached only after the app video has been fetched into the shared item.
     */
    private void checkMetadata() {
        video.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata videoMetadata) {
                // A successful call with a null result counts as a failure, with the default
                // metadata message.
                if (videoMetadata == null) {
                    notifyFailure(buildError(null, METADATA_OP));
                    return;
                }
                checkStreamInfo();
            }

            @Override
            public void onFailure(BelsarioError error) {
                notifyFailure(buildError(error, METADATA_OP));
            }
        });

    }

    private boolean hasErrorMessage(BelsarioError error) {
        return error != null && !TextUtils.isEmpty(error.getMessage());
    }

    /**
     * Last step; a fresh ScreenType is created for every call.
     */
    private void checkStreamInfo() {
        video.fetchStreamInfo(new ScreenType(), new ICommandCallback<VideoStreamInfo>() {
            @Override
            public void onSuccess(VideoStreamInfo videoStreamInfo) {
                if (videoStreamInfo == null) {
                    notifyFailure(buildError(null, STREAM_INFO_OP));
                    return;
                }
                notifySuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                notifyFailure(buildError(error, STREAM_INFO_OP));
            }
        });
    }

    /**
     * The null check covers both an unset callback and a collected listener. Clearing the
     * reference makes any later notification a no-op.
     */
    private void notifyFailure(BelsarioError error) {
        if (callback != null && callback.get() != null) {
            callback.get().onFailure(error);
            callback.clear();
        }
    }

    /**
     * Delivers the shared item itself, not a copy.
     */
    private void notifySuccess() {
        if (callback != null && callback.get() != null) {
            callback.get().onSuccess(video);
            callback.clear();
        }
    }

    @Override
    public void execute(@NonNull final ICommandCallback<VideoItem2> listener) {
        // Replaces any earlier listener; calling execute again restarts the whole chain on the
        // same item.
        callback = new WeakReference<>(listener);

        video.fetchAppVideo(guid, new ICommandCallback<Object>() {
            @Override
            public void onSuccess(Object o) {

                if (o == null) {
                    notifyFailure(buildError(null, VIDEO_INFO_OP));
                    return;
                }

                checkMetadata();
            }

            @Override
            public void onFailure(BelsarioError error) {
                notifyFailure(buildError(error, VIDEO_INFO_OP));
            }
        });
    }
}
