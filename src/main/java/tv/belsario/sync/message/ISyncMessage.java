package tv.belsario.sync.message;

/** A message on a sync channel: its type, namespace and name. */
public interface ISyncMessage {
    /**
     * In the V1 wire format these are the body's "type", "ns" and "cmd".
     */
    String getType();

    String getNamespace();

    String getName();
}
