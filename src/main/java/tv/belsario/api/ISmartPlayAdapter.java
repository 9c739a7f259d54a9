package tv.belsario.api;

import android.content.Context;

import tv.belsario.utils.ICommandCallback;

/**
 * The app's bridge between its videos and SmartPlay: the SDK asks it for a video by GUID, for a
 * video's metadata and stream, and to play a video on the phone.
 */
public interface ISmartPlayAdapter {

    /**
     * The callback gets the app's own video object, the same type the other methods take as
     * appVideo.
     */
    void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback);

    void getMetadataFromVideo(Object appVideo, ICommandCallback<VideoMetadata> callback);

    void getStreamingInfoFromVideo(Object appVideo, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback);

    void playOnLocalDevice(Context context, Object appVideo, long position, boolean autoPlay);
}
