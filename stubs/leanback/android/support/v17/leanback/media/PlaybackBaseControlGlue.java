/*
 * Stand-in for leanback-v17's PlaybackBaseControlGlue (leanback is not served here), written from
 * the TV app's callers: joins a PlayerAdapter to a host's controls row. It builds the
 * PlaybackControlsRow (item: this glue, so the description shows its title and subtitle) with the
 * primary/secondary actions the subclass adds, keeps the row's times and the play/pause button in
 * step with the adapter's callbacks, tells its PlayerCallbacks about prepared/play state and the
 * end, and passes video size, buffering and errors to the host.
 */
package android.support.v17.leanback.media;

import android.content.Context;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ControlButtonPresenterSelector;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.view.KeyEvent;
import android.view.View;

public abstract class PlaybackBaseControlGlue<T extends PlayerAdapter> extends PlaybackGlue
        implements OnActionClickedListener, View.OnKeyListener {

    /**
     * Only three of the public class's ACTION_ flags are declared here, with the same values. The
     * skip, repeat, shuffle and custom flags are missing.
     */
    public static final int ACTION_REWIND = 0x20;
    public static final int ACTION_PLAY_PAUSE = 0x40;
    public static final int ACTION_FAST_FORWARD = 0x80;

    final T mPlayerAdapter;
    PlaybackControlsRow mControlsRow;
    PlaybackRowPresenter mControlsRowPresenter;
    PlaybackControlsRow.PlayPauseAction mPlayPauseAction;
    private CharSequence mTitle;
    private CharSequence mSubtitle;

    /**
     * onMetadataChanged is not overridden, so a metadata change from the adapter does nothing
     * here. The public glue refreshes the controls row and notifies the host on it.
     */
    private final PlayerAdapter.Callback mAdapterCallback = new PlayerAdapter.Callback() {
        @Override
        public void onPlayStateChanged(PlayerAdapter wrapper) {
            PlaybackBaseControlGlue.this.onPlayStateChanged();
        }

        @Override
        public void onCurrentPositionChanged(PlayerAdapter wrapper) {
            onUpdateProgress();
        }

        @Override
        public void onBufferedPositionChanged(PlayerAdapter wrapper) {
            onUpdateBufferedProgress();
        }

        @Override
        public void onDurationChanged(PlayerAdapter wrapper) {
            onUpdateDuration();
        }

        @Override
        public void onPlayCompleted(PlayerAdapter wrapper) {
            PlaybackBaseControlGlue.this.onPlayCompleted();
        }

        @Override
        public void onPreparedStateChanged(PlayerAdapter wrapper) {
            PlaybackBaseControlGlue.this.onPreparedStateChanged();
        }

        @Override
        public void onVideoSizeChanged(PlayerAdapter wrapper, int width, int height) {
            PlaybackGlueHost.PlayerCallback callback = hostPlayerCallback();
            if (callback != null) {
                callback.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onError(PlayerAdapter wrapper, int errorCode, String errorMessage) {
            PlaybackGlueHost.PlayerCallback callback = hostPlayerCallback();
            if (callback != null) {
                callback.onError(errorCode, errorMessage);
            }
        }

        @Override
        public void onBufferingStateChanged(PlayerAdapter wrapper, boolean start) {
            PlaybackGlueHost.PlayerCallback callback = hostPlayerCallback();
            if (callback != null) {
                callback.onBufferingStateChanged(start);
            }
        }
    };

    public PlaybackBaseControlGlue(Context context, T impl) {
        super(context);
        mPlayerAdapter = impl;
        mPlayerAdapter.setCallback(mAdapterCallback);
    }

    public final T getPlayerAdapter() {
        return mPlayerAdapter;
    }

    private PlaybackGlueHost.PlayerCallback hostPlayerCallback() {
        return getHost() == null ? null : getHost().getPlayerCallback();
    }

    @Override
    protected void onAttachedToHost(PlaybackGlueHost host) {
        super.onAttachedToHost(host);
        host.setOnKeyInterceptListener(this);
        host.setOnActionClickedListener(this);
        if (mControlsRow == null) {
            setControlsRow(new PlaybackControlsRow(this));
        }
        if (mControlsRowPresenter == null) {
            mControlsRowPresenter = onCreateRowPresenter();
        }
        host.setPlaybackRowPresenter(mControlsRowPresenter);
        host.setPlaybackRow(mControlsRow);
        mPlayerAdapter.onAttachedToHost(host);
    }

    @Override
    protected void onDetachedFromHost() {
        mPlayerAdapter.onDetachedFromHost();
        mPlayerAdapter.setProgressUpdatingEnabled(false);
        super.onDetachedFromHost();
    }

    @Override
    protected void onHostStart() {
        mPlayerAdapter.setProgressUpdatingEnabled(true);
    }

    @Override
    protected void onHostStop() {
        mPlayerAdapter.setProgressUpdatingEnabled(false);
    }

    public void setControlsRow(PlaybackControlsRow controlsRow) {
        mControlsRow = controlsRow;
        ArrayObjectAdapter primaryActionsAdapter = new ArrayObjectAdapter(new ControlButtonPresenterSelector());
        onCreatePrimaryActions(primaryActionsAdapter);
        mControlsRow.setPrimaryActionsAdapter(primaryActionsAdapter);
        ArrayObjectAdapter secondaryActionsAdapter = new ArrayObjectAdapter(new ControlButtonPresenterSelector());
        onCreateSecondaryActions(secondaryActionsAdapter);
        mControlsRow.setSecondaryActionsAdapter(secondaryActionsAdapter);
        onUpdateDuration();
        onUpdateProgress();
        onUpdateBufferedProgress();
        updatePlayPauseAction();
    }

    public PlaybackControlsRow getControlsRow() {
        return mControlsRow;
    }

    protected abstract PlaybackRowPresenter onCreateRowPresenter();

    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
    }

    protected void onCreateSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {
    }

    /** The position shown on the controls row; -1 (unknown) until prepared. */
    protected void onUpdateProgress() {
        if (mControlsRow != null) {
            mControlsRow.setCurrentPosition(mPlayerAdapter.isPrepared() ? getCurrentPosition() : -1);
        }
    }

    protected void onUpdateBufferedProgress() {
        if (mControlsRow != null) {
            mControlsRow.setBufferedPosition(mPlayerAdapter.getBufferedPosition());
        }
    }

    protected void onUpdateDuration() {
        if (mControlsRow != null) {
            mControlsRow.setDuration(mPlayerAdapter.isPrepared() ? mPlayerAdapter.getDuration() : -1);
        }
    }

    protected void onPlayStateChanged() {
        updatePlayPauseAction();
        for (PlayerCallback callback : getPlayerCallbacks()) {
            callback.onPlayStateChanged(this);
        }
    }

    protected void onPlayCompleted() {
        for (PlayerCallback callback : getPlayerCallbacks()) {
            callback.onPlayCompleted(this);
        }
    }

    protected void onPreparedStateChanged() {
        onUpdateDuration();
        onUpdateProgress();
        for (PlayerCallback callback : getPlayerCallbacks()) {
            callback.onPreparedStateChanged(this);
        }
    }

    /** Shows "pause" while playing and "play" otherwise. */
    private void updatePlayPauseAction() {
        if (mPlayPauseAction == null || mControlsRow == null) {
            return;
        }
        int index = isPlaying()
                ? PlaybackControlsRow.PlayPauseAction.INDEX_PAUSE
                : PlaybackControlsRow.PlayPauseAction.INDEX_PLAY;
        if (mPlayPauseAction.getIndex() != index) {
            mPlayPauseAction.setIndex(index);
            ArrayObjectAdapter adapter = (ArrayObjectAdapter) mControlsRow.getPrimaryActionsAdapter();
            int position = adapter.indexOf(mPlayPauseAction);
            if (position >= 0) {
                adapter.notifyArrayItemRangeChanged(position, 1);
            }
        }
    }

    public long getDuration() {
        return mPlayerAdapter.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayerAdapter.getCurrentPosition();
    }

    @Override
    public final boolean isPrepared() {
        return mPlayerAdapter.isPrepared();
    }

    @Override
    public boolean isPlaying() {
        return mPlayerAdapter.isPlaying();
    }

    @Override
    public void play() {
        mPlayerAdapter.play();
    }

    @Override
    public void pause() {
        mPlayerAdapter.pause();
    }

    public void seekTo(long position) {
        mPlayerAdapter.seekTo(position);
    }

    /**
     * This setter, like setSubtitle, notifies the host even when the value is unchanged. The
     * public glue returns early when the new text equals the old.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        notifyRowChanged();
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitle = subtitle;
        notifyRowChanged();
    }

    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    private void notifyRowChanged() {
        if (getHost() != null) {
            getHost().notifyPlaybackRowChanged();
        }
    }

    /** Media keys drive the player; other keys are left to the views. */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The stub handles the three media keys itself, even when the row has no play/pause
        // action, and lets every other key through. The public glue instead looks up the key's
        // action among the row's primary and secondary actions and dispatches that.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    boolean play = keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                            || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && !isPlaying());
                    if (play) {
                        play();
                    } else {
                        pause();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public abstract void onActionClicked(Action action);
}
