/*
 * Contract shared by the metrics facade and its sender and receiver implementations.
 */
package tv.belsario.metrics;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public interface IMetrics {
    void log(MetricsEvent event, MetricsProperties props);
    void setCustomAttributes(@NonNull JSONObject attributes);
}
