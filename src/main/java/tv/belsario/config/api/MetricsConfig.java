/*
 * Wraps a string map of metrics settings and exposes six entries by fixed key, covering mixpanel,
 * belsario and attribute settings. Each getter reads its key and returns an empty string when the
 * entry is absent, null or empty, so callers never get null back. The map reference is kept as
 * passed in, so later changes to that map show through the getters.
 */
package tv.belsario.config.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Map;

public class MetricsConfig {
    @NonNull private final Map<String, String> metricsMap;

    public MetricsConfig(@NonNull final Map<String, String> metricsMap) {
        this.metricsMap = metricsMap;
    }

    @NonNull
    public String getMixpanelURL() {
        final String mixpanelUrl = metricsMap.get("mixpanel_url");
        // TextUtils.isEmpty is true for both null and "", so a missing key and an empty value both
        // come back as "".
        return TextUtils.isEmpty(mixpanelUrl) ? "" : mixpanelUrl;
    }

    @NonNull
    public String getMixpanelToken() {
        final String mixpanelToken = metricsMap.get("mixpanel_token");
        return TextUtils.isEmpty(mixpanelToken) ? "" : mixpanelToken;
    }

    @NonNull
    public String getMixpanelFilter() {
        final String mixpanelFilter = metricsMap.get("mixpanel_filter");
        return TextUtils.isEmpty(mixpanelFilter) ? "" : mixpanelFilter;
    }

    @NonNull
    public String getBelsarioURL() {
        final String belsarioUrl = metricsMap.get("belsario_url");
        return TextUtils.isEmpty(belsarioUrl) ? "" : belsarioUrl;
    }

    @NonNull
    public String getBelsarioFilter() {
        final String belsarioFilter = metricsMap.get("belsario_filter");
        return TextUtils.isEmpty(belsarioFilter) ? "" : belsarioFilter;
    }

    @NonNull
    public String getAttributeFilter() {
        final String attributeFilter = metricsMap.get("attribute_filter");
        return TextUtils.isEmpty(attributeFilter) ? "" : attributeFilter;
    }
}
