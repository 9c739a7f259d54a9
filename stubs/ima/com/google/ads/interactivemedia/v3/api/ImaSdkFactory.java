// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.ImaSdkFactory): makes the stand-in loader, request and
// container. The stand-in ad service answers "no ad" (an AdErrorEvent) unless a test calls
// setStandInAdAvailable(true); then it serves one linear ad of getStandInAdDurationMs().
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public final class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();
    private static volatile boolean sAdAvailable;
    private static volatile long sAdDurationMs = 5000;

    private ImaSdkFactory() {}

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    /** Stand-in, for tests: whether the ad service returns an ad. */
    public static void setStandInAdAvailable(boolean available) {
        sAdAvailable = available;
    }

    /** Stand-in, for tests: the length of the served ad. */
    public static void setStandInAdDurationMs(long durationMs) {
        sAdDurationMs = durationMs;
    }

    static boolean isStandInAdAvailable() {
        return sAdAvailable;
    }

    static long getStandInAdDurationMs() {
        return sAdDurationMs;
    }

    /**
     * The context is ignored; the loader answers from the test flags above.
     */
    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
