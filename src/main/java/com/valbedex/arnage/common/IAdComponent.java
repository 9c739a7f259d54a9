/*
 * Defines an ad component that is hosted by an activity and set up with init. It receives player
 * state, volume, container size and cue point changes from the host and reports back through three
 * listener interfaces. Player states and view modes are passed as the string constants declared
 * here. PreventDefaultCallback lets the component answer a state change or player start by telling
 * the host whether default handling was prevented.
 */
package com.valbedex.arnage.common;

import android.app.Activity;
import android.os.Bundle;

public interface IAdComponent extends ActivityStub {

  public interface PreventDefaultCallback {
    void onPreventDefault(boolean defaultPrevented);
  }

  /**
   * Values for the state argument of onPlayerStateChanged.
   */
  public static final String PlayerStateInit = "playerinit";
  public static final String PlayerStateStart = "playerstart";
  public static final String PlayerStatePause = "playerpause";
  public static final String PlayerStatePlay = "playerplay";
  public static final String PlayerStateSeek = "playerseek";
  public static final String PlayerStateStop = "playerstop";
  
  /**
   * Values for the viewMode argument of onAdContainerSizeChanged.
   */
  public static final String ViewModeFullscreen = "fullscreen";
  public static final String ViewModeNormal = "normal";
  public static final String ViewModeThumbnail = "thumbnail";

  /**
   * Lets the component ask the host player to play or pause.
   */
  public interface OnRequestPlayerListener {
    public void onRequestPlay(Object data);
    public void onRequestPause(Object data);
  }

  /**
   * Reports whether loading succeeded or failed.
   */
  public interface OnLoadingListener {
    public void onLoadSucceeded(Object data);
    public void onLoadFailed(Object data);
  }

  /**
   * Receives the component's events, each with an event-specific payload typed as Object.
   */
  public interface OnComponentListener {
    public void onMessage(String message, Object data); // generic event dispatch
    public void onAdStart(Object data);
    public void onAdComplete(Object data);
    public void onAdPause(Object data);
    public void onAdResume(Object data);
    public void onAdDispose(Object data);
    public void onAdError(Object data);
    public void onAdPreLoaded(Object data);
    public void onAdLoaded(Object data);
    public void onAdCreate(Object data);
    public void onTimeRemainingUpdate(Object data);
    // called when all scheduled ads to the respective cue point are complete
    public void onAdsComplete(Object data);
  }

  // no-op listener; onAdsComplete is left to subclasses
  public abstract class DefaultComponentListener implements OnComponentListener {
    @Override
    public void onMessage(String message, Object data) {}
    @Override
    public void onAdStart(Object data) {}
    @Override
    public void onAdComplete(Object data) {}
    @Override
    public void onAdPause(Object data) {}
    @Override
    public void onAdResume(Object data) {}
    @Override
    public void onAdDispose(Object data) {}
    @Override
    public void onAdError(Object data) {}
    @Override
    public void onAdPreLoaded(Object data) {}
    @Override
    public void onAdLoaded(Object data) {}
    @Override
    public void onAdCreate(Object data) {}
    @Override
    public void onTimeRemainingUpdate(Object data) {}
  }

  public void init(Activity activity, Bundle bundle);

  public void setOnRequestPlayerListener(OnRequestPlayerListener listener);
  
  public void setOnLoadingListener(OnLoadingListener listener);
  
  public void setOnComponentListener(OnComponentListener listener);
  
  /**
   * The overloads differ only in whether a Bundle payload and a PreventDefaultCallback are
   * supplied.
   */
  public void onPlayerStateChanged(String state, PreventDefaultCallback preventCallback);
  
  public void onPlayerStateChanged(String state, Bundle data, PreventDefaultCallback preventCallback);

  public void onPlayerStateChanged(String state, Bundle data);

  public void onPlayerStateChanged(String state);
  
  public void onVolumeLevelChanged(float volume);
  
  /**
   * The width and height are given together with one of the ViewMode constants.
   */
  public void onAdContainerSizeChanged(int width, int height, String viewMode);
  
  public void onPlayerStart(PreventDefaultCallback callback);
  
  public void dispose();

  public void addCuePoint(Bundle data);

  public void removeCuePoint(int index);
}
