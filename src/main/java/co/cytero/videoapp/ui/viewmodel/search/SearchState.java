/*
 * Mutable snapshot that SearchRepository fills and emits: active flag, filter type and query,
 * visible items, last page size, and whether observers should replace their list. LoadingState
 * lists the paging stages, with helpers grouping the running and failed ones; FilterType lists the
 * four result kinds.
 */
package co.cytero.videoapp.ui.viewmodel.search;

import co.cytero.core.api.model.VideoItem;

import java.util.ArrayList;

public class SearchState {


    /**
     * videoItems must be non-null here because its size is read; it defaults to EMPTY_LIST.
     */
    @Override
    public String toString() {
        return "SearchState{" +
                "activeState=" + activeState +
                ", filterType=" + filterType +
                ", filterQuery='" + filterQuery + '\'' +
                ", resetVideosRequested=" + resetVideosRequested +
                ", def=" + def +
                ", lastReceivedCount=" + lastReceivedCount +
                ", videoItemsSize=" + videoItems.size() +
                ", videoItems=" + videoItems +
                '}';
    }

    /**
     * In SearchRepository's use, LOADING and FIRST_PAGE_LOADED belong to offset 0, LOADING_MORE
     * and MORE_PAGE_LOADED to later offsets, FULLY_LOADED to an empty page, and each FAILED value
     * to a failure at offset 0 or later.
     */
    public enum LoadingState {

        IDLE,

        LOADING, FIRST_PAGE_LOADED,
        LOADING_MORE, MORE_PAGE_LOADED, FULLY_LOADED,
        FAILED_LOAD_FIRST, FAILED_LOAD_MORE;

        public boolean isLoading() {
            switch (this) {
                case LOADING:
                case LOADING_MORE:
                    return true;
            }
            return false;
        }

        public boolean isFailed() {
            switch (this) {
                case FAILED_LOAD_FIRST:
                case FAILED_LOAD_MORE:
                    return true;
            }
            return false;
        }
    }

    public enum FilterType {

        MOVIES,
        VIDEOS,
        SCENES,
        SERIES

    }


    private boolean activeState;
    private FilterType filterType = FilterType.MOVIES;
    private String filterQuery = "";
    private boolean resetVideosRequested;
    /**
     * Starts true and turns false the first time setFilterQuery gets a different query; nothing
     * sets it back, so only a new SearchState starts true again.
     */
    private boolean def = true;
    private int lastReceivedCount = 0;


    /**
     * One shared empty list used as the default and for filters with nothing cached, so many
     * states may hold this same instance.
     */
    public static final ArrayList<VideoItem> EMPTY_LIST = new ArrayList<>(0);
    private ArrayList<VideoItem> videoItems = EMPTY_LIST;

    public void setResetVideosRequested(boolean resetVideosRequested) {
        this.resetVideosRequested = resetVideosRequested;
    }

    public boolean isResetVideosRequested() {
        return resetVideosRequested;
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public void setFilterQuery(String filterQuery) {
        if (!this.filterQuery.equals(filterQuery)) {
            def = false;
        }
        this.filterQuery = filterQuery;
    }

    public void setVideoItems(ArrayList<VideoItem> videoItems) {
        this.videoItems = videoItems;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public String getFilterQuery() {
        return filterQuery;
    }

    public ArrayList<VideoItem> getVideoItems() {
        return videoItems;
    }

    public boolean isActiveState() {
        return activeState;
    }

    public boolean isDef() {
        return def;
    }

    public void setLastReceivedCount(Integer lastReceivedCount) {
        // A null count, as from a cache miss, is stored as 0.
        this.lastReceivedCount = lastReceivedCount != null ? lastReceivedCount : 0;
    }

    public int getLastReceivedCount() {
        return lastReceivedCount;
    }


}
