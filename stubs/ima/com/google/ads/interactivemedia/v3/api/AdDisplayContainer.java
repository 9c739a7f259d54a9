// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdDisplayContainer): the view the ad would show in.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public final class AdDisplayContainer {

    AdDisplayContainer() {}

    /**
     * The view is dropped; the IMA SDK draws the ad into it.
     */
    public void setAdContainer(ViewGroup container) {
    }
}
