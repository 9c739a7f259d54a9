/*
 * Holds the featured block at the top of the discover list: a pager of featured videos with a page
 * indicator and left and right arrows. It can advance the pager on a timer through a Handler, and
 * it shows or hides the arrows according to the current page. It also sets the pager height from
 * the screen width. Start and cancel share the enabled flag and the single runnable instance, so
 * cancel can remove any pending post.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.util.ScreenUtil;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.concurrent.TimeUnit;

public class FeaturedViewHolder extends RecyclerView.ViewHolder {
    /**
     * Five seconds, expressed in milliseconds for Handler.postDelayed.
     */
    private final long FEATURED_AUTO_SCROLL_INTERVAL = TimeUnit.SECONDS.toMillis(5);
    /**
     * Bound to the looper of the thread that constructs the holder, so the runnable runs on that
     * same thread.
     */
    private Handler mHandler = new Handler();
    private boolean mAutoScrollEnabled = true;

    FeaturedViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @BindView(R.id.featured_container)
    View container;
    @BindView(R.id.featured_videos)
    ViewPager pager;
    @BindView(R.id.featured_count)
    CirclePageIndicator pageIndicator;
    @BindView(R.id.scroll_left)
    View scrollLeftView;
    @BindView(R.id.scroll_right)
    View scrollRightView;

    void startFeaturedAutoScroll() {
        mAutoScrollEnabled = true;
        if (isAdded()) {
            mHandler.postDelayed(mFeaturedAutoScrollRunnable, FEATURED_AUTO_SCROLL_INTERVAL);
        }
    }

    /**
     * Clears the flag and removes every pending post of the runnable, so a run already queued
     * never fires.
     */
    void cancelFeaturedAutoScroll() {
        mAutoScrollEnabled = false;
        mHandler.removeCallbacks(mFeaturedAutoScrollRunnable);
    }

    private Runnable mFeaturedAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();
                if (count > 1) {
                    // Wraps to the first page after the last one. With 4 pages, current page 3
                    // gives (3 + 1) % 4 = 0, and the true flag animates the move.
                    int next = (pager.getCurrentItem() + 1) % count;
                    pager.setCurrentItem(next, true);
                }
            } else {
                if (mAutoScrollEnabled && isAdded()) {
                    mHandler.postDelayed(this, FEATURED_AUTO_SCROLL_INTERVAL);
                }
            }
        }
    };


    public boolean isAdded() {
        return true;
    }

    public void updateFeaturedArrowsVisibility() {
        // The left arrow is hidden on the first page and the right arrow on the last; with a
        // single page, both are hidden. An adapter must be set, since getCount is read without a
        // null check.
        int position = pager.getCurrentItem();
        scrollLeftView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        scrollRightView.setVisibility(
                position == pager.getAdapter().getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    public void resizeFeaturedVideosView() {
        int width = ScreenUtil.getScreenWidth(itemView.getContext());
        DPLog.d("Resize featured videos for screen width [%d]", width);
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        // Integer math keeps a 9:20 height-to-width ratio. For example, width 1080 gives 1080 * 9
        // / 20 = 486 pixels.
        params.height = width * 9 / 20;
        pager.setLayoutParams(params);
    }
}
