/*
 * Dagger members injector for AppLoader: injectMembers takes a value from the provider on each
 * call and passes it to the static injectCacheRepository, which writes the cacheRepository field
 * directly.
 */
package co.cytero.videoapp.util;

import co.cytero.common.cache.ICacheRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppLoader_MembersInjector implements MembersInjector<AppLoader> {
  private final Provider<ICacheRepository> cacheRepositoryProvider;

  public AppLoader_MembersInjector(Provider<ICacheRepository> cacheRepositoryProvider) {
    this.cacheRepositoryProvider = cacheRepositoryProvider;
  }

  public static MembersInjector<AppLoader> create(
      Provider<ICacheRepository> cacheRepositoryProvider) {
    return new AppLoader_MembersInjector(cacheRepositoryProvider);
  }

  @Override
  public void injectMembers(AppLoader instance) {
    // Whether repeated injections share one repository depends on the provider's scope.
    injectCacheRepository(instance, cacheRepositoryProvider.get());
  }

  public static void injectCacheRepository(
      AppLoader instance, ICacheRepository cacheRepository) {
    instance.cacheRepository = cacheRepository;
  }
}
