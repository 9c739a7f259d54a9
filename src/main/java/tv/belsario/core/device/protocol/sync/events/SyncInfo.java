package tv.belsario.core.device.protocol.sync.events;

/** Info of a video channel, reported to {@link tv.belsario.device.control.VideoChannel.ChannelListener}. */
public class SyncInfo {
}
