/*
 * Names each kind of device service and ties it to the scanner type that discovers it. For some
 * mDNS services it also carries the service type string to browse for. The one-argument
 * constructor leaves mdnsType empty, as it is for WHISPERPLAY even though that service is mDNS.
 * isSsdp and isSsdpOrMsf test only the protocol.
 */
package tv.belsario.discovery.device;

import android.support.annotation.NonNull;

import tv.belsario.discovery.scanner.ScannerType;

/**
 * This enum list defines all potential services of a device.
 */
public enum ServiceType {
    UPNP_ROOT(ScannerType.SSDP),
    AV_TRANSPORT(ScannerType.SSDP),
    MEDIA_RENDERER(ScannerType.SSDP),
    CONNECTION_MANAGER(ScannerType.SSDP),
    RENDERING_CONTROL(ScannerType.SSDP),
    DIAL(ScannerType.SSDP),
    ECP(ScannerType.SSDP),
    UDAP(ScannerType.SSDP),
    LG_WEBOS(ScannerType.SSDP),
    SONY_IRCC(ScannerType.SSDP),
    SONY_SCALAR_WEB_API(ScannerType.SSDP),
    SAMSUNG_MSF(ScannerType.MSF),
    WHISPERPLAY(ScannerType.MDNS),
    GOOGLECAST(ScannerType.GCAST),
    AIRPLAY(ScannerType.MDNS, "_airplay._tcp."),
    TEST(ScannerType.TEST),
    TIVO(ScannerType.MDNS, "_tivo-device._tcp."),
    VIZIOCAST(ScannerType.MDNS, "_viziocast._tcp."),
    /**
     * Default set by DeviceInstance.reset(); ScannerType.ANY ties it to no single scanner.
     */
    UNKNOWN(ScannerType.ANY);

    public final String mdnsType;
    public final ScannerType protocol;

    ServiceType(ScannerType protocol) {
        this(protocol, "");
    }

    ServiceType(@NonNull ScannerType protocol, @NonNull String mdnsType) {
        this.protocol = protocol;
        this.mdnsType = mdnsType;
    }

    public boolean isSsdp()
    {
        return protocol == ScannerType.SSDP;
    }

    public boolean isSsdpOrMsf()
    {
        return (protocol == ScannerType.SSDP) || (protocol == ScannerType.MSF);
    }

}
