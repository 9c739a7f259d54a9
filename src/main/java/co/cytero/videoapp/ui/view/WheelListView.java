/*
 * Shows a window of five adapter items laid out along a circular arc, with the middle slot as the
 * selected item, and scrolls them vertically by drag, fling, tap or a programmatic request. One
 * scroll offset drives everything: the committed mOffset plus the pending mCurrentScrollOffset.
 * Touch moves and the fade and even animation runnables feed changes through scrollList, which
 * clamps them and requests layout. onLayout then turns the offset into which adapter positions are
 * attached, recycling views by type, and positionItems turns each position into an angle and a
 * rectangle on the arc. Every new gesture or animation first cancels running runnables and folds
 * the pending change into mOffset, so each animation measures its displacement from a fixed base.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.util.EvenDynamics;
import co.cytero.videoapp.ui.util.FadeDynamics;
import co.cytero.videoapp.ui.util.WheelItemView;
import co.cytero.videoapp.util.LogTags;

import java.util.LinkedList;

/**
 * Adapter item views must be WheelItemView instances, because positionItems casts every child to
 * that type.
 */
public class WheelListView extends AdapterView<Adapter> {

	private static final String TAG = LogTags.WHEEL;

	/** Items displayed by the list at once */
	private static final int VISIBLE_ITEMS = 5;

	/**
	 * Returned by getContainingChildIndex when the touch lies outside the three inner children.
	 */
	private static final int INVALID_INDEX = -1;

	/**
	 * BELOW appends after the last child and ABOVE inserts at index 0, which keeps child order
	 * equal to adapter order.
	 */
	private static final int LAYOUT_MODE_BELOW = 0;
	private static final int LAYOUT_MODE_ABOVE = 1;

	/**
	 * Units argument for VelocityTracker, so velocities come out in pixels per second.
	 */
	private static final int PIXELS_PER_SECOND = 1000;

	/**
	 * Pixels a finger may move on either axis before a tap becomes a drag; also the smallest
	 * distance for which smoothScrollToPosition starts an animation.
	 */
	private static final int TOUCH_SCROLL_THRESHOLD = 10;

	public interface ScrollListener {
		void onScrollStarted();
		void onScrollFinished();
	}

	private Adapter mAdapter;
	private DataSetObserver mDataSetObserver;

	/**
	 * Allowed range of the total offset; updateOffsets sets max to 0 and min to a value at or
	 * below 0.
	 */
	private int mMinOffset;
	private int mMaxOffset;

	/**
	 * Adapter positions of the first and last attached child; child index i shows position
	 * mFirstItemPosition + i.
	 */
	private int mFirstItemPosition;
	private int mLastItemPosition;

	/** Cell width, also used as the radius of the wheel */
	private int mCellWidth = 150;

	/** Visible part */
	private int mCellSide;
	private int mCellHeight;

	/**
	 * Offset distance between neighbouring positions, equal to a rotation of π/3 in
	 * getAngleForOffset; e.g. 100 px for a 150 px cell width.
	 */
	private int mSnapDelta;

	// Touch scroll

	private static final int TOUCH_STATE_RESTING = 0;
	private static final int TOUCH_STATE_CLICK = 1;
	private static final int TOUCH_STATE_SCROLL = 2;

	/**
	 * Goes RESTING to CLICK on down, CLICK to SCROLL once the threshold is crossed, and back to
	 * RESTING in endTouch.
	 */
	private int mTouchState = TOUCH_STATE_RESTING;

	private int mTouchStartX;
	private int mTouchStartY;

	private VelocityTracker mVelocityTracker;

	/** View types : list of the view for that type (recycled) */
	private final SparseArray<LinkedList<View>> mCachedItemViews = new SparseArray<>();
	/**
	 * Fade dynamics run flings after a release; even dynamics run snaps, tap steps and
	 * auto-scroll, shared by both of their runnables.
	 */
	private FadeDynamics mFadeDynamics = new FadeDynamics();
	private EvenDynamics mEvenDynamics = new EvenDynamics();

