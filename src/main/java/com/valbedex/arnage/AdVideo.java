/*
 * Wraps a native VideoView in a player object and overlays it with the script-driven web view from
 * StickyView, exposing MediaController-style playback calls. Playback calls go to the player,
 * except that pause becomes a script pauseAd call while an ad runs. Script messages arrive through
 * onAdMessage and onStateMessage and fan out to listener collections, while player events are sent
 * back to the page as dispatchFromNative calls. Completion listeners fire only after the content
 * player has ended or failed outside an ad and the script has reported that all ads are done. init
 * must run first; onInitAppView then binds the player to the page and starts playback.
 */
package com.valbedex.arnage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.valbedex.arnage.common.IAdVideo;
import com.valbedex.arnage.common.Listener.AbstractFreewheelPlayerEventListener;
import com.valbedex.arnage.common.Listener.VpaidEventListener;
import com.valbedex.arnage.common.PlayerAdsManager.FreewheelPlayer;
import com.valbedex.arnage.common.PlayerAdsManager.IFreewheelPlayer;
import com.valbedex.arnage.common.ProgressView;
import com.valbedex.arnage.common.ProxyUtil;
import com.valbedex.arnage.core.StickyView;
import com.valbedex.arnage.core.player.VideoPlayer;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class AdVideo extends StickyView implements IAdVideo {

  private static final String TAG = "Arnage.AdVideoCore";

  /**
   * Loading indicator added in init; the "loading" state message removes it and nulls this field,
   * so the null check in loadSucceeded skips it from then on.
   */
  private ProgressView mProgressView;

  /**
   * Set only through setFreewheelPlayer from the constructors; most playback methods dereference
   * it with no null check.
   */
  protected IFreewheelPlayer mFreewheelPlayer;
  /**
   * True from the VPAID adLoaded event until adSlotComplete. It decides whether pause goes to the
   * script or to the player, and whether a player end counts toward completion.
   */
  protected boolean mIsAdRunning;

  /**
   * Both flags must be true before completion listeners fire. Nothing in this class resets them,
   * so once both are set, every later ended or error event fires completion again.
   */
  private boolean allAdsDone = false;
  private boolean playerEnded = false;

  /**
   * Each collection is an ArrayList created in the constructors. add accepts duplicates, so a
   * listener added twice is called twice, and remove drops one occurrence.
   */
  protected Collection<VpaidEventListener> vpaidEventListeners;
  protected Collection<MediaPlayer.OnCompletionListener> mOnCompletionListeners;
  protected Collection<MediaPlayer.OnErrorListener> mOnErrorListeners;
  protected Collection<OnReadyListener> mOnReadyListeners;
  protected Collection<MediaPlayer.OnPreparedListener> mOnPreparedListeners;
  protected Collection<OnMessageListener> mOnMessageListeners;

  /**
   * Creates its own VideoView. Apart from that, both constructors run the same setup, so a change
   * to one must be copied to the other.
   */
  public AdVideo(Context context) {
    super(context, "player-ads-manager");

    vpaidEventListeners = new ArrayList<VpaidEventListener>();
    mOnCompletionListeners = new ArrayList<MediaPlayer.OnCompletionListener>();
    mOnErrorListeners = new ArrayList<MediaPlayer.OnErrorListener>();
    mOnReadyListeners = new ArrayList<OnReadyListener>();
    mOnPreparedListeners = new ArrayList<MediaPlayer.OnPreparedListener>();
    mOnMessageListeners = new ArrayList<OnMessageListener>();

    mIsAdRunning = false;

    setBackgroundColor(Color.BLACK);

    VideoView videoView = new VideoView(context);

    // The player must be set before addPlayerInView, because the view to add is read back from
    // mFreewheelPlayer.
    setFreewheelPlayer(new FreewheelPlayer(videoView));
    addPlayerInView(mFreewheelPlayer.getVideoView());
  }

  /**
   * The supplied VideoView is added as a child of this view, so it must not already have a parent,
   * or Android's addView throws IllegalStateException.
   */
  public AdVideo(Context context, VideoView videoView) {
    super(context, "player-ads-manager");

    vpaidEventListeners = new ArrayList<VpaidEventListener>();
    mOnCompletionListeners = new ArrayList<MediaPlayer.OnCompletionListener>();
    mOnErrorListeners = new ArrayList<MediaPlayer.OnErrorListener>();
    mOnReadyListeners = new ArrayList<OnReadyListener>();
    mOnPreparedListeners = new ArrayList<MediaPlayer.OnPreparedListener>();
    mOnMessageListeners = new ArrayList<OnMessageListener>();

    mIsAdRunning = false;

    setBackgroundColor(Color.BLACK);

    setFreewheelPlayer(new FreewheelPlayer(videoView));
    addPlayerInView(mFreewheelPlayer.getVideoView());
  }

  protected void setFreewheelPlayer(IFreewheelPlayer freewheelPlayer) {
    // A null player is ignored and any earlier player stays in place. Each non-null call registers
    // another JS-forwarding listener on the player and another internal VPAID listener on this
    // view.
    if (freewheelPlayer != null) {
      this.mFreewheelPlayer = freewheelPlayer;
      this.mFreewheelPlayer.addIFreewheelPlayerEventListener(new FreewheelPlayerEventListenerToJS(this));
      this.addVpaidEventListener(new VpaidEventListenerInternal(this));
    }
  }

  /** State Events **/

  @Deprecated
  @Override
  public void onStateMessage(String msg, JSONArray args) throws Exception {
    Log.d("STATE_MESSAGE", msg);
    // Message names are compared with equals, so msg must not be null. Unknown names fall through
    // with no effect.
    if (msg.equals("performClick")) {
      performClick();
    } else if (msg.equals("error")) {
      String errorMessage;
      try {
        // The error text is the first argument, "???" when the array is empty, or the whole array
        // as text if reading index 0 throws.
        errorMessage = args.length() >= 1 ? args.getString(0) : "???";
      } catch (Exception e) {
        errorMessage = args.toString();
      }
      setFatalError("Script error. ('" + errorMessage + "')", -2);
    } else if (msg.equals("loading")) {
      // Only the first "loading" message removes the indicator; later ones return here.
      if (mProgressView == null) {
        return;
      }
      removeView(mProgressView);
      mProgressView = null;
    } else if (msg.equals("visibility")) {
      // Only a false value acts here, hiding the web view. The VPAID adStarted handler makes it
      // visible again.
      boolean visible = args.getBoolean(0);
      if (!visible) {
        appView.getView().setVisibility(View.INVISIBLE);
      }
    } else if (msg.equals("transparency")) {
      appView.setTransparency(args.getBoolean(0));
    }
  }

  @Deprecated
  @Override
  public boolean canPause() {
    return true;
  }

  @Deprecated
  @Override
  public boolean canSeekBackward() {
    return true;
  }

  @Deprecated
  @Override
  public boolean canSeekForward() {
    return true;
  }

  @Override
  public void setMediaController(MediaController controller) {
    mFreewheelPlayer.getVideoView().setMediaController(controller);
  }

  @Override
  public void setVideoURI(Uri uri) {
    mFreewheelPlayer.getVideoView().setVideoURI(uri);
  }

  @Override
  public void setVideoPath(String path) {
    mFreewheelPlayer.getVideoView().setVideoPath(path);
  }

  @Override
  public int getBufferPercentage() {
    return mFreewheelPlayer.getVideoView().getBufferPercentage();
  }

  @Override
  public int getCurrentPosition() {
    // Converts player time to milliseconds by multiplying by 1000 and truncating, e.g. 12.3456
    // becomes 12345.
    return (int) (mFreewheelPlayer.getCurrentTime() * 1000);
  }

  @Override
  public int getDuration() {
    return (int) (mFreewheelPlayer.getDuration() * 1000);
  }

  @Override
  public boolean isPlaying() {
    return mFreewheelPlayer.getVideoView().isPlaying();
  }

  @Override
  public void pause() {
    // While an ad runs, the pause request goes to the page script instead of the content player.
    if (isAdRunning()) {
      pauseAd();
    } else {
      mFreewheelPlayer.pause();
    }
  }

  @Override
  public void seekTo(int msec) {
    // Integer division drops the sub-second part: seekTo(2999) seeks to 2, and any value under
    // 1000 seeks to 0.
    mFreewheelPlayer.seek(msec / 1000);
  }

  @Override
  public void start() {
    // Ignored while an ad runs, so content playback resumes only on a later start call.
    if (!isAdRunning()) {
      mFreewheelPlayer.play();
    }
  }

  @Override
  public void stopPlayback() {
    // Stops native playback first, then destroys the web view through dispose.
    mFreewheelPlayer.getVideoView().stopPlayback();
    dispose();
  }

  @Override
  public int getAudioSessionId() {
    // VideoView.getAudioSessionId exists only from API level 18; older devices get -1.
    if (Build.VERSION.SDK_INT >= 18) {
      return mFreewheelPlayer.getVideoView().getAudioSessionId();
    }
    return -1;
  }

  /**
   * Always returns null.
   *
   * @return null
   */
  @Deprecated
  public VideoPlayer getVideoPlayer() {
    return null;
  }

  @Override
  public boolean onBackPressed() {
    return dispose();
  }

  /**
   * Adds the player view to this view, filling it and centered.
   *
   * @param view the player view
   */
  protected void addPlayerInView(View view) {

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    // For verb rules such as CENTER_IN_PARENT, -1 is the value of RelativeLayout.TRUE.
    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
    view.setLayoutParams(params);
    addView(view);
  }

  public void init(Activity activity) {
    init(activity, null);
  }

  @Override
  public void init(Activity activity, Bundle config) {

    // The progress view is added before super.init. appView must exist once super.init returns,
    // because it is hidden right after, leaving only the player and the spinner visible until an
    // ad starts.
    mProgressView = new ProgressView(getContext());
    addView(mProgressView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    // Controls stay disabled while the ad loads. loadSucceeded disables them again, and loadFailed
    // turns them back on.
    mFreewheelPlayer.disableControls();

    super.init(activity, config);

    appView.getView().setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onInitAppView() {
    // Runs once the web view exists. The player gets the activity and is exposed to page script
    // under the name IFreewheelPlayerBridge, then start begins content, which does nothing if an
    // ad is already running.
    mFreewheelPlayer.setUIActivity(mActivity);
    appView.addJavascriptInterface(mFreewheelPlayer, "IFreewheelPlayerBridge");

    start();
  }

  /**
   * Disposes the Arnage views.
   */
  @Override
  public boolean dispose() {
    // Destroys the web view without nulling the field, and returns true in every case, so back
    // presses and onDestroy always report the event as handled.
    if (appView != null) {
      appView.destroy();
    }

    return true;
  }

  /**
   * Handles the onDestroy lifecycle event of the parent activity.
   */
  @Override
  public boolean onDestroy() {
    return dispose();
  }

  @Override
  public boolean isAdRunning() {
    return mIsAdRunning;
  }

  @Override
  public void pauseAd() {
    // The ad control calls only post script. Their effects come back later as ad messages.
    sendJavascript("com.valbedex.mobile.component.pauseAd();");
  }

  @Override
  public void startAd() {
    sendJavascript("com.valbedex.mobile.component.startAd();");
  }

  @Override
  public void resumeAd() {
    sendJavascript("com.valbedex.mobile.component.resumeAd();");
  }

  @Override
  public void stopAd() {
    sendJavascript("com.valbedex.mobile.component.stopAd();");
  }

  @Override
  public void skipAd() {
    sendJavascript("com.valbedex.mobile.component.skipAd();");
  }

  public void setOnErrorListenerProxy(Object listener) {
    MediaPlayer.OnErrorListener proxy = ProxyUtil.newInstance(listener, MediaPlayer.OnErrorListener.class);
    setOnErrorListener(proxy);
  }

  public void setOnReadyListenerProxy(Object listener) {
    IAdVideo.OnReadyListener proxy = ProxyUtil.newInstance(listener, IAdVideo.OnReadyListener.class);
    setOnReadyListener(proxy);
  }

  public void setOnCompletionListenerProxy(Object listener) {
    MediaPlayer.OnCompletionListener proxy = ProxyUtil.newInstance(listener, MediaPlayer.OnCompletionListener.class);
    setOnCompletionListener(proxy);
  }

  public void setOnPreparedListenerProxy(Object listener) {
    MediaPlayer.OnPreparedListener proxy = ProxyUtil.newInstance(listener, MediaPlayer.OnPreparedListener.class);
    setOnPreparedListener(proxy);
  }

  public void setOnMessageListenerProxy(Object listener) {
    IAdVideo.OnMessageListener proxy = ProxyUtil.newInstance(listener, IAdVideo.OnMessageListener.class);
    setOnMessageListener(proxy);
  }

  /**
   * Adds a listener for the ready event.
   *
   * @param listener the listener to add.
   */
  @Override
  public void setOnReadyListener(OnReadyListener listener) {
    this.mOnReadyListeners.add(listener);
  }

  /**
   * Removes a listener for the ready event.
   *
   * @param listener the listener to remove.
   */
  public void removeOnReadyListener(OnReadyListener listener) {
    this.mOnReadyListeners.remove(listener);
  }

  /**
   * Fires the ready event listeners.
   */
  public void fireOnReadyListener() {
    for (OnReadyListener listener : this.mOnReadyListeners) {
      listener.onReady();
    }
  }

  /**
   * Adds a listener for the prepared event.
   *
   * @param listener the listener to add.
   */
  @Override
  public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
    this.mOnPreparedListeners.add(listener);
  }

  /**
   * Removes a listener for the prepared event.
   *
   * @param listener the listener to remove.
   */
  public void removeOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
    this.mOnPreparedListeners.remove(listener);
  }

  /**
   * Fires the prepared event listeners.
   */
  public void fireOnPreparedListeners(MediaPlayer player) {
    for (MediaPlayer.OnPreparedListener listener : this.mOnPreparedListeners) {
      listener.onPrepared(player);
    }
  }

  /**
   * Adds a listener for the completion event.
   *
   * @param listener the listener to add.
   */
  @Override
  public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    this.mOnCompletionListeners.add(listener);
  }

  /**
   * Removes a listener for the completion event.
   *
   * @param listener the listener to remove.
   */
  public void removeOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    this.mOnCompletionListeners.remove(listener);
  }

  /**
   * Fires the completion event listeners.
   */
  public void fireOnCompletionListeners(MediaPlayer player) {
    for (MediaPlayer.OnCompletionListener listener : this.mOnCompletionListeners) {
      listener.onCompletion(player);
    }
  }

  /**
   * Needs both flags: if the content ends while no ad runs, listeners wait for allAdsDone, and
   * whichever of the two events arrives last triggers the call.
   */
  public void fireCompletionIfNeeded(MediaPlayer player) {
    if(playerEnded && allAdsDone) {
      fireOnCompletionListeners(player);
    }
  }

  /**
   * Adds a listener for the error event.
   *
   * @param listener the listener to add.
   */
  @Override
  public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    this.mOnErrorListeners.add(listener);
  }

  /**
   * Removes a listener for the error event.
   *
   * @param listener the listener to remove.
   */
  public void removeOnErrorListener(MediaPlayer.OnErrorListener listener) {
    this.mOnErrorListeners.remove(listener);
  }

  /**
   * Fires the error event listeners.
   */
  public void fireOnErrorListeners(MediaPlayer player, int what, int extra) {
    for (MediaPlayer.OnErrorListener listener : this.mOnErrorListeners) {
      listener.onError(player, what, extra);
    }
  }

  /**
   * Adds a listener for the message event.
   *
   * @param listener the listener to add.
   */
  @Override
  public void setOnMessageListener(OnMessageListener listener) {
    this.mOnMessageListeners.add(listener);
  }

  /**
   * Removes a listener for the message event.
   *
   * @param listener the listener to remove.
   */
  public void removeOnMessageListener(OnMessageListener listener) {
    this.mOnMessageListeners.remove(listener);
  }

  /**
   * Fires the message event listeners.
   */
  public void fireOnMessageListeners(String event, Object args) {
    for (OnMessageListener listener : this.mOnMessageListeners) {
      listener.onMessage(event, args);
    }
  }

  @Override
  protected void onError(String message, int code) {
    // The message is dropped. Listeners get a null player, the code as "what", and -1 as "extra".
    fireOnErrorListeners(null, code, -1);
  }

  /**
   * Handles ad messages received from JS.
   */
  @Override
  protected void onAdMessage(String event, JSONArray params) throws Exception {
    if (event.equals("loadSucceeded")) {
      // The spinner is hidden rather than removed. Prepared listeners (with a null player) are
      // called before ready listeners.
      if (mProgressView != null) mProgressView.setVisibility(INVISIBLE);
      mFreewheelPlayer.disableControls();
      fireOnPreparedListeners(null);
      fireOnReadyListener();
    } else if (event.equals("loadFailed")) {
      // A failed ad load re-enables the player controls and reports what = -1, extra = -1.
      mFreewheelPlayer.enableControls();
      fireOnErrorListeners(null, -1, -1);
    } else if (params.getString(0) != null && params.getString(0).equals("PlayerAdsManager:VpaidEvent")) {
      this.fireVpaidEventListener(event);
    }

    // Message listeners get every event, load results included, after the specific handling above.
    fireOnMessageListeners(event, params);
  }

  private void addVpaidEventListener(VpaidEventListener vpaidEventListener) {
    this.vpaidEventListeners.add(vpaidEventListener);
  }

  private void removeVpaidEventListener(VpaidEventListener vpaidEventListener) {
    this.vpaidEventListeners.remove(vpaidEventListener);
  }

  private void fireVpaidEventListener(String event) {
    for (VpaidEventListener listener : this.vpaidEventListeners) {
      // Each VPAID listener gets the event name with a null payload.
      listener.dispatch(event, null);
    }
  }

  /**
   * Forwards each player event to page script as a dispatchFromNative call carrying the event
   * name. ended and error also feed the completion check.
   */
  private class FreewheelPlayerEventListenerToJS extends AbstractFreewheelPlayerEventListener {
    private AdVideo _jsContext;

    FreewheelPlayerEventListenerToJS(AdVideo jsContext) {
      _jsContext = jsContext;
    }

    @Override
    protected void created(Object event) {
      _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"created\")");
    }

    @Override
    protected void loaded(Object event) {
      _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"loaded\")");
    }

    @Override
    protected void playing(Object event) {
      _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"playing\")");
    }

    @Override
    protected void paused(Object event) {
      _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"paused\")");
    }

    @Override
    protected void ended(Object event) {
      // An end while an ad runs leaves playerEnded unchanged, so only an end outside an ad counts
      // toward completion.
      if(!isAdRunning()) {
        playerEnded = true;
      }

      _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"ended\")");
      _jsContext.fireCompletionIfNeeded(null);
    }

    @Override
    protected void closed(Object event) {
      _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"closed\")");
    }

    @Override
    protected void error(Object event) {
      // A player error outside an ad counts as the content ending, so completion can still fire
      // once all ads are done.
      if(!isAdRunning()) {
        playerEnded = true;
      }

      _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"error\")");
      _jsContext.fireCompletionIfNeeded(null);
    }
  }

  /**
   * Applies VPAID lifecycle events to this view. adLoaded marks an ad as running, and adStarted
   * shows the web view with a transparent background. adSlotComplete hides it again and clears the
   * flag, and allAdsDone sets its flag and runs the completion check.
   */
  private class VpaidEventListenerInternal extends VpaidEventListener{

    private AdVideo _adVideo;

    VpaidEventListenerInternal(AdVideo adVideo) {
      _adVideo = adVideo;
    }

    @Override
    protected void adLoaded(Object event) {
      _adVideo.mIsAdRunning = true;
    }

    @Override
    protected void adStarted(Object event) {
      _adVideo.appView.getView().setVisibility(VISIBLE);
      appView.getView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void adSlotComplete(Object event) {
      _adVideo.appView.getView().setVisibility(INVISIBLE);
      _adVideo.mIsAdRunning = false;
    }

    @Override
    protected void allAdsDone(Object event) {
      _adVideo.allAdsDone = true;
      _adVideo.fireCompletionIfNeeded(null);
    }
  }

}
