/*
 * Holds the views of one featured carousel page and decides whether its info icon shows. It loads
 * the page preview through the base thumbnail holder, using the dpi supplied by the adapter.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import co.cytero.core.api.model.FeaturedVideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.util.BaseThumbViewHolder;

public class FeaturedVideoHolder extends BaseThumbViewHolder {
    private final int mDpi;
    private InnerDiscoveryCallbacks mDiscoveryCallbacks;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.time_ago)
    TextView timeAgo;
    @BindView(R.id.btn_play)
    ImageView playButton;
    @BindView(R.id.info)
    View videoInfo;
    @BindView(R.id.info_icon)
    View videoInfoIcon;

    FeaturedVideoHolder(View itemView, FeaturedVideoItem item,
            InnerDiscoveryCallbacks discoveryCallbacks, int dpi, boolean showVideoInfo) {
        super(itemView);
        mDiscoveryCallbacks = discoveryCallbacks;
        mDpi = dpi;
        // The info icon shows only when the setting is on and the item is not a movie. Otherwise
        // the icon is hidden, and this constructor attaches no click listener to the info area.
        if (showVideoInfo && !item.isMovie()) {
            videoInfoIcon.setVisibility(View.VISIBLE);
            // Relies on the bound views being set by the time super returns, since they are
            // dereferenced right after it.
            videoInfo.setOnClickListener(v -> {
                DPLog.checkpoint();
                mDiscoveryCallbacks.openVideoInfo(item);
            });
        } else {
            videoInfoIcon.setVisibility(View.GONE);
        }
    }

    void loadPreview(FeaturedVideoItem item) {
        // A null item is skipped, leaving the preview as it was.
        if (item != null) {
            super.loadPreview(item.getMetadata(), mDpi, "category featured video");
        }
    }
}
