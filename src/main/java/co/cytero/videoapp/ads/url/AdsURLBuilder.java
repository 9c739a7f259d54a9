package co.cytero.videoapp.ads.url;

import co.cytero.core.api.model.AdsItem;

import java.util.Map;

/**
 * Builds the ad tag URL of one ad router. Values are put in as they are, so macros such as
 * [LAT] stay for the ads code to fill in later.
 */
public abstract class AdsURLBuilder {

    public abstract String buildURL(AdsItem adsItem);

    /**
     * "key1=value1&key2=value2"; empty for no parameters.
     */
    protected String buildParametersString(Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // The separator goes only between pairs, so one pair has no '&' and a null or
                // empty map gives an empty string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Nothing is encoded, a null value is written as the text "null", and pairs follow
                // the map's iteration order.
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sb.toString();
    }
}
