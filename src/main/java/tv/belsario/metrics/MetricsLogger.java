/*
 * Collects analytics events through static entry points that each build a MetricsProperties record
 * and pass it to the single logEvent gate. Every record starts from a PropertiesBuilder. Its
 * constructor adds phone details, location and time zone, and its chained add methods read more
 * values from shared singletons such as DeviceCache, DeviceConnectionManager and
 * VideoSessionManager at the moment they are called. An event reaches the IMetrics backend only
 * after initialize has created it and enable has turned the flag on. Device discovery, and views
 * logged for raw app objects, may send their event later from an asynchronous callback instead of
 * before the method returns.
 */
package tv.belsario.metrics;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.api.VideoMetadata;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.ui.support.UiUtil;
import tv.belsario.ui.cast.state.AppLaunchState;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoItem2;

public class MetricsLogger {

    private static final String logTag = "tv.belsario.metrics.c";

    /**
     * Backend that receives every event. It stays null until initialize runs, and logEvent drops
     * events while it is null.
     */
    private static IMetrics metrics;

    /**
     * Kill switch read by logEvent. As a static boolean it starts false, so enable must be called
     * before any event is sent, separately from initialize.
     */
    private static boolean enabled;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    /**
     * Each call replaces any earlier backend with one built from the given context, the
     * ConfigManager singleton and the optional config. It leaves the enabled flag unchanged.
     */
    public static void initialize(@NonNull Context context, @Nullable JSONObject config) {
        metrics = new BelsarioMetrics(context, ConfigManager.getInstance(), config, true);
    }

    /**
     * Ignored until initialize has created the backend, so attributes passed earlier are not kept
     * for later.
     */
    public static void setCustomAttributes(@NonNull JSONObject customAttributes) {
        if (metrics != null) {
            metrics.setCustomAttributes(customAttributes);
        }

    }

    public static void logSdkEntryPoint(VideoItem2 videoItem, AppLaunchState.EntryPoint entryPoint) {
        // setEntryPoint runs after the constructor has already stamped the previous static entry
        // point. It writes that key again with this entry point and stores it in the static field,
        // so every builder created afterwards starts with the new value.
        MetricsProperties properties = new PropertiesBuilder()
                .setEntryPoint(entryPoint) // set global entry point to this entry point
                .addAllowedScreenAvailable()
                .addAnyScreenAvailable()
                .addScreenSelected()
                .addConnectedScreenType()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addVideoDetails(videoItem)
                .build();

        logEvent(MetricsEvent.SDK_ENTRY_POINT, properties);
    }

    public static void logNewMobileView(VideoItem2 videoItem) {
        // Marks the view as coming through smart play, whereas logMobileViewForObject records
        // false.
        logMobileView(videoItem, true);
    }

    /**
     * Wraps an arbitrary app video object in a VideoItem2 and logs only once its metadata fetch
     * succeeds, so the event is sent later from the callback, if at all. A failed fetch writes a
     * warning and sends no event.
     */
    public static void logMobileViewForObject(Object videoObj) {
        final VideoItem2 videoItem = new VideoItem2();
        videoItem.setAppVideo(videoObj);
        videoItem.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(logTag, "Not logging new mobile view. Got error while trying to fetch metadata for " + videoObj);
            }

