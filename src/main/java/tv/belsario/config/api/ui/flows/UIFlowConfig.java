/*
 * Wraps one JSON object whose named sections each become a FlowConfig. Every getter reads its
 * value through JSONReadHelper as a Maybe, so a caller can tell an absent setting from a set one
 * and pick its own default.
 */
package tv.belsario.config.api.ui.flows;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.utils.Maybe;

/**
 * Config for the UI flows ("flow" in the UI config): one object per flow, each value unset
 * unless the JSON names it.
 */
public class UIFlowConfig {

    /**
     * Never null: both constructors swap a null argument for an empty object.
     */
    @NonNull
    private final JSONObject config;

    /**
     * Config with no flows, so every flow reads as an empty section.
     */
    public UIFlowConfig() {
        this(new JSONObject());
    }

    public UIFlowConfig(JSONObject config) {
        this.config = config != null ? config : new JSONObject();
    }

    /** One flow's section; a missing section reads as empty. */
    public static class FlowConfig {
        @NonNull
        private final JSONObject config;

        /**
         * flow() always passes a non-null object here, an empty one when the section is missing.
         */
        FlowConfig(@NonNull JSONObject config) {
            this.config = config;
        }

        /**
         * Each getter reads its key from the section when called, so nothing is cached between
         * calls.
         */
        public Maybe<Boolean> enable() {
            return JSONReadHelper.readBoolean(config, "enable");
        }

        /**
         * The only integer setting here; every other getter reads a boolean flag.
         */
        public Maybe<Integer> getSmartPlayCardFrequency() {
            return JSONReadHelper.readInteger(config, "smartPlayCardFrequency");
        }

        public Maybe<Boolean> persistSmartPlayCountAcrossSessions() {
            return JSONReadHelper.readBoolean(config, "persistSmartPlayCountAcrossSessions");
        }

        public Maybe<Boolean> repeatUntilUserSelectsDevice() {
            return JSONReadHelper.readBoolean(config, "repeatUntilUserSelectsDevice");
        }

        public Maybe<Boolean> invokePlayOnLocalDevice() {
            return JSONReadHelper.readBoolean(config, "invokePlayOnLocalDevice");
        }

        public Maybe<Boolean> showDeviceSelection() {
            return JSONReadHelper.readBoolean(config, "showDeviceSelection");
        }

        public Maybe<Boolean> playOnPhone() {
            return JSONReadHelper.readBoolean(config, "playOnPhone");
        }

        public Maybe<Boolean> enableMiniPlayer() {
            return JSONReadHelper.readBoolean(config, "enableMiniPlayer");
        }

        public Maybe<Boolean> enableMiniDeviceSelection() {
            return JSONReadHelper.readBoolean(config, "enableMiniDeviceSelection");
        }

        public Maybe<Boolean> showOnSmartPlay() {
            return JSONReadHelper.readBoolean(config, "showOnSmartPlay");
        }

        public Maybe<Boolean> showFirstTimeOnCastIcon() {
            return JSONReadHelper.readBoolean(config, "showFirstTimeOnCastIcon");
        }
    }

    /**
     * Builds a fresh FlowConfig on every call. When the key is missing, getValueOrDefault gives a
     * new empty JSONObject, so getCastIconFlowConfig() on {} yields a section whose getters all
     * report unset.
     */
    private FlowConfig flow(String key) {
        return new FlowConfig(JSONReadHelper.readJSONObject(config, key).getValueOrDefault(new JSONObject()));
    }

    /**
     * Section "castIcon"; the other flow getters differ only in the key they pass to flow().
     */
    public FlowConfig getCastIconFlowConfig() {
        return flow("castIcon");
    }

    public FlowConfig getSmartPlayFlowConfig() {
        return flow("smartPlay");
    }

    public FlowConfig getDeepLinkFlowConfig() {
        return flow("deepLink");
    }

    public FlowConfig getDisconnectFlowConfig() {
        return flow("disconnect");
    }

    public FlowConfig getMiniCastControllerFlowConfig() {
        return flow("miniCastController");
    }

    public FlowConfig getSwitchVideoFlowConfig() {
        return flow("switchVideo");
    }

    public FlowConfig getSmartNotificationFlowConfig() {
        return flow("smartNotification");
    }

    public FlowConfig getHelpFlowConfig() {
        return flow("help");
    }
}
