/*
 * Wraps an Android VideoView as a player whose methods page JavaScript can call, and reports its
 * state changes to registered listeners. Two sources drive the state. MediaPlayer callbacks fire
 * loaded, ended and error, and a timer polls the view every 200 ms to detect playing and paused.
 * Every change goes through fireIFreewheelPlayerEvent, which stores the state and dispatches its
 * name with null data. Calls that touch the view post to the activity given by setUIActivity, so
 * that must be set before play, pause or setSrc.
 */
package com.valbedex.arnage.common.PlayerAdsManager;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valbedex.arnage.common.Listener.AbstractFreewheelPlayerEventListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Freewheel or IFreewheelPlayer means <i>&lt;video&gt;</i>.
 */
public class FreewheelPlayer implements IFreewheelPlayer {

	/**
	 * Only name isInstanceOf answers true for.
	 */
	private static final String INSTANCE_OF = "IFreewheelPlayer";
	private static final String TAG = "FreewheelPlayer";

	private VideoView _videoView;
	private MediaController _mediaController; 

	/* Misc */
	private Timer timer;
	/**
	 * Last state fired; the polling timer compares it with the view to spot transitions.
	 */
	private PlayerState _state;

	/* Mock */
	private boolean _isMutedMock = false; // This is a mock; the videoView itself is not muted.
	private boolean _isControlsEnabled = false;

	/**
	 * Needed to run view calls on the UI thread and to reach the AudioManager; stays null until
	 * setUIActivity.
	 */
	private Activity _UIActivity = null;

	/* setSrcToTime */
	private float mSeekTo = -1;


	/* Add/RemoveEventListener */
	private Collection<AbstractFreewheelPlayerEventListener> abstractFreewheelPlayerEventListeners = new ArrayList<AbstractFreewheelPlayerEventListener>();

