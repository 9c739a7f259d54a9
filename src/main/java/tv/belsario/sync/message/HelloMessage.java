package tv.belsario.sync.message;

/** A screen's greeting on a sync channel; says whether a video is already playing there. */
public class HelloMessage extends SyncMessage {

    /** Set by the codec that reads the message. */
    public boolean videoInProgress;

    /**
     * Namespace and name are fixed. The V1 codec recognises a hello by the name "hello" alone.
     */
    public HelloMessage() {
        mNamespace = "video";
        mName = "hello";
    }

    public boolean isVideoInProgress() {
        return videoInProgress;
    }
}
