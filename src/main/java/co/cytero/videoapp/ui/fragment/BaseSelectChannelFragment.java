package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.ui.event.ChannelSelectedListener;

import java.util.ArrayList;

/**
 * BaseSelectChannelFragment
 * <p/>
 * Base fragment to create other specific fragment classes that select a channel
 */
public abstract class BaseSelectChannelFragment extends FragmentWithLandActionBar {

    protected ChannelSelectedListener mChannelSelectedListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement ChannelSelectedListener, or this cast throws.
        mChannelSelectedListener = (ChannelSelectedListener) getActivity();
    }

    /**
     * Takes the selected video item from the list by index; the item is null when the list is null.
     *
     * @param category     the category that the channel belongs to
     * @param selectedChannel  channel to play
     * @param itemPosition index of {@link VideoItem} in channel
     * @param items        playlist of {@link VideoItem}
     */
    protected void sendChannelSelected(Category category, Channel selectedChannel, int itemPosition, ArrayList<VideoItem> items) {

        DPLog.i("Selected channel [%s] of type [%s], index [%d]",
                selectedChannel.code, selectedChannel.getContentType(), itemPosition);

        if (mChannelSelectedListener != null) {

            // With a null list the listener gets a null item. Otherwise itemPosition must be a
            // valid index in items.
            VideoItem itemSelected = null;
            if (items != null) {
                itemSelected = items.get(itemPosition);
            }
            // Movies and series take priority over live events; any other channel gets the full
            // playlist and position.
            if (selectedChannel.isMovie() || selectedChannel.isSeries()) {
                mChannelSelectedListener.onMovieSelected(selectedChannel, itemSelected);
            } else if (selectedChannel.isLiveEvents()) {
                mChannelSelectedListener.onLiveEventSelected(selectedChannel, itemSelected);
            } else {
                mChannelSelectedListener.onChannelSelected(category, selectedChannel, itemPosition, items);
            }
        }
    }

    /**
     * @param category    the category that the channel belongs to
     * @param channel     channel to play
     * @param itemSelected item specifying position at which playback should start
     * @param allItems    playlist of {@link VideoItem} in channel
     */
    protected void sendChannelSelected(Category category, Channel channel, VideoItem itemSelected,
                                       ArrayList<VideoItem> allItems) {

        // itemSelected must be non-null because its uid is logged.
        DPLog.i("Selected channel [%s], video [%s]", channel.code, itemSelected.uid);

        if (mChannelSelectedListener != null) {
            if (channel.isMovie() || channel.isSeries()) {
                mChannelSelectedListener.onMovieSelected(channel, itemSelected);
            } else if (channel.isLiveEvents()) {
                mChannelSelectedListener.onLiveEventSelected(channel, itemSelected);
            } else {
                mChannelSelectedListener.onChannelSelected(category, channel, itemSelected, allItems);
            }
        }
    }

    protected void sendChannelSelected(Category category, Channel channel, VideoItem item) {
        DPLog.i("Selected channel [%s], video [%s]", channel.code, item.uid);

        // Unlike the other overloads, there is no null check here, so this must only be called
        // while the view exists.
        mChannelSelectedListener.onChannelSelected(category, channel, item);
    }

    @Override
    public void onDestroyView() {
        // The listener is cleared in onDestroyView, before super, so selections can't reach the
        // activity after the view is gone.
        mChannelSelectedListener = null;

        super.onDestroyView();
    }

    @Override
    protected int getAvailableOrientations() {
        // 3 combines ORIENTATION_PORTRAIT (1) and ORIENTATION_LANDSCAPE (2), so both orientations
        // are accepted.
        return 3;
    }
}
