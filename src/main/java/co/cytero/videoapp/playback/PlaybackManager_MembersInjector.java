/*
 * Fills the three dependency fields of a PlaybackManager: the cache repository, the ads manager
 * and the playback repository. injectMembers takes one instance from each provider and passes it
 * to a static setter that assigns the field directly. Because of that direct assignment, those
 * PlaybackManager fields must stay visible to this package.
 */
package co.cytero.videoapp.playback;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.repositories.IPlaybackRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaybackManager_MembersInjector implements MembersInjector<PlaybackManager> {
  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IAdsManager> mAdsManagerProvider;

  private final Provider<IPlaybackRepository> mPlaybackRepositoryProvider;

  public PlaybackManager_MembersInjector(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<IPlaybackRepository> mPlaybackRepositoryProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mAdsManagerProvider = mAdsManagerProvider;
    this.mPlaybackRepositoryProvider = mPlaybackRepositoryProvider;
  }

  public static MembersInjector<PlaybackManager> create(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<IPlaybackRepository> mPlaybackRepositoryProvider) {
    return new PlaybackManager_MembersInjector(
        mCacheRepositoryProvider, mAdsManagerProvider, mPlaybackRepositoryProvider);
  }

  /**
   * Each call asks every provider again, in the order cache, ads, playback repository. Whether
   * instances are shared across managers therefore depends on how each provider is scoped.
   */
  @Override
  public void injectMembers(PlaybackManager instance) {
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMAdsManager(instance, mAdsManagerProvider.get());
    injectMPlaybackRepository(instance, mPlaybackRepositoryProvider.get());
  }

  /**
   * The static setters can also be called alone, for example to put a test double into a single
   * field.
   */
  public static void injectMCacheRepository(PlaybackManager instance, ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMAdsManager(PlaybackManager instance, IAdsManager mAdsManager) {
    instance.mAdsManager = mAdsManager;
  }

  public static void injectMPlaybackRepository(PlaybackManager instance, IPlaybackRepository mPlaybackRepository) {
    instance.mPlaybackRepository = mPlaybackRepository;
  }
}
