/*
 * Keeps the latest NetworkInfo snapshot and a list of weakly held NetworkChangeCallback listeners,
 * shared by concrete network managers. Subclasses push new snapshots through onNetworkInfoChange,
 * which stores the value and, unless told not to, calls each still-reachable listener with it.
 * Registration, removal, snapshot reads and notification all lock on this instance, so listeners
 * run while that lock is held.
 */
package tv.belsario.config.environment.net;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import tv.belsario.utils.Logger;

abstract class NetworkManager implements INetworkManager {

    /**
     * Resolved at runtime, so log lines carry the concrete subclass name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * Held weakly so that registering does not by itself keep a listener reachable. Entries whose
     * referent is gone are skipped by lookups and notification, but they stay in the list and
     * count toward its size.
     */
    @VisibleForTesting
    final List<WeakReference<NetworkChangeCallback>> networkCallbacks = new ArrayList<>();

    protected NetworkInfo networkInfo;

    public NetworkManager() {
        // Starts with a default snapshot so getNetworkInfo has a non-null value before any change
        // arrives.
        networkInfo = new NetworkInfo();
    }

    @Override
    @NonNull
    public synchronized NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    @Override
    public boolean isConnectedToLocalNetwork() {
        return getNetworkInfo().isConnectedToLocalNetwork();
    }

    @Override
    public boolean isConnectedToCellularNetwork() {
        return getNetworkInfo().isConnectedToCellularNetwork();
    }

    @Override
    public synchronized void addNetworkChangeCallback(@NonNull NetworkChangeCallback networkChangeCallback) {

        // Check for duplicates
        for (WeakReference<NetworkChangeCallback> existingNetworkChangeCallback : networkCallbacks) {
            // Duplicates are judged by equals on the live referent, so a second add of an equal
            // listener only logs a warning.
            if (existingNetworkChangeCallback != null &&
                    existingNetworkChangeCallback.get() != null &&
                    existingNetworkChangeCallback.get().equals(networkChangeCallback)) {
                Logger.w(LOG_TAG, "Not adding NetworkChangeCallback, callback is already added");
                return;
            }
        }

        Logger.d(LOG_TAG, String.format(Locale.US, "Adding NetworkChangeCallback: %s, count = %d",
                networkChangeCallback, networkCallbacks.size() + 1));
        networkCallbacks.add(new WeakReference<>(networkChangeCallback));
    }

    @Override
    public synchronized void removeNetworkChangeCallback(@NonNull NetworkChangeCallback networkChangeCallback) {

        Logger.d(LOG_TAG, String.format(Locale.US, "Removing NetworkChangeCallback: %s, count = %d",
                networkChangeCallback, networkCallbacks.size() - 1));

        // Find and remove callback from the collection
        Iterator<WeakReference<NetworkChangeCallback>> callbackIterator = networkCallbacks.iterator();
        while (callbackIterator.hasNext()) {
            WeakReference<NetworkChangeCallback> existingNetworkCallback = callbackIterator.next();
            if (existingNetworkCallback != null && existingNetworkCallback.get() != null &&
                    existingNetworkCallback.get().equals(networkChangeCallback)) {
                callbackIterator.remove();
                // Stops at the first match, since add never stores a second equal live listener.
                break;
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    void onNetworkInfoChange(@NonNull NetworkInfo networkInfo) {
        this.onNetworkInfoChange(networkInfo, true);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    synchronized void onNetworkInfoChange(@NonNull NetworkInfo networkInfo, boolean notifiyCallbacks) {
        Logger.d(LOG_TAG, String.format(Locale.US, "onNetworkInfoChange: %s, notifiyCallbacks=%s, callbacks=%d", networkInfo, notifiyCallbacks, networkCallbacks.size()));
        this.networkInfo = networkInfo;
        // Passing false updates the stored snapshot without calling any listener.
        if (notifiyCallbacks) {
            // Iterates over a copy because a listener may call add or remove on this same thread.
            // The lock is reentrant, so such a call would otherwise modify the live list
            // mid-iteration and throw ConcurrentModificationException.
            for (WeakReference<NetworkChangeCallback> callbackRef : new ArrayList<>(networkCallbacks)) {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onNetworkInfoChange(networkInfo);
                }
            }
        }
    }
}
