// Stand-in for Amazon WhisperPlay (com.amazon.whisperplay.install.InstallDiscoveryController): finds no Fire TV
// unless a test added one with addStandInService; start() reports those on the main looper.
package com.amazon.whisperplay.install;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InstallDiscoveryController {

    /** Discovery events. */
    public interface IInstallDiscoveryListener {
        void installServiceDiscovered(RemoteInstallService installService);

        void installServiceLost(RemoteInstallService installService);

        void discoveryFailure();
    }

    private static final List<RemoteInstallService> sServices = new CopyOnWriteArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IInstallDiscoveryListener mListener;

    public InstallDiscoveryController(Context context) {}

    /** Stand-in, for tests: a Fire TV that discovery will find. */
    public static void addStandInService(RemoteInstallService service) {
        sServices.add(service);
    }

    /** Stand-in, for tests: forget the added Fire TVs. */
    public static void clearStandInServices() {
        sServices.clear();
    }

    public void start(IInstallDiscoveryListener listener) {
        mListener = listener;
        for (RemoteInstallService service : sServices) {
            mHandler.post(() -> {
                if (mListener != null) {
                    mListener.installServiceDiscovered(service);
                }
            });
        }
    }

    public void stop() {
        mListener = null;
    }
}
