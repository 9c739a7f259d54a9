/*
 * Wraps the Google IMA SDK for one player. init creates an ads loader, and its loaded callback
 * stores the SDK ads manager, subscribes this object to its events and hands the manager to the
 * player connector. prepare then stores the connector and the ad container and sends the request,
 * so init must run first. SDK events and errors update the shared flags and drive state changes on
 * the app's AdsManager. onVideoCompleted marks the content as finished and reports whether an ad
 * break that has begun is still pending.
 */
package co.cytero.videoapp.ads;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ads.presenters.AdsInfo;
import co.cytero.videoapp.util.LogTags;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.Map;
import java.util.Set;

public class ImaAds implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {
    /**
     * Receives every state change this class derives from SDK events and errors.
     */
    private final AdsManager mAdsManager;
    private static final String TAG = LogTags.ADS;
    /**
     * Fully qualified because the package's own AdsManager takes the short name. Set only by the
     * loaded callback, and nulled on ALL_ADS_COMPLETED or the next init.
     */
    private com.google.ads.interactivemedia.v3.api.AdsManager mImaAdsManager;
    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private IAdsPlayerConnector mPlayerConnector;
    private ViewGroup mContainer;
    /**
     * Used only to log when the event type changes.
     */
    private AdEvent.AdEventType prevAdEventType = null;
    /**
     * Kept even while no SDK manager exists, so an ad that reaches LOADED during a pause is paused
     * right after start.
     */
    private boolean mIsManagerPaused = false;
    /**
     * While true, the content progress provider reports the time as not ready.
     */
    private boolean mIsAdDisplaying = false;
    /**
     * Starts true, so onVideoCompleted returns true when no ad break has begun.
     */
    private boolean mAllAdsCompleted = true;
    /**
     * Checked on ALL_ADS_COMPLETED to decide whether CONTENT_AND_ADS_COMPLETED is posted.
     */
    private boolean mContentCompleted = false;

    public ImaAds(AdsManager adsManager) {
        mAdsManager = adsManager;
    }

    public void init() {
        DPLog.checkpoint(TAG);
        // A manager left from an earlier session is destroyed before the flags are reset and a new
        // loader is made.
        if (mImaAdsManager != null) {
            mImaAdsManager.destroy();
            mImaAdsManager = null;
        }

        clearFlags();

        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(CyteroApplication.getInstance());

        mAdsLoader.addAdErrorListener(this);
        // The SDK manager is initialised here but only started on the LOADED event in onAdEvent.
        // If no connector is set yet, the connector is not told about the manager.
        mAdsLoader.addAdsLoadedListener(event -> {
            mImaAdsManager = event.getAdsManager();
            mImaAdsManager.addAdErrorListener(this);
            mImaAdsManager.addAdEventListener(this);
            mImaAdsManager.init();
            if (mPlayerConnector != null) {
                mPlayerConnector.onIMAAdsLoaded(mImaAdsManager);
            }
        });
    }

    /**
     * Drops only the connector and container references. The SDK manager and the flags stay as
     * they are.
     */
    void clear() {
        Log.d(TAG, "ControlsState ImaAds clear");
        mPlayerConnector = null;
        mContainer = null;
    }

    /**
     * Needs init to have run, because requestAds uses the factory and loader that init creates,
     * and hides the viewGroup. A PlylistItem counts as already completed content, so the first
     * ALL_ADS_COMPLETED posts CONTENT_AND_ADS_COMPLETED.
     */
    void prepare(@NonNull AdsInfo adsInfo, IAdsPlayerConnector adsPlayerConnector, ViewGroup viewGroup) {
        mPlayerConnector = adsPlayerConnector;
        mContainer = viewGroup;
        if (adsInfo.getType() == AdsInfo.Type.PlylistItem) {
            mContentCompleted = true;
        }
        requestAds(adsInfo);
    }


    private void requestAds(@NonNull AdsInfo adsInfo) {
        DPLog.dt(TAG, "IMA ads info: [%s]", adsInfo);
        // Stays hidden until CONTENT_PAUSE_REQUESTED shows it.
        hideAdsContainer();

        AdDisplayContainer container = mSdkFactory.createAdDisplayContainer();
        container.setAdContainer(mContainer);

        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adsInfo.getAdTagUrl());
        request.setAdsResponse(adsInfo.getAdsResponse());
        request.setAdDisplayContainer(container);
        // Polled by the SDK. With position 12 and duration 60 from the connector and no ad
        // showing, it returns an update of (12, 60). During an ad, without a connector, or with a
        // duration of 0, it returns VIDEO_TIME_NOT_READY.
        request.setContentProgressProvider(() -> {
            if (!mIsAdDisplaying && mPlayerConnector != null && mPlayerConnector.getDuration() > 0) {
                return new VideoProgressUpdate(mPlayerConnector.getCurrentPosition(),
                        mPlayerConnector.getDuration());
            }
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        });

