/*
 * Fills ChannelDetailsFragment's two repository fields from Dagger providers. injectMembers asks
 * each provider for a value on every call and assigns it straight to the public field, cache
 * repository first and data repository second. The static inject methods do the same single
 * assignment for callers that already hold a value.
 */
package co.cytero.videoapp.ui.fragment.channeldetails;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelDetailsFragment_MembersInjector implements MembersInjector<ChannelDetailsFragment> {
  /**
   * Held for the injector's lifetime; every injectMembers call invokes get() on both providers
   * again.
   */
  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  public ChannelDetailsFragment_MembersInjector(Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<ChannelDetailsFragment> create(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new ChannelDetailsFragment_MembersInjector(mCacheRepositoryProvider, mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(ChannelDetailsFragment instance) {
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMCacheRepository(ChannelDetailsFragment instance,
      ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(ChannelDetailsFragment instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
