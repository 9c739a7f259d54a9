/*
 * Dagger factory that builds a PrepareManager by taking an IDataRepository and an ICacheRepository
 * from their providers and passing both to AppModule.providePrepareManager. Each get() call asks
 * both providers again, so whether the two repositories are shared between results depends on how
 * those providers are bound.
 */
package co.cytero.videoapp.repositories;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.PrepareManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePrepareManagerFactory implements Factory<PrepareManager> {
  private final Provider<IDataRepository> dataRepositoryProvider;

  private final Provider<ICacheRepository> cacheRepositoryProvider;

  public AppModule_ProvidePrepareManagerFactory(Provider<IDataRepository> dataRepositoryProvider,
      Provider<ICacheRepository> cacheRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
  }

  @Override
  public PrepareManager get() {
    // The data repository is fetched before the cache repository, and a null from the module
    // method fails here with the message below instead of reaching the caller.
    return Preconditions.checkNotNull(
        AppModule.providePrepareManager(dataRepositoryProvider.get(), cacheRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PrepareManager> create(
      Provider<IDataRepository> dataRepositoryProvider,
      Provider<ICacheRepository> cacheRepositoryProvider) {
    return new AppModule_ProvidePrepareManagerFactory(dataRepositoryProvider, cacheRepositoryProvider);
  }

  /** Proxies {@link AppModule#providePrepareManager(IDataRepository, ICacheRepository)}. */
  public static PrepareManager proxyProvidePrepareManager(IDataRepository dataRepository,
      ICacheRepository cacheRepository) {
    // Takes the repositories directly and skips the null check, so whatever the module method
    // returns is passed back unchanged.
    return AppModule.providePrepareManager(dataRepository, cacheRepository);
  }
}
