/*
 * Connects to a sender test client and answers the sync messages it receives on the client's
 * channel. A video-info request starts a VideoInfoFetcher for the requested param. The outcome is
 * sent back on the same channel, either the fetched item or the error, together with that param. A
 * hello message is answered with a "rsp" hello. start attaches the receiver and then launches and
 * connects; stop detaches it and disconnects. The receiver is attached and detached only when the
 * client already has a channel at that moment.
 */
package tv.belsario.sendertest;

import android.support.annotation.NonNull;

import tv.belsario.controller.dial.SenderTestClient;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.core.controller.client.sync.responders.sendertest.SenderTestResponder;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoItem2;

public class SenderTestManager {

    private static final String TAG = "SenderTestManager";

    /**
     * Dispatches on the runtime type of the message: only the two types checked here get a reply,
     * and every other message, null included, is only logged.
     */
    private SyncMessageEmitter.SyncMessageReceiver receiver = new SyncMessageEmitter.SyncMessageReceiver() {
        @Override
        public void onReceive(SyncMessage syncMessage) {
            Logger.v(TAG, "onReceive : sender test client received message = " + (syncMessage != null ? syncMessage.toString() : "null"));
            if (syncMessage instanceof SenderTestGetVideoInfoMessage) {
                handleVideoInfoRequest((SenderTestGetVideoInfoMessage) syncMessage);
            } else if (syncMessage instanceof HelloMessage) {
                // With no channel there is nowhere to reply, so the hello is dropped.
                if (syncClient.channel != null) {
                    syncClient.channel.sendHello("rsp");
                }
            }
        }
    };

    /**
     * Replaced on every request, so it refers only to the most recent fetch.
     */
    @NonNull
    private VideoInfoFetcher videoInfoFetcher;

    private ICommandCallback<VideoItem2> videoInfoListener;

    @NonNull
    private final SenderTestClient syncClient = new SenderTestClient();

    /**
     * The request's param is used as the fetcher's guid and is echoed in the reply. Each reply
     * carries either the item with a null error or a null item with the error.
     */
    private void handleVideoInfoRequest(SenderTestGetVideoInfoMessage msg) {
        final String param = msg.getParam();
        videoInfoFetcher = new VideoInfoFetcher(param);
        // The fetcher holds its listener weakly; the field keeps the latest one alive.
        videoInfoListener = new ICommandCallback<VideoItem2>() {

            @Override
            public void onSuccess(VideoItem2 videoItem) {
                // The channel is cast to SenderTestResponder because only that type exposes
                // sendVideoInfo.
                if (syncClient.channel != null) {
                    ((SenderTestResponder) syncClient.channel).sendVideoInfo(param, videoItem, null);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (syncClient.channel != null) {
                    ((SenderTestResponder) syncClient.channel).sendVideoInfo(param, null, error);
                }
            }
        };
        videoInfoFetcher.execute(videoInfoListener);
    }

    /**
     * The receiver is added before connecting and only if a channel exists at this point;
     * launchAndConnect2 runs either way.
     */
    public void start() {
        Logger.i(TAG, "Sender Test Manager started");
        if (syncClient.channel != null)
            syncClient.channel.addReceiver(receiver);

        // None of the launch callbacks changes any state; each one only logs.
        syncClient.launchAndConnect2(null, false, new LaunchHandler.LaunchCallback() {

            @Override
            public void onProgress(int i, String s, int i1) {
                // NOP
            }

            @Override
            public void onError(BelsarioError belsarioError) {
                Logger.i(TAG, "Connecting to sender test client failed. Error: " + belsarioError.getError());
            }

            @Override
            public void onLaunched() {
                Logger.i(TAG, "Connected to sender test client on channel: " + syncClient.getSyncChannelConfig2().getChannelId());
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.i(TAG, "Disconnected from sender test client. Error: " + belsarioError.getError());
            }

        });


    }

    /**
     * Mirrors start: the receiver is removed if a channel exists, and the client is then
     * disconnected.
     */
    public void stop() {
        Logger.i(TAG, "Sender Test Manager stopped");
        if (syncClient.channel != null)
            syncClient.channel.removeReceiver(receiver);

        syncClient.disconnectFromSync2();
    }
}
