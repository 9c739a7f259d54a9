/*
 * Builds a VAST 3 ad tag URL on a fixed HTTPS host, with the item id as the last path segment. Six
 * fixed query parameters with bracketed literal values follow, then the item's extra parameters
 * string.
 */
package co.cytero.videoapp.ads.url;

import co.cytero.core.api.model.AdsItem;

public final class SpotXAdsURLBuilder extends AdsURLBuilder {
    private static final String SCHEMA = "https://";
    private static final String HOST = "search.brarevio.com";
    private static final String VASTVERSION = "3";
    /**
     * The bracketed key names are concatenated as written, with no escaping in this class.
     */
    private static final String APP_NAME = "app[name]";
    private static final String APP_DOMAIN = "app[domain]";
    private static final String APP_BUNDLE = "app[bundle]";
    private static final String APP_IFA = "app[ifa]";
    private static final String IP_ADDR = "ip_addr";
    private static final String DEVICE_DNT = "device[dnt]";

    @Override
    public String buildURL(AdsItem adsItem) {
        // For id "abc" the URL reads ".../vast/3/abc?app[name]=[APP_ID]&...&device[dnt]=[LAT]&"
        // followed by the extra parameters.
        return SCHEMA + HOST + "/" + "vast" + "/" + VASTVERSION + "/" + adsItem.getId() + "?" +
                APP_NAME + "=" + "[APP_ID]" + "&" +
                APP_DOMAIN + "=" + "[APP_ID]" + "&" +
                APP_BUNDLE + "=" + "[APP_ID]" + "&" +
                APP_IFA + "=" + "[DEVICE_ID]" + "&" +
                IP_ADDR + "=" + "[IP]" + "&" +
                DEVICE_DNT + "=" + "[LAT]" + "&" +
                buildParametersString(adsItem.getExtraParams());
    }
}
