package tv.belsario.config.controller;

import tv.belsario.config.api.URLMode;

/**
 * Where the config service is. The code names no host, so the base URL is a setting: the system
 * property {@code belsario.config.url} (staging: {@code belsario.config.url.staging}), by default
 * the config stand-in on this machine.
 */
public class ConfigConstants {

    static final String DEFAULT_CONFIG_URL = "http://127.0.0.1:18931";

    /**
     * The properties are read on every call, so one set later takes effect. Staging with no
     * staging property uses the production URL.
     */
    public static String getBaseURLForConfig(URLMode mode) {
        String production = System.getProperty("belsario.config.url", DEFAULT_CONFIG_URL);
        return mode == URLMode.STAGING ? System.getProperty("belsario.config.url.staging", production) : production;
    }
}
