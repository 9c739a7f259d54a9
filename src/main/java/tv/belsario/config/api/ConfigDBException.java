package tv.belsario.config.api;

/** Thrown when config is asked for while the SDK has none (not ACTIVE, or fetching). */
public class ConfigDBException extends Exception {
    public ConfigDBException() {
        // The message is fixed and carries no detail of the cause.
        super("Config not available");
    }
}
