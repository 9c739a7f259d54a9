/*
 * Fills the closedCaptionsManager field of a PlayerSettingsDialog from a Dagger Provider.
 * injectMembers asks the provider for an instance on each call and passes it to the static setter.
 * Callers can also use that setter directly with a value of their own.
 */
package co.cytero.videoapp.ui.dialog;

import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class PlayerSettingsDialog_MembersInjector implements MembersInjector<PlayerSettingsDialog> {
  private final Provider<ClosedCaptionsManager> closedCaptionsManagerProvider;

  public PlayerSettingsDialog_MembersInjector(
      Provider<ClosedCaptionsManager> closedCaptionsManagerProvider) {
    this.closedCaptionsManagerProvider = closedCaptionsManagerProvider;
  }

  public static MembersInjector<PlayerSettingsDialog> create(
      Provider<ClosedCaptionsManager> closedCaptionsManagerProvider) {
    return new PlayerSettingsDialog_MembersInjector(closedCaptionsManagerProvider);
  }

  @Override
  public void injectMembers(PlayerSettingsDialog instance) {
    injectClosedCaptionsManager(instance, closedCaptionsManagerProvider.get());
  }

  public static void injectClosedCaptionsManager(PlayerSettingsDialog instance,
      ClosedCaptionsManager closedCaptionsManager) {
    // Plain field write, so the target field cannot be private.
    instance.closedCaptionsManager = closedCaptionsManager;
  }
}
