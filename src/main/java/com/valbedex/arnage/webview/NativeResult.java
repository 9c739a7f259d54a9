package com.valbedex.arnage.webview;

/**
 * The answer of a native service to a page script call.
 */
public class NativeResult {
    /**
     * Becomes the second argument of the page's result handler, and message the third.
     */
    public final boolean ok;
    public final String message;

    public NativeResult(boolean ok, String message) {
        this.ok = ok;
        this.message = message;
    }
}
