// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent): the ads manager of a served ad.
package com.google.ads.interactivemedia.v3.api;

public final class AdsManagerLoadedEvent {

    private final AdsManager mAdsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        mAdsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return mAdsManager;
    }
}
