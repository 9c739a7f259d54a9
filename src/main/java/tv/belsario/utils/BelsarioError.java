/*
 * Carries a string error code alongside the message in an unchecked throwable, so callers such as
 * command callbacks can branch on the code instead of parsing text. Instances come from the static
 * newError factories or subclass constructors, and getError reads the code back.
 */
package tv.belsario.utils;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BelsarioError extends java.lang.Error {
    /**
     * The only constructor always overwrites this, so the UNKNOWN initializer is never what
     * getError returns unless UNKNOWN is passed in.
     */
    private String error = UNKNOWN;

    // generic error
    public static final String GENERIC_ERROR = "GENERIC_ERROR";

    // json parsing exception
    public static final String JSON_ERROR = "JSON_ERROR";

    // screen exited
    public static final String SCREEN_EXIT_WITH_OLLEH = "SCREEN_EXIT_WITH_OLLEH";

    // command failed
    public static final String COMMAND_FAILED = "COMMAND_FAILED";
    // command failed due to timeout
    public static final String EXCEEDED_TIMEOUT = "EXCEEDED_TIMEOUT";
    // command cancelled
    public static final String COMMAND_CANCELLED = "COMMAND_CANCELLED";
    // application is not running
    public static final String APP_NOT_RUNNING = "APP_NOT_RUNNING";
    // web socket error
    public static final String WEB_SOCKET_ERROR = "WEB_SOCKET_ERROR";
    // unknown error, also the default
    public static final String UNKNOWN = "UNKNOWN";
    // abstract method not implemented
    public static final String ABSTRACT_METHOD_NOT_IMPLEMENTED = "ABSTRACT_METHOD_NOT_IMPLEMENTED";
    // bad arguments
    public static final String BAD_ARGS = "BAD_ARGS";

    /**
     * Source-retention lint check: tooling flags other literals at call sites, but at runtime any
     * string, including null, is accepted.
     */
    @StringDef({
            GENERIC_ERROR, JSON_ERROR, SCREEN_EXIT_WITH_OLLEH,
            COMMAND_FAILED, EXCEEDED_TIMEOUT, COMMAND_CANCELLED,
            APP_NOT_RUNNING, WEB_SOCKET_ERROR, UNKNOWN,
            ABSTRACT_METHOD_NOT_IMPLEMENTED, BAD_ARGS
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Error {}

    protected BelsarioError(@Error String error, String msg) {
        super(msg);
        this.error = error;
    }

    public static BelsarioError newError(@Error String error, String msg) {
        return new BelsarioError(error, msg);
    }

    /**
     * Tags the error UNKNOWN; use the two-argument form when the caller can name a category.
     */
    public static BelsarioError newError(String msg) {
        return new BelsarioError(UNKNOWN, msg);
    }

    public String getError() {
        return error;
    }
}
