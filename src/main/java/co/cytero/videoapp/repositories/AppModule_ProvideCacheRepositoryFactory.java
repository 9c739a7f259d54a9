/*
 * Builds ICacheRepository objects by passing the current Context from contextProvider into
 * AppModule.provideCacheRepository. Because it holds that provider, create makes a new factory on
 * each call.
 */
package co.cytero.videoapp.repositories;

import android.content.Context;

import co.cytero.common.cache.ICacheRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideCacheRepositoryFactory implements Factory<ICacheRepository> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideCacheRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ICacheRepository get() {
    // The context is fetched on every get, and each call constructs a new CacheRepository; a null
    // return throws instead of reaching callers.
    return Preconditions.checkNotNull(
        AppModule.provideCacheRepository(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ICacheRepository> create(Provider<Context> contextProvider) {
    return new AppModule_ProvideCacheRepositoryFactory(contextProvider);
  }

  /** Proxies {@link AppModule#provideCacheRepository(Context)}. */
  public static ICacheRepository proxyProvideCacheRepository(Context context) {
    return AppModule.provideCacheRepository(context);
  }
}
