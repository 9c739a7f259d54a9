package tv.belsario.config.api;

/** Which config service the SDK talks to. */
public enum URLMode {
    /**
     * ConfigConstants reads the staging URL only for STAGING, and falls back to the production
     * one.
     */
    PRODUCTION, STAGING
}
