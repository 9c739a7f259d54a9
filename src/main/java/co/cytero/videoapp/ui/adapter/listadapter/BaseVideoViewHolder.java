/*
 * Base list-cell holder that shows a video's thumbnail and title. The constructor binds both views
 * through ButterKnife and routes clicks. Thumbnail taps go to this holder's onClick, and in guide
 * mode title taps go to onVideoInfoClick. The adapter fills each cell on every bind through
 * setTitleText, loadPreview and setIndex.
 */
package co.cytero.videoapp.ui.adapter.listadapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.ui.view.CyteroImageView;

public abstract class BaseVideoViewHolder extends AbstractVideoViewHolder implements View.OnClickListener {
    @BindView(R.id.thumbnail)
    protected CyteroImageView mThumbView;
    @BindView(R.id.title)
    protected TextView mTitleView;

    protected final Channel mChannel;
    /**
     * Position of the bound item in the adapter, overwritten on every bind by setIndex.
     */
    protected int mIndex;

    public BaseVideoViewHolder(View itemView, Channel channel, boolean guideMode) {
        super(itemView);
        // Binding must run before the listener setup below, because mThumbView and mTitleView stay
        // null until it does.
        ButterKnife.bind(this, itemView);
        mChannel = channel;

        mThumbView.setOnClickListener(this);

        if (guideMode) {
            mTitleView.setOnClickListener(v -> {
                onVideoInfoClick();
            });
        } else {
            // Outside guide mode the title gets no click handler, and all four compound drawables
            // are cleared, which removes any icon the layout puts beside it.
            mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setTitleText(String title) {
        ViewUtil.showHtmlText(mTitleView, title);
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void loadPreview(VideoItem item, String logSubject) {
        if (item != null) {
            String url = item.getMoviePoster();

            // The movie poster wins, and the thumbnail is the fallback when the poster is null or
            // empty. A null item leaves the view untouched, so a recycled cell keeps its previous
            // image.
            if (TextUtils.isEmpty(url)) {
                url = item.getThumb();
            }

            mThumbView.setLogSubject(logSubject);
            mThumbView.showImage(url);
        }
    }

    protected abstract void onVideoInfoClick();

}
