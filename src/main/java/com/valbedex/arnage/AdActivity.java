/*
 * Builds a full-screen, transparent ad view from the activity's configuration, wires its callbacks
 * and shows it as the content view. A finished load starts the ad. Reported errors and any
 * exception during setup both go to onFatalError. Ready, complete and message events are forwarded
 * to fireBenchEvent, and completion also calls onFinish.
 */
package com.valbedex.arnage;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.valbedex.arnage.common.IAdView;
import com.valbedex.arnage.core.AbstractActivity;

/**
 * Activity that loads an ad and starts it once it is loaded.
 */
public class AdActivity extends AbstractActivity {

    public static final int STICKY_AD_REQUEST_CODE = 2341;
    protected AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Bundle config = getConfig();

            // All listeners are attached before init at the end of this block, so any event the
            // view raises from init onward reaches this activity.
            mAdView = new AdView(this);
            mAdView.setOnLoadedListener(new IAdView.OnLoadedListener() {

                @Override
                public void onLoaded() {
                    mAdView.startAd();
                }
            });
            mAdView.setOnErrorListener(new IAdView.OnErrorListener() {

                @Override
                public void onError(int errorCode, String message) {
                    onFatalError(message);
                }
            });

            // ---------- START : Register events needed for FireBench ---//
            mAdView.setOnReadyListener(new IAdView.OnReadyListener() {
                @Override
                public void onReady() {
                    AdActivity.this.fireBenchEvent("onReady");
                }
            });
            mAdView.setOnCompleteListener(new IAdView.OnCompleteListener() {
                @Override
                public void onComplete() {
                    AdActivity.this.fireBenchEvent("onComplete");
                    // The bench event is sent before onFinish, so it goes out while the activity
                    // is still running.
                    AdActivity.this.onFinish();
                }
            });
            mAdView.setOnMessageListener(new IAdView.OnMessageListener() {

                @Override
                public void onMessage(String message, Object data) {
                    AdActivity.this.fireBenchEvent(message);
                }
            });

            // The layout parameters fill the parent both ways, and the background is transparent.
            mAdView.setBackgroundColor(Color.TRANSPARENT);
            mAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mAdView.init(this, config);

            setContentView(mAdView);

        } catch (Throwable e) {
            // Setup failures from any step, including init and setContentView, share the same
            // onFatalError path as errors reported by the view.
            onFatalError(e.getMessage());
        }
    }
}
