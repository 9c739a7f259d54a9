/*
 * Keys of the scanner map kept by DiscoveryManager.
 */
package tv.belsario.discovery.scanner;

public enum ScannerType {

    SSDP,
    GCAST,
    MDNS,
    MSF,

    WPLAY,

    TEST,
    ANY;

}
