/*
 * Parses AirPlay service records into UnknownInstance devices labelled AIRPLAY with manufacturer
 * Apple. Where TXT attributes are present, they replace the name-based ids that ServiceInfoParser
 * set.
 */
package tv.belsario.cast.mdns.parse;

import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.UnknownInstance;

class AirPlayParser extends ServiceInfoParser<UnknownInstance> {

    private static final String KEY_DEVICE_ID = "deviceid";
    private static final String KEY_MODEL = "model";
    private static final String KEY_OS_VERSION = "osvers";

    @NonNull
    @Override
    UnknownInstance createDevice() {
        return newDevice();
    }

    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    void fillAttributes(@NonNull Map<String, byte[]> attribs, @NonNull UnknownInstance instance) {

        // deviceid becomes deviceId, macAddress and uuid alike. When the key is absent, deviceId
        // and uuid keep the service name from the base parse.
        if (attribs.containsKey(KEY_DEVICE_ID)) {
            final String id = getString(KEY_DEVICE_ID, attribs);
            instance.deviceId = id;
            instance.macAddress = id;
            instance.uuid = id;
        }
        // One model string fills both modelName and modelNumber; an unreadable value gives UNKNOWN
        // in both.
        if (attribs.containsKey(KEY_MODEL)) {
            final String model = getString(KEY_MODEL, attribs);
            instance.modelName = model;
            instance.modelNumber = model;
        }
        if (attribs.containsKey(KEY_OS_VERSION)) {
            instance.deviceVersion = getString(KEY_OS_VERSION, attribs);
        }

    }

    @NonNull
    UnknownInstance newDevice() {
        final UnknownInstance instance = new UnknownInstance();
        instance.serviceType = ServiceType.AIRPLAY;
        instance.deviceServiceType = ServiceType.AIRPLAY.name();
        instance.manufacturer = "Apple";
        return instance;
    }

}
