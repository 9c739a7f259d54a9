/*
 * Wraps a VideoView in a FrameLayout, implements MediaController.MediaPlayerControl on top of it
 * and forwards the player's callbacks to one optional Listener. The MediaPlayer is captured only
 * in onPrepared and dropped by stopPlayback; while it is absent, most control queries return false
 * or 0 and pause does nothing. Saving state packs URI, rectangle, position and playing flag into a
 * PlayerParcelable; restoring reattaches the view, reapplies the rectangle, reloads the URI,
 * seeks, and restarts if it was playing. stateSuspend and stateResume are meant as a pair, falling
 * back to pause and seek when suspend or resume throw.
 */
package com.valbedex.arnage.core.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.lang.reflect.Field;

public class VideoPlayer extends FrameLayout implements

		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener,
		View.OnClickListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener,

		MediaController.MediaPlayerControl {

	public interface Listener {

		public void onPause(final VideoPlayer player);

		public void onPlaying(final VideoPlayer player);

		public void onPrepared(final VideoPlayer player);

		public void onComplete(final VideoPlayer player);

		public void onError(final VideoPlayer player, final int what, final int extra);

		public void onClick(final VideoPlayer player);

		public void onVideoSizeChanged(final VideoPlayer player, final int width, final int height);

		public void onSeekComplete(final VideoPlayer player);

		public void onBufferingUpdate(final VideoPlayer player, final int percent);

		public void onInfo(final VideoPlayer player, final int what, final int extra);
	}

	private static final String TAG = "Arnage.VideoPlayer";

	private Listener mListener;

	/**
	 * Position stored by stateSuspend only when suspend throws; stateResume always clears it.
	 */
	private Integer mResumeAt;
	private VideoView mVideoView;
	private Uri mUri;
	private Rect mRectangle;
	/**
	 * Starts as a 1x1 RelativeLayout size pinned to the parent's top-left; setRect rewrites its
	 * margins and size.
	 */
	RelativeLayout.LayoutParams mLayoutParams;

	private int mAudioSessionId = 0;
	
	/**
	 * Kept so a looping choice made before preparation can still be applied in onPrepared.
	 */
	private boolean mLooping;
	/**
	 * Non-null only between onPrepared and stopPlayback; the guards throughout key off this.
	 */
	private MediaPlayer mMediaPlayer;

	public VideoPlayer(final Context context) {

		super(context);

		initVideoPlayer();

		initVideoView(new VideoView(context));
	}

	public VideoPlayer(final Context context, final AttributeSet attr) {

		super(context, attr);

		initVideoPlayer();

		initVideoView(new VideoView(context));
	}

	public VideoPlayer(final Context context, final VideoView videoView) {

		super(context);

		initVideoPlayer();

		// A null view falls back to a fresh VideoView, so mVideoView is never null after
		// construction.
		if (videoView != null) {

			initVideoView(videoView);

		} else {

			initVideoView(new VideoView(context));
		}
	}

	/**
	 * Only prepared, error, completion and click are registered here; the remaining listeners go
	 * on the MediaPlayer once onPrepared supplies it.
	 */
	protected void initVideoView(final VideoView videoView) {

		mVideoView = videoView;
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnClickListener(this);
	}

	protected void initVideoPlayer() {

		mLayoutParams = new RelativeLayout.LayoutParams(1, 1);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	}

	/**
	 * Exceptions from the reflective lookup propagate; onSaveInstanceState catches them and saves
	 * nothing.
	 */
	public Uri getVideoURI() throws Exception {

		if (mUri == null) {

			// VideoView keeps its URI private; read it reflectively
			final Field field = VideoView.class.getDeclaredField("mUri");
			field.setAccessible(true);
			mUri = (Uri) field.get(mVideoView);
		}

		return mUri;
	}

	public void setListener(final Listener listener) {

		mListener = listener;
	}

	public void setMediaController(final MediaController controller) {

		mVideoView.setMediaController(controller);
	}

	public MediaPlayer getMediaPlayer() {

		return mMediaPlayer;
	}

	public void setVideoURI(final Uri uri) {

		mUri = uri;
		mVideoView.setVideoURI(mUri);
	}

	public void setVideoPath(final String path) {

		setVideoURI(Uri.parse(path));
	}

	public String getJScriptId() {

		return "freewheel-" + getId();
	}

	/**
	 * Like the other control queries below, answers false or 0 until onPrepared has supplied a
	 * player.
	 */
	@Override
	public boolean canPause() {

		if (mMediaPlayer == null) {

			return false;
		}

		return mVideoView.canPause();
	}

	@Override
	public boolean canSeekBackward() {

		if (mMediaPlayer == null) {

			return false;
		}

		return mVideoView.canSeekBackward();
	}

	@Override
	public boolean canSeekForward() {

		if (mMediaPlayer == null) {

			return false;
		}

		return mVideoView.canSeekForward();
	}

	@Override
	public int getBufferPercentage() {

		if (mMediaPlayer == null) {

			return 0;
		}

		return mVideoView.getBufferPercentage();
	}

	@Override
	public int getCurrentPosition() {

		if (mMediaPlayer == null) {

			return 0;
		}

		return mVideoView.getCurrentPosition();
	}

	@Override
	public int getDuration() {

		if (mMediaPlayer == null) {

			return 0;
		}

		return mVideoView.getDuration();
	}

	@Override
	public boolean isPlaying() {

		if (mMediaPlayer == null) {

			return false;
		}

		return mVideoView.isPlaying();
	}

	@Override
	public void pause() {

		if (mMediaPlayer == null) {

			return;
		}

		mVideoView.pause();

		if (mListener != null) {

			mListener.onPause(this);
		}
	}

	@TargetApi(8)
	public void suspend() {

		mVideoView.suspend();
	}

	@TargetApi(8)
	public void resume() {

		mVideoView.resume();
	}

	/**
	 * If suspend throws, the current position is remembered and playback is only paused, so
	 * stateResume can seek back to it.
	 */
	public void stateSuspend() {

		try {

			suspend();

		} catch (final Throwable e) {

			mResumeAt = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
	}

	public void stateResume() {

		try {

			// When resume succeeds the VideoView restores playback itself and the stored position
			// is just discarded below.
			resume();

		} catch (final Throwable e) {

			if (mResumeAt != null) {

				mVideoView.seekTo(mResumeAt);
			}

			start();
		}

		mResumeAt = null;
	}

	@Override
	public void seekTo(final int msec) {

		mVideoView.seekTo(msec);
	}

	@Override
	public Parcelable onSaveInstanceState() {

		try {

			Log.v(TAG, "onSaveInstanceState:" + getJScriptId());

			// Any failure here, including from getVideoURI, is logged and null is returned instead
			// of a saved state.
			return new PlayerParcelable(super.onSaveInstanceState(), getVideoURI(), mRectangle, getCurrentPosition(), isPlaying());

		} catch (final Exception e) {

			Log.w(TAG, "onSaveInstance failed.", e);
		}

		return null;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {

		// States not produced by this class are passed straight to the superclass.
		if (!(state instanceof PlayerParcelable)) {

			super.onRestoreInstanceState(state);

			return;
		}

		Log.v(TAG, "onRestoreInstanceState:" + getJScriptId());

		final PlayerParcelable parcelable = (PlayerParcelable) state;
		super.onRestoreInstanceState(parcelable.getSuperState());

		final Uri uri = parcelable.getURI();

		// Without a URI only the superclass state is restored and nothing is attached or played.
		if (uri == null) {

			return;
		}

		// Listeners are re-registered, the view attached and the rectangle applied before the URI
		// is set, and the seek happens before start.
		initVideoView(mVideoView);
		attachVideo();
		setVisibility(View.VISIBLE);
		setRect(parcelable.getRectangle());
		setVideoURI(uri);
		seekTo(parcelable.getPosition());

		if (parcelable.isPlaying()) {

			start();
		}
	}

	/**
	 * Unlike pause, this has no prepared check: VideoView.start is called and onPlaying is sent
	 * either way.
	 */
	@Override
	public void start() {

		mVideoView.start();

		if (mListener != null) {

			mListener.onPlaying(this);
		}
	}

	public void stopPlayback() {

		if (mMediaPlayer == null) {

			mVideoView.stopPlayback();
			return;
		}

		// Clearing the player first returns the control queries to their not-ready defaults.
		mMediaPlayer = null;
		mVideoView.stopPlayback();
	}

	public int getCreativeWidth() {

		return mVideoView.getWidth();
	}

	public int getCreativeHeight() {

		return mVideoView.getHeight();
	}

	/**
	 * Before preparation mMediaPlayer is null; the resulting exception is caught, logged, and 0
	 * returned.
	 */
	public int getVideoHeight() throws Exception {
        try {
            return mMediaPlayer.getVideoHeight();
        } catch(Exception e) {
            Log.d(TAG, "getVideoHeight while in invalid state : " + e.toString());
            return 0;
        }
	}

	public int getVideoWidth() throws Exception {
        try {
            return mMediaPlayer.getVideoWidth();
        } catch(Exception e) {
            Log.d(TAG, "getVideoWidth while in invalid state : " + e.toString());
            return 0;
        }
	}

	/**
	 * Before preparation this is a no-op; the doubles are narrowed to float for MediaPlayer.
	 */
	public void setVolume(final double left, final double right) throws Exception {

		if (mMediaPlayer == null) {

			return;
		}

		mMediaPlayer.setVolume((float) left, (float) right);
	}

	/**
	 * Reports the device's music stream volume, not the per-player level set by setVolume.
	 */
	public int getVolume() throws Exception {

		final AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

		if (am == null) {

			return 0;
		}

		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void setLooping(final boolean looping) {

		// The flag is stored even when no player exists yet, so onPrepared can apply it later.
		mLooping = looping;

        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(mLooping);
        }
	}

	/**
	 * As with the size getters, a missing player makes this log and return false.
	 */
	public boolean isLooping() {

        try {
            return mMediaPlayer.isLooping();
        } catch(Exception e) {
            Log.d(TAG, "isLooping while in invalid state : " + e.toString());
            return false;
        }
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();

		// Re-requests layout on attach so a rectangle set while detached takes effect.
		if (mRectangle != null) {
	
			requestLayout();
		}
	}

	/**
	 * For Rect(10, 20, 330, 260) the margins become left 10, top 20 and the size 320 by 240. A
	 * rectangle with zero or negative width or height is stored but leaves the layout params
	 * unchanged; layout is requested in every case.
	 */
	public void setRect(final Rect rectangle) {

		mRectangle = rectangle;

		if (mRectangle != null) {
	
			if (mRectangle.width() > 0 && mRectangle.height() > 0) {
	
				mLayoutParams.setMargins(mRectangle.left, mRectangle.top, 0, 0);
				mLayoutParams.width = mRectangle.width();
				mLayoutParams.height = mRectangle.height();
	
				setLayoutParams(mLayoutParams);
			}
		}

		requestLayout();
	}

	@Override
	public void onCompletion(final MediaPlayer player) {

		if (mListener != null) {

			mListener.onComplete(this);
		}
	}

	@Override
	public boolean onError(final MediaPlayer player, final int what, final int extra) {

		if (mListener != null) {

			mListener.onError(this, what, extra);
		}

		// Returning false reports the error as not handled by this listener.
		return false;
	}

	@Override
	public void onPrepared(final MediaPlayer mediaPlayer) {

		// The prepared player is captured here, and the stored looping flag and the remaining
		// callbacks are applied to it before the listener hears onPrepared.
		mMediaPlayer = mediaPlayer;
		mMediaPlayer.setLooping(mLooping);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);

		if (mListener != null) {

			mListener.onPrepared(this);
		}
	}

	@Override
	public void onClick(final View view) {

		if (mListener != null) {

			mListener.onClick(this);
		}
	}

	@Override
	public void onVideoSizeChanged(final MediaPlayer player, final int width, final int height) {

		if (mListener != null) {

			mListener.onVideoSizeChanged(this, width, height);
		}
	}

	@Override
	public void onSeekComplete(final MediaPlayer player) {

		if (mListener != null) {

			mListener.onSeekComplete(this);
		}
	}

	@Override
	public void onBufferingUpdate(final MediaPlayer player, final int percent) {

		if (mListener != null) {

			mListener.onBufferingUpdate(this, percent);
		}
	}

	@Override
	public boolean onInfo(final MediaPlayer player, final int what, final int extra) {

		if (mListener != null) {

			mListener.onInfo(this, what, extra);
		}

		return false;
	}

	public void attachVideo() {

		Log.e(TAG, "attach video : " + mUri);

		// Adds the VideoView only when it has no parent, so repeated calls do not add it twice; it
		// fills this frame, centered.
		if (mVideoView.getParent() == null) {

			addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
	}

	public void detachVideo() {

		Log.e(TAG, "detach video : " + mUri);

		removeView(mVideoView);
	}

	/**
	 * Returns the value last stored by setAudioSessionId, 0 by default, not one read from the
	 * player.
	 */
	@Override
	public int getAudioSessionId() {

		return mAudioSessionId ;
	}
	
	public void setAudioSessionId(int sessionId) {
		
		mAudioSessionId = sessionId;
	}
}
