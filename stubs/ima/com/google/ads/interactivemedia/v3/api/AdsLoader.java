// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdsLoader): answers each request on the main looper:
// an AdErrorEvent ("no ad") to the error listeners, or, when a test made an ad available, an
// AdsManagerLoadedEvent to the loaded listeners.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdsLoader {

    /** Receives the ads manager of a served ad. */
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> mLoadedListeners = new CopyOnWriteArrayList<>();
    private final List<AdsRequest> mRequests = new CopyOnWriteArrayList<>();

    AdsLoader() {}

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        mRequests.add(request);
        // The request's tag and response are ignored: whether an ad comes rests only on the test
        // flag, whereas the SDK fetches the ad tag.
        if (ImaSdkFactory.isStandInAdAvailable()) {
            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(ImaSdkFactory.getStandInAdDurationMs()));
            mHandler.post(() -> {
                for (AdsLoadedListener l : mLoadedListeners) {
                    l.onAdsManagerLoaded(event);
                }
            });
        } else {
            AdErrorEvent event = new AdErrorEvent(new AdError(AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No ads"));
            mHandler.post(() -> {
                for (AdErrorEvent.AdErrorListener l : mErrorListeners) {
                    l.onAdError(event);
                }
            });
        }
    }

    /** The content has ended (the stand-in has no post-rolls). */
    public void contentComplete() {
    }

    /** Stand-in, for tests: the requests made so far. */
    public List<AdsRequest> getStandInRequests() {
        return mRequests;
    }
}
