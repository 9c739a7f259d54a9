/*
 * Dagger members injector for VideoInfoPresenter. It holds one provider per dependency, and
 * injectMembers pulls a value from each provider and writes it straight into the presenter's cache
 * repository and data repository fields. The static inject methods let callers set a single field
 * without an injector instance.
 */
package co.cytero.videoapp.ui.fragment.videos.videoinfo;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoInfoPresenter_MembersInjector implements MembersInjector<VideoInfoPresenter> {
  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  public VideoInfoPresenter_MembersInjector(Provider<ICacheRepository> mCacheRepositoryProvider, Provider<IDataRepository> mDataRepositoryProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<VideoInfoPresenter> create(Provider<ICacheRepository> mCacheRepositoryProvider, Provider<IDataRepository> mDataRepositoryProvider) {
    return new VideoInfoPresenter_MembersInjector(mCacheRepositoryProvider, mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(VideoInfoPresenter instance) {
    // Fields are assigned directly, so they must not be private in VideoInfoPresenter; the cache
    // repository is set before the data repository.
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMCacheRepository(VideoInfoPresenter instance,
      ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(VideoInfoPresenter instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
