package tv.belsario.sync;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks which senders have been heard from lately. Senders unheard for {@link #PRESENCE_TIMEOUT_MS}
 * count as gone; while any listener is registered, listeners are asked once a
 * {@link #WARNING_CHECK_PERIOD_MS} to check on the channel.
 */
public class SenderPresenceMonitor {

    public interface WarningCheckListener {
        void onWarningCheck();
    }

    static final long PRESENCE_TIMEOUT_MS = 60000;
    static final long WARNING_CHECK_PERIOD_MS = 30000;

    private final Map<String, Long> lastHeard = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<WarningCheckListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Exists only while at least one listener is registered; guarded by this object's lock.
     */
    private Timer timer;

    public synchronized void addListener(WarningCheckListener listener) {
        // Adding the same listener twice still gives one call per period.
        listeners.addIfAbsent(listener);
        if (timer == null) {
            // A daemon thread, so it does not keep the process alive. The first check comes 30 s
            // after creation.
            timer = new Timer("SenderPresenceMonitor", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread. A listener that throws ends that thread, and no
                    // checks run again until every listener is removed.
                    for (WarningCheckListener l : listeners) {
                        l.onWarningCheck();
                    }
                }
            }, WARNING_CHECK_PERIOD_MS, WARNING_CHECK_PERIOD_MS);
        }
    }

    public synchronized void removeListener(WarningCheckListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void updateSender(String senderId) {
        if (senderId != null) {
            // Senders are never removed; every entry is scanned by areSendersPresent.
            lastHeard.put(senderId, System.currentTimeMillis());
        }
    }

    /** True when some sender has been heard from within the presence timeout. */
    public boolean areSendersPresent() {
        long now = System.currentTimeMillis();
        for (long heard : lastHeard.values()) {
            // For example, a sender heard at 0 is still present at 59999 ms and gone at 60000 ms.
            if (now - heard < PRESENCE_TIMEOUT_MS) {
                return true;
            }
        }
        return false;
    }
}
