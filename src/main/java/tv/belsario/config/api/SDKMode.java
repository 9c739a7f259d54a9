package tv.belsario.config.api;

/** ACTIVE once a config has been fetched from the config service. */
public enum SDKMode {
    /**
     * ACTIVE is ordinal 0 and INACTIVE is 1, so reordering changes ordinal() and compareTo.
     */
    ACTIVE, INACTIVE
}
