/*
 * Log tag strings, each built once at class load by DPLog.createTag from a label; the API tags
 * share an API prefix.
 */
package co.cytero.core.util;

public class CoreLogTags {

    public final static String BILLING = DPLog.createTag("Billing");
    public final static String YOUTUBE_API = DPLog.createTag("API.YouTube");
    public static final String SEARCH_API = DPLog.createTag("API.Search");
    public static final String API = DPLog.createTag("API");
    public static final String LOCATION_API = DPLog.createTag("API.Location");
    public static final String OK_HTTP = DPLog.createTag("OkHttp");
}