            @Override
            public void onSuccess(VideoMetadata metadata) {
                // Logs the same wrapper whose metadata was just fetched, so addVideoDetails can
                // read its id, title and live flag.
                logMobileView(videoItem, false);
            }
        });

    }

    public static void logNewTvView(VideoItem2 videoItem) {
        MetricsProperties properties = new PropertiesBuilder()
                .addAllowedScreenAvailable()
                .addAnyScreenAvailable()
                .addScreenSelected()
                .addConnectedScreenType()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addVideoDetails(videoItem)
                .build();
        logEvent(MetricsEvent.NEW_TV_VIEW, properties);
    }

    /**
     * Shared by both mobile view entry points. It builds the standard screen snapshot plus the
     * video details and records whether the view came through smart play.
     */
    private static void logMobileView(VideoItem2 videoItem, boolean usedSmartPlay) {
        MetricsProperties properties = new PropertiesBuilder()
                .addAllowedScreenAvailable()
                .addAnyScreenAvailable()
                .addScreenSelected()
                .addConnectedScreenType()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addVideoDetails(videoItem)
                .put(MetricsProperties.Key.VIA_SMART_PLAY, usedSmartPlay)
                .build();
        logEvent(MetricsEvent.NEW_MOBILE_VIEW, properties);
    }

    /**
     * Log link received event
     *
     * @param videoId     - belsario videoId
     * @param sourceAppId - sourceApp id
     */
    public static void logLinkReceived(String videoId, String sourceAppId, String sessionId, String referrerUrl) {
        // Log regular link event.
        MetricsProperties properties = new PropertiesBuilder()
                .addAllowedScreenAvailable()
                .addAnyScreenAvailable()
                .addScreenSelected()
                .addConnectedScreenType()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addVideoInfo(videoId, sourceAppId, sessionId, referrerUrl)
                .build();
        // Before logging, addVideoInfo turns each of the four identifiers into "UNKNOWN" when it
        // is null or empty.
        logEvent(MetricsEvent.VZB_LINK_RECEIVED, properties);
    }

    /**
     * Sends one DEVICE_DISCOVERED event. It is sent either at the end of this method or from the
     * isAppInstalled callback; the method itself logs only when no callback was started. For
     * example, a device of UNKNOWN type is logged at once with all three app fields "UNKNOWN". A
     * known type that supports apps, requires an install and has a controller is logged only when
     * isAppInstalled answers.
     */
    public static void logDeviceDiscovered(Device device) {
        MetricsProperties properties = new PropertiesBuilder()
                .addScreenInfo(device)
                .addDeviceName()
                .build();

        boolean appInfoFetchRequired = false;

        // Placeholders that stay in the event whenever the device type is UNKNOWN or the later
        // checks do not replace them.
        properties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, "UNKNOWN");
        properties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, "UNKNOWN");
        properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, "UNKNOWN");

        if (!device.getDeviceType().equals(DeviceType.UNKNOWN)) {
            // store requiresAppInstall
            boolean requiresAppInstall = device.getDeviceType().requiresAppInstall;
            properties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, requiresAppInstall);

            // store app details only for devices that support apps
            if (device.supportsApps()) {
                // Store the Belsario App Id
                String vzb_app_id = device.controller != null ? device.controller.getAppId() : "UNKNOWN";
                // A device that supports apps but has no controller reports its app id as
                // "UNKNOWN".
                properties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, vzb_app_id);

                // fetch app installed only if required
                if (device.getDeviceType().requiresAppInstall && device.controller != null) {
                    // Set before the asynchronous call so the synchronous log at the end is
                    // skipped. The callback then owns logging this properties object, which it
                    // fills in after build has returned.
                    appInfoFetchRequired = true;
                    device.controller.isAppInstalled(new ICommandCallback<Boolean>() {
                        @Override
                        public void onFailure(BelsarioError error) {
                            // A failed query is recorded as not installed rather than left as
                            // "UNKNOWN".
                            properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, false);
                            logEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
                        }

                        @Override
                        public void onSuccess(Boolean isAppInstalled) {
                            properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, isAppInstalled);
                            logEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
                        }
                    });
                }
            }
        }

        // Covers every path that started no app-installed query, including UNKNOWN types, devices
        // without app support and devices that need no install.
        if (!appInfoFetchRequired) {
            logEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
        }

    }

    public static void logStageTime(MetricsEvent currentStage, long previousStageTime, long currentStageTime) {
        // The current stage time is passed on as the total stage time, with no extra properties.
        logStageTimeWithProperties(currentStage, previousStageTime, currentStageTime, null);
    }

    /**
     * additionalProperties may be null, in which case addAll adds nothing. Its keys must be names
     * of MetricsProperties.Key; addAll skips any other key with a warning. The two stage times are
     * put after addAll.
     */
    public static void logStageTimeWithProperties(MetricsEvent currentStage, long previousStageTime, long totalStageTime, MetricsProperties additionalProperties) {

        MetricsProperties properties = new PropertiesBuilder()
                .addAllowedScreenAvailable()
                .addAnyScreenAvailable()
                .addConnectedScreenType()
                .addScreenSelected()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addAll(additionalProperties)
                .put(MetricsProperties.Key.PREVIOUS_STAGE_TIME, previousStageTime)
                .put(MetricsProperties.Key.TOTAL_STAGE_TIME, totalStageTime)
                .build();
        logEvent(currentStage, properties);
    }

    public static void logStageCancelled(MetricsEvent currentStage,
                                         MetricsEvent previousStage,
                                         long previousStageTime,
                                         long currentStageTime,
                                         String uiEvent) {
        // Cancellation passes a null error, so FAILURE_VALUE becomes the NONE key.
        logStageFailureWithCancellation(currentStage,
                previousStage,
                previousStageTime,
                currentStageTime,
                uiEvent,
                null);
    }

    public static void logStageFailure(MetricsEvent currentStage,
                                       MetricsEvent previousStage,
                                       long previousStageTime,
                                       long currentStageTime,
                                       BelsarioError error) {
        // Failure records "NONE" as the cancellation value.
        logStageFailureWithCancellation(currentStage,
                previousStage,
                previousStageTime,
                currentStageTime,
                "NONE",
                error);
    }

    /**
     * The event is logged under currentStage, but the properties describe the previous stage.
     * previousStage goes to CURRENT_STAGE, previousStageTime to CURRENT_STAGE_TIME and
     * currentStageTime to TOTAL_STAGE_TIME. For example, logStageCancelled(B, A, 120, 300, "back")
     * logs event B with CURRENT_STAGE A, CURRENT_STAGE_TIME 120, TOTAL_STAGE_TIME 300,
     * CANCELLATION_VALUE "back" and FAILURE_VALUE NONE.
     */
    public static void logStageFailureWithCancellation(MetricsEvent currentStage,
                                                       MetricsEvent previousStage,
                                                       long previousStageTime,
                                                       long currentStageTime,
                                                       String uiEvent,
                                                       BelsarioError error) {

        MetricsProperties properties = new PropertiesBuilder()
                .addAllowedScreenAvailable()
                .addAnyScreenAvailable()
                .addConnectedScreenType()
                .addScreenSelected()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .put(MetricsProperties.Key.CURRENT_STAGE, previousStage)
                .put(MetricsProperties.Key.CURRENT_STAGE_TIME, previousStageTime)
                .put(MetricsProperties.Key.TOTAL_STAGE_TIME, currentStageTime)
                .put(MetricsProperties.Key.CANCELLATION_VALUE, uiEvent)
                .put(MetricsProperties.Key.FAILURE_VALUE,
                        error != null ?
                                error.getError() :
                                MetricsProperties.Key.NONE)
                .build();
        logEvent(currentStage, properties);
    }

    /**
     * Single gate for every event. Callers have already built their properties, so the singleton
     * queries in the builder run even when the event is then dropped here.
     */
    private static void logEvent(MetricsEvent event, MetricsProperties properties) {
        // enabled acts as a kill switch for metrics
        if (metrics == null || !enabled) {
            // The message reports both conditions, so a dropped event shows whether initialize or
            // enable was missing.
            Logger.d(logTag, String.format("Failed to log %s event.\nStatus: initialized = %s, enabled = %s",
                    event.name(), metrics != null, enabled));
            return;
        }
        Logger.d(logTag, String.format("Logging %s event", event.name()));
        metrics.log(event, properties);
    }

    public static void logDeviceSelectionCardShown() {
        MetricsProperties properties = new PropertiesBuilder()
                .addAllowedScreenAvailable()
                .addAnyScreenAvailable()
                .addScreenSelected()
                .addConnectedScreenType()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addAllowedScreenInfo()
                .build();

        logEvent(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN, properties);
    }

    public static void logDeviceSelected() {
        MetricsProperties properties = new PropertiesBuilder()
                .addAllowedScreenAvailable()
                .addAnyScreenAvailable()
                .addScreenSelected()
                .addConnectedScreenType()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addAllowedScreenInfo()
                .build();

        logEvent(MetricsEvent.DEVICE_SELECTED, properties);
    }

    public static void logDeviceDiscoveryStarted() {
        // This event carries only the distinct id plus the constructor's fields, with no screen
        // snapshot.
        String deviceDistinctId = IDUtils.getMetricsDistinctId();

        MetricsProperties properties = new PropertiesBuilder()
                .put(MetricsProperties.Key.distinct_id, deviceDistinctId)
                .build();
        logEvent(MetricsEvent.DEVICE_DISCOVERY_STARTED, properties);
    }

    /**
     * Each builder owns one MetricsProperties. Every add method writes into it and returns the
     * builder for chaining, and build hands back that same object.
     */
    private static class PropertiesBuilder {

        /**
         * Static, so every builder shares it. Only setEntryPoint changes it, and each new
         * builder's constructor stamps its current value.
         */
        private static AppLaunchState.EntryPoint sdkEntryPoint = AppLaunchState.EntryPoint.UNKNOWN;

        private MetricsProperties properties;
        /**
         * Starts null on each builder and is created by the constructor's addGeoLocation call when
         * an app context is available.
         */
        private GeoProvider locationProvider;

        /**
         * Runs for every builder, so every event carries device info, location and time zone
         * whatever the chained calls add.
         */
        PropertiesBuilder() {
            properties = new MetricsProperties();
            addDeviceInfo();
            addGeoLocation();
            addTimezone();
        }

        /**
         * Screen type is mobile when UiUtil reports a small screen, tablet otherwise, and UNKNOWN
         * when there is no app context. The Key enum constant itself is stored as the value.
         */
        private void addDeviceInfo() {
            MetricsProperties.Key deviceScreenType = MetricsProperties.Key.UNKNOWN;
            Context context = BelsarioContext.getInstance().getAppContext();
            if (context != null) {
                if (UiUtil.isSmallScreen(context)) {
                    deviceScreenType = MetricsProperties.Key.mobile;
                } else {
                    deviceScreenType = MetricsProperties.Key.tablet;
                }
            }
            // Set sdk entry point for caller.
            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, sdkEntryPoint);
            // Set to mobile/tablet
            properties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, deviceScreenType);
            // set belsario's SDK version
            properties.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "5.2.2");
            // set android OS version
            properties.put(MetricsProperties.Key.REMOTE_OS_VERSION, Build.VERSION.RELEASE);
        }

        private Device getConnectedScreen() {
            return DeviceConnectionManager.getInstance().getConnectedDevice();
        }

        /**
         * Starts from the IDUtils name and switches to the Bluetooth adapter name only when the
         * BLUETOOTH permission is granted.
         */
        PropertiesBuilder addDeviceName() {
            // Set device name by default from IDUtils.
            String deviceName = IDUtils.getMyDeviceName();

            try {
                // Try and switch to bluetooth name if the bluetooth permission is granted.
                Context context = BelsarioContext.getInstance().getAppContext();
                if (context != null) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                        // getDefaultAdapter returns null on hardware without Bluetooth. The
                        // exception that follows is caught below, and the IDUtils name is kept.
                        deviceName = BluetoothAdapter.getDefaultAdapter().getName();
                    }
                }
            } catch (Exception e) {
                Logger.w(logTag, e.getLocalizedMessage());
            }

            // set remote friendly name
            properties.put(MetricsProperties.Key.REMOTE_FRIENDLY_NAME, deviceName);
            return this;
        }

        /**
         * Null and empty values are both written as "UNKNOWN". For example, ("v1", "", null, "r")
         * writes v1, UNKNOWN, UNKNOWN and r.
         */
        PropertiesBuilder addVideoInfo(String belsarioVideoId, String sourceApp,
                                       String sessionId, String vzbReferrer) {
            // append video id if not empty
            if (belsarioVideoId == null || belsarioVideoId.isEmpty()) {
                belsarioVideoId = "UNKNOWN";
            }
            properties.put(MetricsProperties.Key.VIDEO_ID, belsarioVideoId);

            // append sourceApp if not empty
            if (sourceApp == null || sourceApp.isEmpty()) {
                sourceApp = "UNKNOWN";
            }
            properties.put(MetricsProperties.Key.SOURCE_APPLICATION, sourceApp);

            // append sessionId if not empty
            if (sessionId == null || sessionId.isEmpty()) {
                sessionId = "UNKNOWN";
            }
            properties.put(MetricsProperties.Key.REMOTE_SESSION_ID, sessionId);

            // append referrer if not empty
            if (vzbReferrer == null || vzbReferrer.isEmpty()) {
                vzbReferrer = "UNKNOWN";
            }
            properties.put(MetricsProperties.Key.REMOTE_REFERRER, vzbReferrer);

            return this;
        }

        /**
         * With a null item all three values are "UNKNOWN". Otherwise the item's guid and title are
         * written as returned, and the live flag as the string "true" or "false".
         */
        PropertiesBuilder addVideoDetails(VideoItem2 videoItem) {
            String vzbId = "UNKNOWN",
                    videoTitle = "UNKNOWN",
                    isLive = "UNKNOWN";

            if (videoItem != null) {
                vzbId = videoItem.getGuid();
                videoTitle = videoItem.getTitle();
                isLive = String.valueOf(videoItem.isLive());
            }

            properties.put(MetricsProperties.Key.VIDEO_ID, vzbId);
            properties.put(MetricsProperties.Key.VIDEO_TITLE, videoTitle);
            properties.put(MetricsProperties.Key.VIDEO_IS_LIVE, isLive);

            return this;
        }

        /**
         * device must be non-null. Its id fills both distinct_id and SCREEN_DEVICE_ID. Optional
         * fields are added only when non-null, so an absent field is missing from the event rather
         * than set to "UNKNOWN".
         */
        PropertiesBuilder addScreenInfo(Device device) {
            // Get device's metrics distinct Id
            properties.put(MetricsProperties.Key.distinct_id, device.deviceId);
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, device.deviceId);
            properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, device.getAllowedStatus().name());

            // Adding device specific properties
            if (device.idfa != null)
                properties.put(MetricsProperties.Key.SCREEN_IDFA, device.idfa);
            if (device.name != null)
                properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, device.name);
            if (device.serialNumber != null)
                properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, device.serialNumber);
            if (device.wifiSsid != null)
                properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, device.wifiSsid);
            if (device.wifiMacAddress != null)
                properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, device.wifiMacAddress);
            if (device.ethMacAddress != null)
                properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, device.ethMacAddress);
            if (device.macAddress != null)
                properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, device.macAddress);
            if (device.deviceVersion != null)
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, device.deviceVersion);
            if (device.modelName != null)
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, device.modelName);
            if (device.modelNumber != null)
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, device.modelNumber);
            if (device.manufacturer != null)
                properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, device.manufacturer);
            if (device.getDeviceType() != null)
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, device.getDeviceType().name());
            if (device.ipAddress != null)
                properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, device.ipAddress);
            return this;
        }

        /**
         * Passthrough that lets callers add a single key inside the chain.
         */
        PropertiesBuilder put(MetricsProperties.Key key, Object value) {
            properties.put(key, value);
            return this;
        }

        /**
         * Copies entries from another record, whose properties are iterated as a JSON object keyed
         * by Key names.
         */
        PropertiesBuilder addAll(MetricsProperties additionalProperties) {
            if (additionalProperties == null) {
                return this;
            }

            Iterator<String> keys = additionalProperties.getProperties().keys();
            while (keys.hasNext()) {
                String key = null;
                try {
                    key = keys.next();
                    Object value = additionalProperties.getProperties().get(key);
                    // Key.valueOf throws for a name that is not a Key constant. The exception is
                    // caught below, so only that entry is skipped and the loop continues with the
                    // next key.
                    properties.put(MetricsProperties.Key.valueOf(key), value);
                } catch (Exception e) {
                    Logger.w(logTag, e.getLocalizedMessage());
                }
            }

            return this;
        }


        PropertiesBuilder setEntryPoint(AppLaunchState.EntryPoint entryPoint) {
            sdkEntryPoint = entryPoint;

            // Stores the entry point's string form, whereas the constructor stores the enum value
            // itself.
            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, sdkEntryPoint.toString());
            return this;
        }

        PropertiesBuilder addTimezone() {
            String timeZone = "";
            try {
                // Formats the current moment with the zone pattern. If formatting fails, a warning
                // is logged and timeZone keeps its initial value.
                SimpleDateFormat dateFormat = new SimpleDateFormat("ZZZZ");
                timeZone = dateFormat.format(new Date());
            } catch (Exception e) {
                Logger.w(logTag, e.getLocalizedMessage());
            }
            properties.put(MetricsProperties.Key.TIMEZONE, timeZone);
            return this;
        }

        /**
         * Creates the location provider once per builder, and only when an app context exists.
         * Without one, both coordinates count as 0.0.
         */
        PropertiesBuilder addGeoLocation() {
            if (locationProvider == null) {
                Context context = BelsarioContext.getInstance().getAppContext();
                if (context != null) {
                    locationProvider = new GeoProvider(context);
                }
            }

            double latitude = locationProvider != null ? locationProvider.getLatitude() : 0.0;
            double longitude = locationProvider != null ? locationProvider.getLongitude() : 0.0;

            // A coordinate of exactly 0.0 is reported as "UNKNOWN", and each coordinate is checked
            // on its own. For example, latitude 0.0 with longitude 12.5 writes GEO_LAT "UNKNOWN"
            // and GEO_LONG "12.5".
            String latitudeString = latitude != 0.0 ? String.valueOf(latitude) : "UNKNOWN";
            String longitudeString = longitude != 0.0 ? String.valueOf(longitude) : "UNKNOWN";

            properties.put(MetricsProperties.Key.GEO_LAT, latitudeString);
            properties.put(MetricsProperties.Key.GEO_LONG, longitudeString);

            return this;
        }

        /**
         * True when DeviceCache reports at least one allowed device.
         */
        PropertiesBuilder addAllowedScreenAvailable() {
            properties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE,
                    DeviceCache.getInstance().getAllowedDeviceCount() > 0);
            return this;
        }

        /**
         * True when DeviceCache holds at least one device of any status.
         */
        PropertiesBuilder addAnyScreenAvailable() {
            properties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE,
                    DeviceCache.getInstance().getDeviceCount() > 0);
            return this;
        }

        /**
         * Collects the type of every cached device, one entry per device so duplicates repeat. An
         * empty cache yields an empty array.
         */
        PropertiesBuilder addAllScreenDevices() {
            Collection<Device> allDevices = DeviceCache.getInstance().getAllDevices();
            JSONArray deviceTypes = new JSONArray();
            for (Device d : allDevices) {
                deviceTypes.put(d.getDeviceType());
            }
            properties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, deviceTypes);
            return this;
        }

        /**
         * Same as addAllScreenDevices, limited to the devices DeviceCache reports as allowed.
         */
        PropertiesBuilder addAllowedScreenDevices() {
            ArrayList<Device> allowedDevices = DeviceCache.getInstance().getAllowedDevices();
            JSONArray deviceTypes = new JSONArray();
            for (Device d : allowedDevices) {
                deviceTypes.put(d.getDeviceType());
            }
            properties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, deviceTypes);
            return this;
        }

        /**
         * With no connected device, or one equal to the Device.emptyDevice() placeholder, the type
         * is UNKNOWN and the manufacturer and model are "UNKNOWN". Otherwise the connected
         * device's own values are used as they are, even if null.
         */
        PropertiesBuilder addConnectedScreenType() {
            DeviceType screenDeviceType = DeviceType.UNKNOWN;
            String manufacturer = "UNKNOWN";
            String modelName = "UNKNOWN";

            Device connectedScreenDevice = getConnectedScreen();
            if (connectedScreenDevice != null && !Device.emptyDevice().equals(connectedScreenDevice)) {
                screenDeviceType = connectedScreenDevice.getDeviceType();
                manufacturer = connectedScreenDevice.manufacturer;
                modelName = connectedScreenDevice.modelName;
            }
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, screenDeviceType);
            properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturer);
            properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, modelName);
            return this;
        }

        /**
         * Uses the same non-null, non-placeholder test as addConnectedScreenType, so both agree on
         * whether a screen is connected.
         */
        PropertiesBuilder addScreenSelected() {
            boolean isScreenSelected = false;
            Device device = getConnectedScreen();
            if (device != null && !Device.emptyDevice().equals(device)) {
                isScreenSelected = true;
            }
            properties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, isScreenSelected);
            return this;
        }

        PropertiesBuilder addSelectedScreenInfo() {
            VideoItem2 videoItem = VideoSessionManager.getInstance().getCurrentVideo();
            return addVideoDetails(videoItem);
        }

        /**
         * Reads the requested video rather than the current one.
         */
        PropertiesBuilder addAllowedScreenInfo() {
            VideoItem2 videoItem = VideoSessionManager.getInstance().getRequestedVideo();
            return addVideoDetails(videoItem);
        }

        /**
         * Returns the builder's own instance rather than a snapshot, so changes made after build
         * still show in the logged event.
         */
        MetricsProperties build() {
            return properties;
        }
    }
}
