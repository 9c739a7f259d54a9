/*
 * Parses the UI section of a configuration JSON object into ten boolean flags, one integer and two
 * nested configs, and falls back to fixed defaults for anything absent. The public constructor
 * passes the object to deserialize, which keeps it and overwrites a field only when that field's
 * key is present. The matching has* method makes that presence check, both during parsing and for
 * callers afterwards. Nested "flow" and "card" objects go to UIFlowConfig and UICardConfig;
 * otherwise the no-argument instances stay in place.
 */
package tv.belsario.config.api.ui;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import tv.belsario.config.api.ui.cards.UICardConfig;
import tv.belsario.config.api.ui.flows.UIFlowConfig;

/**
 * UI configuration read from a JSONObject
 */
public class UIConfig {

    /**
     * Each flag key is used twice: deserialize reads the value with it, and the matching has*
     * method tests for its presence. Renaming a key therefore changes both at once.
     */
    private static final String KEY_FLOW = "flow";
    private static final String KEY_CARD = "card";
    private static final String KEY_SHOULD_SHOW_FIRST_TIME_USER_HELP_CARD = "shouldShowFirstTimeUserHelpCard";
    private static final String KEY_SHOULD_SHOW_TROUBLESHOOTING_CARDS = "shouldShowTroubleshootingCards";
    private static final String KEY_SHOULD_SHOW_DEVICE_SELECTION_CARD_ON_DEEPLINK = "shouldShowDeviceSelectionCardOnDeepLink";
    private static final String KEY_SHOULD_SHOW_DEVICE_SELECTION_CARD_ON_SMART_NOTIFICATION = "shouldShowDeviceSelectionCardOnSmartNotification";
    private static final String KEY_SHOULD_SHOW_SWITCH_VIDEO_CARD = "shouldShowSwitchVideoCard";
    private static final String KEY_SHOULD_PLAY_ON_PHONE_ON_DISCONNECT = "shouldPlayOnPhoneOnDisconnect";
    private static final String KEY_SMART_PLAY_CARD_FREQUENCY = "smartPlayCardFrequency";
    private static final String KEY_SHOULD_PERSIST_SMART_PLAY_ACROSS_SESSIONS = "shouldPersistSmartPlayAcrossSessions";
    private static final String KEY_SHOULD_REPEAT_SMART_PLAY_UNTIL_USER_SELECTS_DEVICE = "shouldRepeatSmartPlayUntilUserSelectsDevice";
    private static final String KEY_SHOULD_SMART_PLAY_INVOKE_PLAY_ON_LOCAL_DEVICE = "shouldSmartPlayInvokePlayOnLocalDevice";
    private static final String KEY_SHOULD_SYNC_RECONNECT = "shouldSyncReconnect";

    // Default values of configuration variables
    private boolean mShouldShowFirstTimeUserHelpCard = false;
    private boolean mShouldShowTroubleshootingCards = false;
    private boolean mShouldShowDeviceSelectionCardOnDeepLink = true;
    private boolean mShouldShowDeviceSelectionCardOnSmartNotification = true;
    private boolean mShouldShowSwitchVideoCard = false;
    private boolean mShouldPlayOnPhoneOnDisconnect = true;
    private int mSmartPlayCardFrequency = 0;
    private boolean mShouldPersistSmartPlayAcrossSessions = true;
    private boolean mShouldRepeatSmartPlayUntilUserSelectsDevice = false;
    private boolean mShouldSmartPlayInvokePlayOnLocalDevice = false;
    private boolean mShouldSyncReconnect = true;


    @NonNull
    private UIFlowConfig mUIFlowConfig = new UIFlowConfig();
    @NonNull
    private UICardConfig mUICardConfig = new UICardConfig();
    private JSONObject mUIJSONConfig = new JSONObject();


    /**
     * Accepts null, which leaves every setting at its default and makes every has* method return
     * false, since the stored object stays the empty one.
     */
    public UIConfig(JSONObject iUIJSONConfig)
    {
        deserialize(iUIJSONConfig);
    }

    /**
     * Leaves every field at its declared default; being private, it can only be called from inside
     * this class.
     */
    private UIConfig()
    {

    }

