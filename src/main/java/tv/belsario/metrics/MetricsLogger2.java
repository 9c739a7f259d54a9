/*
 * Builds analytics events about video views, screen-device discovery and selection, and the timing
 * of connection stages, and hands each one to an IMetrics sink. Each public log method creates a
 * PropertiesBuilder. Its constructor first adds the app defaults, location and timezone, and the
 * method then chains sections that read the current device and video state. The finished
 * properties go through logEvent, which forwards them only when a sink exists and the logger is
 * enabled. The context and the three providers are static fields written by every constructor and
 * read by the static builder, so the most recently built logger supplies them to all builders. A
 * logger built with the public constructor drops every event until enable() is called.
 */
package tv.belsario.metrics;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.api.VideoMetadata;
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
import tv.belsario.utils.NetworkUtils;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoItem2;

public class MetricsLogger2 {
    private static final String LOG_TAG = "tv.belsario.metrics.d";

    /**
     * The sink that receives finished events. logEvent checks it for null before use.
     */
    private IMetrics metrics = null;
    /**
     * These static fields are shared by every MetricsLogger2 instance and by every
     * PropertiesBuilder. A builder dereferences the providers directly, so a logger must be
     * constructed before any builder runs.
     */
    private static DeviceCache screenDeviceManager;
    private static DeviceConnectionManager currentDeviceProvider;
    private static VideoSessionManager entryPointProvider;
    private static Context appContext;
    /**
     * This starts false, so events logged before enable() are dropped rather than queued.
     */
    private boolean enabled = false;

    public MetricsLogger2(
            Context context,
            ConfigManager configManager,
            DeviceCache screenDeviceManager,
            DeviceConnectionManager currentDeviceProvider,
            VideoSessionManager entryPointProvider,
            JSONObject metricsConfig) {
        // Assigning through this still writes the static fields, so building a second logger
        // replaces the context and providers for the first one as well.
        this.appContext = context;
        this.metrics = new BelsarioMetrics(context, configManager, metricsConfig, true);
        this.screenDeviceManager = screenDeviceManager;
        this.currentDeviceProvider = currentDeviceProvider;
        this.entryPointProvider = entryPointProvider;
    }

    /**
     * NOTE: Use the constructor above for real use. The following method will be used by the testcase
     */
    @VisibleForTesting
    MetricsLogger2(Context context,
                   IMetrics metricsObj,
                   DeviceCache screenDeviceManager,
                   DeviceConnectionManager currentDeviceProvider,
                   VideoSessionManager entryPointProvider) {
        // always enabled for testing
        this.enabled = true;
        this.appContext = context;
        this.metrics = metricsObj;
        this.screenDeviceManager = screenDeviceManager;
        this.currentDeviceProvider = currentDeviceProvider;
        this.entryPointProvider = entryPointProvider;
    }

    /**
     * Only this flag gates logEvent. Toggling it has no effect on events that were already
     * forwarded or already dropped.
     */
    public void enable() {
        this.enabled = true;
    }

    public void disable() {
        this.enabled = false;
    }

