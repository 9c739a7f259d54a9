package tv.belsario.api;

import stubs.belsario.ConfigServer;
import stubs.belsario.MetricsServer;
import stubs.pubnub.PubnubServer;
import stubs.tv.TvServer;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.manager.DeviceCache;

/**
 * Test helper: the casting SDK's config and metrics stand-ins, a Roku and a Samsung TV stand-in and
 * the PubNub stand-in on loopback, with the SDK's settings pointed at them.
 */
public class LoopbackTvs {
    public MetricsServer metrics;
    public ConfigServer config;
    public TvServer roku;
    public TvServer samsung;
    public PubnubServer pubnub;

    public LoopbackTvs start() throws Exception {
        metrics = new MetricsServer(0).start();
        config = new ConfigServer(0, metrics.url()).start();
        roku = new TvServer("Living Room Roku").start();
        samsung = new TvServer("Bedroom Samsung").start();
        pubnub = new PubnubServer(0).start();
        System.setProperty("belsario.pubnub.origin", pubnub.origin());
        System.setProperty("belsario.config.url", config.url());
        System.setProperty("belsario.ssdp.port", String.valueOf(roku.ssdpPort()));
        System.setProperty("belsario.msf.hosts", samsung.httpHost());
        return this;
    }

    /**
     * Both TVs are in the SDK's device cache, the Roku with its DIAL service as well as its ECP one
     * (its controller is made again when the DIAL service comes, and its launcher reads that one).
     */
    public static boolean found() {
        // Exactly two devices. A third one, or a missing one, counts as not found yet.
        if (DeviceCache.getInstance().getDeviceCount() != 2) {
            return false;
        }
        for (Device device : DeviceCache.getInstance().getDevices()) {
            if (device.services.containsKey(ServiceType.ECP) && device.services.containsKey(ServiceType.DIAL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the same four properties start set, so a later test does not inherit them.
     */
    public void stop() {
        config.stop();
        metrics.stop();
        roku.stop();
        samsung.stop();
        pubnub.stop();
        System.clearProperty("belsario.pubnub.origin");
        System.clearProperty("belsario.config.url");
        System.clearProperty("belsario.ssdp.port");
        System.clearProperty("belsario.msf.hosts");
    }
}
