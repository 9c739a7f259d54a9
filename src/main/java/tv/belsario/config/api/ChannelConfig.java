/*
 * Holds the three channel keys (publish, subscribe, encryption) and converts them to and from a
 * flat JSON object keyed by the constants below. serialize and deserialize form a pair that
 * round-trips a config through a string, and isIncomplete checks whether any key has been filled
 * in.
 */
package tv.belsario.config.api;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfig implements Serializable {
    public String mPubKey;
    public String mSubKey;
    public String mEncryptionKey;

    /**
     * JSON field names shared by serialize and deserialize, so a string written by one is read
     * back by the other.
     */
    public static final String PUB_KEY = "pub_key";
    public static final String SUB_KEY = "sub_key";
    public static final String ENCRYPTION_KEY = "encryption_key";

    public ChannelConfig() {
    }

    public ChannelConfig(String pubKey, String subKey, String encryptionKey) {
        this.mPubKey = pubKey;
        this.mSubKey = subKey;
        this.mEncryptionKey = encryptionKey;
    }

    /**
     * Writes each field under its key constant. With org.json a null field is dropped from the
     * object rather than stored as null. Any JSONException is only printed, and whatever was built
     * so far is returned as a string.
     */
    public static String serialize(ChannelConfig channelConfig) {
        JSONObject channelConfigJSON = new JSONObject();
        try {
            channelConfigJSON.put(PUB_KEY, channelConfig.mPubKey);
            channelConfigJSON.put(SUB_KEY, channelConfig.mSubKey);
            channelConfigJSON.put(ENCRYPTION_KEY, channelConfig.mEncryptionKey);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channelConfigJSON.toString();
    }

    /**
     * Never returns null. If the string is not valid JSON or a key is missing, the error is
     * printed and every field not yet read stays null. Fields are read in the order pub, sub,
     * encryption, so a missing sub_key also leaves the encryption key null.
     */
    public static ChannelConfig deserialize(String channelConfigString) {
        ChannelConfig channelConfig = new ChannelConfig();
        try {
            JSONObject channelConfigJSON = new JSONObject(channelConfigString);
            channelConfig.mPubKey = channelConfigJSON.getString(PUB_KEY);
            channelConfig.mSubKey = channelConfigJSON.getString(SUB_KEY);
            channelConfig.mEncryptionKey = channelConfigJSON.getString(ENCRYPTION_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channelConfig;
    }

    /**
     * True only when all three keys are null or empty. For example, a config with just a publish
     * key set returns false.
     */
    public boolean isIncomplete() {
        boolean incomplete1 = (mPubKey == null || mPubKey.isEmpty());
        boolean incomplete2 = (mSubKey == null || mSubKey.isEmpty());
        boolean incomplete3 = (mEncryptionKey == null || mEncryptionKey.isEmpty());

        return (incomplete1 && incomplete2 && incomplete3);
    }

    @Override
    public String toString() {
        return "ChannelConfig{" +
                "mPubKey='" + mPubKey + '\'' +
                ", mSubKey='" + mSubKey + '\'' +
                ", mEncryptionKey='" + mEncryptionKey + '\'' +
                '}';
    }
}