    /**
     * Does nothing for null. Otherwise the object is kept by reference, so has* methods later test
     * the caller's object as it then stands, while the fields hold the values read here. Example:
     * {"shouldSyncReconnect": false, "smartPlayCardFrequency": 3} sets those two fields and leaves
     * the other nine at their defaults. hasShouldSyncReconnect becomes true, while
     * hasShouldShowSwitchVideoCard stays false.
     */
    private void deserialize(JSONObject uiJSON)
    {
        if(uiJSON != null) {
            // only update values if they are non-null
            mUIJSONConfig = uiJSON;

            // Nested flow and card configs
            if (mUIJSONConfig.has(KEY_FLOW)) {
                // Replaced only when the key exists, so the field keeps its non-null no-argument
                // instance when the section is absent.
                mUIFlowConfig = new UIFlowConfig(mUIJSONConfig.optJSONObject(KEY_FLOW));
            }

            if (mUIJSONConfig.has(KEY_CARD)) {
                mUICardConfig = new UICardConfig(mUIJSONConfig.optJSONObject(KEY_CARD));
            }

            // Each has* check reads mUIJSONConfig, so the assignment above must come first. Done
            // afterwards, the checks would test the earlier empty object and no flag would be
            // read. optBoolean yields false for a present value it cannot read as a boolean, so a
            // flag whose default is true turns false rather than keeping its default.
            if (hasShouldShowFirstTimeUserHelp()) {
                mShouldShowFirstTimeUserHelpCard = mUIJSONConfig.optBoolean(KEY_SHOULD_SHOW_FIRST_TIME_USER_HELP_CARD);
            }
            if (hasShouldShowTroubleshootingCards()) {
                mShouldShowTroubleshootingCards = mUIJSONConfig.optBoolean(KEY_SHOULD_SHOW_TROUBLESHOOTING_CARDS);
            }
            if (hasShouldShowDeviceSelectionCardOnDeepLink()) {
                mShouldShowDeviceSelectionCardOnDeepLink = mUIJSONConfig.optBoolean(KEY_SHOULD_SHOW_DEVICE_SELECTION_CARD_ON_DEEPLINK);
            }
            if (hasShouldShowDeviceSelectionCardOnSmartNotification()) {
                mShouldShowDeviceSelectionCardOnSmartNotification = mUIJSONConfig.optBoolean(KEY_SHOULD_SHOW_DEVICE_SELECTION_CARD_ON_SMART_NOTIFICATION);
            }
            if (hasShouldShowSwitchVideoCard()) {
                mShouldShowSwitchVideoCard = mUIJSONConfig.optBoolean(KEY_SHOULD_SHOW_SWITCH_VIDEO_CARD);
            }
            if (hasShouldPlayOnPhoneOnDisconnect()) {
                mShouldPlayOnPhoneOnDisconnect = mUIJSONConfig.optBoolean(KEY_SHOULD_PLAY_ON_PHONE_ON_DISCONNECT);
            }
            if (hasSmartPlayCardFrequency()) {
                // optInt yields 0 for a present value it cannot read as a number, which matches
                // the default; no bounds are applied to the result.
                mSmartPlayCardFrequency = mUIJSONConfig.optInt(KEY_SMART_PLAY_CARD_FREQUENCY);
            }
            if (hasShouldPersistSmartPlayAcrossSessions()) {
                mShouldPersistSmartPlayAcrossSessions = mUIJSONConfig.optBoolean(KEY_SHOULD_PERSIST_SMART_PLAY_ACROSS_SESSIONS);
            }
            if (hasShouldRepeatSmartPlayUntilUserSelectsDevice()) {
                mShouldRepeatSmartPlayUntilUserSelectsDevice = mUIJSONConfig.optBoolean(KEY_SHOULD_REPEAT_SMART_PLAY_UNTIL_USER_SELECTS_DEVICE);
            }
            if (hasShouldSmartPlayInvokePlayOnLocalDevice()) {
                mShouldSmartPlayInvokePlayOnLocalDevice = mUIJSONConfig.optBoolean(KEY_SHOULD_SMART_PLAY_INVOKE_PLAY_ON_LOCAL_DEVICE);
            }

            if (hasShouldSyncReconnect()) {
                mShouldSyncReconnect = mUIJSONConfig.optBoolean(KEY_SHOULD_SYNC_RECONNECT);
            }
        }
    }

    // ShouldShowFirstTimeUserHelpCard
    public boolean hasShouldShowFirstTimeUserHelp() {
        // True only when the key was in the stored object, whatever its value. Callers use it to
        // tell an explicit setting from a default, since shouldShowFirstTimeUserHelpCard returns
        // false both when the key is absent and when it is set to false.
        return (mUIJSONConfig != null &&
                mUIJSONConfig.has(KEY_SHOULD_SHOW_FIRST_TIME_USER_HELP_CARD));
    }

    public boolean shouldShowFirstTimeUserHelpCard() {
        return mShouldShowFirstTimeUserHelpCard;
    }

