/*
 * Spaces out outgoing messages by holding back each send until its reserved time slot.
 */
package tv.belsario.sync.channel.extensions;

import android.os.SystemClock;

import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;

/**
 * Spaces out sends: a message goes out at least {@link #SEND_DELAY_MS} after the one before it,
 * in the order they were sent.
 */
public class SendDelayExtension extends BaseChannelExtension {

    static final long SEND_DELAY_MS = 200;

    /**
     * The earliest uptime at which the next message may go. It starts at 0, so the first send goes
     * out at once.
     */
    private long mNextSendTime;

    public SendDelayExtension(BaseChannel channel) {
        super(channel);
    }

    @Override
    public synchronized void send(final SyncMessage message, final ICommandCallback<Boolean> callback) {
        long now = SystemClock.uptimeMillis();
        // Example: sends at 1000 and 1050. The first goes at 1000 and sets the next slot to 1200.
        // The second waits 150 ms and sets the next slot to 1400.
        long sendTime = Math.max(now, mNextSendTime);
        mNextSendTime = sendTime + SEND_DELAY_MS;
        // When the slot has already come, the message goes out on the caller's thread.
        if (sendTime == now) {
            mChannel.send(message, callback);
        } else {
            AsyncManager.runOnUIDelayed(new Runnable() {
                @Override
                public void run() {
                    mChannel.send(message, callback);
                }
            }, sendTime - now);
        }
    }
}
