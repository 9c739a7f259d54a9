/*
 * Splits a card configuration object into three sub-configs, for the cast icon, Smart Play and
 * mini cast controller cards. All three are built once in the constructor and then returned by the
 * getters.
 */
package tv.belsario.config.api.ui.cards;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import tv.belsario.config.controller.JSONReadHelper;

/**
 * Config for Belsario "UI Cards"
 */
public class UICardConfig {

    @NonNull
    private final CastIconCardConfig castIconCardConfig;
    @NonNull
    private final SmartPlayCardConfig smartPlayCardConfig;
    @NonNull
    private final MiniCastControllerCardConfig miniCastControllerCardConfig;

    /**
     * Builds the three sub-configs over empty objects, which is the state UIConfig keeps when its
     * JSON has no "card" key.
     */
    public UICardConfig() {
        this(new JSONObject());
    }

    public UICardConfig(@NonNull final JSONObject config) {
        castIconCardConfig = new CastIconCardConfig(readConfigValue(config, "castIcon"));
        smartPlayCardConfig = new SmartPlayCardConfig(readConfigValue(config, "smartPlay"));
        miniCastControllerCardConfig = new MiniCastControllerCardConfig(readConfigValue(config, "miniCastController"));
    }

    @NonNull
    private JSONObject readConfigValue(@NonNull final JSONObject config,
                                       @NonNull final String key) {
        // Falls back to a fresh empty JSONObject through getValueOrDefault, so each sub-config
        // gets its own non-null object even when its key is absent.
        return JSONReadHelper.readJSONObject(config, key).getValueOrDefault(new JSONObject());
    }

    @NonNull
    public CastIconCardConfig getCastIconCardConfig() {
        return castIconCardConfig;
    }

    @NonNull
    public SmartPlayCardConfig getSmartPlayCardConfig() {
        return smartPlayCardConfig;
    }

    @NonNull
    public MiniCastControllerCardConfig getMiniCastControllerCardConfig() {
        return miniCastControllerCardConfig;
    }
}
