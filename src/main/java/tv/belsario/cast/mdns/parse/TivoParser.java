/*
 * Parses Tivo service records into UnknownInstance devices labelled TIVO with manufacturer Tivo,
 * taking ids from the TSN attribute.
 */
package tv.belsario.cast.mdns.parse;

import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.util.Map;

import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.UnknownInstance;

class TivoParser extends ServiceInfoParser<UnknownInstance> {

    private static final String KEY_TSN = "TSN";
    private static final String KEY_PLATFORM_NAME = "platformName";

    @NonNull
    @Override
    UnknownInstance createDevice() {
        return newDevice();
    }

    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    void fillAttributes(@NonNull Map<String, byte[]> attribs, @NonNull UnknownInstance instance) {

        // TSN fills deviceId, serialNumber and uuid. Without it, deviceId and uuid keep the
        // service name from the base parse.
        if (attribs.containsKey(KEY_TSN)) {
            final String tsn = getString(KEY_TSN, attribs);
            instance.deviceId = tsn;
            instance.serialNumber = tsn;
            instance.uuid = tsn;
        }
        // platformName sets only modelName.
        if (attribs.containsKey(KEY_PLATFORM_NAME)) {
            instance.modelName = getString(KEY_PLATFORM_NAME, attribs);
        }

    }

    @NonNull
    UnknownInstance newDevice() {
        final UnknownInstance instance = new UnknownInstance();
        instance.serviceType = ServiceType.TIVO;
        instance.deviceServiceType = ServiceType.TIVO.name();
        instance.manufacturer = "Tivo";
        return instance;
    }

}
