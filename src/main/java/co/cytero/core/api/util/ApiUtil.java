/*
 * Prefixes protocol-relative URLs starting with "//" with "https:"; other values, including null,
 * are returned unchanged.
 */
package co.cytero.core.api.util;

public class ApiUtil {

    public static String prepareUrl(String fileUrl) {
        if (fileUrl != null && fileUrl.startsWith("//")) {
            return "https:" + fileUrl;
        }
        return fileUrl;
    }

}
