/*
 * Fills the cache-repository field of a MainRouterMobileImpl from a Provider. create or the
 * constructor keeps the provider, and injectMembers calls get on it once per injected instance and
 * hands the result to the static setter, which writes the field directly.
 */
package co.cytero.videoapp.ui;

import co.cytero.common.cache.ICacheRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainRouterMobileImpl_MembersInjector
    implements MembersInjector<MainRouterMobileImpl> {
  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  public MainRouterMobileImpl_MembersInjector(
      Provider<ICacheRepository> mCacheRepositoryProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
  }

  public static MembersInjector<MainRouterMobileImpl> create(
      Provider<ICacheRepository> mCacheRepositoryProvider) {
    return new MainRouterMobileImpl_MembersInjector(mCacheRepositoryProvider);
  }

  @Override
  public void injectMembers(MainRouterMobileImpl instance) {
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
  }

  public static void injectMCacheRepository(
      MainRouterMobileImpl instance, ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }
}