	private EvenDynamicsRunnable mEvenDynamicsRunnable = new EvenDynamicsRunnable();
	private AutoScrollRunnable mAutoScrollRunnable = new AutoScrollRunnable();

	/**
	 * Committed offset: zero puts position 0 in the first slot, and each further -mSnapDelta moves
	 * the window one position on.
	 */
	private int mOffset = 0;

	/**
	 * This stores intermediate offset updated in this session.
	 * Should be added to the main offset at the end.
	 * Reset to zero before starting the scrolling process.
	 */
	private int mCurrentScrollOffset;

	private ScrollListener mScrollListener;

	/**
	 * Set when the adapter data changes, so the next layout refetches the children from the
	 * adapter.
	 */
	private boolean mDataChanged = false;
	/**
	 * Reused by hit testing so a tap does not allocate a new Rect.
	 */
	private Rect mRect;

	public WheelListView(Context context) {
		this(context, null);
	}

	public WheelListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Drawable item = ContextCompat.getDrawable(context, R.drawable.moment_marker);
		int padding = getResources().getDimensionPixelSize(R.dimen.wheel_spacing);
		// Cell width is the marker drawable's width plus spacing on both sides.
		int cellWidth = item.getIntrinsicWidth() + 2 * padding;
		setCellWidth(cellWidth);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		mScrollListener = scrollListener;
	}

	/**
	 * The position names the first slot: the target offset is -position × mSnapDelta, so the
	 * centred item ends up at position + 2.
	 */
	public void smoothScrollToPosition(int position) {
		if (mAutoScrollRunnable.updateTarget(position)) {
			post(mAutoScrollRunnable);
		}
	}

	public void setCellWidth(int width) {
		mCellWidth = width;
		// Example: width 150 gives side round(150/√3) = 87, height 174 and snap delta 100.
		mCellSide = (int) Math.round((double) mCellWidth / Math.sqrt(3));
		mCellHeight = mCellSide * 2;
		mSnapDelta = mCellWidth * 2 / 3;
		DPLog.dt(TAG, "Raw cell width: [%s], Cell: width=[%s], height=[%s], side=[%s], snap delta=[%s]", width, mCellWidth, mCellHeight, mCellSide, mSnapDelta);
		requestLayout();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Detaches the old adapter's observer so its changes no longer trigger layouts here.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			// Old children are dropped rather than cached, and the window restarts at position 0
			// with zero offset.
			removeAllViewsInLayout();
			mDataSetObserver = new WheelDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
			mOffset = 0;
			mCurrentScrollOffset = 0;
			mFirstItemPosition = 0;
			mDataChanged = true;
			updateOffsets();
			requestLayout();
		}
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public View getSelectedView() {
		// Child 2 is the middle of five slots, drawn at angle π when snapped.
		return getChildAt(2);
	}

	@Override
	public int getSelectedItemPosition() {
		return mFirstItemPosition + 2;
	}

	// Layout

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (mAdapter == null) {
			return;
		}

		// With no children the window is filled from scratch; after a data change all children are
		// discarded and refetched for the same window; otherwise children are swapped at the edges
		// to follow the current offset.
		if (getChildCount() == 0) {
			fillListDown(0);
			mFirstItemPosition = 0;
			mLastItemPosition = VISIBLE_ITEMS - 1;
		} else if (mDataChanged) {
			removeAllViewsInLayout();
			fillListDown(0);
			mDataChanged = false;
		} else {
			int offset = getOffset();
			rearrangeItems(offset);
		}

		// Positions are recomputed on every layout, which is how each scroll step actually moves
		// the children.
		positionItems();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to five cell sides, e.g. 5 × 87 = 435 px; the width spec is passed
		// through unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(VISIBLE_ITEMS * mCellSide, MeasureSpec.EXACTLY));
	}

	// Touch scroll

	private float getCurrentVelocity(MotionEvent event) {
		// The release event is added before computing so the final movement counts toward the
		// fling speed.
		mVelocityTracker.addMovement(event);

		//Compute velocity in pixels in a second
		mVelocityTracker.computeCurrentVelocity(PIXELS_PER_SECOND);
		return mVelocityTracker.getYVelocity();
	}

	// OnTouchEvent

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DPLog.it(TAG, "Touch event: %s", event);
		// With no children there is nothing to scroll, so the gesture is not consumed.
		if (getChildCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mScrollListener != null) {
					mScrollListener.onScrollStarted();
				}
				startTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// Both checks run on the same event, so the move that crosses the threshold
				// already scrolls.
				if (mTouchState == TOUCH_STATE_CLICK) {
					startScrollIfNeeded(event);
				}
				if (mTouchState == TOUCH_STATE_SCROLL) {
					mVelocityTracker.addMovement(event);
					// Passes the total drag since the down event, not the step since the last
					// move, because scrollList replaces the pending offset instead of adding to
					// it.
					scrollList((int) event.getY() - mTouchStartY);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float velocity = 0;
				// A cancel in click state neither clicks nor flings; velocity stays 0, so endTouch
				// only commits the offset.
				if (mTouchState == TOUCH_STATE_CLICK && event.getAction() == MotionEvent.ACTION_UP) {
					clickChildAt((int) event.getX(), (int) event.getY());
				} else if (mTouchState == TOUCH_STATE_SCROLL){
					velocity = getCurrentVelocity(event);
				}
				endTouch(velocity);
				if (mScrollListener != null) {
					mScrollListener.onScrollFinished();
				}
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Reports the click, then moves the wheel: from a snapped offset a tap on slot 1 or 3 animates
	 * one step toward it, while an off-grid offset is brought to the nearest snap point.
	 */
	private void clickChildAt(int x, int y) {
		int index = getContainingChildIndex(x, y);
		if (index != INVALID_INDEX) {
			DPLog.wt(TAG, "Item [%s] clicked", index);

			View clickedView = getChildAt(index);
			int position = mFirstItemPosition + index;
			performItemClick(clickedView, position, mAdapter.getItemId(position));

			// Java's % keeps the sign, so -200 % 100 is 0 but -150 % 100 is -50; only exact
			// multiples count as snapped.
			if (mOffset % mSnapDelta == 0) {
				if (index == 1) {
					// A positive change moves the window back one position, bringing slot 1's item
					// to the centre; -mSnapDelta does the same for slot 3.
					mEvenDynamics.setTargetOffset(mSnapDelta);
					post(mEvenDynamicsRunnable);
				} else if (index == 3) {
					mEvenDynamics.setTargetOffset(-mSnapDelta);
					post(mEvenDynamicsRunnable);
				}
			} else {
				int nearestPoint = getNearestSnapPoint(mOffset);
				DPLog.d("[EvenDynamics] Offset: [%d], nearest snap point: [%d]", mOffset, nearestPoint, nearestPoint - mOffset);
				mEvenDynamics.setTargetOffset(nearestPoint - mOffset);
				post(mEvenDynamicsRunnable);
			}
		} else {
			DPLog.wt(TAG, "Invalid index clicked");
		}
	}

	/**
	 * Only slots 1 to 3 are hit-tested, so taps on edge slots 0 and 4 fall through; the
	 * child-count bound covers lists shorter than four items.
	 */
	private int getContainingChildIndex(int x, int y) {
		if (mRect == null) {
			mRect = new Rect();
		}
		for (int index = 1; index < 4 && index < getChildCount(); index++) {
			getChildAt(index).getHitRect(mRect);
			if (mRect.contains(x, y)) {
				return index;
			}
		}
		return INVALID_INDEX;
	}

	private void startTouch(MotionEvent event) {
		// A new touch stops any running fling, snap or auto-scroll animation. The partial offset
		// is then folded in so that later moves start from the current position.
		removeCallbacks(mFadeDynamicsRunnable);
		removeCallbacks(mEvenDynamicsRunnable);
		removeCallbacks(mAutoScrollRunnable);
		mEvenDynamics.reset();
		mTouchStartX = (int) event.getX();
		mTouchStartY = (int) event.getY();
		// A fresh tracker per gesture; endTouch recycles it.
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		mTouchState = TOUCH_STATE_CLICK;
		yieldOffset();
	}

	/**
	 * Starts a fling only for a release faster than 1 px/s, and commits the drag into mOffset in
	 * every case.
	 */
	private void endTouch(float velocity) {
		DPLog.checkpoint(TAG);
		mVelocityTracker.recycle();
		mVelocityTracker = null;
		// If finger was dropped
		if (mFadeDynamics != null && Math.abs(velocity) > 1) {
			DPLog.dt(TAG, "Velocity: %.2f", velocity);
			// Fling bounds are relative to the offset at release because the fling position
			// reaches scrollList as a change from mOffset; e.g. offset -120 in range [-300, 0]
			// allows -180 to +120.
			mFadeDynamics.setMaxPosition(mMaxOffset - getOffset());
			if (mAdapter != null) {
				mFadeDynamics.setMinPosition(mMinOffset - getOffset());
			}
			mFadeDynamics.init(velocity, AnimationUtils.currentAnimationTimeMillis());
			post(mFadeDynamicsRunnable);
		}
		mTouchState = TOUCH_STATE_RESTING;
		// The fling runnable measures from mOffset, so the drag must be committed here before its
		// first frame; getOffset is unchanged by this.
		yieldOffset();
		DPLog.it(TAG, "End touch, total offset: %s", mOffset);
	}

	private void updateOffsets() {
		mMaxOffset = 0;
		if (mAdapter != null) {
			// Example: 8 items with snap 100 give min -300, where positions 3 to 7 are shown; with
			// five items or fewer min clamps to 0 and the wheel cannot scroll.
			mMinOffset = -(mAdapter.getCount() - VISIBLE_ITEMS) * mSnapDelta;
			if (mMinOffset > mMaxOffset) { mMinOffset = mMaxOffset; }
		}
		DPLog.dt(TAG, "Offset interval: [%s, %s]", mMinOffset, mMaxOffset);
	}

	/**
	 * Integer division truncates toward zero, so three candidates around the quotient cover both
	 * neighbours of negative offsets; -130 with snap 100 tries -200, -100 and 0 and returns -100.
	 * On a tie such as -150 the strict comparison keeps the first candidate, -200.
	 */
	private int getNearestSnapPoint(int offset) {
		int nearestPoint;
		int closestDifference;
		int[] points = new int[3];

		points[0] = (offset / mSnapDelta - 1) * mSnapDelta;
		points[1] = (offset / mSnapDelta) * mSnapDelta;
		points[2] = (offset / mSnapDelta + 1) * mSnapDelta;

		nearestPoint = points[0];
		closestDifference = Math.abs(offset - nearestPoint);

		for (int p = 1; p < points.length; p++) {
			int difference = Math.abs(offset - points[p]);
			if (difference < closestDifference) {
				nearestPoint = points[p];
				closestDifference = difference;
			}
		}

		return nearestPoint;
	}

	/** Whenever we start to animate or change offset (by touch event) add current changes to global offset */
	private synchronized void yieldOffset() {
		// The sum returned by getOffset stays the same; only the split between committed and
		// pending changes.
		mOffset += mCurrentScrollOffset;
		mCurrentScrollOffset = 0;
	}

	private boolean startScrollIfNeeded(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Checked on both axes, so a sideways move of more than 10 px also turns a tap into a
		// scroll.
		if (x < mTouchStartX - TOUCH_SCROLL_THRESHOLD || x > mTouchStartX + TOUCH_SCROLL_THRESHOLD
				|| y < mTouchStartY - TOUCH_SCROLL_THRESHOLD || y > mTouchStartY + TOUCH_SCROLL_THRESHOLD) {
			mTouchState = TOUCH_STATE_SCROLL;
			return true;
		}
		return false;
	}

	// Scroll list

	private void scrollList(int change) {
		// Clamps so the total stays within [mMinOffset, mMaxOffset]; e.g. mOffset -250, change
		// -100 and min -300 leave a pending change of -50.
		int newOffset = mOffset + change;
		int newChange;

		if (newOffset < mMinOffset) {
			newChange = mMinOffset - mOffset;
		} else if (newOffset > mMaxOffset) {
			newChange = mMaxOffset - mOffset;
		} else {
			newChange = change;
		}
		mCurrentScrollOffset = newChange;
		requestLayout();
	}

	private int getOffset() {
		return mOffset + mCurrentScrollOffset;
	}

	// Syncronize content

	private void fillListDown(int top) {
		// Stops at the adapter's end, so fewer than five children exist when the adapter is short.
		for (int index = top; index < top + VISIBLE_ITEMS; index++) {
			int position = mFirstItemPosition + index;
			if (position > mAdapter.getCount() - 1) {
				break;
			}
			View child = mAdapter.getView(position, getCachedView(position), this);
			addAndMeasureChild(child, LAYOUT_MODE_BELOW);
		}
	}

	private void addAndMeasureChild(View child, int layoutMode) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Index 0 inserts in front for items scrolled in above; -1 appends.
		addViewInLayout(child, layoutMode == LAYOUT_MODE_ABOVE ? 0 : -1, params, true);
		// Width is measured exactly as this view's width; height is left unconstrained so the
		// child picks its own.
		child.measure(MeasureSpec.EXACTLY | getWidth(), MeasureSpec.UNSPECIFIED);
	}

	@Override
	public void removeViewAt(int index) {
		// Removes the child without requesting a new layout.
		removeViewInLayout(getChildAt(index));
	}

	private void addAndMeasureChild(int index, int layoutMode) {
		DPLog.dt(TAG, "REARRANGE Add child [%s] %s", index, layoutMode == LAYOUT_MODE_ABOVE ? "above" : "below");
		View newChild = mAdapter.getView(index, getCachedView(index), this);
		addAndMeasureChild(newChild, layoutMode);
	}

	private void rearrangeItems(int offset) {
		// Rounds the offset to a first position, switching halfway between snap points: with snap
		// 100, offsets 0 to -49 give 0, -50 to -149 give 1, -150 to -249 give 2.
		int newPosition = Math.abs(offset - mSnapDelta / 2) / mSnapDelta;
		if (newPosition > mFirstItemPosition) {
			for (int shift = 1; shift <= newPosition - mFirstItemPosition; shift++) {
				// After each front removal the new front child holds position mFirstItemPosition +
				// shift - 1, which the cache needs for its type lookup.
				cacheAndRemoveView(0, mFirstItemPosition + shift - 1);
				addAndMeasureChild(mLastItemPosition + shift, LAYOUT_MODE_BELOW);
			}
		} else if (newPosition < mFirstItemPosition) {
			for (int shift = 1; shift <= mFirstItemPosition - newPosition; shift++) {
				// Mirrors the forward case: the last child, holding mLastItemPosition - shift + 1,
				// is recycled and the earlier position is inserted in front.
				cacheAndRemoveView(getChildCount() - 1, mLastItemPosition - shift + 1);
				addAndMeasureChild(mFirstItemPosition - shift, LAYOUT_MODE_ABOVE);
			}
		}
		mFirstItemPosition = newPosition;
		mLastItemPosition = mFirstItemPosition + VISIBLE_ITEMS - 1;
	}

	private double getAngleForOffset(int offset, int position) {
		double offsetAngle;
		// Slot i of a snapped window sits at (i+1)·π/3, from π/3 to 5π/3 with the centre slot at
		// π; one mSnapDelta turns the wheel π/3, since (2/3·w)·π/(2w) = π/3.
		offsetAngle = (position + 1) * Math.PI / 3 + (double) offset * Math.PI / (2 * mCellWidth);
		while (offsetAngle >= 2 * Math.PI) {
			offsetAngle -= 2 * Math.PI;
		}
		while (offsetAngle < 0) {
			offsetAngle += 2 * Math.PI;
		}
		return offsetAngle;
	}

	// Calculate positions

	private int pointOnCircleX(int center, double angle) {
		// At π/3 the x is the layout's right edge, at 2π/3 one cell width left of it, and at π 1.5
		// cell widths left.
		return (int) Math.round(center - mCellWidth * (0.5 - Math.cos(angle)));
	}

	private int pointOnCircleY(double angle) {
		// The vertical centre is half of five cell sides, where the slot at π sits; with width 150
		// and side 87 the 2π/3 slot is at 217 - 130 = 87.
		return (int) Math.round(mCellSide * VISIBLE_ITEMS / 2 - mCellWidth * Math.sin(angle));
	}

	private int markerCenterY(double angle) {
		// Angles outside 2π/3 to 4π/3 are held at those bounds, so the edge slots share a row with
		// slots 1 and 3.
		if (angle < 2 * Math.PI / 3) {
			return pointOnCircleY(2 * Math.PI / 3);
		} else if (angle > 4 * Math.PI / 3) {
			return pointOnCircleY(4 * Math.PI / 3);
		} else {
			return pointOnCircleY(angle);
		}
	}

	private int markerCenterX(int center, double angle) {
		// Past π/3 or 5π/3 the point is taken a sixth of a turn back along the arc and moved one
		// cell width right, matching the plain formula at those angles so items slide without a
		// jump.
		if (angle < Math.PI / 3) {
			return pointOnCircleX(center, angle + Math.PI / 3) + mCellWidth;
		} else if (angle > 5 * Math.PI / 3) {
			return pointOnCircleX(center, angle - Math.PI / 3) + mCellWidth;
		} else {
			return pointOnCircleX(center, angle);
		}
	}

	private Rect calculateChildPosition(double angle, int layoutWidth, int childIndex) {
		View child = getChildAt(childIndex);

		int childWidth = child.getMeasuredWidth();
		int childHeight = child.getMeasuredHeight();

		int markerX = markerCenterX(layoutWidth, angle);
		int markerY = markerCenterY(angle);

		// The child's right edge lies half a cell right of the marker point, and its top half a
		// cell height above it.
		int left = markerX + mCellWidth / 2 - childWidth;
		int top = markerY - mCellHeight / 2;
		int right = left + childWidth;
		int bottom = top + childHeight;
		return new Rect(left, top, right, bottom);
	}

	private void positionItems() {
		int layoutWidth = getMeasuredWidth();
		int offset = getOffset();

		for (int index = 0; index < VISIBLE_ITEMS && index <= getChildCount() - 1; index++) {
			int position = mFirstItemPosition + index;
			double angle = getAngleForOffset(offset, position);
			Rect rect = calculateChildPosition(angle, layoutWidth, index);

			View child = getChildAt(index);
			child.layout(rect.left, rect.top, rect.right, rect.bottom);

			WheelItemView itemView = (WheelItemView) child;
			itemView.setIsEdge(index == 0 || index == VISIBLE_ITEMS - 1);

			// Highlight falls linearly from 100 at angle π to 0 at π/3 away; 5π/6 gives 50. Only
			// slots 1 to 3 are highlighted.
			int percentage = (int) Math.round((1 - Math.abs(Math.PI - angle) / (Math.PI / 3)) * 100);
			if (index >= 1 && index <= 3) {
				itemView.setHighlightPercentage(Math.min(100, Math.max(percentage, 0)));
			} else {
				itemView.setHighlightPercentage(0);
			}

			// Only the centre child runs its scroll; every other child is paused on each layout.
			if (index == 2) {
				itemView.startScroll();
			} else {
				itemView.pauseScroll();
			}
		}
	}

	/**
	 * The view type comes from the adapter position passed in, so callers must pass the position
	 * the child actually shows.
	 */
	private void cacheAndRemoveView(int indexInList, int indexInAdapter) {
		int viewType = mAdapter.getItemViewType(indexInAdapter);
		LinkedList<View> cache = mCachedItemViews.get(viewType);
		DPLog.it(TAG, "cacheAndRemoveView item [%s], type [%s], cache size [%s]", indexInAdapter, viewType, cache == null ? null : cache.size());

		if (cache == null) {
			cache = new LinkedList<>();
			mCachedItemViews.put(viewType, cache);
		}
		View viewToRemove = getChildAt(indexInList);
		cache.add(viewToRemove);
		removeViewInLayout(viewToRemove);
	}

	private View getCachedView(int index) {
		// An empty cache skips the type lookup; a null return lets the adapter create a new view.
		if (mCachedItemViews.size() == 0) {
			return null;
		}
		int viewType = mAdapter.getItemViewType(index);
		LinkedList<View> cache = mCachedItemViews.get(viewType);
		DPLog.it(TAG, "(getCachedView) position [%s], type [%s], cache size [%s]", index, viewType, cache == null ? null : cache.size());

		if (cache != null && !cache.isEmpty()) {
			return cache.removeFirst();
		} else {
			return null;
		}
	}

	class WheelDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			DPLog.checkpoint(TAG);
			// onChanged also recomputes the offset range from the new count; onInvalidated only
			// forces the rebuild.
			mDataChanged = true;
			updateOffsets();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			DPLog.checkpoint(TAG);
			mDataChanged = true;
			requestLayout();
		}
	}

	/**
	 * Each frame feeds the fling position to scrollList as a displacement from mOffset and repeats
	 * every 16 ms until at rest; then it commits and hands an off-grid offset to a snap.
	 */
	private Runnable mFadeDynamicsRunnable = new Runnable() {
		@Override
		public void run() {
			if (mFadeDynamics == null) { return; }

			mFadeDynamics.update(AnimationUtils.currentAnimationTimeMillis());
			int position = (int) mFadeDynamics.getPosition();
			scrollList(position);

			if (!mFadeDynamics.isAtRest()) {
				postDelayed(this, 16L);
			} else {
				// Committing first makes getOffset equal mOffset, so the snap distance is taken
				// from the right base.
				yieldOffset();
				int offset = getOffset();
				if (offset % mSnapDelta == 0) {
					DPLog.it(TAG, "No need to snap");
				} else {
					int nearestPoint = getNearestSnapPoint(offset);
					DPLog.it(TAG, "Current position: %s, nearest snap point: %s", offset, nearestPoint);
					mEvenDynamics.setTargetOffset(nearestPoint - offset);
					post(mEvenDynamicsRunnable);
				}
			}
		}
	};

	/**
	 * Each frame applies the dynamics' offset as the pending change; on completion it resets the
	 * dynamics and commits the result to mOffset.
	 */
	private class EvenDynamicsRunnable implements Runnable {
		@Override
		public void run() {
			if (mEvenDynamics == null) { return; }
			mEvenDynamics.update();
			scrollList((int) mEvenDynamics.getOffset());
			if (!mEvenDynamics.isFinished()) {
				postDelayed(this, 16L);
			} else {
				mEvenDynamics.reset();
				yieldOffset();
				DPLog.it(TAG, "Scroll finished: [%s]", mOffset);
			}
		}
	}

	/**
	 * Runs the same mEvenDynamics stepping, but as a separate callback so startTouch and
	 * updateTarget can cancel it on their own.
	 */
	private class AutoScrollRunnable extends EvenDynamicsRunnable {
		private int mTargetPosition;

		/**
		 * Set new target offset and check if scrolling is needed
		 * @return    if scroll is possible
		 */
		public boolean updateTarget(int position) {
			// mTargetPosition starts at 0, so a request equal to the last target, including a
			// first request for 0, starts nothing.
			if (position == mTargetPosition) {
				DPLog.vt(TAG, "Target offset was not changed for auto scroll runnable");
				return false;
			}
			removeCallbacks(this);
			removeCallbacks(mFadeDynamicsRunnable);
			removeCallbacks(mEvenDynamicsRunnable);
			mEvenDynamics.reset();
			yieldOffset();

			mTargetPosition = position;
			int offset = -mTargetPosition * mSnapDelta;

			DPLog.it(TAG, "Current position [%d], offset [%d]. Target position [%d], offset [%d]",
					mFirstItemPosition, mOffset, mTargetPosition, offset);

			// Duration grows by 100 per position of distance from the current first slot, capped
			// at 400; e.g. a distance of 2 gives 200.
			int duration = Math.min(Math.abs(mTargetPosition - mFirstItemPosition) * 100, 400);
			if (Math.abs(offset - mOffset) > TOUCH_SCROLL_THRESHOLD) {
				mEvenDynamics.setTargetOffset(offset - mOffset, duration);
				return true;
			} else {
				return false;
			}
		}
	}
}
