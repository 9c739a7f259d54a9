/*
 * Turns a channel config into a ready channel: a transport chosen by type, wrapped in a fixed
 * chain of extensions. The returned object is a SendDelayExtension around a
 * DuplicateCheckExtension, around a sender check, around the transport. Dual preferred configs
 * recurse through create for each sub-config. Every sub-channel therefore gets its own chain
 * inside the dual channel, which is itself wrapped too.
 */
package tv.belsario.sync.channel.factory;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.extensions.BaseChannelExtension;
import tv.belsario.sync.channel.extensions.DuplicateCheckExtension;
import tv.belsario.sync.channel.extensions.SendDelayExtension;
import tv.belsario.sync.channel.extensions.SenderCheckExtension;
import tv.belsario.sync.channel.extensions.SenderTesterCheckExtension;
import tv.belsario.sync.channel.implementations.dual.DualPreferredChannel;
import tv.belsario.sync.channel.implementations.googlecast.GCCustomChannel;
import tv.belsario.sync.channel.implementations.pubnub.PubnubChannel;

public class SyncChannelFactory {

    public static BaseChannel create(SyncChannelConfig syncChannelConfig) {

        BaseChannel baseChannel = createChannel(syncChannelConfig);

        BaseChannelExtension senderCheckExtension;
        // Only sender_test configs get SenderTesterCheckExtension; every other type, dual
        // included, gets SenderCheckExtension.
        if (syncChannelConfig.getChannelType().equals("sender_test")) {
            senderCheckExtension = new SenderTesterCheckExtension(baseChannel);
        }
        else {
            senderCheckExtension = new SenderCheckExtension(baseChannel);
        }
        DuplicateCheckExtension duplicateCheckExtension = new DuplicateCheckExtension(senderCheckExtension);
        BaseChannel sendDelayExtension = new SendDelayExtension(duplicateCheckExtension);

        return sendDelayExtension;
    }

    private static BaseChannel createChannel(SyncChannelConfig syncChannelConfig) {

        BaseChannel baseChannel;
        // pubnub, sender_test, local and any unlisted type all produce a PubnubChannel built from
        // the config's channel id.
        switch(syncChannelConfig.getChannelType()) {
            case "pubnub":
                baseChannel = createPubnubChannel(syncChannelConfig);
                break;
            case "google_cast":
                baseChannel = createGoogleCastChannel(syncChannelConfig);
                break;
            case "dual_preferred":
                baseChannel = createDualPreferredChannel(syncChannelConfig);
                break;
            case "local":
                baseChannel = createLocalChannel(syncChannelConfig);
                break;
            case "sender_test":
                baseChannel = createPubnubChannel(syncChannelConfig);
                break;
            default:
                baseChannel = createPubnubChannel(syncChannelConfig);
        }
        return baseChannel;
    }

    private static PubnubChannel createPubnubChannel(SyncChannelConfig channelConfig) {
        // The id is whatever enrichment or the create method left on the config.
        return new PubnubChannel(channelConfig.getChannelId());
    }

    private static GCCustomChannel createGoogleCastChannel(SyncChannelConfig channelConfig) {
        return new GCCustomChannel(channelConfig.getChannelId());
    }

    private static BaseChannel createDualPreferredChannel(SyncChannelConfig channelConfig) {

        // List order is kept, and DualPreferredChannel treats the first element as its preferred
        // channel. An empty channels option yields a dual channel with no sub-channels.
        List<SyncChannelConfig> syncChannelConfigs = SyncChannelConfigFactory.getDualChannelsConfig(channelConfig);

        List<BaseChannel> channels = new ArrayList<>();
        for (SyncChannelConfig syncChannelConfig: syncChannelConfigs) {
            channels.add(create(syncChannelConfig));
        }

        BaseChannel[] baseChannels = channels.toArray(new BaseChannel[channels.size()]);
        return new DualPreferredChannel(baseChannels);
    }

    /**
     * local configs reuse the pubnub transport unchanged.
     */
    private static BaseChannel createLocalChannel(SyncChannelConfig channelConfig) {
        return createPubnubChannel(channelConfig);
    }
}
