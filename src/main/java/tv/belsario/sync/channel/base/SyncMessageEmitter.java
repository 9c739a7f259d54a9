package tv.belsario.sync.channel.base;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.sync.message.SyncMessage;

/**
 * Hands each emitted sync message to every registered receiver; receivers may add or remove
 * themselves while a message is being handed out.
 */
public class SyncMessageEmitter {

    public interface SyncMessageReceiver {
        void onReceive(SyncMessage syncMessage);
    }

    /**
     * Iteration works on a snapshot of the list. A receiver that adds or removes itself during
     * emit causes no ConcurrentModificationException; the change applies from the next emit.
     */
    private final CopyOnWriteArrayList<SyncMessageReceiver> receivers = new CopyOnWriteArrayList<>();

    public void addReceiver(SyncMessageReceiver receiver) {
        // Registering the same receiver twice still delivers each message to it once.
        receivers.addIfAbsent(receiver);
    }

    public void removeReceiver(SyncMessageReceiver receiver) {
        receivers.remove(receiver);
    }

    protected void emit(SyncMessage message) {
        for (SyncMessageReceiver receiver : receivers) {
            receiver.onReceive(message);
        }
    }
}
