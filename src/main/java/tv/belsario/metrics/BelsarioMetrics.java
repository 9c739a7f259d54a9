/*
 * Hides which metrics implementation is in use. The constructor picks a sender or receiver
 * implementation once, and every call is forwarded to it. Logging is handed to
 * AsyncManager.runInBackground, while attribute updates run on the caller's thread.
 */
package tv.belsario.metrics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.internal.ReceiverMetricsImpl;
import tv.belsario.metrics.internal.SenderMetricsImpl;
import tv.belsario.utils.Async.AsyncManager;

public class BelsarioMetrics implements IMetrics {

    @NonNull
    private final IMetrics metricsImpl;

    public BelsarioMetrics(
            @NonNull Context appContext,
            @NonNull ConfigManager configManager,
            @Nullable JSONObject customAttributes,
            boolean isSender) {
        this.metricsImpl = createMetricsImpl(appContext, configManager, customAttributes, isSender);
    }

    /**
     * When isSender is true this yields SenderMetricsImpl, and otherwise ReceiverMetricsImpl. The
     * choice cannot change afterwards because the field holding it is final.
     */
    @NonNull
    private IMetrics createMetricsImpl(
            @NonNull Context appContext,
            @NonNull ConfigManager configManager,
            @Nullable JSONObject customAttributes,
            boolean isSender) {
        if (isSender) {
            return new SenderMetricsImpl(appContext, configManager, customAttributes);
        } else {
            return new ReceiverMetricsImpl(appContext, configManager, customAttributes);
        }
    }

    @Override
    public void setCustomAttributes(@NonNull JSONObject attributes) {
        this.metricsImpl.setCustomAttributes(attributes);
    }

    @Override
    public void log(final MetricsEvent event, final MetricsProperties props) {
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                metricsImpl.log(event, props);
            }
        });
    }
}
