// Stand-in for Youbora's IMA adapter (com.npaw.ima.ImaAdapter): holds the IMA ads manager; reports nothing.
package com.npaw.ima;

import com.google.ads.interactivemedia.v3.api.AdsManager;

public class ImaAdapter {

    private final AdsManager mAdsManager;

    public ImaAdapter(AdsManager adsManager) {
        mAdsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return mAdsManager;
    }
}
