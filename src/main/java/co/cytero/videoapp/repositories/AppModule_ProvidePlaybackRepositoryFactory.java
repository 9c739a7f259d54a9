/*
 * Supplies IPlaybackRepository objects via the static AppModule.providePlaybackRepository. It
 * takes no inputs, so create always returns the same INSTANCE.
 */
package co.cytero.videoapp.repositories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidePlaybackRepositoryFactory
    implements Factory<IPlaybackRepository> {
  private static final AppModule_ProvidePlaybackRepositoryFactory INSTANCE =
      new AppModule_ProvidePlaybackRepositoryFactory();

  @Override
  public IPlaybackRepository get() {
    // Every get builds a new PlaybackRepository; the null check turns a null module result into an
    // exception with this message.
    return Preconditions.checkNotNull(
        AppModule.providePlaybackRepository(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IPlaybackRepository> create() {
    return INSTANCE;
  }

  /** Proxies {@link AppModule#providePlaybackRepository()}. */
  public static IPlaybackRepository proxyProvidePlaybackRepository() {
    return AppModule.providePlaybackRepository();
  }
}
