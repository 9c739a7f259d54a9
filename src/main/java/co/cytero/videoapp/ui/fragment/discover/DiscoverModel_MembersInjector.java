/*
 * Fills DiscoverModel's cache repository field from a Provider. injectMembers takes one instance
 * from the provider per call and assigns it directly, so the field must be visible to this class.
 * The static create and injectMCacheRepository methods allow building the injector or injecting a
 * given repository without holding one.
 */
package co.cytero.videoapp.ui.fragment.discover;

import co.cytero.common.cache.ICacheRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked", 
    "rawtypes"
})
public final class DiscoverModel_MembersInjector implements MembersInjector<DiscoverModel> {
  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  public DiscoverModel_MembersInjector(Provider<ICacheRepository> mCacheRepositoryProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
  }

  public static MembersInjector<DiscoverModel> create(
      Provider<ICacheRepository> mCacheRepositoryProvider) {
    return new DiscoverModel_MembersInjector(mCacheRepositoryProvider);
  }

  @Override
  public void injectMembers(DiscoverModel instance) {
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
  }

  public static void injectMCacheRepository(
      DiscoverModel instance, ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }
}
