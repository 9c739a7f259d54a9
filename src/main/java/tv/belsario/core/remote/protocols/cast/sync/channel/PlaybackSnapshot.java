package tv.belsario.core.remote.protocols.cast.sync.channel;

/** What a Cast receiver is playing: the video, where it is, how long it is and whether it is live. */
public class PlaybackSnapshot {
    /**
     * Empty, not null, until a content id is set.
     */
    public String guid = "";
    public long position;
    public long duration;
    public boolean live;
}
