/*
 * Supplies the pages of a swipeable carousel of featured videos. Each page is inflated from one
 * layout, filled from the matching array entry through a FeaturedVideoHolder, and added to the
 * pager's container, which removes it again when the pager discards that page. App resources
 * decide whether a relative creation time shows, and whether taps go to a play button or to the
 * whole page. Clicks and info taps are forwarded to the InnerDiscoveryCallbacks given at
 * construction.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.cytero.core.api.model.FeaturedVideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.util.AppSettings;

public class FeaturedPagerAdapter extends PagerAdapter {
    private final int mDpi;
    private FeaturedVideoItem[] mVideos;
    private LayoutInflater mInflater;
    private InnerDiscoveryCallbacks mDiscoveryCallbacks;

    /**
     * Read once, when the adapter is built, so a settings change affects only adapters created
     * afterwards.
     */
    private boolean showVideoInfo = AppSettings.isFeaturedVideoInfoEnabled();

    FeaturedPagerAdapter(FeaturedVideoItem[] videos, Context context,
            InnerDiscoveryCallbacks discoveryCallbacks) {
        mInflater = LayoutInflater.from(context);
        mVideos = videos;
        mDiscoveryCallbacks = discoveryCallbacks;
        // Converts the density scale to dots per inch. For example, density 2.0 times the baseline
        // 160 gives 320, which each holder passes on to its preview loading.
        mDpi = (int) (context.getResources().getDisplayMetrics().density * DisplayMetrics
                .DENSITY_DEFAULT);
    }

    @Override
    public int getCount() {
        // A null array yields zero pages rather than failing.
        return mVideos == null ? 0 : mVideos.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are matched by their own root view, because instantiateItem returns the inflated
        // view itself as the page key.
        return view.equals(o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // The view is not attached here; it is added to the container explicitly just before
        // returning.
        View view = mInflater.inflate(R.layout.item_featured_video, container, false);

        final FeaturedVideoItem item = mVideos[position];

        FeaturedVideoHolder viewHolder = new FeaturedVideoHolder(view, item, mDiscoveryCallbacks,
                mDpi, showVideoInfo);

        viewHolder.loadPreview(item);

        ViewUtil.showHtmlText(viewHolder.title, item.getTitle());

        if (container.getResources().getBoolean(R.bool.show_featured_date)) {
            ViewUtil.bindTimeAgo(item.getCreationDate(), viewHolder.timeAgo,
                    container.getResources());
            viewHolder.timeAgo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeAgo.setVisibility(View.GONE);
        }

        // One listener serves whichever target the play-button setting chooses below, and the null
        // check lets taps pass harmlessly when there are no callbacks.
        View.OnClickListener onClickListener = v -> {
            DPLog.d("Featured video clicked");
            if (mDiscoveryCallbacks != null) {
                mDiscoveryCallbacks.onFeaturedVideoClick(item);
            }
        };

        if (container.getResources().getBoolean(R.bool.show_featured_play_button)) {
            viewHolder.playButton.setVisibility(View.VISIBLE);
            viewHolder.playButton.setOnClickListener(onClickListener);
        } else {
            viewHolder.playButton.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(onClickListener);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
