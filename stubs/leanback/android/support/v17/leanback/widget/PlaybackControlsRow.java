/*
 * Stand-in for leanback-v17's PlaybackControlsRow (leanback is not served here), written from the
 * TV app's callers: the playback row of a glue (its item is the glue), with the primary and
 * secondary action adapters, the position/duration/buffered times (reported to the transport row
 * as they change) and the actions the glues use.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Holds a glue's item, its primary and secondary action adapters, and the duration, current
 * position and buffered position. It calls the progress callback only when one of these times
 * actually changes. The actions here carry fixed ids 1 to 3, English labels and the platform's
 * media icons. Leanback instead uses its own resource ids, localized labels and themed icons, and
 * its row also keeps an image drawable that this stub lacks.
 */
public class PlaybackControlsRow extends Row {

    /** Told when the times change, so the bound transport row can show them. */
    public static class OnPlaybackProgressCallback {
        public void onCurrentPositionChanged(PlaybackControlsRow row, long currentTimeMs) {
        }

        public void onDurationChanged(PlaybackControlsRow row, long totalTime) {
        }

        public void onBufferedPositionChanged(PlaybackControlsRow row, long bufferedProgressMs) {
        }
    }

    /** An action with several states (icon and label per index). */
    public static abstract class MultiAction extends Action {
        private int mIndex;
        private Drawable[] mDrawables;
        private String[] mLabels;

        public MultiAction(int id) {
            super(id);
        }

        public void setDrawables(Drawable[] drawables) {
            mDrawables = drawables;
            setIndex(0);
        }

        public void setLabels(String[] labels) {
            mLabels = labels;
            setIndex(0);
        }

        public int getActionCount() {
            if (mDrawables != null) {
                return mDrawables.length;
            }
            return mLabels == null ? 0 : mLabels.length;
        }

        public void nextIndex() {
            setIndex(mIndex < getActionCount() - 1 ? mIndex + 1 : 0);
        }

        public void setIndex(int index) {
            mIndex = index;
            if (mDrawables != null && index < mDrawables.length) {
                setIcon(mDrawables[index]);
            }
            if (mLabels != null && index < mLabels.length) {
                setLabel1(mLabels[index]);
            }
        }

        public int getIndex() {
            return mIndex;
        }
    }

    public static class PlayPauseAction extends MultiAction {
        public static final int INDEX_PLAY = 0;
        public static final int INDEX_PAUSE = 1;

        public PlayPauseAction(Context context) {
            super(1);
            setLabelsAndIcons(this, context, new String[] {"Play", "Pause"},
                    new int[] {android.R.drawable.ic_media_play, android.R.drawable.ic_media_pause});
        }
    }

    public static class FastForwardAction extends MultiAction {
        public FastForwardAction(Context context) {
            super(2);
            setLabelsAndIcons(this, context, new String[] {"Fast forward"},
                    new int[] {android.R.drawable.ic_media_ff});
        }
    }

    public static class RewindAction extends MultiAction {
        public RewindAction(Context context) {
            super(3);
            setLabelsAndIcons(this, context, new String[] {"Rewind"},
                    new int[] {android.R.drawable.ic_media_rew});
        }
    }

    private static void setLabelsAndIcons(MultiAction action, Context context, String[] labels, int[] icons) {
        Drawable[] drawables = new Drawable[icons.length];
        for (int i = 0; i < icons.length; i++) {
            drawables[i] = context.getResources().getDrawable(icons[i], context.getTheme());
        }
        action.setLabels(labels);
        action.setDrawables(drawables);
    }

    private final Object mItem;
    private ObjectAdapter mPrimaryActionsAdapter;
    private ObjectAdapter mSecondaryActionsAdapter;
    private long mTotalTimeMs;
    private long mCurrentTimeMs;
    private long mBufferedProgressMs;
    private OnPlaybackProgressCallback mListener;

    public PlaybackControlsRow(Object item) {
        mItem = item;
    }

    public final Object getItem() {
        return mItem;
    }

    public final void setPrimaryActionsAdapter(ObjectAdapter adapter) {
        mPrimaryActionsAdapter = adapter;
    }

    public final ObjectAdapter getPrimaryActionsAdapter() {
        return mPrimaryActionsAdapter;
    }

    public final void setSecondaryActionsAdapter(ObjectAdapter adapter) {
        mSecondaryActionsAdapter = adapter;
    }

    public final ObjectAdapter getSecondaryActionsAdapter() {
        return mSecondaryActionsAdapter;
    }

    public void setDuration(long ms) {
        if (mTotalTimeMs != ms) {
            mTotalTimeMs = ms;
            if (mListener != null) {
                mListener.onDurationChanged(this, ms);
            }
        }
    }

    public long getDuration() {
        return mTotalTimeMs;
    }

    public void setCurrentPosition(long ms) {
        if (mCurrentTimeMs != ms) {
            mCurrentTimeMs = ms;
            if (mListener != null) {
                mListener.onCurrentPositionChanged(this, ms);
            }
        }
    }

    public long getCurrentPosition() {
        return mCurrentTimeMs;
    }

    public void setBufferedPosition(long ms) {
        if (mBufferedProgressMs != ms) {
            mBufferedProgressMs = ms;
            if (mListener != null) {
                mListener.onBufferedPositionChanged(this, ms);
            }
        }
    }

    public long getBufferedPosition() {
        return mBufferedProgressMs;
    }

    public void setOnPlaybackProgressChangedListener(OnPlaybackProgressCallback listener) {
        mListener = listener;
    }
}
