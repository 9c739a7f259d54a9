/*
 * Injects a CommonPlaybackManager for any callback type T. It only sets the three fields it
 * inherits from BasePlaybackManager, through that class's static helpers, since no fields of its
 * own are set here.
 */
package co.cytero.common.playback;

import co.cytero.common.data.PrepareManager;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * T only carries the callback type of the target through; injection does not depend on it.
 */
public final class CommonPlaybackManager_MembersInjector<T extends PlaybackManagerCallback>
    implements MembersInjector<CommonPlaybackManager<T>> {
  private final Provider<PrepareManager> mPrepareManagerProvider;

  private final Provider<IAdsManager> mAdsManagerProvider;

  private final Provider<IHistoryProgressRepository> mHistoryRepositoryProvider;

  public CommonPlaybackManager_MembersInjector(
      Provider<PrepareManager> mPrepareManagerProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<IHistoryProgressRepository> mHistoryRepositoryProvider) {
    this.mPrepareManagerProvider = mPrepareManagerProvider;
    this.mAdsManagerProvider = mAdsManagerProvider;
    this.mHistoryRepositoryProvider = mHistoryRepositoryProvider;
  }

  /**
   * A generic factory method lets callers get an injector typed for their own callback type
   * without an unchecked cast.
   */
  public static <T extends PlaybackManagerCallback> MembersInjector<CommonPlaybackManager<T>> create(
      Provider<PrepareManager> mPrepareManagerProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<IHistoryProgressRepository> mHistoryRepositoryProvider) {
    return new CommonPlaybackManager_MembersInjector<T>(mPrepareManagerProvider, mAdsManagerProvider, mHistoryRepositoryProvider);
  }

  @Override
  public void injectMembers(CommonPlaybackManager<T> instance) {
    // Uses the same order and the same helpers as the base injector, so a CommonPlaybackManager
    // ends up with the same three fields set as a BasePlaybackManager.
    BasePlaybackManager_MembersInjector.injectMPrepareManager(instance, mPrepareManagerProvider.get());
    BasePlaybackManager_MembersInjector.injectMAdsManager(instance, mAdsManagerProvider.get());
    BasePlaybackManager_MembersInjector.injectMHistoryRepository(instance, mHistoryRepositoryProvider.get());
  }
}
