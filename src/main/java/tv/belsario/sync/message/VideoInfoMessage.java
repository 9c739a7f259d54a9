package tv.belsario.sync.message;

/** Base of the messages that describe a video. */
public abstract class VideoInfoMessage extends SyncMessage {
}
