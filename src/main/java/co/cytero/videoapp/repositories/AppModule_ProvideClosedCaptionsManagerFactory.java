/*
 * Supplies ClosedCaptionsManager through the static AppModule.provideClosedCaptionsManager. It
 * needs no inputs, so one stateless INSTANCE is reused.
 */
package co.cytero.videoapp.repositories;

import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideClosedCaptionsManagerFactory
    implements Factory<ClosedCaptionsManager> {
  private static final AppModule_ProvideClosedCaptionsManagerFactory INSTANCE =
      new AppModule_ProvideClosedCaptionsManagerFactory();

  @Override
  public ClosedCaptionsManager get() {
    // Each get constructs a new manager, and this factory keeps no instance of its own; a null
    // result from the module throws with this message.
    return Preconditions.checkNotNull(
        AppModule.provideClosedCaptionsManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ClosedCaptionsManager> create() {
    return INSTANCE;
  }

  /** Proxies {@link AppModule#provideClosedCaptionsManager()}. */
  public static ClosedCaptionsManager proxyProvideClosedCaptionsManager() {
    return AppModule.provideClosedCaptionsManager();
  }
}
