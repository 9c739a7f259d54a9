/*
 * Binds the featured carousel row: a ViewPager of featured items with a page indicator and arrows.
 * A null or empty array hides the row and stops auto-scroll. Otherwise the pager gets a new
 * adapter, and auto-scroll starts when there are at least two items. A page change cancels and
 * restarts auto-scroll and refreshes the arrows.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.cytero.core.api.model.FeaturedVideoItem;
import co.cytero.videoapp.ui.view.FixedSpeedScroller;

public class FeaturedBinder extends VideoGroupBinder {
    final FeaturedVideoItem[] videos;

    FeaturedBinder(final FeaturedVideoItem[] videos) {
        super(2);
        this.videos = videos;
    }

    @Override
    void bind(RecyclerView.ViewHolder holder, final InnerDiscoveryCallbacks discoveryCallbacks) {
        final FeaturedViewHolder vh = (FeaturedViewHolder) holder;
        FixedSpeedScroller.setupViewPager(vh.pager, 1000);
        if (videos == null || videos.length == 0) {
            vh.container.setVisibility(View.GONE);
            vh.cancelFeaturedAutoScroll();
        } else {
            vh.container.setVisibility(View.VISIBLE);

            // show, place properly
            vh.pager.setAdapter(new FeaturedPagerAdapter(videos, vh.itemView.getContext(), discoveryCallbacks));
            vh.pageIndicator.setViewPager(vh.pager);
            vh.updateFeaturedArrowsVisibility();

            // A single item has no other page to move to, so auto-scroll starts only from two
            // items up.
            if (videos.length > 1) {
                vh.startFeaturedAutoScroll();
            }
        }
        setupEvents(vh);

        // Runs for hidden and shown rows alike.
        vh.resizeFeaturedVideosView();
    }

    void setupEvents(final FeaturedViewHolder vh) {
        vh.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i2) {

            }

            // Cancel then start restarts auto-scroll from the newly selected page, whether a swipe
            // or auto-scroll selected it.
            @Override public void onPageSelected(int position) {
                vh.cancelFeaturedAutoScroll();
                vh.updateFeaturedArrowsVisibility();
                vh.startFeaturedAutoScroll();
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
