/*
 * Fills the three @Inject fields of VideoConsumptionExampleFragment for Dagger. The constructor,
 * or create, stores one Provider per field. On every call, injectMembers asks each provider for an
 * instance in the order ads manager, cache repository, data repository, and assigns each one
 * through the matching static method. The static methods can also set a single field directly.
 * Because the fields are written straight into the instance, they must stay visible to this
 * package and non-final.
 */
package co.cytero.tvapp.ui;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.videoapp.ads.IAdsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoConsumptionExampleFragment_MembersInjector implements MembersInjector<VideoConsumptionExampleFragment> {
  private final Provider<IAdsManager> mAdsManagerProvider;

  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  public VideoConsumptionExampleFragment_MembersInjector(
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    this.mAdsManagerProvider = mAdsManagerProvider;
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<VideoConsumptionExampleFragment> create(
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new VideoConsumptionExampleFragment_MembersInjector(
        mAdsManagerProvider, mCacheRepositoryProvider, mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(VideoConsumptionExampleFragment instance) {
    // Each call asks the providers anew; whether the same instances come back depends on how they
    // are scoped.
    injectMAdsManager(instance, mAdsManagerProvider.get());
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }
  public static void injectMAdsManager(VideoConsumptionExampleFragment instance,
      IAdsManager mAdsManager) {
    instance.mAdsManager = mAdsManager;
  }    public static void injectMCacheRepository(VideoConsumptionExampleFragment instance,
      ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }    public static void injectMDataRepository(VideoConsumptionExampleFragment instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
