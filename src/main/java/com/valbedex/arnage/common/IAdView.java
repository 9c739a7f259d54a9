/*
 * Defines an ad view driven by its host activity. After init with settings, the host starts,
 * pauses, resumes, stops, skips, expands or collapses the ad, and can ask whether the ad is
 * expanded or linear. Results come back through separate single-method listeners for loaded,
 * ready, complete, error (a numeric code plus a description) and generic messages.
 */
package com.valbedex.arnage.common;

import android.app.Activity;
import android.os.Bundle;

public interface IAdView extends ActivityStub {

  public interface OnCompleteListener {
    public void onComplete();
  }

  public interface OnLoadedListener {
    public void onLoaded();
  }
  public interface OnErrorListener {
    public void onError(int code, String description);
  }

  public interface OnReadyListener {
    public void onReady();
  }

  public interface OnMessageListener {
    public void onMessage(String message, Object data);
  }

  public void init(Activity activity, Bundle settings);

  public boolean adExpanded();

  public boolean adLinear();

  public void startAd();

  public void resumeAd();

  public void pauseAd();

  public void stopAd();

  public void skipAd();

  public void expandAd();

  public void collapseAd();

  public void setOnCompleteListener(OnCompleteListener listener);

  public void setOnErrorListener(OnErrorListener listener);

  public void setOnLoadedListener(OnLoadedListener listener);

  public void setOnReadyListener(OnReadyListener listener);

  public void setOnMessageListener(OnMessageListener listener);
}
