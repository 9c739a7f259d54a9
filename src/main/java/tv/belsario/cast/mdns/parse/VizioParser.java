/*
 * Parses Vizio cast service records into UnknownInstance devices labelled VIZIOCAST with
 * manufacturer Vizio, mapping TXT attributes onto id, network and model fields.
 */
package tv.belsario.cast.mdns.parse;

import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.UnknownInstance;

class VizioParser extends ServiceInfoParser<UnknownInstance> {

    private static final String KEY_CID = "cid";
    private static final String KEY_ETH = "eth";
    private static final String KEY_WIFI = "wifi";
    private static final String KEY_MODEL = "mdl";
    private static final String KEY_MVER = "mver";

    @NonNull
    @Override
    UnknownInstance createDevice() {
        return newDevice();
    }

    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    void fillAttributes(@NonNull Map<String, byte[]> attribs, @NonNull UnknownInstance instance) {
        if (attribs.containsKey(KEY_CID)) {
            // cid is prefixed before use. For example, 1234 becomes mdns:1234 for both uuid and
            // deviceId, and an unreadable value gives mdns:UNKNOWN.
            final String cid = "mdns:" + getString(KEY_CID, attribs);
            instance.uuid = cid;
            instance.deviceId = cid;
        }
        // eth fills macAddress, while wifi goes into serialNumber rather than an address field.
        if (attribs.containsKey(KEY_ETH)) {
            instance.macAddress = getString(KEY_ETH, attribs);
        }
        if (attribs.containsKey(KEY_WIFI)) {
            final String wifi = getString(KEY_WIFI, attribs);
            instance.serialNumber = wifi;
        }
        // mdl sets modelName and mver sets deviceVersion. Absent keys leave those fields as
        // UnknownInstance created them.
        if (attribs.containsKey(KEY_MODEL)) {
            instance.modelName = getString(KEY_MODEL, attribs);
        }
        if (attribs.containsKey(KEY_MVER)) {
            instance.deviceVersion = getString(KEY_MVER, attribs);
        }

    }

    @NonNull
    UnknownInstance newDevice() {
        final UnknownInstance instance = new UnknownInstance();
        instance.serviceType = ServiceType.VIZIOCAST;
        instance.deviceServiceType = ServiceType.VIZIOCAST.name();
        instance.manufacturer = "Vizio";
        return instance;
    }

}
