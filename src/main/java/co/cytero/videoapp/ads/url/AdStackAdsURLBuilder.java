/*
 * Builds an ad tag URL on a fixed HTTPS host at /ads, with the item id as the "id" query value
 * followed by the item's extra parameters string.
 */
package co.cytero.videoapp.ads.url;

import co.cytero.core.api.model.AdsItem;

public final class AdStackAdsURLBuilder extends AdsURLBuilder {
    private static final String SCHEMA = "https://";
    private static final String HOST = "router.adstack.tv";
    private static final String PATH = "ads";

    @Override
    public String buildURL(AdsItem adsItem) {
        return SCHEMA + HOST + "/" + PATH + "?id=" + adsItem.getId() + "&" + buildParametersString(adsItem.getExtraParams());
    }
}
