// Stand-in for Youbora (com.npaw.youbora.lib6.YouboraLog): logs nothing at any debug level.
package com.npaw.youbora.lib6;

public final class YouboraLog {

    /** Log levels. */
    public enum Level {
        SILENT, ERROR, WARNING, NOTICE, DEBUG, VERBOSE
    }

    private YouboraLog() {}

    /**
     * Empty here, unlike Youbora's, which sets what its log prints.
     */
    public static void setDebugLevel(Level level) {
    }
}
