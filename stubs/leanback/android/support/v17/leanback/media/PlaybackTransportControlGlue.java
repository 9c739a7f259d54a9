/*
 * Stand-in for leanback-v17's PlaybackTransportControlGlue (leanback is not served here), written
 * from the TV app's callers: the transport-controls glue. It adds the play/pause action, toggles
 * play/pause when it is clicked, presents its row with a PlaybackTransportRowPresenter (title and
 * subtitle as the description), and seeks when the user moves the progress bar, through its seek
 * provider's positions when one is set.
 */
package android.support.v17.leanback.media;

import android.content.Context;
import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.support.v17.leanback.widget.PlaybackSeekDataProvider;
import android.support.v17.leanback.widget.PlaybackSeekUi;
import android.support.v17.leanback.widget.PlaybackTransportRowPresenter;

public class PlaybackTransportControlGlue<T extends PlayerAdapter> extends PlaybackBaseControlGlue<T> {

    private PlaybackSeekDataProvider mSeekProvider;

    private final PlaybackSeekUi.Client mSeekUiClient = new PlaybackSeekUi.Client() {
        @Override
        public PlaybackSeekDataProvider getPlaybackSeekDataProvider() {
            return mSeekProvider;
        }

        // Seeks at once on every position change and leaves the row's position as it is. When a
        // seek provider is set, the public glue only records the position and seeks when the seek
        // finishes.
        @Override
        public void onSeekPositionChanged(long pos) {
            seekTo(pos);
        }
    };

    public PlaybackTransportControlGlue(Context context, T impl) {
        super(context, impl);
    }

    @Override
    protected void onAttachedToHost(PlaybackGlueHost host) {
        super.onAttachedToHost(host);
        host.setPlaybackSeekUiClient(mSeekUiClient);
    }

    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        if ((mPlayerAdapter.getSupportedActions() & ACTION_PLAY_PAUSE) != 0) {
            mPlayPauseAction = new PlaybackControlsRow.PlayPauseAction(getContext());
            primaryActionsAdapter.add(mPlayPauseAction);
        }
    }

    @Override
    protected PlaybackRowPresenter onCreateRowPresenter() {
        PlaybackTransportRowPresenter rowPresenter = new PlaybackTransportRowPresenter();
        rowPresenter.setDescriptionPresenter(new AbstractDetailsDescriptionPresenter() {
            @Override
            protected void onBindDescription(ViewHolder viewHolder, Object object) {
                PlaybackBaseControlGlue<?> glue = (PlaybackBaseControlGlue<?>) object;
                viewHolder.getTitle().setText(glue.getTitle());
                viewHolder.getSubtitle().setText(glue.getSubtitle());
            }
        });
        return rowPresenter;
    }

    /**
     * Only the play/pause action is handled here. The public glue also passes the skip-next and
     * skip-previous actions to the player.
     */
    @Override
    public void onActionClicked(Action action) {
        if (action instanceof PlaybackControlsRow.PlayPauseAction) {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        }
    }

    public final void setSeekProvider(PlaybackSeekDataProvider seekProvider) {
        mSeekProvider = seekProvider;
    }

    public final PlaybackSeekDataProvider getSeekProvider() {
        return mSeekProvider;
    }
}
