/*
 * Stand-in for leanback-v17's PlaybackTransportRowPresenter (leanback is not served here), written
 * from the TV app's callers: shows a PlaybackControlsRow as the description (bound to the row's
 * item, the glue), the progress bar with current/total time (ids playback_progress, current_time,
 * separate_time, total_time, as the callers look them up) and the primary actions as buttons.
 * Dragging the progress bar seeks through the glue's seek client (stepping through the seek
 * provider's positions when there are any); a clicked action goes to the OnActionClickedListener.
 * Key events reaching the row go to the row view holder's key listener.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import co.cytero.videoapp.R;

import java.util.Locale;

/**
 * Builds its views in code and shows only the row's primary actions, while leanback's presenter
 * inflates its own layout and also shows the row's secondary actions.
 */
public class PlaybackTransportRowPresenter extends PlaybackRowPresenter {

    public static class ViewHolder extends RowPresenter.ViewHolder implements PlaybackSeekUi {
        final Presenter.ViewHolder mDescriptionViewHolder;
        final SeekBar mProgressBar;
        final TextView mCurrentTime;
        final TextView mTotalTime;
        final ItemBridgeAdapter mPrimaryActionsBridge;
        PlaybackSeekUi.Client mSeekClient;
        PlaybackControlsRow mRow;

        final PlaybackControlsRow.OnPlaybackProgressCallback mProgressCallback =
                new PlaybackControlsRow.OnPlaybackProgressCallback() {
                    @Override
                    public void onCurrentPositionChanged(PlaybackControlsRow row, long ms) {
                        showCurrentPosition(ms);
                    }

                    @Override
                    public void onDurationChanged(PlaybackControlsRow row, long ms) {
                        showDuration(ms);
                    }

                    @Override
                    public void onBufferedPositionChanged(PlaybackControlsRow row, long ms) {
                        mProgressBar.setSecondaryProgress((int) Math.max(0, ms));
                    }
                };

        ViewHolder(View rootView, Presenter.ViewHolder descriptionViewHolder, SeekBar progressBar,
                TextView currentTime, TextView totalTime, ItemBridgeAdapter primaryActionsBridge) {
            super(rootView);
            mDescriptionViewHolder = descriptionViewHolder;
            mProgressBar = progressBar;
            mCurrentTime = currentTime;
            mTotalTime = totalTime;
            mPrimaryActionsBridge = primaryActionsBridge;
        }

        public final Presenter.ViewHolder getDescriptionViewHolder() {
            return mDescriptionViewHolder;
        }

        @Override
        public void setPlaybackSeekUiClient(PlaybackSeekUi.Client client) {
            mSeekClient = client;
        }

        void showCurrentPosition(long ms) {
            mProgressBar.setProgress((int) Math.max(0, ms));
            mCurrentTime.setText(formatTime(ms));
        }

        void showDuration(long ms) {
            mProgressBar.setMax((int) Math.max(0, ms));
            mTotalTime.setText(formatTime(ms));
        }

        /** The seek target for a progress-bar position: the nearest seek position, if any. */
        long seekTarget(long position) {
            // Only the provider's positions are used here, while leanback's presenter also shows
            // the provider's thumbnails during a seek.
            PlaybackSeekDataProvider provider =
                    mSeekClient == null ? null : mSeekClient.getPlaybackSeekDataProvider();
            long[] positions = provider == null ? null : provider.getSeekPositions();
            if (positions == null || positions.length == 0) {
                return position;
            }
            long best = positions[0];
            for (long candidate : positions) {
                if (Math.abs(candidate - position) < Math.abs(best - position)) {
                    best = candidate;
                }
            }
            return best;
        }
    }

    private Presenter mDescriptionPresenter;

