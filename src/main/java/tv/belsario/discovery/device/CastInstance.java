/*
 * Wraps a Google Cast device found through the Cast SDK in the shared DeviceInstance record. The
 * constructor copies the device id, IP address, version, names and service port into the base
 * fields and keys the instance by IP. The CastDevice reference and port are not written to JSON,
 * so readFromJson clears them. getDeviceType tells Sony Bravia sets apart from Chromecast by model
 * name.
 */
package tv.belsario.discovery.device;

import android.text.TextUtils;

import com.google.android.gms.cast.CastDevice;

import org.json.JSONObject;

import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.utils.Logger;

public class CastInstance extends DeviceInstance {
    public static final String TAG = "a";

    public CastDevice castDevice;
    public int servicePort;

    public CastInstance() {
        super();
        castDevice = null;
        servicePort = 0;
        serviceType = ServiceType.GOOGLECAST;
    }

    /**
     * No explicit super() is called, so the base no-arg constructor runs reset() first. With a
     * null device every field keeps its reset default, while the service type is still GOOGLECAST.
     */
    public CastInstance(CastDevice device) {
        castDevice = device;
        serviceType = ServiceType.GOOGLECAST;

        if (castDevice != null) {
            uuid = device.getDeviceId();
            String ip = "";
            if (device.getIpAddress() != null) {
                ip = device.getIpAddress().getHostAddress();
            }
            // A missing or empty host address becomes 0.0.0.0. The same string becomes
            // internalMapId, so two address-less cast devices share one map id.
            ipAddress = TextUtils.isEmpty(ip) ? "0.0.0.0" : ip;
            internalMapId = ipAddress;
            deviceId = device.getDeviceId();
            deviceVersion = device.getDeviceVersion();
            friendlyName = device.getFriendlyName();
            modelName = device.getModelName();
            servicePort = device.getServicePort();
        }
    }

    @Override
    protected String summary() {
        String summary = super.summary();
        String castDeviceStr = castDevice == null ? "" : castDevice.toString();
        return String.format("%s %s", summary, castDeviceStr);
    }

    @Override
    protected void readFromJson(JSONObject jsonObject) {
        super.readFromJson(jsonObject);
        try {
            // The base toJson does not write castDevice or servicePort, so a restored instance has
            // no live CastDevice and port 0.
            castDevice = null;
            servicePort = 0;
        } catch (Exception e) {
            Logger.w(TAG, "Could not convert JSON to SSDPInstance");
        }
    }

    public void copyFrom(CastInstance instance) {
        super.copyFrom(instance);
        // The CastDevice reference is shared with the source instance, not cloned.
        castDevice = instance.castDevice;
        servicePort = instance.servicePort;
    }

    @Override
    public DeviceType getDeviceType() {
        // modelName is null for a CastDevice that reports no model name; such devices are
        // reported as Chromecast.
        if (modelName != null && modelName.toLowerCase().contains("bravia")) {
            // The match is a case-insensitive substring test. For example, the model name "BRAVIA
            // 4K" lowercases to "bravia 4k" and returns SONY_ANDROID_TV.
            return DeviceType.SONY_ANDROID_TV;
        }

        return DeviceType.CHROMECAST;
    }

    @Override
    public String toDetailString() {
        String details = super.toDetailString();
        String castDeviceStr = castDevice == null ? "" : castDevice.toString();
        return details + "\n[CastDevice     ] " + castDeviceStr + "\n[IP Address     ] " + ipAddress
                + "\n[Service Port   ] " + servicePort + "\n-----------------";
    }
}
