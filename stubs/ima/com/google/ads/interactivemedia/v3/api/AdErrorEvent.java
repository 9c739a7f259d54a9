// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdErrorEvent): an ad error and its listener.
package com.google.ads.interactivemedia.v3.api;

public final class AdErrorEvent {

    /** Receives ad errors. */
    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    private final AdError mError;

    AdErrorEvent(AdError error) {
        mError = error;
    }

    public AdError getError() {
        return mError;
    }
}
