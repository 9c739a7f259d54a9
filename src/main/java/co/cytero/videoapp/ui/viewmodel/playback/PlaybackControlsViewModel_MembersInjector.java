/*
 * Fills the two repository fields of a PlaybackControlsViewModel from Dagger providers.
 * injectMembers asks each provider for a value on every call and assigns them, orientation first,
 * then playback. The static inject methods do the same assignment with a value the caller passes
 * in, so they work without a provider.
 */
package co.cytero.videoapp.ui.viewmodel.playback;

import co.cytero.videoapp.repositories.IOrientationRepository;
import co.cytero.videoapp.repositories.IPlaybackRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaybackControlsViewModel_MembersInjector
    implements MembersInjector<PlaybackControlsViewModel> {
  private final Provider<IOrientationRepository> orientationRepositoryProvider;

  private final Provider<IPlaybackRepository> playbackRepositoryProvider;

  public PlaybackControlsViewModel_MembersInjector(Provider<IOrientationRepository> orientationRepositoryProvider, Provider<IPlaybackRepository> playbackRepositoryProvider) {  
    this.orientationRepositoryProvider = orientationRepositoryProvider;
    this.playbackRepositoryProvider = playbackRepositoryProvider;
  }

  public static MembersInjector<PlaybackControlsViewModel> create(Provider<IOrientationRepository> orientationRepositoryProvider, Provider<IPlaybackRepository> playbackRepositoryProvider) {  
      return new PlaybackControlsViewModel_MembersInjector(orientationRepositoryProvider, playbackRepositoryProvider);
  }

  /**
   * Each call fetches values from the providers again, so whether instances are shared depends on
   * how those providers are scoped.
   */
  @Override
  public void injectMembers(PlaybackControlsViewModel instance) {  
    injectOrientationRepository(instance, orientationRepositoryProvider.get());
    injectPlaybackRepository(instance, playbackRepositoryProvider.get());
  }

  public static void injectOrientationRepository(PlaybackControlsViewModel instance, IOrientationRepository orientationRepository) {
    instance.orientationRepository = orientationRepository;
  }

  public static void injectPlaybackRepository(PlaybackControlsViewModel instance, IPlaybackRepository playbackRepository) {
    instance.playbackRepository = playbackRepository;
  }
}
