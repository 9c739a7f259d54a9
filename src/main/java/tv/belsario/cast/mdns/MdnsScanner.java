/*
 * Discovers DNS-SD services with the platform NsdManager for each registered service type and
 * turns each resolved service into a device update on the CommandQueue. Each type gets its own
 * discovery listener, recorded in listeners so stopScan can stop them all. Found services pass
 * through ResolveQueue, which resolves them one after another and starts the next only when the
 * current one reports success or failure. ParserRegistry parses the resolved records, and types
 * without a parser produce no update. addServiceTypes must be called before startScan, or no
 * discovery starts.
 */
package tv.belsario.cast.mdns;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import tv.belsario.discovery.manager.CommandQueue;
import tv.belsario.discovery.scanner.DeviceScanner;
import tv.belsario.discovery.scanner.ScannerType;
import tv.belsario.cast.mdns.parse.ParserRegistry;
import tv.belsario.discovery.device.DeviceInstance;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.utils.Logger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MdnsScanner extends DeviceScanner {

    private static final String TAG2 = "a";

    private static MdnsScanner instance;

    /**
     * Null when the system service is unavailable; startScan then starts nothing and resolve skips
     * the call.
     */
    private final NsdManager nsdManager;
    private final List<String> serviceTypes;
    private final ResolveQueue resolveQueue;
    private final List<NsdManager.DiscoveryListener> listeners;

    /**
     * Serialises resolves. While resolving is true, new services wait in pending, and each
     * finished resolve pulls in the next one.
     */
    private class ResolveQueue {

        private final Queue<NsdServiceInfo> pending = new LinkedList<>();
        private volatile boolean resolving;

        /**
         * Clears resolving only once nothing is left, so the next enqueue resolves directly
         * instead of waiting in a queue no callback drains.
         */
        private void resolveNext() {
            if (pending.peek() != null) {
                resolve(pending.remove());
            } else {
                resolving = false;
            }
        }

        private void resolve(NsdServiceInfo info) {
            if (nsdManager != null ) {
                resolving = true;
                nsdManager.resolveService(info, createListener(info));
            } else {
                resolving = false;
            }
        }

        private NsdManager.ResolveListener createListener(@NonNull NsdServiceInfo initialInfo) {
            return new ServiceResolver(initialInfo);
        }

        void enqueue(NsdServiceInfo info) {
            log("ResolveServiceQueue resolveServiceInfo - " + info.toString());
            if (resolving) {
                pending.add(info);
            } else {
                resolve(info);
            }
        }

        /**
         * Keeps the type seen at discovery and writes it back onto the resolved info, so
         * ParserRegistry matches on the same string the scanner discovered with.
         */
        private class ServiceResolver implements NsdManager.ResolveListener {

            private final String serviceType;

            ServiceResolver(@NonNull NsdServiceInfo initialInfo){
                this.serviceType = initialInfo.getServiceType();
            }

            private void applyAndDispatch(@NonNull NsdServiceInfo resolvedInfo) {
                resolvedInfo.setServiceType(serviceType);
                DeviceInstance device = ParserRegistry.parse(resolvedInfo);
                // Null means no parser exists for this type, and the service is dropped without an
                // update.
                if (device != null) {
                    CommandQueue.queueUpdateService(device);
                }
            }

            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                log("ResolveServiceQueue onResolveFailed - name: " + serviceInfo.getServiceName() 
                        + ", type: " + serviceInfo.getServiceType() + ", errorCode: " + errorCode);
                // Moving on after a failure keeps the queue from stalling on one bad service.
                resolveNext();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                log("ResolveServiceQueue onServiceResolved - name: " 
                        + serviceInfo.getServiceName() + ", type: " + serviceInfo.getServiceType());
                applyAndDispatch(serviceInfo);
                resolveNext();
            }

        }
    }

    private MdnsScanner(Context context) {
        super(ScannerType.MDNS);
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        resolveQueue = new ResolveQueue();
        serviceTypes = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    /**
     * Get the MdnsScanner instance
     */
    public static MdnsScanner getInstance(Context context) {
        if (instance == null) {
            instance = new MdnsScanner(context);
        }
        return instance;
    }

    /**
     * When nsdManager exists, the listener is taken out of listeners even if stopping throws.
     */
    private void stopDiscovery(@NonNull NsdManager.DiscoveryListener listener) {
        if (nsdManager != null) {
            try {
                nsdManager.stopServiceDiscovery(listener);
            } catch (Exception e) {
                Logger.e(TAG2, e.getMessage());
            }
            synchronized (MdnsScanner.this) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * The listener is recorded before discovery is requested, so stopScan will also reach it if
     * discoverServices throws.
     */
    private void startDiscovery(@NonNull String type) {
        NsdManager.DiscoveryListener listener = createDiscoveryListener();
        synchronized (MdnsScanner.this) {
            listeners.add(listener);
        }
        try {
            nsdManager.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listener);
        } catch (Exception e) {
            Logger.e(TAG2, e.getMessage());
        }
    }

    private void log(String msg) {
        Logger.v(TAG2, msg);
    }

    @NonNull
    private NsdManager.DiscoveryListener createDiscoveryListener() {
        return new NsdManager.DiscoveryListener() {

            @Override
            public void onDiscoveryStarted(String serviceType) {
                log("onDiscoveryStarted: " + serviceType);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                log("onDiscoveryStopped: " + serviceType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                log("onServiceFound:" + serviceInfo.toString());
                resolveQueue.enqueue(serviceInfo);
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                log("onServiceLost: " + serviceInfo.toString());
            }

            // A failed start or stop stops this listener and removes it from listeners, so a later
            // stopScan skips it.
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                log("onStartDiscoveryFailed - errorCode = " + errorCode);
                stopDiscovery(this);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                log("onStopDiscoveryFailed - errorCode = " + errorCode);
                stopDiscovery(this);
            }
        };
    }

    @Override
    public void onWifiActive() {
        log("initScan");
    }

    /**
     * @param types a list of supported service types
     */
    public void addServiceTypes(@NonNull ServiceType... types) {
        // Appends one mDNS type per entry; duplicates are kept, and each starts its own discovery
        // listener.
        for (final ServiceType type : types) {
            serviceTypes.add(type.mdnsType);
        }
    }

    /**
     * Start new mDNS scanning
     */
    @Override
    public void startScan() {
        log("startScan");
        if (nsdManager != null) {
            for (final String type : serviceTypes) {
                startDiscovery(type);
            }
        }
    }

    /**
     * Stop mDNS scanning
     */
    @Override
    public void stopScan() {
        log("stopScan");
        // Copies the list under the lock, because stopDiscovery removes entries from listeners
        // while this loop runs.
        List<NsdManager.DiscoveryListener> l;
        synchronized (MdnsScanner.this) {
            l = new ArrayList<>(listeners);
        }
        for (final NsdManager.DiscoveryListener listener : l) {
            stopDiscovery(listener);
        }
    }

}
