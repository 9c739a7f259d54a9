package tv.belsario.config.api;

/** Where the config came from: the config service, or none. */
public enum ConfigMode {
    /**
     * Declaration order fixes ordinal(): CONFIG_SERVICE_MODE is 0 and NO_CONFIG_MODE is 1.
     */
    CONFIG_SERVICE_MODE, NO_CONFIG_MODE
}
