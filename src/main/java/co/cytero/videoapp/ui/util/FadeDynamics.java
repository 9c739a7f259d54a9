/*
 * Simulates a fling that slows by friction between a lower and an upper bound. init sets the
 * starting velocity and resets position to zero; update is then called each frame with the current
 * time, moving position by velocity times elapsed time, multiplying velocity by 0.8 and clamping
 * to the bounds; isAtRest reports when motion has settled inside them.
 */
package co.cytero.videoapp.ui.util;

import co.cytero.core.util.DPLog;

public class FadeDynamics {

	private static final String TAG = DPLog.createTag("Wheel.FadeDynamics");


	// milliseconds for update, for calculations
	public static final int UPDATE_INTERVAL_MS = 16;
	public static final float VELOCITY_TOLERANCE = 1.0f;  // units per second
	private static final float DEFAULT_FRICTION = 0.8f;
	private static final int MAX_INTERVAL = 50;          // In milliseconds
	private static final float POSITION_TOLERANCE = 0.4f;

	protected float mMaxPosition = Float.MAX_VALUE;
	protected float mMinPosition = 0.0f;

	protected float mPosition;
	protected float mVelocity;
	protected long mLastTime = 0;

	public float getPosition() {
		return mPosition;
	}

	public boolean isAtRest() {
		// Here we check both velocity and position. We don't want to fade the wheel if current
		// position is out of min/max borders
		boolean isVelocitySlow = Math.abs(mVelocity) < VELOCITY_TOLERANCE;
		boolean isPositionCorrect = mPosition - POSITION_TOLERANCE < mMaxPosition &&
				mPosition + POSITION_TOLERANCE > mMinPosition;
		return isVelocitySlow && isPositionCorrect;
	}

	public void setMaxPosition(float maxPosition) {
		mMaxPosition = maxPosition;
		DPLog.dt(TAG, "Max position: %.2f", mMaxPosition);
	}

	public void setMinPosition(float minPosition) {
		mMinPosition = minPosition;
		DPLog.dt(TAG, "Min position: %.2f", mMinPosition);
	}

	public void init(float velocity, long currentTime) {
		mVelocity = velocity;
		mPosition = 0.0f;   // 0 is default
		mLastTime = currentTime;
	}

	public void update(long currentTime) {
		// Elapsed time is capped at 50 ms so a late frame cannot cause one large jump: at 1000
		// units per second a 120 ms gap moves only 50 units.
		int deltaMs = (int) (currentTime - mLastTime);
		if (deltaMs > MAX_INTERVAL) {
			deltaMs = MAX_INTERVAL;
		}

		mLastTime = currentTime;

		float prevVelocity = mVelocity;
		float prevPosition = mPosition;

		mPosition += mVelocity * deltaMs / 1000.0f;
		// Friction is applied per call, not per millisecond, so how fast the motion dies out
		// depends on how often update runs.
		mVelocity *= DEFAULT_FRICTION;

		if (mPosition < mMinPosition) {
			DPLog.d("Position %.2f less then min %.2f", mPosition, mMinPosition);
			mPosition = mMinPosition;
			mVelocity = 0;
		}
		if (mPosition > mMaxPosition) {
			DPLog.d("Position %.2f more then max %.2f", mPosition, mMaxPosition);
			mPosition = mMaxPosition;
			mVelocity = 0;
		}
		DPLog.vt(TAG, "Position: %.2f -> %.2f, velocity: %.2f -> %.2f", prevPosition, mPosition, prevVelocity, mVelocity);

	}
}
