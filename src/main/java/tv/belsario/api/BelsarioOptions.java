package tv.belsario.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Mutable holder built through Builder; build returns the same instance each time, so further
 * builder calls change options already handed out.
 */
public final class BelsarioOptions {

    private boolean production;
    @Nullable private IAuthenticationAdapter authenticationAdapter;
    @Nullable private IAuthorizationAdapter authorizationAdapter;
    @Nullable private JSONObject customMetricsAttributes;
    @Nullable private LayoutsConfig layoutsConfig;

    public static class Builder {

        @NonNull
        private final BelsarioOptions options;

        public Builder() {
            options = new BelsarioOptions();
        }

        /**
         * Builds a BelsarioOptions object with the specified parameters.
         *
         * @return The configured BelsarioOptions.
         */
        @NonNull
        public BelsarioOptions build() {
            // No copy is made; setters on the returned object or later builder calls alter it
            // directly.
            return options;
        }

        /**
         * Sets a flag to enable production mode.
         *
         * @param enableProduction true to enable production, false to enable staging.
         * @return Reference to BelsarioOptions Builder.
         */
        @NonNull
        public Builder enableProduction(boolean enableProduction) {
            options.enableProduction(enableProduction);
            return this;
        }

        /**
         * Sets the Authentication Adapter.
         *
         * @param adapter IAuthenticationAdapter implementation.
         * @return Reference to BelsarioOptions Builder.
         */
        @NonNull
        public Builder setAuthenticationAdapter(@NonNull IAuthenticationAdapter adapter) {
            options.setAuthenticationAdapter(adapter);
            return this;
        }

        /**
         * Sets the Authorization Adapter.
         *
         * @param adapter IAuthorizationAdapter implementation, used to authorize the sender user.
         * @return Reference to BelsarioOptions Builder.
         */
        @NonNull
        public Builder setAuthorizationAdapter(@NonNull IAuthorizationAdapter adapter) {
            options.setAuthorizationAdapter(adapter);
            return this;
        }

        /**
         * Sets custom attributes for the Belsario Metrics Adapter.
         *
         * @param attributes Custom attributes for Metrics Adapter.
         * @return Reference to BelsarioOptions Builder.
         */
        @NonNull
        public Builder setCustomMetricsAttributes(@NonNull JSONObject attributes) {
            options.setCustomMetricsAttributes(attributes);
            return this;
        }

        /**
         * Sets the Layouts Configuration for the Belsario SDK.
         *
         * @param config Layouts Configuration object containing image assets and headers / descriptions.
         * @return Reference to BelsarioOptions Builder.
         */
        @NonNull
        public Builder setLayoutsConfig(@NonNull LayoutsConfig config) {
            options.setLayoutsConfig(config);
            return this;
        }
    }

    /**
     * Private so instances come only from Builder; production is the default, so init picks
     * staging only when enableProduction(false) is called.
     */
    private BelsarioOptions() {
        production = true;
    }

    public void enableProduction(boolean enableProduction) {
        this.production = enableProduction;
    }

    @Nullable
    public IAuthenticationAdapter getAuthenticationAdapter() {
        return authenticationAdapter;
    }

    @Nullable
    public IAuthorizationAdapter getAuthorizationAdapter() {
        return authorizationAdapter;
    }

    @Nullable
    public JSONObject getCustomMetricsAttributes() {
        return customMetricsAttributes;
    }

    @Nullable
    public LayoutsConfig getLayoutsConfig() {
        return layoutsConfig;
    }

    public boolean isProduction() {
        return production;
    }

    /**
     * The authorization adapter is used by init only when this one is set as well; otherwise it is
     * ignored.
     */
    public void setAuthenticationAdapter(@NonNull IAuthenticationAdapter authAdapter) {
        this.authenticationAdapter = authAdapter;
    }

    public void setAuthorizationAdapter(@NonNull IAuthorizationAdapter authzAdapter) {
        this.authorizationAdapter = authzAdapter;
    }

    public void setCustomMetricsAttributes(@NonNull JSONObject attrs) {
        this.customMetricsAttributes = attrs;
    }

    public void setLayoutsConfig(@NonNull LayoutsConfig layouts) {
        this.layoutsConfig = layouts;
    }
}
