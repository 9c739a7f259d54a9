/*
 * Represents one selection of four kinds: nothing, a movie with its channel, or an episode or
 * extra given as a position within a list of items. Each static factory starts a fresh private
 * builder, sets only the fields that kind uses and returns that same instance, so fields it does
 * not set keep their defaults (null, or index 0). The array overloads copy the array into a new
 * ArrayList and delegate to the list versions.
 */
package co.cytero.videoapp.ui.viewmodel.movieinfo;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class SelectedItem {

    public Type getType() {
        return type;
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    public Channel getChannel() {
        return channel;
    }

    public ArrayList<VideoItem> getVideoItems() {
        return videoItems;
    }

    public int getIndex() {
        return index;
    }

    private Type type;
    private VideoItem videoItem;
    private Channel channel;
    private ArrayList<VideoItem> videoItems;
    /**
     * Position of videoItem within videoItems for Episode and Extra; left at 0 for None and Movie.
     */
    private int index;

    public static SelectedItem unselect() {
        // Only type is set; the item, channel and list stay null.
        return builder().setType(Type.None).build();
    }

    public static SelectedItem selectMovie(VideoItem videoItem, Channel channel) {
        return builder().setType(Type.Movie).setVideoItem(videoItem).setChannel(channel).build();
    }

    public static SelectedItem selectEpisode(@NotNull VideoItem[] videoItems, int index, VideoItem videoItem) {
        // Arrays.asList wraps the array and new ArrayList copies it, so later changes to the array
        // do not reach the selection.
        return selectEpisode(new ArrayList<>(Arrays.asList(videoItems)), index, videoItem);
    }

    public static SelectedItem selectEpisode(ArrayList<VideoItem> videoItems, int index, VideoItem videoItem) {
        return builder().setType(Type.Episode).setVideoItems(videoItems).setIndex(index).setVideoItem(videoItem).build();
    }

    public static SelectedItem selectExtra(@NotNull VideoItem[] videoItems, int index, VideoItem videoItem) {
        return selectExtra(new ArrayList<>(Arrays.asList(videoItems)), index, videoItem);
    }

    public static SelectedItem selectExtra(ArrayList<VideoItem> videoItems, int index, VideoItem videoItem) {
        return builder().setType(Type.Extra).setVideoItems(videoItems).setIndex(index).setVideoItem(videoItem).build();
    }

    public enum Type {
        None, Movie, Episode, Extra
    }

    private static SelectedItemBuilder builder() {
        return new SelectedItemBuilder();
    }

    private static class SelectedItemBuilder {
        /**
         * Each builder owns one instance and build() hands out that same object, so setting fields
         * after build would change a selection already returned.
         */
        private final SelectedItem selectedItem = new SelectedItem();

        public SelectedItemBuilder setType(Type type) {
            selectedItem.type = type;
            return this;
        }

        public SelectedItemBuilder setVideoItem(VideoItem videoItem) {
            selectedItem.videoItem = videoItem;
            return this;
        }

        public SelectedItemBuilder setChannel(Channel channel) {
            selectedItem.channel = channel;
            return this;
        }

        public SelectedItemBuilder setVideoItems(ArrayList<VideoItem> videoItems) {
            selectedItem.videoItems = videoItems;
            return this;
        }

        public SelectedItemBuilder setIndex(int index) {
            selectedItem.index = index;
            return this;
        }

        public SelectedItem build() {
            return selectedItem;
        }
    }

}
