package co.cytero.videoapp.ui.util;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.util.LogTags;

/**
 * Moves the offset towards a target in even steps for preview switch
 */
public class EvenDynamics {

    private static final String TAG = LogTags.WHEEL_EVEN_DYNAMICS;

    // milliseconds for update, for calculations
    public static final int UPDATE_INTERVAL_MS = 16;
    /**
     * Default and fast times per item in milliseconds, passed as maxTime.
     */
    public static final int ITEM_TIME = 200;
    public static final int FAST_ITEM_TIME = 100;
    public static final int MAX_AUTO_SCROLL_TIME = 400;

    protected float mTargetOffset;
    protected float mOffset;
    protected float mDelta;

    public void setTargetOffset(int targetOffset) {
        setTargetOffset(targetOffset, ITEM_TIME);
    }

    /**
     * Set target offset
     * @param targetOffset target offset to move to
     * @param maxTime time in milliseconds to reach the target
     */
    public void setTargetOffset(int targetOffset, int maxTime) {
        // The offset is not reset here, so delta is derived from the target alone and the motion
        // assumes starting from zero.
        mTargetOffset = targetOffset;

        // Distance moved per update interval
        mDelta = UPDATE_INTERVAL_MS * 1.0f * mTargetOffset / maxTime;

        DPLog.dt(TAG, "Need to move to [%s] Delta: [%.2f], time [%d]", targetOffset, mDelta, maxTime);
    }

    /**
     * Should be called every UPDATE_INTERVAL_MS
     */
    public void update() {
        float newPosition = mOffset + mDelta;

        DPLog.vt(TAG, "New position: %s, target: [%s]", newPosition, mTargetOffset);
        // Snaps to the target once the next step would land within one delta of it, so it never
        // overshoots.
        if (isFinished(newPosition)) {
            mOffset = mTargetOffset;
        } else {
            mOffset = newPosition;
        }
    }

    public void reset() {
        mOffset = 0f;
    }

    private boolean isFinished(float newPosition) {
        // With zero delta nothing is ever finished, because the strict comparison fails.
        return Math.abs(mTargetOffset - newPosition) < Math.abs(mDelta);
    }

    public boolean isFinished() {
        return isFinished(mOffset);
    }

    public float getOffset() {
        return mOffset;
    }
}
