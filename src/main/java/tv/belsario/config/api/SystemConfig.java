package tv.belsario.config.api;

import org.json.JSONObject;

/**
 * The "systemConfig" section of the config: settings of the SDK itself.
 */
public class SystemConfig {

    private static final String KEY_LG_WEBOS_VERSION_FOR_8_DIGIT_PIN_CODE = "lgWebOSVersionFor8DigitPinCode";

    private final JSONObject config;

    public SystemConfig(JSONObject config) {
        // A null section becomes an empty object, so the getters never meet null.
        this.config = config != null ? config : new JSONObject();
    }

    /** The lowest webOS version that pairs with an 8-digit PIN, or null when not configured. */
    public String getLGWebOSVersionFor8DigitPinCode() {
        // has() comes first because optString gives "" for a missing key, while this getter
        // reports missing as null.
        return config.has(KEY_LG_WEBOS_VERSION_FOR_8_DIGIT_PIN_CODE)
                ? config.optString(KEY_LG_WEBOS_VERSION_FOR_8_DIGIT_PIN_CODE) : null;
    }

    @Override
    public String toString() {
        return config.toString();
    }
}
