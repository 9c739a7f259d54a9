/*
 * Holds one horizontal shelf of the discover list. A shelf has a title row, a horizontal
 * RecyclerView of items, left and right scroll arrows, progress and empty indicators, and
 * optionally the Channel it shows. Binders call setupSize to reset the list before giving it a new
 * adapter and setupScrolling to attach the hold-to-scroll arrows. The visibility methods fade the
 * arrows and indicators in or out.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.core.api.model.Channel;
import co.cytero.videoapp.R;
import co.cytero.videoapp.util.AnimUtil;

public class ShelfViewHolder extends RecyclerView.ViewHolder {
    /**
     * Pixels moved on each tick of the arrow scroll; negated for the left arrow.
     */
    private static final int CHANNEL_ARROW_SCROLL_STEP = 20;
    @BindView(R.id.channel_title_container)
    View titleContainer;
    @BindView(R.id.channel_title)
    TextView title;
    @BindView(R.id.ic_more)
    View moreIcon;
    @BindView(R.id.videos)
    RecyclerView videos;
    @BindView(R.id.scroll_left)
    ImageButton leftScroll;
    @BindView(R.id.scroll_right)
    ImageButton rightScroll;
    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.empty)
    View empty;
    /**
     * Null until a caller sets it through setChannel.
     */
    Channel channel;

    ShelfViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Always true, so each update gated on it below always runs.
     */
    private boolean isAdded() {
        return true;
    }

    void setupSize(int resourceId) {
        // The height comes from a dimension resource rounded to whole pixels, and requestLayout
        // applies the changed params.
        videos.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(resourceId);
        videos.requestLayout();

        // A fresh horizontal layout manager and a null adapter drop whatever this recycled holder
        // showed before.
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videos.setLayoutManager(layoutManager);
        videos.setAdapter(null);
    }

    void setupScrolling() {
        // Setting a listener replaces the previous one, so repeated binds do not stack them.
        leftScroll.setOnTouchListener(new ScrollChannelTouchListener(this, -CHANNEL_ARROW_SCROLL_STEP));
        rightScroll.setOnTouchListener(new ScrollChannelTouchListener(this, CHANNEL_ARROW_SCROLL_STEP));
    }

    void updateScrollVisibility() {
        // -1 asks whether content remains to the left and 1 whether content remains to the right,
        // so an arrow shows only where the list can still scroll.
        boolean leftScrollVisible = videos.canScrollHorizontally(-1);
        boolean rightScrollVisible = videos.canScrollHorizontally(1);
        updateScrollVisibility(leftScrollVisible, rightScrollVisible);
    }

    void updateScrollVisibility(boolean leftScrollVisible, boolean rightScrollVisible) {
        if (isAdded()) {
            AnimUtil.changeVisibilityWithFade(leftScroll, leftScrollVisible);
            AnimUtil.changeVisibilityWithFade(rightScroll, rightScrollVisible);
        }
    }

    void setProgressVisible(boolean visible) {
        if (isAdded()) {
            AnimUtil.changeVisibilityWithFade(progress, visible);
        }
    }

    void setEmptyViewVisible(boolean visible) {
        if (isAdded()) {
            AnimUtil.changeVisibilityWithFade(empty, visible);
        }
    }
}