    /**
     * The view is logged only after metadata is fetched. This lets withVideo read the title, guid
     * and live state of the wrapped object.
     */
    public void logNewMobileViewForObject(Object appVideo) {
        final VideoItem2 videoItem = new VideoItem2();
        videoItem.setAppVideo(appVideo);
        videoItem.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata info) {
                // This runs asynchronously from the fetch, so the event may be logged after this
                // method has returned. VIA_SMART_PLAY is false on this path.
                logSmartPlayView(videoItem, false);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // On failure nothing is logged, and the event is lost rather than retried.
                Logger.w(LOG_TAG, "Not logging new mobile view. " +
                        "Got error while trying to fetch metadata for " + appVideo);
            }
        });
    }

    public void logVzbLinkReceived(String videoId,
                                   String sourceApplication,
                                   String remoteSessionId,
                                   String remoteReferrer) {
        // A null or empty argument is recorded as "UNKNOWN", not left out. The other sections
        // describe the device state at the moment the link arrives.
        MetricsProperties properties = new PropertiesBuilder()
                .withAllowedDeviceAvailable()
                .withAnyDeviceAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedDevicesList()
                .withAllDevicesList()
                .withVideoSessionIds(videoId, sourceApplication, remoteSessionId, remoteReferrer)
                .build();

        logEvent(MetricsEvent.VZB_LINK_RECEIVED, properties);
    }

    public void logNewTvView(VideoItem2 videoItem) {
        MetricsProperties properties = new PropertiesBuilder()
                .withAllowedDeviceAvailable()
                .withAnyDeviceAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedDevicesList()
                .withAllDevicesList()
                .withVideo(videoItem)
                .build();

        logEvent(MetricsEvent.NEW_TV_VIEW, properties);
    }

    public void logSmartPlayViewForVideo(VideoItem2 video) {
        logSmartPlayView(video, true);
    }

    public void logSdkEntryPoint(VideoItem2 videoItem2, AppLaunchState.EntryPoint entryPoint) {
        // withEntryPoint must run first. It overwrites the SDK_ENTRY_POINT default that the
        // builder constructor wrote, and it also stores the value for builders created later.
        MetricsProperties properties = new PropertiesBuilder()
                .withEntryPoint(entryPoint)
                .withAllowedDeviceAvailable()
                .withAnyDeviceAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedDevicesList()
                .withAllDevicesList()
                .withVideo(videoItem2)
                .build();

        logEvent(MetricsEvent.SDK_ENTRY_POINT, properties);
    }

    public void logDeviceSelectionCardShown() {
        // The video comes from the session manager's requested video. If there is none, the three
        // video keys are "UNKNOWN".
        MetricsProperties properties = new PropertiesBuilder()
                .withAllowedDeviceAvailable()
                .withAnyDeviceAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedDevicesList()
                .withAllDevicesList()
                .withRequestedVideo()
                .build();

        logEvent(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN, properties);
    }

    public void logDeviceSelected() {
        MetricsProperties properties = new PropertiesBuilder()
                .withAllowedDeviceAvailable()
                .withAnyDeviceAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedDevicesList()
                .withAllDevicesList()
                .withRequestedVideo()
                .build();

        logEvent(MetricsEvent.DEVICE_SELECTED, properties);
    }

    public void logDeviceDiscovered(Device device) {
        // Here the event describes the discovered device itself, not the selection state.
        // distinct_id is set to that device's id.
        MetricsProperties properties = new PropertiesBuilder()
                .withScreenDevice(device)
                .withDeviceName()
                .build();
        // These three placeholders stay in place for any key that the branches below cannot
        // determine. For example, a device of type UNKNOWN logs all three as "UNKNOWN".
        properties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, "UNKNOWN");
        properties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, "UNKNOWN");
        properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, "UNKNOWN");
        // when the app install state has to be queried, the event is logged from the callback
        boolean logInsideCallback = false;
        if (!device.getDeviceType().equals(DeviceType.UNKNOWN)) {
            boolean requiresAppInstall = device.getDeviceType().requiresAppInstall;
            properties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, requiresAppInstall);
            if (device.supportsApps()) {
                String appId = "UNKNOWN";
                if (null != device.controller) {
                    appId = device.controller.getAppId();
                }
                properties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, appId);

                // Only this branch defers logging. If the type requires an install but the device
                // has no controller, the event is logged at once, with SCREEN_APP_INSTALLED left
                // as "UNKNOWN".
                if (device.getDeviceType().requiresAppInstall && null != device.controller) {
                    logInsideCallback = true;
                    device.controller.isAppInstalled(new ICommandCallback() {
                        @Override
                        public void onSuccess(Object info) {
                            // The callback writes into the same properties object that this method
                            // built, and then logs it. The event is therefore sent whenever the
                            // query completes.
                            Boolean installed = (Boolean) info;
                            properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, installed);
                            logEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            // A failed query is recorded as not installed, not as unknown, so the
                            // event is still logged exactly once.
                            properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, false);
                            logEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
                        }
                    });
                }
            }
        }
        // This skips the immediate log when a callback will log instead, which keeps the event
        // from being sent twice.
        if (!logInsideCallback) {
            logEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
        }
    }

    public void logDeviceDiscoveryStarted() {
        // For this event distinct_id is the Wi-Fi BSSID, not a device id.
        String bssid = NetworkUtils.getWifiBSSID();
        MetricsProperties properties = new PropertiesBuilder()
                .withProperty(MetricsProperties.Key.distinct_id, bssid)
                .build();

        logEvent(MetricsEvent.DEVICE_DISCOVERY_STARTED, properties);
    }

    public void logStageTime(MetricsEvent metricsEvent,
                             long duration, long totalTime) {
        // Passing null makes withProperties a no-op, so only the standard sections and the two
        // times are sent.
        logStageTimeWithProperties(metricsEvent, duration, totalTime, null);
    }

    public void logStageTimeWithProperties(MetricsEvent metricsEvent,
                             long duration, long totalTime,
                                           MetricsProperties otherProperties) {

        // Order matters here. Extra properties are copied after the device sections and before the
        // two times. They can therefore override device keys, but a PREVIOUS_STAGE_TIME or
        // TOTAL_STAGE_TIME among them is replaced by the duration and totalTime arguments.
        MetricsProperties properties = new PropertiesBuilder()
                .withAllowedDeviceAvailable()
                .withAnyDeviceAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedDevicesList()
                .withAllDevicesList()
                .withProperties(otherProperties)
                .withProperty(MetricsProperties.Key.PREVIOUS_STAGE_TIME, duration)
                .withProperty(MetricsProperties.Key.TOTAL_STAGE_TIME, totalTime)
                .build();

        logEvent(metricsEvent, properties);
    }

    public void logStageCancellation(MetricsEvent metricsEvent,
                              MetricsEvent metricsStage,
                              long stageDuration,
                              long totalTime,
                              String value) {
        // A null error makes FAILURE_VALUE the NONE key, so a cancellation is told apart from a
        // failure only by these two values.
        logStageFailure(metricsEvent, metricsStage, stageDuration, totalTime, value, null);
    }

    public void logStageFailure(
            MetricsEvent metricsEvent,
            MetricsEvent metricsStage,
            long stageDuration,
            long totalTime,
            String cancellationValue,
            BelsarioError e) {

        // FAILURE_VALUE holds either the error's getError() result or MetricsProperties.Key.NONE.
        // CANCELLATION_VALUE is put as given, even when it is null.
        MetricsProperties properties = new PropertiesBuilder()
                .withAllowedDeviceAvailable()
                .withAnyDeviceAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedDevicesList()
                .withAllDevicesList()
                .withProperty(MetricsProperties.Key.CURRENT_STAGE, metricsStage)
                .withProperty(MetricsProperties.Key.CURRENT_STAGE_TIME, stageDuration)
                .withProperty(MetricsProperties.Key.TOTAL_STAGE_TIME, totalTime)
                .withProperty(MetricsProperties.Key.CANCELLATION_VALUE, cancellationValue)
                .withProperty(MetricsProperties.Key.FAILURE_VALUE, (e != null) ? e.getError() : MetricsProperties.Key.NONE)
                .build();

        logEvent(metricsEvent, properties);
    }

    public void logStageFailureWithError(
            MetricsEvent metricsEvent,
            MetricsEvent metricsStage,
            long stageDuration,
            long totalTime,
            BelsarioError e) {
        // For an error the cancellation value is the string "NONE", while FAILURE_VALUE carries
        // the error.
        logStageFailure(metricsEvent, metricsStage, stageDuration, totalTime, "NONE", e);
    }

    private void logSmartPlayView(VideoItem2 videoItem, boolean isViaSmartPlay) {
        MetricsProperties properties = new PropertiesBuilder()
                .withAllowedDeviceAvailable()
                .withAnyDeviceAvailable()
                .withDeviceSelected()
                .withSelectedDeviceInfo()
                .withAllowedDevicesList()
                .withAllDevicesList()
                .withVideo(videoItem)
                .withProperty(MetricsProperties.Key.VIA_SMART_PLAY, isViaSmartPlay)
                .build();

        // NEW_MOBILE_VIEW is shared by two paths. Only VIA_SMART_PLAY tells them apart: it is true
        // from logSmartPlayViewForVideo and false from logNewMobileViewForObject.
        logEvent(MetricsEvent.NEW_MOBILE_VIEW, properties);
    }


    private void logEvent(MetricsEvent event, MetricsProperties properties) {
        // A missing sink or a disabled logger drops the event after a debug line. For example,
        // with a sink set but the logger disabled, the line reads "initialized = true, enabled =
        // false".
        if (metrics == null || !enabled) {
            Logger.d(LOG_TAG, String.format("Failed to log %s event.\n" +
                    "Status: initialized = %s, enabled = %s", event.name(), (metrics != null), enabled));
            return;
        }
        Logger.d(LOG_TAG, String.format("Logging %s event", event.name()));
        metrics.log(event, properties);
    }

    private static class PropertiesBuilder {

        /**
         * This is static, so the entry point set by one builder becomes the SDK_ENTRY_POINT
         * default for every later builder. It holds UNKNOWN until withEntryPoint is first called.
         */
        private static AppLaunchState.EntryPoint entryPoint = AppLaunchState.EntryPoint.UNKNOWN;
        private MetricsProperties properties;
        private GeoProvider locationProvider;

        /**
         * Each builder starts with defaults, location and timezone before any chained section. A
         * later section that writes the same key replaces these values.
         */
        PropertiesBuilder() {
            this.properties = new MetricsProperties();
            this.addDefaultProperties();
            this.withGeoLocation();
            this.withTimezone();
        }

        private void addDefaultProperties() {
            // The screen type is worked out on every build: a small screen gives mobile, and any
            // other size gives tablet.
            MetricsProperties.Key appType = UiUtil.isSmallScreen(appContext) ?
                    MetricsProperties.Key.mobile : MetricsProperties.Key.tablet;

            this.properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, entryPoint);
            this.properties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, appType);
            this.properties.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "5.2.2");
            this.properties.put(MetricsProperties.Key.REMOTE_OS_VERSION, Build.VERSION.RELEASE);

        }

        private Device getCurrentScreenDevice() {
            return currentDeviceProvider.getCurrentDevice();
        }

        PropertiesBuilder withDeviceName() {
            // The IDUtils name is the fallback. It stays in place when the Bluetooth permission is
            // missing, or when reading the adapter throws, for example if getDefaultAdapter
            // returns null on a device without Bluetooth.
            String deviceName = IDUtils.getMyDeviceName();
            try {
                int permission = ContextCompat.checkSelfPermission(appContext,
                        Manifest.permission.BLUETOOTH);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    deviceName = BluetoothAdapter.getDefaultAdapter().getName();
                }
            } catch (Exception e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
            this.properties.put(MetricsProperties.Key.REMOTE_FRIENDLY_NAME, deviceName);

            return this;
        }

        PropertiesBuilder withVideoSessionIds(String videoId,
                                              String sourceApplication,
                                              String remoteSessionId,
                                              String remoteReferrer) {
            // Each of the four ids is normalised on its own. For example, null and "" both become
            // "UNKNOWN", while " " is kept as it is.
            if (videoId == null || videoId.isEmpty()) {
                videoId = "UNKNOWN";
            }
            this.properties.put(MetricsProperties.Key.VIDEO_ID, videoId);

            if (sourceApplication == null || sourceApplication.isEmpty()) {
                sourceApplication = "UNKNOWN";
            }
            this.properties.put(MetricsProperties.Key.SOURCE_APPLICATION, sourceApplication);

            if (remoteSessionId == null || remoteSessionId.isEmpty()) {
                remoteSessionId = "UNKNOWN";
            }
            this.properties.put(MetricsProperties.Key.REMOTE_SESSION_ID, remoteSessionId);

            if (remoteReferrer == null || remoteReferrer.isEmpty()) {
                remoteReferrer = "UNKNOWN";
            }
            this.properties.put(MetricsProperties.Key.REMOTE_REFERRER, remoteReferrer);

            return this;
        }

        PropertiesBuilder withVideo(VideoItem2 video) {
            String videoId = "UNKNOWN";
            String videoName = "UNKNOWN";
            String videoIsLive = "UNKNOWN";
            // For a null video all three keys are "UNKNOWN". Otherwise the live flag is put as the
            // string "true" or "false", not as a boolean.
            if (video != null) {
                videoId = video.getGuid();
                videoName = video.getTitle();
                videoIsLive = String.valueOf(video.isLive());
            }
            this.properties.put(MetricsProperties.Key.VIDEO_ID, videoId);
            this.properties.put(MetricsProperties.Key.VIDEO_TITLE, videoName);
            this.properties.put(MetricsProperties.Key.VIDEO_IS_LIVE, videoIsLive);

            return this;
        }

        PropertiesBuilder withScreenDevice(Device device) {
            // The device id fills both distinct_id and SCREEN_DEVICE_ID. The allowed status is put
            // by its enum name, and device.getAllowedStatus() must not be null.
            this.properties.put(MetricsProperties.Key.distinct_id, device.deviceId);
            this.properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, device.deviceId);
            this.properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, device.getAllowedStatus().name());

            // Optional fields are put only when they are non-null, so a missing value leaves its
            // key absent rather than storing null.
            if (device.idfa != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_IDFA, device.idfa);
            }

            if (device.name != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, device.name);
            }
            if (device.serialNumber != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, device.serialNumber);
            }
            if (device.wifiSsid != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, device.wifiSsid);
            }
            if (device.wifiMacAddress != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, device.wifiMacAddress);
            }
            if (device.ethMacAddress != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, device.ethMacAddress);
            }
            if (device.macAddress != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, device.macAddress);
            }
            if (device.deviceVersion != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, device.deviceVersion);
            }
            if (device.modelName != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, device.modelName);
            }
            if (device.modelNumber != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, device.modelNumber);
            }
            if (device.manufacturer != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, device.manufacturer);
            }
            // The type is stored by enum name here. withSelectedDeviceInfo instead stores the
            // DeviceType value under the same key.
            if (device.getDeviceType() != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, device.getDeviceType().name());
            }
            if (device.ipAddress != null) {
                this.properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, device.ipAddress);
            }

            return this;
        }

        PropertiesBuilder withProperty(MetricsProperties.Key key, Object value) {
            this.properties.put(key, value);
            return this;
        }

        // copies every entry whose name matches a known key; others are logged and skipped
        PropertiesBuilder withProperties(MetricsProperties otherProperties) {
            if (otherProperties == null)
                return this;

            Iterator<String> keys = otherProperties.getProperties().keys();
            while (keys.hasNext()) {
                try {
                    String k = keys.next();
                    Object v = otherProperties.getProperties().get(k);
                    // Key.valueOf throws for any name outside the enum. The catch inside the loop
                    // skips only that entry, and copying continues with the next key.
                    this.properties.put(MetricsProperties.Key.valueOf(k), v);
                } catch (Exception e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                }
            }
            return this;
        }

        PropertiesBuilder withEntryPoint(AppLaunchState.EntryPoint entryPoint) {
            // This writes the static field as well as this builder's property, so the value
            // persists past this event.
            this.entryPoint = entryPoint;
            this.properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, this.entryPoint);
            return this;
        }

        PropertiesBuilder withTimezone() {
            String timezone = "";
            try {
                // The pattern formats the device's current zone offset. If formatting throws,
                // TIMEZONE is put as an empty string.
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("ZZZZ");
                timezone = simpleDateformat.format(new Date());
            } catch (Exception e) {
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }
            this.properties.put(MetricsProperties.Key.TIMEZONE, timezone);
            return this;
        }

        PropertiesBuilder withGeoLocation() {

            // A builder is new for every event and the provider starts null, so each event creates
            // a fresh GeoProvider.
            if (locationProvider == null) {
                locationProvider = new GeoProvider(appContext);
            }
            double lat = locationProvider.getLatitude();
            double lon = locationProvider.getLongitude();

            // A coordinate of exactly 0 is treated as unknown. For example, lat 0.0 becomes
            // "UNKNOWN", while lat 51.5 becomes "51.5". Each axis is checked on its own.
            String latStr = (lat != 0) ? String.valueOf(lat) : "UNKNOWN";
            String lonStr = (lon != 0) ? String.valueOf(lon) : "UNKNOWN";

            this.properties.put(MetricsProperties.Key.GEO_LAT, latStr);
            this.properties.put(MetricsProperties.Key.GEO_LONG, lonStr);

            return this;
        }

        PropertiesBuilder withAllowedDeviceAvailable() {
            // Only whether the count is positive is recorded, not the count itself. Both counts
            // come from the shared DeviceCache.
            this.properties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, (screenDeviceManager.getAllowedDeviceCount() > 0));
            return this;
        }

        PropertiesBuilder withAnyDeviceAvailable() {
            this.properties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, (screenDeviceManager.getDeviceCount() > 0));
            return this;
        }

        PropertiesBuilder withAllDevicesList() {
            Collection<Device> allDevices = screenDeviceManager.getAllDevices();
            JSONArray allDevicesList = new JSONArray();
            // The list holds one type per device and keeps duplicates. For example, two devices of
            // the same type give a two-entry array.
            for (Device device : allDevices) {
                allDevicesList.put(device.getDeviceType());
            }
            this.properties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, allDevicesList);
            return this;
        }

        PropertiesBuilder withAllowedDevicesList() {
            // The list is built the same way as the all-devices list, but from the allowed devices
            // only.
            ArrayList<Device> allowedDevices = screenDeviceManager.getAllowedDevices();
            JSONArray allowedDevicesList = new JSONArray();
            for (Device device : allowedDevices) {
                allowedDevicesList.put(device.getDeviceType());
            }
            this.properties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, allowedDevicesList);
            return this;
        }

        PropertiesBuilder withSelectedDeviceInfo() {
            DeviceType deviceType = DeviceType.UNKNOWN;
            String manufacturer = "UNKNOWN";
            String modelName = "UNKNOWN";
            Device selectedDevice = getCurrentScreenDevice();
            // A selected device that is null or equal to Device.emptyDevice() counts as no
            // selection and keeps the "UNKNOWN" defaults. A real selection copies its manufacturer
            // and model even when they are null.
            if (selectedDevice != null && !Device.emptyDevice().equals(selectedDevice)) {
                deviceType = selectedDevice.getDeviceType();
                manufacturer = selectedDevice.manufacturer;
                modelName = selectedDevice.modelName;
            }
            this.properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, deviceType);
            this.properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturer);
            this.properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, modelName);
            return this;
        }

        PropertiesBuilder withDeviceSelected() {
            boolean isScreenSelected = false;
            Device selectedScreenDevice = getCurrentScreenDevice();
            // This uses the same no-selection test as withSelectedDeviceInfo, so the flag and the
            // selected-device fields always agree within one event.
            if (selectedScreenDevice != null && !Device.emptyDevice().equals(selectedScreenDevice)) {
                isScreenSelected = true;
            }
            this.properties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, isScreenSelected);
            return this;
        }

        PropertiesBuilder withCurrentVideo() {
            // This reads the session manager's current video, whereas withRequestedVideo reads the
            // requested one. Both delegate to withVideo, so a null video yields "UNKNOWN".
            return this.withVideo(entryPointProvider.getCurrentVideo());
        }

        PropertiesBuilder withRequestedVideo() {
            return this.withVideo(entryPointProvider.getRequestedVideo());
        }

        /**
         * This returns the builder's own object without a copy. logDeviceDiscovered relies on that
         * when it keeps adding keys after build.
         */
        MetricsProperties build() {
            return this.properties;
        }
    }


}
