/*
 * Supplies IOrientationRepository objects through the static
 * AppModule.provideOrientationRepository. Having no inputs, it is a single shared INSTANCE
 * returned by create.
 */
package co.cytero.videoapp.repositories;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideOrientationRepositoryFactory
    implements Factory<IOrientationRepository> {
  private static final AppModule_ProvideOrientationRepositoryFactory INSTANCE =
      new AppModule_ProvideOrientationRepositoryFactory();

  @Override
  public IOrientationRepository get() {
    // Constructs a new OrientationRepository on each get and throws with this message if the
    // module returns null.
    return Preconditions.checkNotNull(
        AppModule.provideOrientationRepository(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IOrientationRepository> create() {
    return INSTANCE;
  }

  /** Proxies {@link AppModule#provideOrientationRepository()}. */
  public static IOrientationRepository proxyProvideOrientationRepository() {
    return AppModule.provideOrientationRepository();
  }
}
