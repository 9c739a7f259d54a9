/*
 * Fills the three playback dependencies of a BasePlaybackManager, namely the PrepareManager, the
 * ads manager and the history progress repository, from providers. Its static inject methods set
 * each field directly, and the Common and TV playback manager injectors call them to set the same
 * inherited fields.
 */
package co.cytero.common.playback;

import co.cytero.common.data.PrepareManager;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePlaybackManager_MembersInjector implements MembersInjector<BasePlaybackManager> {
  /**
   * The field names keep the m prefix of the target fields, so the helper names follow it as
   * injectMPrepareManager and so on.
   */
  private final Provider<PrepareManager> mPrepareManagerProvider;

  private final Provider<IAdsManager> mAdsManagerProvider;

  private final Provider<IHistoryProgressRepository> mHistoryRepositoryProvider;

  public BasePlaybackManager_MembersInjector(
      Provider<PrepareManager> mPrepareManagerProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<IHistoryProgressRepository> mHistoryRepositoryProvider) {
    this.mPrepareManagerProvider = mPrepareManagerProvider;
    this.mAdsManagerProvider = mAdsManagerProvider;
    this.mHistoryRepositoryProvider = mHistoryRepositoryProvider;
  }

  public static MembersInjector<BasePlaybackManager> create(
      Provider<PrepareManager> mPrepareManagerProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<IHistoryProgressRepository> mHistoryRepositoryProvider) {
    return new BasePlaybackManager_MembersInjector(mPrepareManagerProvider, mAdsManagerProvider, mHistoryRepositoryProvider);
  }

  @Override
  public void injectMembers(BasePlaybackManager instance) {
    // Each call to injectMembers invokes get() once on each provider, in this order: prepare
    // manager, ads manager, history repository.
    injectMPrepareManager(instance, mPrepareManagerProvider.get());
    injectMAdsManager(instance, mAdsManagerProvider.get());
    injectMHistoryRepository(instance, mHistoryRepositoryProvider.get());
  }

  /**
   * Static and public so subclass injectors in other packages, such as the TV one, can set this
   * inherited field.
   */
  public static void injectMPrepareManager(BasePlaybackManager instance,
      PrepareManager mPrepareManager) {
    instance.mPrepareManager = mPrepareManager;
  }

  public static void injectMAdsManager(BasePlaybackManager instance, IAdsManager mAdsManager) {
    instance.mAdsManager = mAdsManager;
  }

  public static void injectMHistoryRepository(BasePlaybackManager instance,
      IHistoryProgressRepository mHistoryRepository) {
    // Sets the history progress repository that the manager holds for playback progress.
    instance.mHistoryRepository = mHistoryRepository;
  }
}
