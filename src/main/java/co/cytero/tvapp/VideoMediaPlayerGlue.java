/*
 * Leanback transport control glue for video playback with ten-second rewind and fast-forward
 * buttons. Clicks on those two buttons are handled here and others go to the superclass. Live
 * streams get neither button, and their row hides the progress bar and time fields and shows a
 * live label. Each progress update is passed on, as the current position, to an optional listener.
 */
package co.cytero.tvapp;

import android.app.Activity;
import android.support.v17.leanback.media.PlaybackBaseControlGlue;
import android.support.v17.leanback.media.PlaybackTransportControlGlue;
import android.support.v17.leanback.media.PlayerAdapter;
import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.support.v17.leanback.widget.PlaybackTransportRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;
import android.widget.Toast;

import com.zinio.zinio.R;

import java.util.concurrent.TimeUnit;

public class VideoMediaPlayerGlue<T extends PlayerAdapter> extends PlaybackTransportControlGlue<T> {
    /**
     * LIVE_STREAM removes the seek buttons and time display; OTHER keeps the standard transport
     * row.
     */
    public enum VideoType {LIVE_STREAM, OTHER}

    /**
     * Base class with an empty callback; callers subclass it and override onProgressChanged to
     * receive positions.
     */
    public static class OnProgressChangedListener {
        public void onProgressChanged(long position) {

        }
    }

    /**
     * Seek step in milliseconds, 10000.
     */
    private static final long TEN_SECONDS = TimeUnit.SECONDS.toMillis(10);

    private PlaybackControlsRow.FastForwardAction mFastForwardAction;
    private PlaybackControlsRow.RewindAction mRewindAction;

    private VideoType mVideoType;
    private OnProgressChangedListener mOnProgressChangedListener = null;


