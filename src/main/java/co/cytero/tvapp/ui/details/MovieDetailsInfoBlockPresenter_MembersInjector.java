/*
 * Dagger members injector that fills the presenter's history-progress and cache repository fields.
 * injectMembers calls get() on each provider once per injection and passes the result to a static
 * helper that assigns the field directly. The helpers can also be called on their own with ready
 * instances. Because the fields are assigned from this class, they must be visible within the
 * package.
 */
package co.cytero.tvapp.ui.details;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MovieDetailsInfoBlockPresenter_MembersInjector
        implements MembersInjector<MovieDetailsInfoBlockPresenter> {

    /**
     * get() is called on every injectMembers call, so whether each injection receives a new or a
     * shared instance depends on the provider.
     */
    private final Provider<IHistoryProgressRepository> mHistoryProgressRepositoryProvider;
    private final Provider<ICacheRepository> mCacheRepositoryProvider;

    public MovieDetailsInfoBlockPresenter_MembersInjector(
            Provider<IHistoryProgressRepository> mHistoryProgressRepositoryProvider,
            Provider<ICacheRepository> mCacheRepositoryProvider) {
        this.mHistoryProgressRepositoryProvider = mHistoryProgressRepositoryProvider;
        this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    }

    /**
     * Static factory that does the same as calling the constructor.
     */
    public static MembersInjector<MovieDetailsInfoBlockPresenter> create(
            Provider<IHistoryProgressRepository> mHistoryProgressRepositoryProvider,
            Provider<ICacheRepository> mCacheRepositoryProvider) {
        return new MovieDetailsInfoBlockPresenter_MembersInjector(
                mHistoryProgressRepositoryProvider, mCacheRepositoryProvider);
    }

    @Override
    public void injectMembers(MovieDetailsInfoBlockPresenter instance) {
        // The history repository is fetched and assigned first, then the cache repository.
        injectMHistoryProgressRepository(instance, mHistoryProgressRepositoryProvider.get());
        injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    }

    public static void injectMHistoryProgressRepository(
            MovieDetailsInfoBlockPresenter instance,
            IHistoryProgressRepository mHistoryProgressRepository) {
        instance.mHistoryProgressRepository = mHistoryProgressRepository;
    }

    public static void injectMCacheRepository(
            MovieDetailsInfoBlockPresenter instance,
            ICacheRepository mCacheRepository) {
        instance.mCacheRepository = mCacheRepository;
    }
}
