/*
 * Defines a video ad player that is also a MediaController.MediaPlayerControl, so a standard
 * MediaController can drive it, and an ActivityStub, so the host activity can forward its
 * callbacks. The host sets a path or URI and registers the MediaPlayer completion, error and
 * prepared listeners as well as ready and message listeners. It then controls the ad with start,
 * resume, pause, stop and skip.
 */
package com.valbedex.arnage.common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

public interface IAdVideo extends ActivityStub, MediaController.MediaPlayerControl {

  public interface OnMessageListener {
    public void onMessage(String message, Object data);
  }

  public interface OnReadyListener {
    public void onReady();
  }

  public void init(Activity activity, Bundle settings);

  public void setVideoPath(String url);

  public void setVideoURI(Uri url);

  public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

  public void setOnErrorListener(MediaPlayer.OnErrorListener listener);

  public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

  public void startAd();

  public void resumeAd();

  public void pauseAd();

  public void stopAd();

  public void skipAd();

  public boolean dispose();

  public boolean isAdRunning();

  public void setOnReadyListener(OnReadyListener listener);

  public void setOnMessageListener(OnMessageListener listener);

  public void setMediaController(MediaController controller);

  public boolean onDestroy();

  public int getAudioSessionId();

  public void stopPlayback();
  
}
