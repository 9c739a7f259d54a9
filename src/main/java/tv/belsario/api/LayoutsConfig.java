package tv.belsario.api;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's choice of card looks, workflow and SmartPlay behaviour for the SDK's UI.
 */
public class LayoutsConfig {

    /** Look of a card: the SDK's plain card or the styleable one. */
    public enum CardType {DEFAULT, STYLEABLE}

    /** How a card sits over the app: a full screen between screens, or over the app's screen. */
    public enum CardLayout {
        INTERSTITIAL, OVERLAY;

        /** The layout named (any case); IllegalArgumentException for an unknown name. */
        public static CardLayout ofType(String type) {
            // Trims before upper-casing, so " overlay " reads as OVERLAY. Locale.US keeps "i" from
            // becoming a dotted capital under a Turkish default locale. A null type throws
            // NullPointerException, not IllegalArgumentException.
            return valueOf(type.trim().toUpperCase(Locale.US));
        }
    }

    /** How playback is synced with a Chromecast. */
    public enum ChromecastSyncType {
        DEFAULT, HYBRID, GOOGLECAST_CUSTOM_CHANNEL;

        /** The sync type named (any case); IllegalArgumentException for an unknown name. */
        public static ChromecastSyncType ofType(String type) {
            // Parses like CardLayout.ofType, so "googlecast_custom_channel" gives
            // GOOGLECAST_CUSTOM_CHANNEL. A null type throws NullPointerException.
            return valueOf(type.trim().toUpperCase(Locale.US));
        }
    }

    /** The flow the device selection belongs to. */
    public enum WorkflowType {DEFAULT, CHROMECAST}

    /** What a Fire TV sync channel is keyed on. */
    public enum FireTVChannelType {SESSION_ID, DEVICE_ID}

    /**
     * Every card type starts as DEFAULT. With no setters for them, only
     * getDefaultLayoutForBelsarioFutura changes them.
     */
    private CardType appInstallCardType = CardType.DEFAULT;
    private CardType deviceSelectionCardType = CardType.DEFAULT;
    private CardType firstTimeHelpCardType = CardType.DEFAULT;
    private CardType pairingCardType = CardType.DEFAULT;
    private CardType switchVideoCardType = CardType.DEFAULT;
    private WorkflowType workflowType = WorkflowType.DEFAULT;
    private FireTVChannelType fireTVChannelType = FireTVChannelType.SESSION_ID;
    /**
     * HYBRID, not DEFAULT, is the starting sync type. ExtensionFactory picks a Cast channel only
     * for GOOGLECAST_CUSTOM_CHANNEL.
     */
    private ChromecastSyncType chromecastSyncType = ChromecastSyncType.HYBRID;
    private boolean landscapeEnabled = false;
    /**
     * Starts at 0, and the setter stores any int without a range check.
     */
    private int smartPlayCardFrequency = 0;
    private boolean persistSmartPlayAcrossSessions = true;
    private boolean repeatSmartPlayUntilUserSelectsDevice = false;
    private boolean smartPlayInvokePlayOnLocalDevice = false;
    private boolean showDeviceSelectionCardOnDeepLink = true;
    private boolean showDeviceSelectionCardOnSmartNotification = false;
    private boolean playOnPhoneOnDisconnect = true;
    private boolean showSwitchVideoCard = false;
    private boolean showFirstTimeUserHelp = false;
    private boolean syncReconnect = true;
    /** Player card layouts by name ("firstPlayerCard", ...), for on-demand and for live videos. */
    private final Map<String, String> vodCardLayouts = new HashMap<>();
    private final Map<String, String> liveCardLayouts = new HashMap<>();

    public LayoutsConfig() {
        // secondPlayerCard is present but empty, so getCardLayout gives "" for it, just as for an
        // unknown card.
        vodCardLayouts.put("firstPlayerCard", "extended");
        vodCardLayouts.put("secondPlayerCard", "");
        vodCardLayouts.put("shouldShowPlayerCardForNewVideo", "yes");
        // Live starts with the on-demand entries but is its own map, so a later change to one map
        // leaves the other as it is.
        liveCardLayouts.putAll(vodCardLayouts);
    }

    /** The styleable ("Futura") cards with the default flows. */
    public static LayoutsConfig getDefaultLayoutForBelsarioFutura() {
        // Only the five card types change here; the flags and card layouts keep the constructor's
        // values.
        LayoutsConfig config = new LayoutsConfig();
        config.appInstallCardType = CardType.STYLEABLE;
        config.deviceSelectionCardType = CardType.STYLEABLE;
        config.firstTimeHelpCardType = CardType.STYLEABLE;
        config.pairingCardType = CardType.STYLEABLE;
        config.switchVideoCardType = CardType.STYLEABLE;
        return config;
    }

    public CardType getAppInstallCardType() {
        return appInstallCardType;
    }

    public CardType getDeviceSelectionCardType() {
        return deviceSelectionCardType;
    }

    public CardType getFirstTimeHelpCardType() {
        return firstTimeHelpCardType;
    }

    public CardType getPairingCardType() {
        return pairingCardType;
    }

    public CardType getSwitchVideoCardType() {
        return switchVideoCardType;
    }

    public WorkflowType getWorkflowType() {
        return workflowType;
    }

    public FireTVChannelType getFireTVChannelType() {
        return fireTVChannelType;
    }

    public ChromecastSyncType getChromecastSyncType() {
        return chromecastSyncType;
    }

    /**
     * The value is stored as given, null included.
     */
    public void setChromecastSyncType(ChromecastSyncType chromecastSyncType) {
        this.chromecastSyncType = chromecastSyncType;
    }

    /** The layout of the named card for a live or on-demand video; "" when none is set. */
    public String getCardLayout(String card, boolean isLive) {
        // HashMap accepts a null key, so a null or unknown card name gives "" instead of throwing.
        String layout = (isLive ? liveCardLayouts : vodCardLayouts).get(card);
        return layout != null ? layout : "";
    }

    public boolean isLandscapeEnabled() {
        return landscapeEnabled;
    }

    public int getSmartPlayCardFrequency() {
        return smartPlayCardFrequency;
    }

    public void setSmartPlayCardFrequency(int smartPlayCardFrequency) {
        this.smartPlayCardFrequency = smartPlayCardFrequency;
    }

    public boolean shouldPersistSmartPlayAcrossSessions() {
        return persistSmartPlayAcrossSessions;
    }

    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return repeatSmartPlayUntilUserSelectsDevice;
    }

    public void setShouldRepeatSmartPlayUntilUserSelectsDevice(boolean repeat) {
        this.repeatSmartPlayUntilUserSelectsDevice = repeat;
    }

    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return smartPlayInvokePlayOnLocalDevice;
    }

    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return showDeviceSelectionCardOnDeepLink;
    }

    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return showDeviceSelectionCardOnSmartNotification;
    }

    public boolean shouldPlayOnPhoneOnDisconnect() {
        return playOnPhoneOnDisconnect;
    }

    public boolean shouldShowSwitchVideoCard() {
        return showSwitchVideoCard;
    }

    public boolean shouldShowFirstTimeUserHelp() {
        return showFirstTimeUserHelp;
    }

    public boolean shouldSyncReconnect() {
        return syncReconnect;
    }
}
