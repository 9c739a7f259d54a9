package tv.belsario.core.control.device.power.fallback;

import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.DeviceInstance;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.utils.Async.AsyncHttp;

/**
 * Turns a screen on over the network where its maker allows it (without IR): a Roku takes the
 * ECP "PowerOn" key press.
 */
public class BrandPowerRules {

    public boolean canPowerOn(Device device) {
        return ecpUrl(device) != null;
    }

    /** Sends the power-on request; true when one was sent. */
    public boolean powerOn(Device device) {
        String url = ecpUrl(device);
        // Only a Roku with an ECP control URL qualifies. For anything else this returns false and
        // sends nothing.
        if (url == null) {
            return false;
        }
        // No response handler, so true means the request was sent, not that the TV turned on.
        AsyncHttp.getInstance().post(url + "/keypress/PowerOn", null, null);
        return true;
    }

    private static String ecpUrl(Device device) {
        if (device.getDeviceType() != DeviceType.ROKU) {
            return null;
        }
        // A missing service, another instance type, a null URL or DeviceInstance.DEFAULT_VALUE all
        // mean no power-on.
        DeviceInstance ecp = device.services.get(ServiceType.ECP);
        if (!(ecp instanceof SsdpInstance) || ((SsdpInstance) ecp).controlUrl == null
                || DeviceInstance.DEFAULT_VALUE.equals(((SsdpInstance) ecp).controlUrl)) {
            return null;
        }
        return android.net.Uri.parse(((SsdpInstance) ecp).controlUrl).buildUpon().path("").build().toString().replaceAll("/$", "");
    }
}
