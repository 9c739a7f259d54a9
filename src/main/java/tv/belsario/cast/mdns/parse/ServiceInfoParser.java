/*
 * Template for mDNS parsers: parse creates the device, fills the address and name-based ids from
 * the resolved record, then lets the subclass overwrite fields from TXT attributes.
 */
package tv.belsario.cast.mdns.parse;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import tv.belsario.discovery.device.DeviceInstance;

abstract class ServiceInfoParser<T extends DeviceInstance> implements ParserContract<T> {

    @NonNull
    abstract T createDevice();

    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    abstract void fillAttributes(@NonNull Map<String, byte[]> attributes, @NonNull T instance);

    /**
     * Decodes the value as UTF-8. Any exception yields UNKNOWN, for example a key mapped to null
     * making the String constructor throw.
     */
    @RequiresApi(android.os.Build.VERSION_CODES.KITKAT)
    protected String getString(@NonNull String key, @NonNull Map<String, byte[]> attribs) {
        try {
            return new String(attribs.get(key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    @Override
    @NonNull
    public T parse(@NonNull NsdServiceInfo info) {
        final T instance = createDevice();
        // The host address fills ipAddress and internalMapId, and the service name fills deviceId,
        // friendlyName and uuid. A service named Den TV gets that in all three until
        // fillAttributes replaces some.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            instance.ipAddress = info.getHost().getHostAddress();
            instance.internalMapId = info.getHost().getHostAddress();
            instance.deviceId = info.getServiceName();
            instance.friendlyName = info.getServiceName();
            instance.uuid = info.getServiceName();
        }
        // Attributes are read only on Lollipop and later; older systems keep the name-based
        // values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Map<String, byte[]> attribs = info.getAttributes();
            if (attribs != null) {
                fillAttributes(attribs, instance);
            }
        }
        return instance;
    }
}
