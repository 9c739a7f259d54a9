/*
 * Maps an mDNS service type to a parser. AirPlay, Tivo or Vizio parsers are created on first use
 * and cached in PARSERS, so later records of that type reuse the same parser.
 */
package tv.belsario.cast.mdns.parse;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.discovery.device.DeviceInstance;
import tv.belsario.discovery.device.ServiceType;

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
public class ParserRegistry {

    @VisibleForTesting
    static final Map<String, ParserContract> PARSERS = new HashMap<>();

    @VisibleForTesting
    @Nullable
    static ParserContract createParser(@NonNull String serviceType) {
        // Matching is exact string equality against each ServiceType's mdnsType; any other type
        // yields null.
        if (ServiceType.AIRPLAY.mdnsType.equals(serviceType)) {
            return new AirPlayParser();
        } else if (ServiceType.TIVO.mdnsType.equals(serviceType)) {
            return new TivoParser();
        } else if (ServiceType.VIZIOCAST.mdnsType.equals(serviceType)) {
            return new VizioParser();
        }
        return null;
    }

    /**
     * Tries the cache first, then creates and registers a parser. It returns null when no parser
     * exists for the type. Nothing is cached for such types, so they are checked again on every
     * call.
     */
    @Nullable
    public static DeviceInstance parse(@NonNull NsdServiceInfo info) {
        final String serviceType = info.getServiceType();
        final ParserContract cachedParser = lookup(serviceType);
        if (cachedParser != null) {
            return cachedParser.parse(info);
        }
        final ParserContract newParser = createParser(serviceType);
        if (newParser != null) {
            register(serviceType, newParser);
            return newParser.parse(info);
        }
        return null;
    }
    
    private static synchronized void register(@NonNull String serviceType, @NonNull ParserContract parser) {
        PARSERS.put(serviceType, parser);
    }

    @Nullable
    private static synchronized ParserContract lookup(@NonNull String serviceType) {
        return PARSERS.get(serviceType);
    }
    
}