    // shouldShowTroubleshootingCards
    public boolean hasShouldShowTroubleshootingCards() {
        return (mUIJSONConfig != null &&
                mUIJSONConfig.has(KEY_SHOULD_SHOW_TROUBLESHOOTING_CARDS));
    }

    public boolean shouldShowTroubleshootingCards() {
        return mShouldShowTroubleshootingCards;
    }

    // shouldShowDeviceSelectionCardOnDeepLink
    public boolean hasShouldShowDeviceSelectionCardOnDeepLink() {
        return (mUIJSONConfig != null &&
                mUIJSONConfig.has(KEY_SHOULD_SHOW_DEVICE_SELECTION_CARD_ON_DEEPLINK));
    }

    /**
     * Defaults to true, so a false result means the key was present with a false or unreadable
     * value.
     */
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return mShouldShowDeviceSelectionCardOnDeepLink;
    }

    // shouldShowDeviceSelectionCardOnSmartNotification
    public boolean hasShouldShowDeviceSelectionCardOnSmartNotification() {
        return (mUIJSONConfig != null &&
                mUIJSONConfig.has(KEY_SHOULD_SHOW_DEVICE_SELECTION_CARD_ON_SMART_NOTIFICATION));
    }

    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return mShouldShowDeviceSelectionCardOnSmartNotification;
    }

    // shouldShowSwitchVideoCard
    public boolean hasShouldShowSwitchVideoCard() {
        return (mUIJSONConfig != null &&
                mUIJSONConfig.has(KEY_SHOULD_SHOW_SWITCH_VIDEO_CARD));
    }

    public boolean shouldShowSwitchVideoCard() {
        return mShouldShowSwitchVideoCard;
    }

    // shouldPlayOnPhoneOnDisconnect
    public boolean hasShouldPlayOnPhoneOnDisconnect() {
        return (mUIJSONConfig != null &&
                mUIJSONConfig.has(KEY_SHOULD_PLAY_ON_PHONE_ON_DISCONNECT));
    }

    public boolean shouldPlayOnPhoneOnDisconnect() {
        return mShouldPlayOnPhoneOnDisconnect;
    }

    // smartPlayCardFrequency
    public boolean hasSmartPlayCardFrequency() {
        return (mUIJSONConfig != null &&
                mUIJSONConfig.has(KEY_SMART_PLAY_CARD_FREQUENCY));
    }

    /**
     * Returns 0 by default and also for an explicit 0 or a non-numeric value;
     * hasSmartPlayCardFrequency tells these cases apart.
     */
    public int getSmartPlayCardFrequency() {
        return mSmartPlayCardFrequency;
    }

    // shouldPersistSmartPlayAcrossSessions
    public boolean hasShouldPersistSmartPlayAcrossSessions() {
        return (mUIJSONConfig != null &&
                mUIJSONConfig.has(KEY_SHOULD_PERSIST_SMART_PLAY_ACROSS_SESSIONS));
    }

    public boolean shouldPersistSmartPlayAcrossSessions() {
        return mShouldPersistSmartPlayAcrossSessions;
    }

    // shouldRepeatSmartPlayUntilUserSelectsDevice
    public boolean hasShouldRepeatSmartPlayUntilUserSelectsDevice() {
        return (mUIJSONConfig != null &&
                mUIJSONConfig.has(KEY_SHOULD_REPEAT_SMART_PLAY_UNTIL_USER_SELECTS_DEVICE));
    }

    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return mShouldRepeatSmartPlayUntilUserSelectsDevice;
    }

    // ShouldSmartPlayInvokePlayOnLocalDevice
    public boolean hasShouldSmartPlayInvokePlayOnLocalDevice() {
        return (mUIJSONConfig != null &&
                mUIJSONConfig.has(KEY_SHOULD_SMART_PLAY_INVOKE_PLAY_ON_LOCAL_DEVICE));
    }

    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return mShouldSmartPlayInvokePlayOnLocalDevice;
    }

    // ShouldSyncReconnect
    public boolean hasShouldSyncReconnect() {
        return (mUIJSONConfig != null &&
                mUIJSONConfig.has(KEY_SHOULD_SYNC_RECONNECT));
    }

    public boolean shouldSyncReconnect() {
        return mShouldSyncReconnect;
    }


    /**
     * Never null: the field starts as a no-argument instance and is only ever reassigned with a
     * newly constructed one.
     */
    @NonNull
    public UIFlowConfig getUIFlowConfig() {
        return mUIFlowConfig;
    }

    @NonNull
    public UICardConfig getUICardConfig() {
        return mUICardConfig;
    }
}
