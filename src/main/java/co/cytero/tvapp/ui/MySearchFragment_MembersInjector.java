/*
 * Sets MySearchFragment's cache repository from a provider, asking it for a value on every
 * injectMembers call; the direct write needs the field to stay public.
 */
package co.cytero.tvapp.ui;

import co.cytero.common.cache.ICacheRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MySearchFragment_MembersInjector implements MembersInjector<MySearchFragment> {
  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  public MySearchFragment_MembersInjector(Provider<ICacheRepository> mCacheRepositoryProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
  }

  /**
   * Static shortcut for the constructor.
   */
  public static MembersInjector<MySearchFragment> create(
      Provider<ICacheRepository> mCacheRepositoryProvider) {
    return new MySearchFragment_MembersInjector(mCacheRepositoryProvider);
  }

  @Override
  public void injectMembers(MySearchFragment instance) {
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
  }

  public static void injectMCacheRepository(
      MySearchFragment instance, ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }
}
