/*
 * Injects MainActivity's dependencies by assigning them straight into its fields, using one
 * javax.inject Provider per dependency. The injector is built with eight providers, through the
 * constructor or the static create factory, and injectMembers is then called on a MainActivity to
 * fill its fields. The static inject methods each do a single assignment and can also be called on
 * their own; because they write the fields directly, those fields must be reachable from this
 * package.
 */
package co.cytero.videoapp;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.PrepareManager;
import co.cytero.core.BaseActivity_MembersInjector;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.repositories.IOrientationRepository;
import co.cytero.videoapp.repositories.IPlaybackRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.viewmodel.search.ISearchRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Each provider is kept for the injector's lifetime and asked for a value on every injectMembers
   * call, so whether an activity gets a fresh or a shared object depends on how that provider is
   * bound.
   */
  private final Provider<IOrientationRepository> orientationRepositoryProvider;

  private final Provider<IAdsManager> mAdsManagerProvider;

  private final Provider<ISearchRepository> searchRepositoryProvider;

  private final Provider<IHistoryProgressRepository> historyProgressRepositoryProvider;

  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<PrepareManager> mPrepareManagerProvider;

  private final Provider<IPlaybackRepository> mPlaybackRepositoryProvider;

  public MainActivity_MembersInjector(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<ISearchRepository> searchRepositoryProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<PrepareManager> mPrepareManagerProvider,
      Provider<IPlaybackRepository> mPlaybackRepositoryProvider) {
    this.orientationRepositoryProvider = orientationRepositoryProvider;
    this.mAdsManagerProvider = mAdsManagerProvider;
    this.searchRepositoryProvider = searchRepositoryProvider;
    this.historyProgressRepositoryProvider = historyProgressRepositoryProvider;
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.mPrepareManagerProvider = mPrepareManagerProvider;
    this.mPlaybackRepositoryProvider = mPlaybackRepositoryProvider;
  }

  /**
   * Static factory that returns the injector typed as the MembersInjector interface; the arguments
   * pass through to the constructor in the same order.
   */
  public static MembersInjector<MainActivity> create(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<ISearchRepository> searchRepositoryProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<PrepareManager> mPrepareManagerProvider,
      Provider<IPlaybackRepository> mPlaybackRepositoryProvider) {
    return new MainActivity_MembersInjector(orientationRepositoryProvider, mAdsManagerProvider,
        searchRepositoryProvider, historyProgressRepositoryProvider, mCacheRepositoryProvider,
        mDataRepositoryProvider, mPrepareManagerProvider, mPlaybackRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The orientation repository is set through BaseActivity_MembersInjector rather than a method
    // here, and it is assigned first, before MainActivity's own fields.
    BaseActivity_MembersInjector.injectOrientationRepository(instance,
        orientationRepositoryProvider.get());
    // The remaining fields are assigned one after another; if a provider throws, injection stops
    // and the later fields stay unset.
    injectMAdsManager(instance, mAdsManagerProvider.get());
    injectSearchRepository(instance, searchRepositoryProvider.get());
    injectHistoryProgressRepository(instance, historyProgressRepositoryProvider.get());
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectMPrepareManager(instance, mPrepareManagerProvider.get());
    injectMPlaybackRepository(instance, mPlaybackRepositoryProvider.get());
  }

  /**
   * A plain field store with no null check, so a null from the provider is stored as it is.
   */
  public static void injectMAdsManager(MainActivity instance, IAdsManager mAdsManager) {
    instance.mAdsManager = mAdsManager;
  }

  public static void injectSearchRepository(MainActivity instance,
      ISearchRepository searchRepository) {
    instance.searchRepository = searchRepository;
  }

  public static void injectHistoryProgressRepository(MainActivity instance,
      IHistoryProgressRepository historyProgressRepository) {
    instance.historyProgressRepository = historyProgressRepository;
  }

  public static void injectMCacheRepository(MainActivity instance,
      ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(MainActivity instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectMPrepareManager(MainActivity instance,
      PrepareManager mPrepareManager) {
    instance.mPrepareManager = mPrepareManager;
  }

  public static void injectMPlaybackRepository(MainActivity instance,
      IPlaybackRepository mPlaybackRepository) {
    instance.mPlaybackRepository = mPlaybackRepository;
  }
}
