package tv.belsario.core.control.protocol.sync.wrapper;

import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
import tv.belsario.utils.Logger;

/**
 * A sync channel wrapped around another one; {@link #unwrap()} gives the innermost channel.
 */
public class SyncAwareExtension extends SyncChannel {

    private final SyncChannel inner;

    public SyncAwareExtension(SyncChannel inner) {
        this.inner = inner;
    }

    public SyncChannel unwrap() {
        // Recurses through nested wrappers; a null inner channel gives null.
        return inner instanceof SyncAwareExtension ? ((SyncAwareExtension) inner).unwrap() : inner;
    }

    /** Logs the chain of wrappers, outermost first. */
    public void dumpExtensions() {
        SyncChannel channel = this;
        // Follows the inner fields directly, so the last line logged is the innermost channel, the
        // one unwrap() returns.
        while (channel instanceof SyncAwareExtension) {
            Logger.d(logTag, "  " + channel.getClass().getSimpleName());
            channel = ((SyncAwareExtension) channel).inner;
        }
        Logger.d(logTag, "  " + channel.getClass().getSimpleName());
    }
}
