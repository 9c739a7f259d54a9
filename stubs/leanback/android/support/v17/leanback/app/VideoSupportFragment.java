/*
 * Stand-in for leanback-v17's VideoSupportFragment (leanback is not served here), written from the
 * TV app's callers: a video surface under a controls overlay that shows the glue's playback row
 * (transport controls) through the row presenter the glue sets, and a progress spinner. The
 * surface is handed to the player through the SurfaceHolder callback of its glue host; the video
 * is fitted to the screen when its size is known. Keys go to the glue first; with the overlay
 * hidden, a D-pad or OK key brings it back.
 */
package android.support.v17.leanback.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v17.leanback.media.PlaybackGlueHost;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.support.v17.leanback.widget.PlaybackSeekUi;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VideoSupportFragment extends Fragment {

    public static final int BG_NONE = 0;
    public static final int BG_DARK = 1;
    public static final int BG_LIGHT = 2;

    private final ProgressBarManager mProgressBarManager = new ProgressBarManager();
    private int mBackgroundType = BG_DARK;
    private boolean mControlsOverlayVisible = true;

    private FrameLayout mRootView;
    private SurfaceView mVideoSurface;
    private FrameLayout mControlsOverlay;
    private SurfaceHolder.Callback mMediaPlaybackCallback;
    private boolean mSurfaceCreated;

    private Row mRow;
    private PlaybackRowPresenter mPresenter;
    private Presenter.ViewHolder mRowViewHolder;
    private OnActionClickedListener mOnActionClickedListener;
    private View.OnKeyListener mInputEventHandler;
    private PlaybackSeekUi.Client mSeekUiClient;
    private PlaybackGlueHost.HostCallback mHostCallback;

    final PlaybackGlueHost.PlayerCallback mPlayerCallback = new PlaybackGlueHost.PlayerCallback() {
        @Override
        public void onBufferingStateChanged(boolean start) {
            if (start) {
                mProgressBarManager.show();
            } else {
                mProgressBarManager.hide();
            }
        }

        @Override
        public void onError(int errorCode, CharSequence errorMessage) {
            mProgressBarManager.hide();
        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            VideoSupportFragment.this.onVideoSizeChanged(videoWidth, videoHeight);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (mInputEventHandler != null
                        && mInputEventHandler.onKey(this, event.getKeyCode(), event)) {
                    return true;
                }
                // Back and Escape are not caught here, so they pass on even while the overlay
                // shows. Leanback's playback fragment consumes them to hide a visible overlay.
                if (!mControlsOverlayVisible && isOverlayKey(event.getKeyCode())) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        showControlsOverlay(true);
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        mRootView.setBackgroundColor(Color.BLACK);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControlsOverlay(true);
            }
        });

        mVideoSurface = new SurfaceView(inflater.getContext());
        mVideoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceCreated = true;
                if (mMediaPlaybackCallback != null) {
                    mMediaPlaybackCallback.surfaceCreated(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mMediaPlaybackCallback != null) {
                    mMediaPlaybackCallback.surfaceChanged(holder, format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceCreated = false;
                if (mMediaPlaybackCallback != null) {
                    mMediaPlaybackCallback.surfaceDestroyed(holder);
                }
            }
        });
        mRootView.addView(mVideoSurface, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mControlsOverlay = new FrameLayout(inflater.getContext());
        mRootView.addView(mControlsOverlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setBackgroundType(mBackgroundType);
        mControlsOverlay.setVisibility(mControlsOverlayVisible ? View.VISIBLE : View.GONE);
        mProgressBarManager.setRootView(mRootView);
        showPlaybackRow();
        return mRootView;
    }

    private static boolean isOverlayKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_ENTER:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mHostCallback != null) {
            mHostCallback.onHostStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHostCallback != null) {
            mHostCallback.onHostResume();
        }
    }

    @Override
    public void onPause() {
        if (mHostCallback != null) {
            mHostCallback.onHostPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mHostCallback != null) {
            mHostCallback.onHostStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        unbindPlaybackRow();
        mProgressBarManager.setRootView(null);
        mRootView = null;
        mVideoSurface = null;
        mControlsOverlay = null;
        mSurfaceCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mHostCallback != null) {
            mHostCallback.onHostDestroy();
        }
        super.onDestroy();
    }

    /** The overlay's shade behind the controls: none, dark or light. */
    public void setBackgroundType(int type) {
        mBackgroundType = type;
        if (mControlsOverlay != null) {
            mControlsOverlay.setBackgroundColor(type == BG_DARK ? 0xCC000000
                    : type == BG_LIGHT ? 0x66000000 : Color.TRANSPARENT);
        }
    }

    public ProgressBarManager getProgressBarManager() {
        return mProgressBarManager;
    }

    public void showControlsOverlay(boolean runAnimation) {
        // runAnimation is ignored and the overlay switches at once. Leanback fades it in or out
        // when the argument is true.
        mControlsOverlayVisible = true;
        if (mControlsOverlay != null) {
            mControlsOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This stub never hides the overlay on its own. Leanback also hides it after a timeout during
     * playback when auto-hide is enabled.
     */
    public void hideControlsOverlay(boolean runAnimation) {
        mControlsOverlayVisible = false;
        if (mControlsOverlay != null) {
            mControlsOverlay.setVisibility(View.GONE);
        }
    }

    /** Fits the surface to the view, keeping the video's aspect ratio. */
    protected void onVideoSizeChanged(int videoWidth, int videoHeight) {
        if (mRootView == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int screenWidth = mRootView.getWidth();
        int screenHeight = mRootView.getHeight();
        if (screenWidth <= 0 || screenHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams p = mVideoSurface.getLayoutParams();
        if (screenWidth * videoHeight > videoWidth * screenHeight) {
            p.height = screenHeight;
            p.width = screenHeight * videoWidth / videoHeight;
        } else {
            p.width = screenWidth;
            p.height = screenWidth * videoHeight / videoWidth;
        }
        mVideoSurface.setLayoutParams(p);
    }

    public void setPlaybackRow(Row row) {
        mRow = row;
        showPlaybackRow();
    }

    public void setPlaybackRowPresenter(PlaybackRowPresenter presenter) {
        mPresenter = presenter;
        showPlaybackRow();
    }

    /** Binds the row again, e.g. after the glue's title changed. */
    public void notifyPlaybackRowChanged() {
        if (mRowViewHolder != null) {
            mPresenter.onUnbindViewHolder(mRowViewHolder);
            mPresenter.onBindViewHolder(mRowViewHolder, mRow);
        }
    }

    void setSurfaceHolderCallback(SurfaceHolder.Callback callback) {
        mMediaPlaybackCallback = callback;
        if (callback != null && mSurfaceCreated) {
            callback.surfaceCreated(mVideoSurface.getHolder());
        }
    }

    void setHostCallback(PlaybackGlueHost.HostCallback callback) {
        mHostCallback = callback;
    }

    void setOnKeyInterceptListener(View.OnKeyListener handler) {
        mInputEventHandler = handler;
    }

    void setOnPlaybackActionClickedListener(OnActionClickedListener listener) {
        mOnActionClickedListener = listener;
        if (mPresenter != null) {
            mPresenter.setOnActionClickedListener(listener);
        }
    }

    void setPlaybackSeekUiClient(PlaybackSeekUi.Client client) {
        mSeekUiClient = client;
        if (mRowViewHolder != null) {
            setRowSeekClient();
        }
    }

    private void showPlaybackRow() {
        unbindPlaybackRow();
        if (mControlsOverlay == null || mPresenter == null || mRow == null) {
            return;
        }
        mPresenter.setOnActionClickedListener(mOnActionClickedListener);
        mRowViewHolder = mPresenter.onCreateViewHolder(mControlsOverlay);
        mControlsOverlay.addView(mRowViewHolder.view);
        mPresenter.onBindViewHolder(mRowViewHolder, mRow);
        setRowSeekClient();
    }

    private void setRowSeekClient() {
        Object rowViewHolder = mPresenter.getRowViewHolder(mRowViewHolder);
        if (rowViewHolder instanceof PlaybackSeekUi) {
            ((PlaybackSeekUi) rowViewHolder).setPlaybackSeekUiClient(mSeekUiClient);
        }
    }

    private void unbindPlaybackRow() {
        if (mRowViewHolder != null) {
            mPresenter.onUnbindViewHolder(mRowViewHolder);
            if (mControlsOverlay != null) {
                mControlsOverlay.removeView(mRowViewHolder.view);
            }
            mRowViewHolder = null;
        }
    }
}
