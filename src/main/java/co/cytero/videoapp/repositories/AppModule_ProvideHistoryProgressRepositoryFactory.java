/*
 * Builds IHistoryProgressRepository objects by resolving a Context and an ICacheRepository and
 * handing them to AppModule.provideHistoryProgressRepository. Unlike the data repository factory,
 * the context comes first here: the fields, constructor, create and proxy all follow that module
 * method's parameter order.
 */
package co.cytero.videoapp.repositories;

import android.content.Context;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideHistoryProgressRepositoryFactory
    implements Factory<IHistoryProgressRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<ICacheRepository> cacheRepositoryProvider;

  public AppModule_ProvideHistoryProgressRepositoryFactory(
      Provider<Context> contextProvider, Provider<ICacheRepository> cacheRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
  }

  @Override
  public IHistoryProgressRepository get() {
    // Both providers are asked on every get, context first. Each call returns a new repository,
    // and a null from the module throws instead of being returned.
    return Preconditions.checkNotNull(
        AppModule.provideHistoryProgressRepository(
            contextProvider.get(), cacheRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IHistoryProgressRepository> create(
      Provider<Context> contextProvider, Provider<ICacheRepository> cacheRepositoryProvider) {
    return new AppModule_ProvideHistoryProgressRepositoryFactory(
        contextProvider, cacheRepositoryProvider);
  }

  /**
   * Proxies {@link AppModule#provideHistoryProgressRepository(Context, ICacheRepository)}.
   */
  public static IHistoryProgressRepository proxyProvideHistoryProgressRepository(
      Context appContext, ICacheRepository cacheRepository) {
    // The proxy skips the null check that get applies, so a null from the module would reach the
    // caller.
    return AppModule.provideHistoryProgressRepository(appContext, cacheRepository);
  }
}