	/**
	 * Default constructor.<br/>
	 * 
	 * @param videoView
	 *            a valid android.widget.VideoView to see <i><video></i>.
	 */
	public FreewheelPlayer(VideoView videoView) {
		_videoView = videoView;
		_state = PlayerState.PLAYER_CREATED;
		timer = new Timer();

		// Runs on the Timer's own thread, so PLAYING and PAUSED listeners are called from that
		// thread. Because ENDED or ERROR is not PLAYING, a later start still fires PLAYING.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (_state != PlayerState.PLAYER_PLAYING && _videoView.isPlaying()) {
					_state = PlayerState.PLAYER_PLAYING;
					fireIFreewheelPlayerEvent(PlayerState.PLAYER_PLAYING);

				} else if (_state == PlayerState.PLAYER_PLAYING && !_videoView.isPlaying()) {
					_state = PlayerState.PLAYER_PAUSED;
					fireIFreewheelPlayerEvent(PlayerState.PLAYER_PAUSED);
				}
			}
		}, 0, 200);

		// VideoViews events
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Each anonymous listener keeps the player in a field set through setPlayer, which
			// returns the listener so it can be registered in the same call.
			private FreewheelPlayer _player;
			
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// The Float unboxes, so this is a numeric test that duration is non-zero; since
				// getDuration truncates to whole seconds, a 900 ms clip gives 0 and the seek is
				// skipped.
				if (_player.mSeekTo != -1 && getDuration() != new Float(0) ) {
					mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
						@Override
			            public void onSeekComplete(MediaPlayer mp) {
							// LOADED waits until the seek completes, so listeners see the clip
							// already at the requested time.
							_player.fireIFreewheelPlayerEvent(PlayerState.PLAYER_LOADED);
			            }
			        });
					_player.seek(_player.mSeekTo);
					// Reset so a later prepare from a plain setSrc does not seek again.
					_player.setSeekTo(-1);
				} else {
					_player.setSeekTo(-1);
					_player.fireIFreewheelPlayerEvent(PlayerState.PLAYER_LOADED);
				}
			}
			public MediaPlayer.OnPreparedListener setPlayer(FreewheelPlayer player) {
				_player = player;
				return this;
			}
		}.setPlayer(this));

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			private FreewheelPlayer _player;
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				_player.fireIFreewheelPlayerEvent(PlayerState.PLAYER_ENDED);
			}
			public MediaPlayer.OnCompletionListener setPlayer(FreewheelPlayer player) {
				_player = player;
				return this;
			}
		}.setPlayer(this));

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			private FreewheelPlayer _player;
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				_player.fireIFreewheelPlayerEvent(PlayerState.PLAYER_ERROR);
				// Returning true marks the error handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
			public MediaPlayer.OnErrorListener setPlayer(FreewheelPlayer player) {
				_player = player;
				return this;
			}
		}.setPlayer(this));

		// Get hidden mediaController via reflection.
		try {
			// Reads VideoView's private field; on any failure only a warning is logged and
			// _mediaController stays null, so enableControls attaches nothing.
			Field field = VideoView.class.getDeclaredField ("mMediaController");
			field.setAccessible(true);
			Object value = field.get(_videoView);
			this._mediaController = (MediaController)value;
			
		} catch (Exception e) {
			Log.w(TAG,"Cannot create mediaController");
		} 
		
	}

	/* INTERFACE METHODS */

	@Override
	public VideoView getVideoView() {
		return _videoView;
	}

	@Override
	@JavascriptInterface
	public void play() {

		// JavaScript interface calls arrive off the UI thread, so the view call is posted; a null
		// _UIActivity throws NullPointerException here.
		_UIActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				_videoView.start();
			}

		});

	}

	@Override
	@JavascriptInterface
	public void pause() {

		_UIActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				_videoView.pause();
			}

		});
	}

	@Override
	@JavascriptInterface
	public float getDuration() {
		// Integer division truncates: 2500 ms gives 2.0, not 2.5.
		return _videoView.getDuration() / 1000; // In seconds
	}

	@Override
	@JavascriptInterface
	public float getCurrentTime() {
		// Same truncation as getDuration: 1999 ms reads as 1.0.
		return _videoView.getCurrentPosition() / 1000; // In seconds
	}

	@Override
	@JavascriptInterface
	public void setSrc(final String url) {
		
		_UIActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				_videoView.setVideoPath(url);
			}

		});
		
	}

	@Override
	@JavascriptInterface
	public void setSrcToTime(String url, float seekTo) {
		// setSrcToTime set the src and has to seek to the value provided (in seconds) once the VideoView is prepared to prevent error
		setSrc(url);
		// onPrepared reads this value once the new path is prepared, then seeks to it; -1 means no
		// seek is pending.
		mSeekTo = seekTo;
	}

	@Override
	@JavascriptInterface
	public String getSrc() {
		
		// Get mUri
		try {
			// Reads VideoView's private mUri; a missing field, or a null uri failing on toString,
			// falls to the catch and returns "".
			Field field = VideoView.class.getDeclaredField ("mUri");
			field.setAccessible(true);
			Object value = field.get(_videoView);
			Uri uri;
			uri = (Uri)value;
			return uri.toString();

		} catch (Exception e ) {
			// No data source were defined
		}
		return "";
		
	}

	@Override
	@JavascriptInterface
	public void seek(float seconds) {
		// 1.5 seconds becomes 1500 ms; the int cast drops any fraction of a millisecond.
		_videoView.seekTo((int) (seconds * 1000)); // Android needs milliseconds
													// as input param
	}

	@Override
	@JavascriptInterface
	public String getPlayerState() {
		// Gives the lowercase event name, for example "playing".
		return _state.getEventName();
	}

	@Override
	@JavascriptInterface
	public boolean canPlayType(String mimeType) {
		return true; // TODO
	}

	@Override
	@JavascriptInterface
	public float getWidth() {
		return 0; // TODO
	}

	@Override
	@JavascriptInterface
	public float getHeight() {
		return 0; // TODO
	}

	@Override
	@JavascriptInterface
	public boolean isControlsEnabled() {
		return _isControlsEnabled;
	}

	@Override
	@JavascriptInterface
	public void enableControls() {
		// Attaches only when a controller was found and controls are off. The flag still turns
		// true when _mediaController is null.
		if (_mediaController != null &&  !this._isControlsEnabled) {
			_videoView.setMediaController(this._mediaController);
		}
		_isControlsEnabled = true;

	}

	@Override
	@JavascriptInterface
	public void disableControls() {
		if (_isControlsEnabled) {
			// Detaches only when currently enabled.
			_videoView.setMediaController(null);
		}
		_isControlsEnabled = false;

	}

	@Override
	@JavascriptInterface
	public float getVolume() {
		if (_UIActivity != null) {
			AudioManager audioManager = (AudioManager) _UIActivity.getSystemService(_UIActivity.AUDIO_SERVICE);
			// Casting before dividing keeps float division: music volume 7 of a maximum 15 gives
			// about 0.47.
			return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		return 1; // Max volumes
	}

	@Override
	@JavascriptInterface
	public void setVolume(float volume) {
		// TODO
	}

	@Override
	@JavascriptInterface
	public void mute(boolean mute) {
		_isMutedMock = mute;
	}

	@Override
	@JavascriptInterface
	public boolean isMuted() {
		return _isMutedMock;
	}

	@Override
	@JavascriptInterface
	public boolean isInstanceOf(String _interface_) {
		// Case-sensitive match; a null argument throws NullPointerException.
		return _interface_.equals(INSTANCE_OF);
	}

	@Override
	public void addIFreewheelPlayerEventListener(AbstractFreewheelPlayerEventListener event) {
		abstractFreewheelPlayerEventListeners.add(event);
	}

	@Override
	public void removeIFreewheelPlayerEventListener(AbstractFreewheelPlayerEventListener event) {
		abstractFreewheelPlayerEventListeners.remove(event);
	}

	protected void fireIFreewheelPlayerEvent(PlayerState state) {
		// State is stored before dispatch, so a listener calling getPlayerState sees the new
		// value.
		_state = state;

		for (AbstractFreewheelPlayerEventListener event : abstractFreewheelPlayerEventListeners) {
			event.dispatch(state.getEventName(), null);
		}
	}

	@Override
	public void setUIActivity(Activity UIActivity) {
		_UIActivity = UIActivity;
	}

	public float getSeekTo() {
		return mSeekTo;
	}

	public void setSeekTo(float seekTo) {
		this.mSeekTo = seekTo;
	}

}
