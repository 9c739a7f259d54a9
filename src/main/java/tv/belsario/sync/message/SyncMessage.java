/*
 * Base for sync messages: it holds the header, type, namespace, command name, parameter and
 * response status, and renders them as a one-line log summary.
 */
package tv.belsario.sync.message;

import tv.belsario.utils.StringUtils;

public abstract class SyncMessage implements ISyncMessage {

    protected SyncMessageHeader mHeader = new SyncMessageHeader();
    /**
     * The placeholders "?" and "NONE" mark unset fields; toString leaves out the parameter while
     * it is still NONE or null.
     */
    protected String mType = "?";

    // namespace for message (message category)
    protected String mNamespace = "?";

    // command name for message
    protected String mName = "?";

    // parameters for command
    protected String mParam = "NONE";

    // status (filled in if message is a response)
    protected String mStatus;

    public SyncMessage() {
    }

    public String getType() {
        return mType;
    }

    public void setType(String t) {
        mType = t;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public void setNamespace(String ns) {
        mNamespace = ns;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        mParam = param;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public SyncMessageHeader getHeader() {
        return mHeader;
    }

    public void setHeader(SyncMessageHeader header) {
        mHeader = header;
    }

    /**
     * Name and type fill padded columns of 8 and 4 after the header text. A rsp message gains its
     * status in parentheses, any type other than video gains ns=, and a set parameter gains
     * param=. For example, a rsp with status ok in namespace player ends with (ok) ns=player.
     */
    public String toString() {
        String msgStr = String.format("%-8s %-4s",
                StringUtils.subString(mName, 8),
                StringUtils.subString(mType, 4));

        msgStr = String.format("%s %s", mHeader, msgStr);

        if ("rsp".equals(mType)) {
            msgStr = String.format("%s(%s)", msgStr, mStatus);
        }

        if (!"video".equals(mType)) {
            msgStr = String.format("%s ns=%s", msgStr, mNamespace);
        }

        if ((mParam != null) && (!"NONE".equals(mParam))) {
            msgStr = String.format("%s param=%s", msgStr, mParam);
        }
        return msgStr;
    }
}
