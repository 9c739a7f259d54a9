/*
 * Builds a DoubleClick ad tag URL. The item id fills iu and its DoubleClick size fills sz. A
 * parameter map, made from the item's extra params with defaults added for missing keys, is
 * rendered by the inherited buildParametersString and appended.
 */
package co.cytero.videoapp.ads.url;

import co.cytero.core.api.model.AdsItem;

import java.util.HashMap;
import java.util.Map;

public final class DoubleclickAdsURLBuilder extends AdsURLBuilder {
    /**
     * The three %s slots are filled in order: iu, sz, then the rendered parameter string.
     */
    private static final String PATTERN = "https://pubads.g.doubleclick.net/gampad/ads?iu=%s&sz=%s&%s";
    private static final String IDTYPE = "idtype";
    private static final String IS_LAT = "is_lat";
    private static final String RDID = "rdid";
    private static final String CORRELATOR = "correlator";
    private static final String DESCRIPTION_URL = "description_url";
    private static final String ENV = "env";
    private static final String GDFP_REQ = "gdfp_req";
    private static final String URL = "url";
    private static final String OUTPUT = "output";
    private static final String UNVIEWED_POSITION_START = "unviewed_position_start";

    @Override
    public String buildURL(AdsItem adsItem) {
        String url = String.format(PATTERN, adsItem.getId(), adsItem.getDoubleClickSz(), buildParametersString(buildParameters(adsItem)));
        return url;
    }

    // Fills in default values for any parameters not supplied in the extra params
    private static Map<String, String> buildParameters(AdsItem adsItem) {
        // The HashMap is a copy, so the item's own map is never modified, and it has no fixed key
        // order.
        Map<String, String> parameters = new HashMap<>();
        // With null extra params, the URL carries only the ten default keys.
        if (adsItem.getExtraParams() != null) {
            parameters.putAll(adsItem.getExtraParams());
        }
        // A supplied key always wins. With extras {env: "instream"}, env stays "instream" and the
        // other nine keys get their defaults.
        if (!parameters.containsKey(IDTYPE)) {
            parameters.put(IDTYPE, "idfa");
        }
        if (!parameters.containsKey(IS_LAT)) {
            parameters.put(IS_LAT, "[LAT]");
        }
        if (!parameters.containsKey(RDID)) {
            parameters.put(RDID, "[DEVICE_ID]");
        }
        if (!parameters.containsKey(CORRELATOR)) {
            parameters.put(CORRELATOR, "[CB]");
        }
        if (!parameters.containsKey(DESCRIPTION_URL)) {
            parameters.put(DESCRIPTION_URL, "[REF]");
        }
        if (!parameters.containsKey(ENV)) {
            parameters.put(ENV, "vp");
        }
        if (!parameters.containsKey(GDFP_REQ)) {
            parameters.put(GDFP_REQ, "1");
        }
        if (!parameters.containsKey(OUTPUT)) {
            // A VMAP item defaults to xml_vmap1 and any other item to xml_vast3. A supplied output
            // value is kept even if it does not match isVmap.
            parameters.put(OUTPUT, adsItem.isVmap() ? "xml_vmap1" : "xml_vast3");
        }
        if (!parameters.containsKey(UNVIEWED_POSITION_START)) {
            parameters.put(UNVIEWED_POSITION_START, "1");
        }
        if (!parameters.containsKey(URL)) {
            parameters.put(URL, "[REF]");
        }

        return parameters;
    }

}
