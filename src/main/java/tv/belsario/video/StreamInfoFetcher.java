/*
 * A Command that asks the app-supplied adapter for stream details, giving it the app's video
 * object, the target screen type and the callback. With no adapter registered, the callback fails
 * immediately with a generic error.
 */
package tv.belsario.video;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Asks the app's {@link ISmartPlayAdapter} for the stream of a video for a kind of screen.
 */
public class StreamInfoFetcher extends Command<VideoStreamInfo> {

    private final Object appVideo;
    /**
     * Passed through to the adapter so it can pick a stream that suits this kind of screen.
     */
    private final ScreenType screenType;

    public StreamInfoFetcher(Object appVideo, ScreenType screenType) {
        this.appVideo = appVideo;
        this.screenType = screenType;
    }

    @Override
    protected void action(ICommandCallback<VideoStreamInfo> callback) {
        ISmartPlayAdapter adapter = BelsarioContext.getInstance().getSmartPlayAdapter();
        if (adapter == null) {
            callback.onFailure(BelsarioError.newError(BelsarioError.GENERIC_ERROR, "No SmartPlay adapter"));
            return;
        }
        adapter.getStreamingInfoFromVideo(appVideo, screenType, callback);
    }
}
