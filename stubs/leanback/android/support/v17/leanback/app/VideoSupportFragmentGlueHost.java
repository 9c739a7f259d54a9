/*
 * Stand-in for leanback-v17's VideoSupportFragmentGlueHost (leanback is not served here): attaches
 * a playback glue to a VideoSupportFragment (its lifecycle, controls row, keys, actions, player
 * events and video surface).
 */
package android.support.v17.leanback.app;

import android.support.v17.leanback.media.PlaybackGlueHost;
import android.support.v17.leanback.media.SurfaceHolderGlueHost;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.support.v17.leanback.widget.PlaybackSeekUi;
import android.support.v17.leanback.widget.Row;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * Forwards each host call straight to the wrapped fragment. The public class extends
 * PlaybackSupportFragmentGlueHost, while this stub extends PlaybackGlueHost directly, so it has
 * only the overrides shown.
 */
public class VideoSupportFragmentGlueHost extends PlaybackGlueHost implements SurfaceHolderGlueHost {

    private final VideoSupportFragment mFragment;

    public VideoSupportFragmentGlueHost(VideoSupportFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void setSurfaceHolderCallback(SurfaceHolder.Callback callback) {
        mFragment.setSurfaceHolderCallback(callback);
    }

    @Override
    public void setHostCallback(HostCallback callback) {
        mFragment.setHostCallback(callback);
    }

    @Override
    public void setOnKeyInterceptListener(View.OnKeyListener onKeyListener) {
        mFragment.setOnKeyInterceptListener(onKeyListener);
    }

    @Override
    public void setOnActionClickedListener(OnActionClickedListener listener) {
        mFragment.setOnPlaybackActionClickedListener(listener);
    }

    @Override
    public void setPlaybackRow(Row row) {
        mFragment.setPlaybackRow(row);
    }

    @Override
    public void setPlaybackRowPresenter(PlaybackRowPresenter presenter) {
        mFragment.setPlaybackRowPresenter(presenter);
    }

    @Override
    public void notifyPlaybackRowChanged() {
        mFragment.notifyPlaybackRowChanged();
    }

    @Override
    public void setPlaybackSeekUiClient(PlaybackSeekUi.Client client) {
        mFragment.setPlaybackSeekUiClient(client);
    }

    @Override
    public void showControlsOverlay(boolean runAnimation) {
        mFragment.showControlsOverlay(runAnimation);
    }

    @Override
    public void hideControlsOverlay(boolean runAnimation) {
        mFragment.hideControlsOverlay(runAnimation);
    }

    @Override
    public PlayerCallback getPlayerCallback() {
        return mFragment.mPlayerCallback;
    }
}
