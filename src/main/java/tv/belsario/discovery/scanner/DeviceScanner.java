/*
 * Base for the scanners that DiscoveryManager starts and stops; found devices are queued as
 * UPDATE_SERVICE commands for the worker. The scan mode is one static value shared by all
 * scanners.
 */
package tv.belsario.discovery.scanner;

import tv.belsario.discovery.device.DeviceInstance;
import tv.belsario.discovery.manager.CommandQueue;

public abstract class DeviceScanner {

    private static final String TAG = "tv.belsario.c.b.b.a";

    private ScannerType scannerType;

    /**
     * Written by DiscoveryManager.setScanMode; starts as STOPPED.
     */
    public static ScanMode currentMode = ScanMode.STOPPED;

    public DeviceScanner(ScannerType scannerType) {
        this.scannerType = scannerType;
    }

    public static void setMode(ScanMode mode) {
        currentMode = mode;
    }
    public static boolean isActive() {
        return currentMode == ScanMode.ACTIVE;
    }
    public static boolean isPassive() {
        return currentMode == ScanMode.PASSIVE;
    }

    public abstract void onWifiActive();

    public abstract void startScan();

    public abstract void stopScan();


    protected void publishService(DeviceInstance service) {
        CommandQueue.queueUpdateService(service);
    }


    /**
     * SUSPENDED has no case in DiscoveryManager.setScanMode and is only logged there.
     */
    public enum ScanMode {
        ACTIVE,
        PASSIVE,
        SUSPENDED,
        STOPPED;
    }

}
