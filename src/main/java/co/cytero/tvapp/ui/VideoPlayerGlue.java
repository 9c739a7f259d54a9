/*
 * Wraps an ExoPlayer Leanback adapter in a Leanback transport control glue and customises it for
 * live and on-demand playback. For on-demand content it adds rewind and fast-forward buttons that
 * seek 10 seconds through the player adapter; clicks on any other action go to the superclass. For
 * live channels those buttons are not added, and each bind of the row hides the progress bar and
 * time views and shows a live label. Every progress update from the superclass is also forwarded
 * to an optional listener as the current position in milliseconds.
 */
package co.cytero.tvapp.ui;

import android.content.Context;
import android.support.v17.leanback.media.PlaybackBaseControlGlue;
import android.support.v17.leanback.media.PlaybackTransportControlGlue;
import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.support.v17.leanback.widget.PlaybackTransportRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;

import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter;
import com.zinio.zinio.R;

import java.util.concurrent.TimeUnit;

public class VideoPlayerGlue extends PlaybackTransportControlGlue<LeanbackPlayerAdapter> {

    /**
     * Seek step shared by rewind and fastForward, 10 000 ms.
     */
    private static final long TEN_SECONDS = TimeUnit.SECONDS.toMillis(10);

    /**
     * Both actions are created once and matched by identity in shouldDispatchAction, so these same
     * instances must be the ones added to the adapter.
     */
    private PlaybackControlsRow.FastForwardAction mFastForwardAction;
    private PlaybackControlsRow.RewindAction mRewindAction;
    /**
     * Fixed at construction; read both when primary actions are created and on every row bind.
     */
    private boolean mIsLiveChannel;

    /**
     * Stays null until a listener is set; onUpdateProgress skips the callback while it is null.
     */
    private OnProgressChangedListener mOnProgressChangedListener = null;

    public VideoPlayerGlue(Context context, LeanbackPlayerAdapter playerAdapter, boolean isLiveChannel) {
        super(context, playerAdapter);

        mFastForwardAction = new PlaybackControlsRow.FastForwardAction(context);
        mRewindAction = new PlaybackControlsRow.RewindAction(context);

        mIsLiveChannel = isLiveChannel;
    }

    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        super.onCreatePrimaryActions(primaryActionsAdapter);

        // Live channels keep only the superclass's default primary actions; otherwise rewind and
        // fast-forward are added after them.
        if (!mIsLiveChannel) {
            primaryActionsAdapter.add(mRewindAction);
            primaryActionsAdapter.add(mFastForwardAction);
        }
    }

    @Override
    public void onActionClicked(Action action) {
        // Returns early so the superclass never also handles the two seek actions.
        if (shouldDispatchAction(action)) {
            dispatchAction(action);
            return;
        }

        super.onActionClicked(action);
    }

    private boolean shouldDispatchAction(Action action) {
        return action == mRewindAction || action == mFastForwardAction;
    }

    private void dispatchAction(Action action) {
        if (action == mRewindAction) {
            rewind();
        } else if (action == mFastForwardAction) {
            fastForward();
        } else if (action instanceof PlaybackControlsRow.MultiAction) {
            PlaybackControlsRow.MultiAction multiAction = (PlaybackControlsRow.MultiAction) action;
            multiAction.nextIndex();
            notifyActionChanged(multiAction, (ArrayObjectAdapter) getControlsRow()
                    .getSecondaryActionsAdapter());
        }
    }

    /**
     * Does nothing if the adapter is null or does not contain the action; otherwise it refreshes
     * only that one item.
     */
    private void notifyActionChanged(PlaybackControlsRow.MultiAction action,
                                     ArrayObjectAdapter adapter) {
        if (adapter != null) {
            int index = adapter.indexOf(action);
            if (index >= 0) {
                adapter.notifyArrayItemRangeChanged(index, 1);
            }
        }
    }

    @Override
    protected void onUpdateProgress() {
        // The superclass updates the displayed progress first, then the listener receives the
        // position in milliseconds.
        super.onUpdateProgress();

        if (mOnProgressChangedListener != null) {
            mOnProgressChangedListener.onProgressChanged(getCurrentPosition());
        }
    }

    /**
     * Passing null removes the listener.
     */
    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        mOnProgressChangedListener = onProgressChangedListener;
    }

    private void rewind() {
        // Clamped at the start, e.g. a position of 4 000 ms gives -6 000, which becomes 0.
        long newPosition = getCurrentPosition() - TEN_SECONDS;
        newPosition = (newPosition < 0) ? 0 : newPosition;
        getPlayerAdapter().seekTo(newPosition);
    }

    private void fastForward() {
        // Only seek when the duration is known
        if (getDuration() > -1) {
            // Clamped at the end, e.g. a position of 95 000 with a duration of 100 000 gives 105
            // 000, which becomes 100 000.
            long newPosition = getCurrentPosition() + TEN_SECONDS;
            newPosition = (newPosition > getDuration()) ? getDuration() : newPosition;
            getPlayerAdapter().seekTo(newPosition);
        }
    }

    @Override
    protected PlaybackRowPresenter onCreateRowPresenter() {
        AbstractDetailsDescriptionPresenter detailsPresenter
                = new AbstractDetailsDescriptionPresenter() {
            @Override
            protected void onBindDescription(ViewHolder vh, Object item) {
                // The bound item is cast to the glue, and title and subtitle are read from it.
                PlaybackBaseControlGlue glue = (PlaybackBaseControlGlue) item;
                vh.getTitle().setText(glue.getTitle());
                vh.getSubtitle().setText(glue.getSubtitle());
            }
        };

        PlaybackTransportRowPresenter playbackTransportRowPresenter = new PlaybackTransportRowPresenter() {
            @Override
            protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                super.onBindRowViewHolder(vh, item);
                // Routes key events from the row to this glue; onUnbindRowViewHolder clears the
                // listener so a recycled holder keeps no reference to the glue.
                vh.setOnKeyListener(VideoPlayerGlue.this);

                if (mIsLiveChannel) {
                    // The views are looked up by id inside the row view, which must contain all
                    // five ids.
                    PlaybackTransportRowPresenter.ViewHolder viewH = (PlaybackTransportRowPresenter.ViewHolder) vh;
                    viewH.view.findViewById(R.id.playback_progress).setVisibility(View.GONE);
                    viewH.view.findViewById(R.id.separate_time).setVisibility(View.GONE);
                    viewH.view.findViewById(R.id.current_time).setVisibility(View.GONE);
                    viewH.view.findViewById(R.id.total_time).setVisibility(View.GONE);
                    viewH.view.findViewById(R.id.live_label).setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {
                super.onUnbindRowViewHolder(vh);
                vh.setOnKeyListener(null);
            }
        };

        playbackTransportRowPresenter.setDescriptionPresenter(detailsPresenter);
        return playbackTransportRowPresenter;
    }

    /**
     * A class with an empty default method rather than an interface, so callers subclass it and
     * override onProgressChanged.
     */
    public static class OnProgressChangedListener {

        public void onProgressChanged(long position) {}
    }
}
