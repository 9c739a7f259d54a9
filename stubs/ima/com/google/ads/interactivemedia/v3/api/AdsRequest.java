// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdsRequest): what an ad request holds.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public final class AdsRequest {

    private String mAdTagUrl;
    private String mAdsResponse;

    AdsRequest() {}

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return mAdTagUrl;
    }

    public void setAdsResponse(String adsResponse) {
        mAdsResponse = adsResponse;
    }

    public String getAdsResponse() {
        return mAdsResponse;
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
    }

    /**
     * Ignored here; IMA polls it to time mid-roll ads.
     */
    public void setContentProgressProvider(ContentProgressProvider provider) {
    }
}