        // The reply comes back later, through the loaded listener set in init or through
        // onAdError.
        mAdsLoader.requestAds(request);
        AnalyticsHelper.INSTANCE.onAdRequested();
    }

    private void hideAdsContainer() {
        mContainer.setVisibility(View.INVISIBLE);
    }

    private void showAdsContainer() {
        mContainer.setVisibility(View.VISIBLE);
    }

    public void pause() {
        DPLog.checkpoint(TAG);
        mIsManagerPaused = true;
        if (mImaAdsManager != null) {
            mImaAdsManager.pause();
        }
    }

    public void resume() {
        DPLog.checkpoint(TAG);
        mIsManagerPaused = false;
        if (mImaAdsManager != null) {
            mImaAdsManager.resume();
        }
    }

    /**
     * Acts only when an SDK manager exists. It pauses that manager, removes the ad views and
     * detaches this listener so later events are ignored. The manager is not destroyed until the
     * next init.
     */
    public void forceStop() {
        DPLog.checkpoint(TAG);
        if (mImaAdsManager != null) {
            mImaAdsManager.pause();
            if (mContainer != null) {
                mContainer.removeAllViews();
            }
            mImaAdsManager.removeAdErrorListener(this);
            mImaAdsManager.removeAdEventListener(this);
            clearFlags();
        }
    }

    /**
     * Returns to the "no ads pending" state, with mAllAdsCompleted set to true.
     */
    private void clearFlags() {
        mIsAdDisplaying = false;
        mAllAdsCompleted = true;
        mContentCompleted = false;
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        if (prevAdEventType == null || prevAdEventType != adEvent.getType()) {
            DPLog.it(TAG, "Doubleclick AdEvent. Type changed from [%s] to [%s]", prevAdEventType, adEvent.getType());
        }
        switch (adEvent.getType()) {
            case LOADED:
                mAdsManager.changeState(AdsState.LOADED);
                // Starts the ad and, if pause() came earlier, pauses it again at once.
                mImaAdsManager.start();
                if (mIsManagerPaused)
                    mImaAdsManager.pause();
                AnalyticsHelper.INSTANCE.onAdPlayingStarted();
                break;
            case CLICKED:
                onAdsClicked();
                break;
            // These events only clear the displaying flag. The container's visibility is left for
            // CONTENT_RESUME_REQUESTED.
            case AD_BREAK_ENDED:
            case COMPLETED:
                mIsAdDisplaying = false;
                break;
            case CONTENT_PAUSE_REQUESTED:
                // An ad break has begun, so onVideoCompleted returns false until
                // ALL_ADS_COMPLETED.
                mAllAdsCompleted = false;
                mIsAdDisplaying = true;
                showAdsContainer();
                mAdsManager.changeState(AdsState.CONTENT_PAUSE_REQUESTED);
                break;
            case CONTENT_RESUME_REQUESTED:
                mAllAdsCompleted = false;
                mIsAdDisplaying = false;
                mAdsManager.changeState(AdsState.CONTENT_RESUME_REQUESTED);
                hideAdsContainer();
                break;
            case ALL_ADS_COMPLETED:
                mAllAdsCompleted = true;
                if (mImaAdsManager != null) {
                    mImaAdsManager.destroy();
                    mImaAdsManager = null;
                }
                // Posted through a Handler on the calling thread's looper, so the state change
                // runs after this event callback has returned.
                if (mContentCompleted) {
                    new Handler().post(() -> mAdsManager.changeState(AdsState.CONTENT_AND_ADS_COMPLETED));
                }
                break;
            // Dumps each ad data entry, or warns when no data came with the event.
            case LOG:
                Map<String, String> adData = adEvent.getAdData();
                if (adData != null) {
                    Set<String> keys = adData.keySet();
                    for (String key : keys) {
                        DPLog.dt(TAG, "Ad data: [%s] -> [%s]", key, adData.get(key));
                    }
                } else {
                    DPLog.wt(TAG, "No adData");
                }
                break;
        }
        prevAdEventType = adEvent.getType();
    }

    private void onAdsClicked() {
        DPLog.checkpoint(LogTags.ADS);
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        DPLog.et(TAG, "Ad Error: [%s]", adErrorEvent.getError());
        mIsAdDisplaying = false;
        if (mContainer != null) {
            hideAdsContainer();
        }
        mAdsManager.changeState(AdsState.CONTENT_RESUME_REQUESTED);
    }

    /**
     * Tells the loader the content has ended. It returns true when no ad break is pending.
     * Otherwise the later ALL_ADS_COMPLETED sees mContentCompleted and posts
     * CONTENT_AND_ADS_COMPLETED.
     */
    public boolean onVideoCompleted() {
        mContentCompleted = true;
        if (mAdsLoader != null) {
            mAdsLoader.contentComplete();
        }
        return mAllAdsCompleted;
    }
}
