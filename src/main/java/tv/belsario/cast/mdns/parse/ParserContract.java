/*
 * Contract for turning a resolved NsdServiceInfo into a non-null device of type T.
 */
package tv.belsario.cast.mdns.parse;

import android.net.nsd.NsdServiceInfo;
import android.support.annotation.NonNull;

import tv.belsario.discovery.device.DeviceInstance;

public interface ParserContract<T extends DeviceInstance> {

    @NonNull
    T parse(@NonNull NsdServiceInfo info);

}
