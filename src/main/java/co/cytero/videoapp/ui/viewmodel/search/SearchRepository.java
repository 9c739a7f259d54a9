/*
 * Holds the search feature's state and results, caching items, last page size and loading state
 * per filter type and query. setFilterType, setFilterQuery and the mode switches change one shared
 * SearchState object, rebuild its visible list from the cache, then push it through
 * BehaviorSubjects that replay the latest value to new subscribers. loadData asks SearchHelper for
 * the next page, using the visible list size as offset. The helper's callbacks merge each page
 * into the cache and re-emit. Entering the active mode or changing type while active also reports
 * a screen view.
 */
package co.cytero.videoapp.ui.viewmodel.search;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.Analytics;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.viewmodel.search.SearchState.FilterType;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class SearchRepository implements ISearchRepository {

    private SearchState searchState = new SearchState();
    /**
     * Starts IDLE; only ACTIVE marks the SearchState as active, which loadData requires before it
     * queries.
     */
    private BehaviorSubject<SearchRepository.FeatureState> featureState = BehaviorSubject.createDefault(SearchRepository.FeatureState.IDLE);
    private BehaviorSubject<SearchState.LoadingState> loadingState = BehaviorSubject.createDefault(SearchState.LoadingState.IDLE);
    /**
     * Emits the same SearchState object each time until idle() replaces it, so subscribers see
     * later changes to an instance they already received.
     */
    private BehaviorSubject<SearchState> searchStateSubject = BehaviorSubject.createDefault(searchState);
    private final SearchHelper searchHelper;

    /**
     * The three maps share FilterKey keys, so returning to an earlier type and query shows its
     * cached items and loading state; idle() clears all three.
     */
    private HashMap<FilterKey, ArrayList<VideoItem>> receivedVideoItems = new HashMap<>();
    private HashMap<FilterKey, Integer> lastReceivedCount = new HashMap<>();
    private HashMap<FilterKey, SearchState.LoadingState> loadingStates = new HashMap<>();

    private FilterType defaultFilterType = FilterType.MOVIES;
    /**
     * Key used on the last list refresh; a different key on the next refresh requests a reset.
     * idle() does not clear it.
     */
    private FilterKey prevFilterKey = null;

    @Override
    public Observable<SearchState.LoadingState> onLoadingStateChanged() {
        // Subscribers get consecutive equal values only once, though the subject itself receives
        // every onNext.
        return loadingState.distinctUntilChanged();
    }

    @Override
    public Observable<SearchState> onSearchState() {
        return searchStateSubject;
    }

    @Override
    public Observable<FeatureState> onFeatureStateChanged() {
        return featureState.distinctUntilChanged();
    }

    @Inject
    public SearchRepository(Context context) {

        // Callbacks carry the type, query and offset of their own request, so results are stored
        // under that key even if the filter has changed since.
        searchHelper = new SearchHelper(context, new SearchHelper.SearchListener() {

            @Override
            public void onSearchSuccess(@NotNull ArrayList<VideoItem> videoItems, int offset, FilterType filterType, String query) {
                setVideoItemsReceived(query, offset, filterType, videoItems);
            }

            @Override
            public void onSearchFail(@NotNull Throwable t, int offset, FilterType filterType, String query) {
                setItemReceivingFailed(query, offset, filterType);
                AlertHelper.toast(context, R.string.error_request_failed);
            }
        });

        // The subject replays its current value, so this fires at once with an inactive state,
        // which the filter drops. Afterwards a screen view is reported when the state becomes
        // active or the type changes while active; e.g. going active on SERIES reports
        // SEARCH_SERIES, and a later query change on SERIES reports nothing.
        onSearchState()
                .map(state -> new Pair<>(state.isActiveState(), state.getFilterType()))
                .distinctUntilChanged((pair, pair2) -> {
                    // == on the boxed Boolean holds because autoboxing yields Boolean.valueOf's
                    // two shared instances, and enum values compare by identity.
                    return pair.first == pair2.first && pair.second == pair2.second;
                })
                .filter((Pair<Boolean, FilterType> p) -> p.first)
                .map((Pair<Boolean, FilterType> p) -> p.second)
                .map(filterType -> {
                    switch (filterType) {
                        case MOVIES:
                            return Screen.SEARCH_MOVIES;
                        case VIDEOS:
                            return Screen.SEARCH_VIDEOS;
                        case SERIES:
                            return Screen.SEARCH_SERIES;
                        case SCENES:
                            return Screen.SEARCH_MOMENTS;
                    }
                    return null;
                })
                .subscribe(searchScreen -> AnalyticsHelper.INSTANCE.goingToScreen(new ScreenSelection(searchScreen)));
    }

    @Override
    public boolean isIdle() {
        return featureState.getValue() == SearchRepository.FeatureState.IDLE;
    }

    @Override
    public boolean isActive() {
        return featureState.getValue() == SearchRepository.FeatureState.ACTIVE;
    }

    @Override
    public boolean isWaiting() {
        return featureState.getValue() == SearchRepository.FeatureState.WAITING_ACTIVE;
    }


    @Override
    public void idle() {
        setFeatureState(SearchRepository.FeatureState.IDLE);

        // setFeatureState above wrote to the old state; the new one starts with activeState false,
        // matching IDLE, an empty query and the current default type.
        searchState = new SearchState();
        searchState.setFilterType(defaultFilterType);

        receivedVideoItems.clear();
        lastReceivedCount.clear();
        loadingStates.clear();

        // The current key reports IDLE here because loadingStates was just cleared.
        refreshBySearchState();
    }

    @Override
    public void active() {
        setFeatureState(SearchRepository.FeatureState.ACTIVE);

        refreshBySearchState();
    }

    @Override
    public void waiting() {
        setFeatureState(SearchRepository.FeatureState.WAITING_ACTIVE);

        refreshBySearchState();
    }


    public enum FeatureState {
        IDLE, ACTIVE, WAITING_ACTIVE
    }

    private void setFeatureState(SearchRepository.FeatureState featureState) {
        // WAITING_ACTIVE and IDLE both clear activeState, so loadData requests nothing until
        // active() is called.
        searchState.setActiveState(FeatureState.ACTIVE == featureState);
        this.featureState.onNext(featureState);
    }

    /**
     * Cache key: two keys are equal when both type and query match, nulls included, and hashCode
     * uses the same fields so HashMap lookups agree with equals.
     */
    private class FilterKey {

        FilterType filterType;
        String filterQuery;

        public FilterKey(FilterType filterType, String filterQuery) {
            this.filterType = filterType;
            this.filterQuery = filterQuery;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FilterKey filterKey = (FilterKey) o;

            if (filterType != null ? !filterType.equals(filterKey.filterType) : filterKey.filterType != null)

                return false;
            return filterQuery != null ? filterQuery.equals(filterKey.filterQuery) : filterKey.filterQuery == null;

        }

        @Override
        public int hashCode() {
            int result = filterType != null ? filterType.hashCode() : 0;
            result = 31 * result + (filterQuery != null ? filterQuery.hashCode() : 0);
            return result;
        }
    }

    /**
     * Copies the cache entry for the current type and query into searchState. resetVideosRequested
     * is set when the caller asks or the key differs from the previous refresh. With nothing
     * cached, the shared empty list is shown and lastReceivedCount becomes 0. The cached list is
     * set by reference, so later appends to it show through the state.
     */
    private void refreshVideoItemsList(boolean refreshListRequested) {
        FilterKey newFilterKey = new FilterKey(searchState.getFilterType(), searchState.getFilterQuery());
        if (refreshListRequested || prevFilterKey == null || !prevFilterKey.equals(newFilterKey)) {
            searchState.setResetVideosRequested(true);
        } else {
            searchState.setResetVideosRequested(false);
        }
        searchState.setLastReceivedCount(lastReceivedCount.get(newFilterKey));
        prevFilterKey = newFilterKey;

        ArrayList<VideoItem> videoItems = receivedVideoItems.get(newFilterKey);
        if (videoItems != null) {
            searchState.setVideoItems(videoItems);
        } else {
            searchState.setVideoItems(SearchState.EMPTY_LIST);
        }
    }

    @Override
    public void setFilterType(FilterType filterType) {
        // Compared before the assignment; setting the same type again only re-emits and does not
        // load.
        boolean listRefreshRequested = filterType != searchState.getFilterType();

        searchState.setFilterType(filterType);

        refreshVideoItemsList(listRefreshRequested);

        refreshBySearchState();

        if (listRefreshRequested) {
            loadData();
        }
    }

    @Override
    public void setDefaultFilterType(FilterType filterType) {
        defaultFilterType = filterType;
        // Stored for idle(), which restores this type, and applied now.
        setFilterType(defaultFilterType);
    }

    @Override
    public void setFilterQuery(String filterQuery) {
        // filterQuery must not be null, since equals is called on it.
        boolean listRefreshRequested = !filterQuery.equals(searchState.getFilterQuery());

        searchState.setFilterQuery(filterQuery);

        refreshVideoItemsList(listRefreshRequested);

        refreshBySearchState();

        if (listRefreshRequested) {
            // loadData uses the size of the list just restored as offset, so a query with cached
            // items fetches the page after them rather than the first page again.
            loadData();
        }
    }

    private SearchState.LoadingState getCurrentSearchLoadingState() {
        FilterKey key = new FilterKey(searchState.getFilterType(), searchState.getFilterQuery());
        // A missing key is stored as IDLE, so this lookup also fills the map.
        SearchState.LoadingState loadingState = loadingStates.get(key);
        if (loadingState == null) {
            loadingState = SearchState.LoadingState.IDLE;
            loadingStates.put(key, loadingState);
        }
        return loadingState;
    }

    private void setItemReceivingStarted(String filterQuery, int offset, FilterType filterType) {
        FilterKey key = new FilterKey(filterType, filterQuery);
        // Offset 0 marks a first page, any other offset a further page.
        loadingStates.put(key, offset == 0 ? SearchState.LoadingState.LOADING : SearchState.LoadingState.LOADING_MORE);
        // Emits the state of the filter now shown, which may differ from key when the request
        // belongs to an earlier filter.
        loadingState.onNext(getCurrentSearchLoadingState());
    }

    private void setItemReceivingFailed(String filterQuery, int offset, FilterType filterType) {
        FilterKey key = new FilterKey(filterType, filterQuery);

        // A failed key stays failed: loadData returns early for it until idle() clears
        // loadingStates.
        loadingStates.put(key, offset == 0 ? SearchState.LoadingState.FAILED_LOAD_FIRST : SearchState.LoadingState.FAILED_LOAD_MORE);
        loadingState.onNext(getCurrentSearchLoadingState());
    }

    private void setVideoItemsReceived(String filterQuery, int currentSize, FilterType filterType, ArrayList<VideoItem> loadedVideoItems) {
        DPLog.d("loadedData filterType = %s, filterQuery = %s,  size = %s", filterType, filterQuery, loadedVideoItems.size());
        FilterKey key = new FilterKey(filterType, filterQuery);

        ArrayList<VideoItem> videoItems = receivedVideoItems.get(key);
        lastReceivedCount.put(key, loadedVideoItems.size());
        // currentSize is the request offset. A page is appended only when the cached list holds
        // exactly that many items; otherwise the page replaces the cache. E.g. cache 20, offset
        // 20, page of 20 gives 40; cache 20 with offset 0 gives only the new page.
        if (videoItems == null || videoItems.size() != currentSize) {
            videoItems = loadedVideoItems;
        } else {
            videoItems.addAll(loadedVideoItems);
        }

        receivedVideoItems.put(key, videoItems);

        // An empty page marks the key FULLY_LOADED even on the first request; otherwise offset 0
        // gives FIRST_PAGE_LOADED and any other offset MORE_PAGE_LOADED.
        loadingStates.put(key, loadedVideoItems.size() == 0 ? SearchState.LoadingState.FULLY_LOADED : currentSize == 0 ? SearchState.LoadingState.FIRST_PAGE_LOADED : SearchState.LoadingState.MORE_PAGE_LOADED);

        // Refreshes from the current filter, not key, so a late response for another filter only
        // fills the cache; a first page requests a reset.
        refreshVideoItemsList(currentSize == 0);
        refreshBySearchState();
    }

    @Override
    public void refreshBySearchState() {
        DPLog.dtrace(4, "Refresh by search state called");

        loadingState.onNext(getCurrentSearchLoadingState());
        searchStateSubject.onNext(searchState);
    }

    @Override
    public void loadData() {
        SearchState.LoadingState currentSearchLoadingState = getCurrentSearchLoadingState();
        // Returns while a request is running, after a failure, or once an empty page has arrived,
        // so repeated calls do not start another request for the same key.
        if (currentSearchLoadingState.isLoading() || currentSearchLoadingState.isFailed() || currentSearchLoadingState == SearchState.LoadingState.FULLY_LOADED)
            return;

        String filterQuery = searchState.getFilterQuery();

        // Nothing is requested for an empty query or outside ACTIVE mode, and the loading state is
        // left as it was.
        if (!TextUtils.isEmpty(filterQuery) && isActive()) {

            FilterType filterType = searchState.getFilterType();
            int currentSize = searchState.getVideoItems().size();
            // Marked as loading before the query, so a call made while the request runs is stopped
            // by the guard above.
            setItemReceivingStarted(filterQuery, currentSize, filterType);

            DPLog.dtrace(4, "loadData filterType = %s, filterQuery = %s,  currentSize = %s", filterType, filterQuery, currentSize);
            searchHelper.query(filterType, filterQuery, currentSize);
            Analytics.sendSearchEvent(getSearchActionByFilterType(filterType), filterQuery);
        }
    }

    /**
     * Analytics label for a filter; SCENES is sent as Moments, matching the SEARCH_MOMENTS screen
     * chosen in the constructor.
     */
    private String getSearchActionByFilterType(FilterType filterType) {
        switch (filterType) {
            case MOVIES:
                return "Movies";
            case VIDEOS:
                return "Videos";
            case SERIES:
                return "Series";
            case SCENES:
                return "Moments";
        }

        return null;
    }
}
