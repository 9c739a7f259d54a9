/*
 * Metrics implementation for the screen-side device, which identifies itself to the advertising-id
 * client as firetv. It adds SCREEN_-prefixed device details to the base default properties, filled
 * once at construction. It adds the ad-tracking flag and advertising id to the dynamic properties,
 * which are refreshed on every logged event.
 */
package tv.belsario.metrics.internal;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Logger;

public class ReceiverMetricsImpl extends BaseMetricsImpl {

    public ReceiverMetricsImpl(@NonNull Context context,
                               @NonNull ConfigManager configManager,
                               @Nullable JSONObject customAttributes) {
        super(context, configManager, customAttributes);
    }

    @VisibleForTesting
    ReceiverMetricsImpl(@NonNull Context context,
                        @NonNull ConfigManager configManager,
                        @Nullable JSONObject customAttributes,
                        @NonNull MetricsRouter metricsRouter) {
        super(context, configManager, customAttributes, metricsRouter);

    }

    @Override
    protected void populateDefaultProperties() {
        // The base keys are written first, so the app id and distinct_id sit alongside these.
        super.populateDefaultProperties();
        try {
            baseProperties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE.toString(), configManager.getDeviceType());
            // Same device id as distinct_id, stored under a second key.
            baseProperties.put(MetricsProperties.Key.SCREEN_DEVICE_ID.toString(), configManager.getDeviceID());
            baseProperties.put(MetricsProperties.Key.SCREEN_DEVICE_MAKE.toString(), android.os.Build.MANUFACTURER);
            baseProperties.put(MetricsProperties.Key.SCREEN_DEVICE_MODEL.toString(), android.os.Build.MODEL);
            // Fixed string that is not read from the build; it changes only when this line is
            // edited.
            baseProperties.put(MetricsProperties.Key.SCREEN_SDK_VERSION.toString(), "5.2.2");
            baseProperties.put(MetricsProperties.Key.SCREEN_OS_VERSION.toString(), android.os.Build.VERSION.RELEASE);
        } catch (JSONException exception) {
            Logger.e(LOG_TAG, "Error populating default metrics properties: " + exception.getLocalizedMessage());
        }
    }

    @Override
    protected void populateDynamicProperties() {
        // The base refresh runs first, and these two keys are then rewritten into the shared
        // baseProperties.
        super.populateDynamicProperties();

        String limitAdTrackingObj = advertisingIdClient.getLimitAdTracking();
        // Upper-cased before storing, so abc is sent as ABC.
        String idfa = advertisingIdClient.getDeviceIDFA().toUpperCase();
        try {
            baseProperties.put(MetricsProperties.Key.SCREEN_LIMIT_AD_TRACKING.toString(), limitAdTrackingObj);
            baseProperties.put(MetricsProperties.Key.SCREEN_IDFA.toString(), idfa);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Error adding idfa");
        }
    }

    @Override
    @NonNull
    protected String getDeviceType() {
        // Called from the base constructor before this class is initialised, which is why it
        // returns a literal.
        return "firetv";
    }
}
