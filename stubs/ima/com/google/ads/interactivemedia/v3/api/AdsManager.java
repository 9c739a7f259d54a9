// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdsManager): plays one linear ad by the clock. init()
// sends LOADED; start() sends CONTENT_PAUSE_REQUESTED and STARTED, and after the ad's length COMPLETED,
// CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED; pause()/resume() stop and go on with the ad. Events come on the
// main looper.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdsManager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();
    private final Runnable mAdEnd = this::onAdEnd;
    private long mRemainingMs;
    private long mResumedAtMs;
    private boolean mPlaying;
    private boolean mStarted;
    private boolean mDestroyed;

    AdsManager(long adDurationMs) {
        mRemainingMs = adDurationMs;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.remove(listener);
    }

    public void init() {
        send(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        if (mDestroyed || mStarted) {
            return;
        }
        mStarted = true;
        send(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        send(AdEvent.AdEventType.STARTED);
        play();
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        mHandler.removeCallbacks(mAdEnd);
        mRemainingMs -= SystemClock.elapsedRealtime() - mResumedAtMs;
        mPlaying = false;
        send(AdEvent.AdEventType.PAUSED);
    }

    public void resume() {
        if (mPlaying || !mStarted || mDestroyed || mRemainingMs <= 0) {
            return;
        }
        send(AdEvent.AdEventType.RESUMED);
        play();
    }

    public void destroy() {
        mDestroyed = true;
        mPlaying = false;
        mHandler.removeCallbacks(mAdEnd);
    }

    /**
     * Playback is only a timer here; no media plays in the display container, as it would with
     * IMA.
     */
    private void play() {
        mPlaying = true;
        mResumedAtMs = SystemClock.elapsedRealtime();
        mHandler.postDelayed(mAdEnd, Math.max(0, mRemainingMs));
    }

    /**
     * Only these three events end the ad here; IMA also sends progress events such as
     * FIRST_QUARTILE and MIDPOINT during play.
     */
    private void onAdEnd() {
        mPlaying = false;
        mRemainingMs = 0;
        send(AdEvent.AdEventType.COMPLETED);
        send(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        send(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    private void send(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type, null);
        mHandler.post(() -> {
            if (mDestroyed && type != AdEvent.AdEventType.ALL_ADS_COMPLETED) {
                return;
            }
            for (AdEvent.AdEventListener l : mEventListeners) {
                l.onAdEvent(event);
            }
        });
    }
}
