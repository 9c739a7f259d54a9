/*
 * Injects MovieEpisodesFragment's two dependencies. injectMembers takes one value from each
 * provider and assigns cacheRepository, then mDataRepository. It does this through the static
 * helpers, which can also set a single field directly. create builds the same injector as the
 * constructor.
 */
package co.cytero.videoapp.ui.fragment;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MovieEpisodesFragment_MembersInjector implements MembersInjector<MovieEpisodesFragment> {
  private final Provider<ICacheRepository> cacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  public MovieEpisodesFragment_MembersInjector(Provider<ICacheRepository> cacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<MovieEpisodesFragment> create(
      Provider<ICacheRepository> cacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new MovieEpisodesFragment_MembersInjector(cacheRepositoryProvider, mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(MovieEpisodesFragment instance) {
    // Each injectMembers call invokes get() on both providers, and whether that yields a new
    // object depends on the provider.
    injectCacheRepository(instance, cacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectCacheRepository(MovieEpisodesFragment instance,
      ICacheRepository cacheRepository) {
    instance.cacheRepository = cacheRepository;
  }

  public static void injectMDataRepository(MovieEpisodesFragment instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
