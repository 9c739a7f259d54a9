/*
 * Fills the two repository fields of a ChannelRowsFragment from providers. injectMembers asks each
 * provider for a value and assigns it through a static helper, the cache repository first and then
 * the data repository. The static create method and helpers let callers build an injector or set a
 * single field without holding an injector.
 */
package co.cytero.tvapp.ui.fragments;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelRowsFragment_MembersInjector implements MembersInjector<ChannelRowsFragment> {
  private final Provider<ICacheRepository> mCacheRepositoryProvider;
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public ChannelRowsFragment_MembersInjector(Provider<ICacheRepository> mCacheRepositoryProvider, Provider<IDataRepository> mDataRepositoryProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<ChannelRowsFragment> create(Provider<ICacheRepository> mCacheRepositoryProvider, Provider<IDataRepository> mDataRepositoryProvider) {
    return new ChannelRowsFragment_MembersInjector(mCacheRepositoryProvider, mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(ChannelRowsFragment instance) {
    // Both providers are queried on every call; whether they return shared instances is up to the
    // providers.
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  /**
   * Writes the public field directly, with no null check.
   */
  public static void injectMCacheRepository(ChannelRowsFragment instance, ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(ChannelRowsFragment instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