    public final void setDescriptionPresenter(Presenter descriptionPresenter) {
        mDescriptionPresenter = descriptionPresenter;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        final Context context = parent.getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        final ViewHolder[] holder = new ViewHolder[1];
        LinearLayout root = new LinearLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                View.OnKeyListener keyListener = holder[0] == null ? null : holder[0].getOnKeyListener();
                if (keyListener != null && keyListener.onKey(this, event.getKeyCode(), event)) {
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Presenter.ViewHolder description = null;
        if (mDescriptionPresenter != null) {
            description = mDescriptionPresenter.onCreateViewHolder(root);
            root.addView(description.view);
        }

        SeekBar progressBar = new SeekBar(context);
        progressBar.setId(R.id.playback_progress);
        root.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        RecyclerView actions = new RecyclerView(context);
        actions.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        actions.setItemAnimator(null);
        ItemBridgeAdapter actionsBridge = new ItemBridgeAdapter(null);
        actions.setAdapter(actionsBridge);
        bottom.addView(actions, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView currentTime = timeView(context, R.id.current_time, "");
        TextView separator = timeView(context, R.id.separate_time, " / ");
        TextView totalTime = timeView(context, R.id.total_time, "");
        bottom.addView(currentTime);
        bottom.addView(separator);
        bottom.addView(totalTime);
        // The app marks live streams with its own "live_label" view, hidden until it shows it.
        int liveLabelId = context.getResources().getIdentifier("live_label", "id", context.getPackageName());
        if (liveLabelId != 0) {
            TextView liveLabel = timeView(context, liveLabelId, "LIVE");
            liveLabel.setVisibility(View.GONE);
            bottom.addView(liveLabel);
        }
        root.addView(bottom, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final ViewHolder vh = new ViewHolder(root, description, progressBar, currentTime, totalTime, actionsBridge);
        holder[0] = vh;
        actionsBridge.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onBind(final ItemBridgeAdapter.ViewHolder actionViewHolder) {
                actionViewHolder.getViewHolder().view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getOnActionClickedListener() != null && actionViewHolder.getItem() instanceof Action) {
                            getOnActionClickedListener().onActionClicked((Action) actionViewHolder.getItem());
                        }
                    }
                });
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && vh.mSeekClient != null) {
                    long target = vh.seekTarget(progress);
                    vh.showCurrentPosition(target);
                    vh.mSeekClient.onSeekPositionChanged(target);
                }
            }

            // The seek client here hears only position changes, never a start or an end of the
            // seek, while leanback's presenter also tells the client when seeking starts and
            // finishes.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return vh;
    }

    private static TextView timeView(Context context, int id, String text) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(text);
        return view;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder rowViewHolder, Object item) {
        super.onBindRowViewHolder(rowViewHolder, item);
        ViewHolder vh = (ViewHolder) rowViewHolder;
        PlaybackControlsRow row = (PlaybackControlsRow) item;
        vh.mRow = row;
        if (vh.mDescriptionViewHolder != null) {
            mDescriptionPresenter.onBindViewHolder(vh.mDescriptionViewHolder, row.getItem());
        }
        vh.mPrimaryActionsBridge.setAdapter(row.getPrimaryActionsAdapter());
        vh.showDuration(row.getDuration());
        vh.showCurrentPosition(row.getCurrentPosition());
        vh.mProgressBar.setSecondaryProgress((int) Math.max(0, row.getBufferedPosition()));
        row.setOnPlaybackProgressChangedListener(vh.mProgressCallback);
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder rowViewHolder) {
        ViewHolder vh = (ViewHolder) rowViewHolder;
        if (vh.mRow != null) {
            vh.mRow.setOnPlaybackProgressChangedListener(null);
            vh.mRow = null;
        }
        if (vh.mDescriptionViewHolder != null) {
            mDescriptionPresenter.onUnbindViewHolder(vh.mDescriptionViewHolder);
        }
        vh.mPrimaryActionsBridge.setAdapter(null);
        super.onUnbindRowViewHolder(rowViewHolder);
    }

    /** "m:ss", or "h:mm:ss" from one hour; unknown times (below zero) show as "--:--". */
    static String formatTime(long ms) {
        if (ms < 0) {
            return "--:--";
        }
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
