/*
 * Injects a TVPlaybackManager by setting only the three dependencies it inherits from
 * BasePlaybackManager. It reads each from its own provider and writes it through the base
 * injector's public static helpers, because this class sits in a different package from the base
 * injector.
 */
package co.cytero.common.playback.tv;

import co.cytero.common.data.PrepareManager;
import co.cytero.common.playback.BasePlaybackManager_MembersInjector;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TVPlaybackManager_MembersInjector implements MembersInjector<TVPlaybackManager> {
  private final Provider<PrepareManager> mPrepareManagerProvider;

  private final Provider<IAdsManager> mAdsManagerProvider;

  private final Provider<IHistoryProgressRepository> mHistoryRepositoryProvider;

  public TVPlaybackManager_MembersInjector(
      Provider<PrepareManager> mPrepareManagerProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<IHistoryProgressRepository> mHistoryRepositoryProvider) {
    this.mPrepareManagerProvider = mPrepareManagerProvider;
    this.mAdsManagerProvider = mAdsManagerProvider;
    this.mHistoryRepositoryProvider = mHistoryRepositoryProvider;
  }

  /**
   * Returns a new injector for each call and holds on to the given providers.
   */
  public static MembersInjector<TVPlaybackManager> create(
      Provider<PrepareManager> mPrepareManagerProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<IHistoryProgressRepository> mHistoryRepositoryProvider) {
    return new TVPlaybackManager_MembersInjector(mPrepareManagerProvider, mAdsManagerProvider, mHistoryRepositoryProvider);
  }

  @Override
  public void injectMembers(TVPlaybackManager instance) {
    // Sets the same three inherited fields in the same order as the base injector. No field
    // declared on TVPlaybackManager itself is injected here.
    BasePlaybackManager_MembersInjector.injectMPrepareManager(instance, mPrepareManagerProvider.get());
    BasePlaybackManager_MembersInjector.injectMAdsManager(instance, mAdsManagerProvider.get());
    BasePlaybackManager_MembersInjector.injectMHistoryRepository(instance, mHistoryRepositoryProvider.get());
  }
}
