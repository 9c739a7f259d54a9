// Stand-in for Youbora (com.npaw.youbora.lib6.YouboraLog): keeps the debug level in memory.
package com.npaw.youbora.lib6;

public final class YouboraLog {

    /** Log levels. */
    public enum Level {
        SILENT, ERROR, WARNING, NOTICE, DEBUG, VERBOSE
    }

    private static Level sDebugLevel = Level.ERROR;

    private YouboraLog() {}

    public static void setDebugLevel(Level level) {
        sDebugLevel = level;
    }

    public static Level debugLevel() {
        return sDebugLevel;
    }
}
