/*
 * Decides which configured destinations receive an event and forwards it to MetricsTransport. Each
 * send call reads the URLs, event filters, attribute filter and token from the ConfigManager
 * again, so configuration changes apply to the next event. The destinations are tried in turn on
 * the same MetricsProperties object, so sanitizing and the token added for the second destination
 * change the caller's properties.
 */
package tv.belsario.metrics.internal;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.regex.Pattern;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Logger;

class MetricsRouter {

    private static final String LOG_TAG = "MetricsRouter";
    @NonNull private final ConfigManager configManager;
    @NonNull private final MetricsTransport metricsTransport;

    MetricsRouter(@NonNull ConfigManager configManager) {
        this(configManager, new MetricsTransport());
    }

    @VisibleForTesting
    MetricsRouter(@NonNull ConfigManager configManager,
                  @NonNull MetricsTransport metricsTransport) {

        this.configManager = configManager;
        this.metricsTransport = metricsTransport;
    }

    void send(@NonNull MetricsEvent event, @NonNull MetricsProperties properties) {

        String belsarioURL = getBelsarioURL();
        String belsarioFilter = getBelsarioFilter();
        // The Belsario send happens before the token is added, so that destination never receives
        // it.
        send(event, properties, belsarioURL, belsarioFilter);

        String mixpanelURL = getMixpanelURL();
        String mixpanelFilter = getMixpanelFilter();
        String mixpanelToken = getMixpanelToken();
        // The token is added even when the Mixpanel URL is empty; in that case the send below
        // returns without transmitting.
        properties.put(MetricsProperties.Key.token, mixpanelToken);
        send(event, properties, mixpanelURL, mixpanelFilter);
    }

    @VisibleForTesting
    void send(@NonNull MetricsEvent event, @NonNull MetricsProperties properties, @NonNull String destinationURL, @NonNull String eventFilter) {

        // An empty or null URL means the destination is not configured, and the event is dropped
        // before any sanitizing.
        if (TextUtils.isEmpty(destinationURL)) {
            return;
        }

        if (!shouldLog(event, eventFilter)) {
            return;
        }

        // Sanitizes in place, so the properties that reach the second destination have already
        // passed this filter once.
        properties.sanitizeProperties(getAttributeFilter());

        metricsTransport.encodeAndTransmitData(event, properties, destinationURL, null);
    }

    @VisibleForTesting
    boolean shouldLog(@NonNull MetricsEvent event, @NonNull String eventFilter) {

        try {
            // Uses find, not a full match, and ignores case: the filter play|stop accepts any
            // event whose text contains either word, and the default .* accepts all.
            return Pattern.compile(eventFilter, Pattern.CASE_INSENSITIVE).matcher(event.toString()).find();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception thrown when checking event filter: " + e.getLocalizedMessage());
        }

        // Reached when the check throws, for example on a pattern that cannot compile such as an
        // unbalanced (; such events are still sent, not lost.
        return true;
    }

    @NonNull
    private String getBelsarioURL() {

        String url = "";
        try {
            // Any exception while reading the config leaves the empty default, which disables this
            // destination.
            url = configManager.getMetricsConfig().getBelsarioURL();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception thrown when getting belsario URL" + e.getLocalizedMessage());
        }
        return url;
    }

    @NonNull
    private String getBelsarioFilter() {

        String filter = "";
        try {
            filter = configManager.getMetricsConfig().getBelsarioFilter();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception thrown when getting belsario filter" + e.getLocalizedMessage());
        }
        // An empty or missing filter falls back to .*, so every event passes.
        return TextUtils.isEmpty(filter) ? ".*" : filter;
    }

    @NonNull
    private String getMixpanelURL() {

        String url = "";
        try {
            url = configManager.getMetricsConfig().getMixpanelURL();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception thrown when getting Mixpanel URL" + e.getLocalizedMessage());
        }
        return url;
    }

    @NonNull
    private String getMixpanelToken() {

        String token = "";
        try {
            token = configManager.getMetricsConfig().getMixpanelToken();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception thrown when getting Mixpanel token" + e.getLocalizedMessage());
        }
        // On failure, an empty token is still added to the properties.
        return token;
    }

    @NonNull
    private String getMixpanelFilter() {

        String filter = "";
        try {
            filter = configManager.getMetricsConfig().getMixpanelFilter();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception thrown when getting Mixpanel filter" + e.getLocalizedMessage());
        }
        return TextUtils.isEmpty(filter) ? ".*" : filter;
    }

    @NonNull
    private String getAttributeFilter() {

        String filter = "";
        try {
            filter = configManager.getMetricsConfig().getAttributeFilter();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Exception thrown when getting attribute filter" + e.getLocalizedMessage());
        }
        // Passed to sanitizeProperties; it defaults to .* when unset.
        return TextUtils.isEmpty(filter) ? ".*" : filter;
    }
}
