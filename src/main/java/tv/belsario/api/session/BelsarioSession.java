/*
 * Ties one device to two controls made when the session is built: a video client over the shared
 * VideoSessionManager instance, and a volume client over that device's controller.
 */
package tv.belsario.api.session;

import tv.belsario.core.devices.model.Device;
import tv.belsario.video2.VideoSessionManager;

/**
 * A session with the connected TV: the video and volume controls for it.
 */
public class BelsarioSession {

    private final Device device;
    private final VideoClient videoClient;
    private final VolumeClient volumeClient;

    BelsarioSession(Device device) {
        this.device = device;
        this.videoClient = new VideoClient(VideoSessionManager.getInstance());
        this.volumeClient = new VolumeClient(device.controller);
    }

    public Device getDevice() {
        return device;
    }

    public VideoClient getVideoClient() {
        return videoClient;
    }

    public VolumeClient getVolumeClient() {
        return volumeClient;
    }

    /**
     * Releases the video client, then the volume client; the device itself is not touched here.
     */
    void release() {
        videoClient.release();
        volumeClient.release();
    }
}
