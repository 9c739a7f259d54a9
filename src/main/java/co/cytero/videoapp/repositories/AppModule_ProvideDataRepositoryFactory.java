/*
 * Builds IDataRepository objects from a cache-repository provider and a context provider,
 * forwarding both to AppModule.provideDataRepository. The factory only resolves its inputs and
 * calls the module; it stores nothing between calls.
 */
package co.cytero.videoapp.repositories;

import android.content.Context;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideDataRepositoryFactory implements Factory<IDataRepository> {
  private final Provider<ICacheRepository> cacheRepositoryProvider;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideDataRepositoryFactory(
      Provider<ICacheRepository> cacheRepositoryProvider, Provider<Context> contextProvider) {
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public IDataRepository get() {
    // The cache repository is resolved before the context, matching the module's parameter order.
    // Each get constructs a new DataRepository, and a null result throws NullPointerException with
    // the message shown.
    return Preconditions.checkNotNull(
        AppModule.provideDataRepository(cacheRepositoryProvider.get(), contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IDataRepository> create(
      Provider<ICacheRepository> cacheRepositoryProvider, Provider<Context> contextProvider) {
    return new AppModule_ProvideDataRepositoryFactory(cacheRepositoryProvider, contextProvider);
  }

  /** Proxies {@link AppModule#provideDataRepository(ICacheRepository, Context)}. */
  public static IDataRepository proxyProvideDataRepository(
      ICacheRepository cacheRepository, Context context) {
    return AppModule.provideDataRepository(cacheRepository, context);
  }
}
