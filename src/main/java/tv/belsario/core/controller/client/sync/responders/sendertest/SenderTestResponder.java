package tv.belsario.core.controller.client.sync.responders.sendertest;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Logger;
import tv.belsario.video.VideoItem2;

/**
 * The sender-test channel: answers a test sender's video info requests with what the app's
 * adapter gave for the GUID, or with the error.
 */
public class SenderTestResponder extends SyncChannel {

    public void sendVideoInfo(String guid, VideoItem2 video, BelsarioError error) {
        SenderTestGetVideoInfoMessage reply = new SenderTestGetVideoInfoMessage();
        reply.error = error;
        // With an error, the body starts from the encoded error. The guid, and any video's title
        // and URL, are added in either case.
        JSONObject value = error != null ? reply.encodeError() : new JSONObject();
        try {
            value.put("guid", guid);
            if (video != null) {
                value.put("title", video.getTitle());
                value.put("url", video.getStreamInfo().getVideoURL());
            }
        } catch (JSONException e) {
            Logger.e(logTag, e.getLocalizedMessage());
        }
        // Type "rsp" marks the body as a response. SyncChannel.processMessageBody drops such
        // bodies, so this one is not handled again as a request.
        sendBody(reply.getNamespace(), reply.getName(), "rsp", value);
    }
}
