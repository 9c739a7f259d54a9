/*
 * Sets the captions manager on a CyteroExoPlayer from a provider. injectMembers asks the provider
 * for a value on each call and passes it to the static setter, which writes the field directly.
 */
package co.cytero.videoapp.playback.local;

import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The Dagger members injector for CyteroExoPlayer. It fills mClosedCaptionsManager, which
 * createPlayer needs before it builds the track selector.
 */
public final class CyteroExoPlayer_MembersInjector implements MembersInjector<CyteroExoPlayer> {
  private final Provider<ClosedCaptionsManager> mClosedCaptionsManagerProvider;

  public CyteroExoPlayer_MembersInjector(
      Provider<ClosedCaptionsManager> mClosedCaptionsManagerProvider) {
    this.mClosedCaptionsManagerProvider = mClosedCaptionsManagerProvider;
  }

  public static MembersInjector<CyteroExoPlayer> create(
      Provider<ClosedCaptionsManager> mClosedCaptionsManagerProvider) {
    return new CyteroExoPlayer_MembersInjector(mClosedCaptionsManagerProvider);
  }

  @Override
  public void injectMembers(CyteroExoPlayer instance) {
    injectMClosedCaptionsManager(instance, mClosedCaptionsManagerProvider.get());
  }

  public static void injectMClosedCaptionsManager(
      CyteroExoPlayer instance, ClosedCaptionsManager mClosedCaptionsManager) {
    // A direct field write, so mClosedCaptionsManager must stay visible to this class.
    instance.mClosedCaptionsManager = mClosedCaptionsManager;
  }
}
