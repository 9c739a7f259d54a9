/*
 * Drives the vertical discover list from an array of binders, one per row. Each binder's type
 * selects the row layout and holder, and the binder then fills that holder using the shared
 * callbacks. The adapter keeps the featured holder it creates so the host can reach its pager and
 * stop its auto-scroll. clear drops both that holder and the callbacks.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.cytero.videoapp.R;

public class VideoGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private FeaturedViewHolder mFeaturedViewHolder = null;
    private VideoGroupBinder[] binders;
    private InnerDiscoveryCallbacks mInnerDiscoveryCallbacks;

    VideoGroupAdapter(VideoGroupBinder[] binders, Context context,
            InnerDiscoveryCallbacks innerDiscoveryCallbacks) {
        mInflater = LayoutInflater.from(context);
        this.binders = binders;
        mInnerDiscoveryCallbacks = innerDiscoveryCallbacks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // 2: featured pager, 1 and 3: horizontal shelves (channels, playlists)
        switch (viewType) {
            case 2:
                view = mInflater.inflate(R.layout.inc_featured, parent, false);
                // Only the most recently created featured holder is kept; if another is created,
                // the earlier one can no longer be reached through this adapter.
                mFeaturedViewHolder = new FeaturedViewHolder(view);
                return mFeaturedViewHolder;
            case 1:
            case 3:
                view = mInflater.inflate(R.layout.item_channel_videos, parent, false);
                return new ShelfViewHolder(view);
        }
        return null;
    }

    FeaturedViewHolder getFeaturedViewHolder() {
        return mFeaturedViewHolder;
    }

    public void clear() {
        // Rows bound after clear receive null callbacks, which the click handlers in
        // PlaylistsAdapter and FeaturedPagerAdapter check for.
        mInnerDiscoveryCallbacks = null;
        if (mFeaturedViewHolder != null) {
            // Stopping the timer before dropping the reference keeps queued pager advances from
            // firing afterwards.
            mFeaturedViewHolder.cancelFeaturedAutoScroll();
            mFeaturedViewHolder = null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's binder sits at the same index as the row, so its type picks the
        // onCreateViewHolder case that builds the holder bind later receives.
        return binders[position].type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        binders[position].bind(holder, mInnerDiscoveryCallbacks);
    }

    @Override
    public int getItemCount() {
        return binders.length;
    }
}
