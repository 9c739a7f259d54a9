/*
 * Form-encodes a query value as UTF-8, so a space becomes "+" and reserved characters become
 * percent escapes.
 */
package co.cytero.core.api.model.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLUtils {
    /**
     * Encodes a value for a URL query; null gives "".
     */
    public static String encodeURLParameterValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
