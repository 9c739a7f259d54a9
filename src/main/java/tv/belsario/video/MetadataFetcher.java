/*
 * A Command that passes the app's own video object and the callback to the app-supplied adapter,
 * which then delivers the metadata. When no adapter is registered, the callback fails immediately
 * with a generic error.
 */
package tv.belsario.video;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.VideoMetadata;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Asks the app's {@link ISmartPlayAdapter} for the app's metadata of a video.
 */
public class MetadataFetcher extends Command<VideoMetadata> {

    /**
     * Opaque to this class; it is passed back to the adapter unchanged.
     */
    private final Object appVideo;

    public MetadataFetcher(Object appVideo) {
        this.appVideo = appVideo;
    }

    @Override
    protected void action(ICommandCallback<VideoMetadata> callback) {
        ISmartPlayAdapter adapter = BelsarioContext.getInstance().getSmartPlayAdapter();
        if (adapter == null) {
            callback.onFailure(BelsarioError.newError(BelsarioError.GENERIC_ERROR, "No SmartPlay adapter"));
            return;
        }
        adapter.getMetadataFromVideo(appVideo, callback);
    }
}
