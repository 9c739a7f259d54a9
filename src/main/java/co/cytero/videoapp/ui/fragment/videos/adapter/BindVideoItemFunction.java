/*
 * Applies a loaded VideoItem to a row's title and preview image. It does so only if the row still
 * shows the index it was created for and the device is not in landscape. Subclasses supply
 * isLandscape.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.ui.util.ViewUtil;

public abstract class BindVideoItemFunction implements IBindVideoItemFunction {

    private final VideoViewHolder mHolder;
    private final int mIndex;

    public BindVideoItemFunction(int index, VideoViewHolder holder) {
        mIndex = index;
        mHolder = holder;
    }

    @Override
    public void bind(final VideoItem video) {
        // Drops stale results: a holder created for index 3 that now sits at position 5, or whose
        // getAdapterPosition returns -1, gets nothing written.
        if (mIndex == mHolder.getAdapterPosition() && !isLandscape()) {
            ViewUtil.showHtmlText(mHolder.title, video.getTitle());
            mHolder.videoThumb.setLogSubject(String.format("video [%s] preview portrait", video.getTitle()));
            mHolder.videoThumb.showImage(video.getThumb());
        }
    }

    protected abstract boolean isLandscape();
}
