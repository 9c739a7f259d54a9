/*
 * Builds the property set attached to every metrics event and hands the event to a MetricsRouter.
 * The constructor fills baseProperties once with identity values through
 * populateDefaultProperties. Each log call then refreshes the time, the network values and, in
 * subclasses, the advertising values in that same object, and combines it and the prefixed custom
 * attributes into the caller's properties. Subclasses supply getDeviceType and extend both
 * populate methods with their own keys.
 */
package tv.belsario.metrics.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.environment.Environment;
import tv.belsario.config.environment.net.NetworkInfo;
import tv.belsario.metrics.IMetrics;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.internal.ads.AdvertisingIdClientFactory;
import tv.belsario.metrics.internal.ads.AdvertisingIdClientInterface;
import tv.belsario.utils.Logger;

abstract class BaseMetricsImpl implements IMetrics {

    /**
     * Instance field, so subclasses that log through it report under this same tag.
     */
    protected final String LOG_TAG = "BaseMetricsImpl";

    @NonNull protected final ConfigManager configManager;
    @NonNull private final MetricsRouter metricsRouter;
    /**
     * Guarded by the object's lock: it is written in setCustomAttributes and read inside the
     * synchronized block in log.
     */
    @NonNull private JSONObject customProperties;

    @NonNull protected final JSONObject baseProperties;
    @NonNull protected final AdvertisingIdClientInterface advertisingIdClient;

    BaseMetricsImpl(@NonNull Context context,
                    @NonNull ConfigManager configManager,
                    @Nullable JSONObject customAttributes) {

        this.configManager = configManager;

        this.metricsRouter = new MetricsRouter(configManager);

        this.baseProperties = new JSONObject();
        setCustomAttributes(customAttributes);
        // Order matters here: baseProperties must exist before populateDefaultProperties writes to
        // it. getDeviceType also runs before any subclass constructor body, so overrides must not
        // rely on subclass fields.
        this.advertisingIdClient = AdvertisingIdClientFactory.getAdvertisingIdClient(context, getDeviceType());

        populateDefaultProperties();
    }

    @VisibleForTesting
    BaseMetricsImpl(@NonNull Context context,
                    @NonNull ConfigManager configManager,
                    @Nullable JSONObject customAttributes,
                    @NonNull MetricsRouter metricsRouter) {

        this.configManager = configManager;

        this.metricsRouter = metricsRouter;

        this.baseProperties = new JSONObject();
        setCustomAttributes(customAttributes);
        this.advertisingIdClient = AdvertisingIdClientFactory.getAdvertisingIdClient(context, getDeviceType());

        populateDefaultProperties();
    }

    // IMetrics Impl

    @Override
    public synchronized void setCustomAttributes(@NonNull JSONObject customAttributes) {
        // A null argument, as the constructors may pass, yields an empty custom property set and
        // does not keep the previous one.
        customProperties = prefixCustomAttributeKeys(customAttributes);
    }

    protected void populateDefaultProperties() {

        try {
            baseProperties.put(MetricsProperties.Key.APP_ID.toString(), configManager.getAppID());
            baseProperties.put(MetricsProperties.Key.distinct_id.toString(), configManager.getDeviceID());
        } catch (JSONException exception) {
            Logger.e(LOG_TAG, "Error populating default metrics properties: " + exception.getLocalizedMessage());
        }
    }

    protected void populateDynamicProperties() {

        try {
            // Milliseconds since the epoch, overwritten on each log call.
            baseProperties.put(MetricsProperties.Key.VZB_TIMESTAMP.toString(), Calendar.getInstance().getTimeInMillis());

            NetworkInfo networkInfo = Environment.getNetworkInfo();
            String wifiSSID = networkInfo.getSsid();
            String wifiBSSID = networkInfo.getBssid();
            String externalIpAddress = networkInfo.getExternalIpAddress();
            boolean wifiConnected = networkInfo.isConnectedToLocalNetwork();

            baseProperties.put(MetricsProperties.Key.WIFI_CONNECTED.toString(), wifiConnected);
            // Null or empty network values are recorded as the literal UNKNOWN, so these keys are
            // present on every event.
            baseProperties.put(MetricsProperties.Key.WIFI_SSID.toString(), TextUtils.isEmpty(wifiSSID) ? "UNKNOWN" : wifiSSID);
            baseProperties.put(MetricsProperties.Key.WIFI_BSSID.toString(), TextUtils.isEmpty(wifiBSSID) ? "UNKNOWN" : wifiBSSID);
            baseProperties.put(MetricsProperties.Key.EXTERNAL_IP_ADDRESS.toString(), TextUtils.isEmpty(externalIpAddress) ? "UNKNOWN" : externalIpAddress);

        } catch (JSONException exception) {
            Logger.e(LOG_TAG, "Error populating dynamic metrics properties: " + exception.getLocalizedMessage());
        }
    }

    @VisibleForTesting
    final @NonNull
    JSONObject prefixCustomAttributeKeys(@Nullable JSONObject customAttributes) {

        JSONObject prefixedCustomAttributes = new JSONObject();

        if (customAttributes != null) {

            for (Iterator<String> iter = customAttributes.keys(); iter.hasNext(); ) {

                String key = iter.next();
                try {
                    // The key is prefixed and then upper-cased as a whole, so tier becomes
                    // CUSTOM_TIER. Keys that differ only in case, such as tier and Tier, collide,
                    // and the one iterated later replaces the earlier.
                    String prefixedKey = String.format("CUSTOM_%s", key).toUpperCase();
                    Object value = customAttributes.opt(key);
                    prefixedCustomAttributes.put(prefixedKey, value);
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "Error prefixing custom attribute keys : " + e.getLocalizedMessage());
                }
            }
        }

        return prefixedCustomAttributes;
    }

    @Override
    public void log(MetricsEvent event, MetricsProperties properties) {

        synchronized (this) {
            // Custom attributes are merged first and the refreshed base properties second; which
            // value wins on a shared key depends on MetricsProperties.combine.
            properties.combine(customProperties);
        }
        // The refresh happens per event, so each send carries its own timestamp and the current
        // network state.
        populateDynamicProperties();
        properties.combine(baseProperties);

        metricsRouter.send(event, properties);
    }

    /**
     * Called from the base constructor, where its result selects the advertising-id client;
     * implementations return a constant.
     */
    @NonNull
    abstract String getDeviceType();
}
