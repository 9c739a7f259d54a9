/*
 * Fills the three dependency fields of a DataProvider from Dagger providers. injectMembers asks
 * each provider for an instance in a fixed order: data repository, cache repository, then ads
 * manager. It passes each instance to the matching static setter, which writes the field directly,
 * so those fields must be visible from this package. Each injection calls get() again, so whether
 * two DataProviders share an instance depends on how each provider is scoped.
 */
package co.cytero.videoapp.data;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.videoapp.ads.IAdsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataProvider_MembersInjector implements MembersInjector<DataProvider> {
  private final Provider<IDataRepository> mDataRepositoryProvider;
  private final Provider<ICacheRepository> mCacheRepositoryProvider;
  private final Provider<IAdsManager> mAdsManagerProvider;

  public DataProvider_MembersInjector(
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IAdsManager> mAdsManagerProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mAdsManagerProvider = mAdsManagerProvider;
  }

  public static MembersInjector<DataProvider> create(
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IAdsManager> mAdsManagerProvider) {
    return new DataProvider_MembersInjector(
        mDataRepositoryProvider, mCacheRepositoryProvider, mAdsManagerProvider);
  }

  @Override
  public void injectMembers(DataProvider instance) {
    // If a provider throws here, injection stops partway and the later fields stay unset.
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMAdsManager(instance, mAdsManagerProvider.get());
  }

  public static void injectMDataRepository(
      DataProvider instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectMCacheRepository(
      DataProvider instance, ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMAdsManager(DataProvider instance, IAdsManager mAdsManager) {
    instance.mAdsManager = mAdsManager;
  }
}
