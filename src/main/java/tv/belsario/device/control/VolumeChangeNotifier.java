/*
 * Fans one volume change out to each registered listener with the same volume and user-invoked
 * flag.
 */
package tv.belsario.device.control;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class VolumeChangeNotifier
{
    /**
     * A copy-on-write set keeps one entry per listener, and listeners may add or remove during a
     * notification because iteration runs over a snapshot.
     */
    private CopyOnWriteArraySet<VolumeChangeListener> listeners = new CopyOnWriteArraySet<>();

    public void notifyVolumeChanged(float currentVolume, boolean didUserInvokeEvent) {
        for(Iterator<VolumeChangeListener> listener = listeners.iterator(); listener.hasNext(); ) {
            listener.next().onVolumeChanged(currentVolume, didUserInvokeEvent);
        }
    }

    public void addListener(VolumeChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(VolumeChangeListener listener) {
        listeners.remove(listener);
    }
}
