/*
 * Produces IAdsManager bindings by calling the static AppModule.provideAdsManager. Having no
 * dependencies, one shared factory INSTANCE serves every request.
 */
package co.cytero.videoapp.repositories;

import co.cytero.videoapp.ads.IAdsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAdsManagerFactory implements Factory<IAdsManager> {
  private static final AppModule_ProvideAdsManagerFactory INSTANCE = new AppModule_ProvideAdsManagerFactory();

  @Override
  public IAdsManager get() {
    // Each get builds a new AdsManager and throws with the message below on a null result.
    // proxyProvideAdsManager returns whatever the module gives, unchecked.
    return Preconditions.checkNotNull(
        AppModule.provideAdsManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IAdsManager> create() {
    return INSTANCE;
  }

  /** Proxies {@link AppModule#provideAdsManager()}. */
  public static IAdsManager proxyProvideAdsManager() {
    return AppModule.provideAdsManager();
  }
}
