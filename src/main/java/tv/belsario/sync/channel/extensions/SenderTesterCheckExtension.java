package tv.belsario.sync.channel.extensions;

import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;

/** In sender test mode only the tester's requests (namespace "test") from another sender get through. */
public class SenderTesterCheckExtension extends SenderCheckExtension {

    static final String TEST_NAMESPACE = "test";

    public SenderTesterCheckExtension(BaseChannel channel) {
        super(channel);
    }

    @Override
    protected boolean accept(SyncMessage message) {
        // Both conditions must hold, so own and headerless messages stay dropped. Any namespace
        // other than "test" is dropped too.
        return super.accept(message) && TEST_NAMESPACE.equals(message.getNamespace());
    }
}
