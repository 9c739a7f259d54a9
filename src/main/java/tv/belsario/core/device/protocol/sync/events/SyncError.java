package tv.belsario.core.device.protocol.sync.events;

/** Error of a video channel, reported to {@link tv.belsario.device.control.VideoChannel.ChannelListener}. */
public class SyncError {
}
