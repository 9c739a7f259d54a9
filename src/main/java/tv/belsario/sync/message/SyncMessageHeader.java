package tv.belsario.sync.message;

/** The header of a sync message: who sent it, in which session, and its transaction id. */
public class SyncMessageHeader {
    /**
     * Empty rather than null, so encoding always has values and duplicate keys never contain
     * "null".
     */
    public String senderId = "";
    public String sessionId = "";
    public String txId = "";

    @Override
    public String toString() {
        return String.format("[%s %s %s]", senderId, sessionId, txId);
    }
}
