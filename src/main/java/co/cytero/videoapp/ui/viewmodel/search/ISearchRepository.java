/*
 * Declares the search feature's contract: streams for loading progress, the current search state
 * and the feature mode, plus commands to switch mode, change filter type or query, re-emit state
 * and request the next page.
 */
package co.cytero.videoapp.ui.viewmodel.search;

import io.reactivex.Observable;

public interface ISearchRepository {

    Observable<SearchState.LoadingState> onLoadingStateChanged();

    Observable<SearchState> onSearchState();

    Observable<SearchRepository.FeatureState> onFeatureStateChanged();

    boolean isIdle();

    boolean isActive();

    boolean isWaiting();

    void idle();

    void active();

    void waiting();

    void setFilterType(SearchState.FilterType filterType);

    void setDefaultFilterType(SearchState.FilterType filterType);

    void setFilterQuery(String filterQuery);

    void refreshBySearchState();

    void loadData();

}