    public VideoMediaPlayerGlue(Activity context, VideoType videoType, T playerAdapter) {
        super(context, playerAdapter);

        mVideoType = videoType;

        // The actions are created once here, so the identity checks in shouldDispatchAction and
        // dispatchAction match the exact objects added to the primary row.
        mRewindAction = new PlaybackControlsRow.RewindAction(context);
        mFastForwardAction = new PlaybackControlsRow.FastForwardAction(context);
    }

    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        super.onCreatePrimaryActions(primaryActionsAdapter);
        // Live streams get only the superclass's primary actions.
        if (mVideoType != VideoType.LIVE_STREAM) {
            primaryActionsAdapter.add(mRewindAction);
            primaryActionsAdapter.add(mFastForwardAction);
        }
    }

    @Override
    public void onActionClicked(Action action) {
        // Rewind and fast-forward return after being handled here, so the superclass never sees
        // them.
        if (shouldDispatchAction(action)) {
            dispatchAction(action);
            return;
        }
        // Super class handles the remaining actions, such as play/pause.
        super.onActionClicked(action);
    }

    // Should dispatch actions that the super class does not supply callbacks for.
    private boolean shouldDispatchAction(Action action) {
        return action == mRewindAction || action == mFastForwardAction;
    }

    private void dispatchAction(Action action) {
        if (action == mRewindAction) {
            rewind();
        } else if (action == mFastForwardAction) {
            fastForward();
        } else {
            Toast.makeText(getContext(), action.toString(), Toast.LENGTH_SHORT).show();
            PlaybackControlsRow.MultiAction multiAction = (PlaybackControlsRow.MultiAction) action;
            multiAction.nextIndex();
            // Notify adapter of action changes to handle secondary actions.
            notifyActionChanged((PlaybackControlsRow.MultiAction) action);
        }
    }

    /**
     * Refreshes only the changed action's slot: the primary adapter is searched first, then the
     * secondary one, and nothing is refreshed if the action is in neither or the controls row is
     * not set up.
     */
    private void notifyActionChanged(PlaybackControlsRow.MultiAction action) {
        ArrayObjectAdapter adapter = null;
        if (getPrimaryActionsAdapter() != null) {
            adapter = (ArrayObjectAdapter) getPrimaryActionsAdapter();
        }
        int index = adapter != null ? adapter.indexOf(action) : -1;
        if (index >= 0) {
            adapter.notifyArrayItemRangeChanged(index, 1);
        } else {
            if (getSecondaryActionsAdapter() != null) {
                adapter = (ArrayObjectAdapter) getSecondaryActionsAdapter();
                index = adapter.indexOf(action);
                if (index >= 0) {
                    adapter.notifyArrayItemRangeChanged(index, 1);
                }
            }
        }
    }

    private ArrayObjectAdapter getPrimaryActionsAdapter() {
        if (getControlsRow() == null) {
            return null;
        }
        return (ArrayObjectAdapter) getControlsRow().getPrimaryActionsAdapter();
    }

    private ArrayObjectAdapter getSecondaryActionsAdapter() {
        if (getControlsRow() == null) {
            return null;
        }
        return (ArrayObjectAdapter) getControlsRow().getSecondaryActionsAdapter();
    }

    public void rewind() {
        // Clamped at zero: at 4000 ms the target 4000 - 10000 = -6000 becomes 0.
        long newPosition = getCurrentPosition() - TEN_SECONDS;
        newPosition = (newPosition < 0) ? 0 : newPosition;
        getPlayerAdapter().seekTo(newPosition);
    }

    public void fastForward() {
        // Does nothing while the duration is -1 or less; otherwise the target is capped at the
        // duration, so at 90000 ms of a 95000 ms video the seek goes to 95000, not 100000.
        if (getDuration() > -1) {
            long newPosition = getCurrentPosition() + TEN_SECONDS;
            newPosition = (newPosition > getDuration()) ? getDuration() : newPosition;
            getPlayerAdapter().seekTo(newPosition);
        }
    }

    @Override
    protected void onUpdateProgress() {
        // The listener runs after the superclass updates the progress, with the position in
        // milliseconds.
        super.onUpdateProgress();
        if (mOnProgressChangedListener != null) {
            mOnProgressChangedListener.onProgressChanged(getCurrentPosition());
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        // Passing null stops progress callbacks.
        mOnProgressChangedListener = onProgressChangedListener;
    }

    @Override
    protected PlaybackRowPresenter onCreateRowPresenter() {
        AbstractDetailsDescriptionPresenter detailsPresenter =
                new AbstractDetailsDescriptionPresenter() {
                    @Override
                    protected void onBindDescription(ViewHolder viewHolder, Object itemData) {
                        // The row's item is the glue itself, so title and subtitle come from the
                        // values set on the glue.
                        PlaybackBaseControlGlue controlGlue = (PlaybackBaseControlGlue) itemData;
                        viewHolder.getTitle().setText(controlGlue.getTitle());
                        viewHolder.getSubtitle().setText(controlGlue.getSubtitle());
                    }
                };

        PlaybackTransportRowPresenter rowPresenter = new PlaybackTransportRowPresenter() {
            @Override
            protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                super.onBindRowViewHolder(vh, item);
                // The glue handles key events from the row while it is bound; the listener is
                // removed again on unbind.
                vh.setOnKeyListener(VideoMediaPlayerGlue.this);
                // For live streams the progress bar and the current, separator and total time
                // views are hidden and the live label shown, each time the row is bound.
                if (mVideoType == VideoType.LIVE_STREAM) {
                    ((PlaybackTransportRowPresenter.ViewHolder) vh).view.findViewById(R.id.playback_progress).setVisibility(View.GONE);
                    ((PlaybackTransportRowPresenter.ViewHolder) vh).view.findViewById(R.id.separate_time).setVisibility(View.GONE);
                    ((PlaybackTransportRowPresenter.ViewHolder) vh).view.findViewById(R.id.current_time).setVisibility(View.GONE);
                    ((PlaybackTransportRowPresenter.ViewHolder) vh).view.findViewById(R.id.total_time).setVisibility(View.GONE);
                    ((PlaybackTransportRowPresenter.ViewHolder) vh).view.findViewById(R.id.live_label).setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {
                super.onUnbindRowViewHolder(vh);
                vh.setOnKeyListener(null);
            }
        };
        rowPresenter.setDescriptionPresenter(detailsPresenter);
        return rowPresenter;
    }
}
