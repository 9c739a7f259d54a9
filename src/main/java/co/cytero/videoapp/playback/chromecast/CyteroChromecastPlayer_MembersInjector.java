/*
 * Gives a CyteroChromecastPlayer its ads manager. injectMembers asks the provider on each call and
 * passes the result to the static setter. That setter can also be used alone to set the field
 * directly.
 */
package co.cytero.videoapp.playback.chromecast;

import co.cytero.videoapp.ads.IAdsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for CyteroChromecastPlayer; it assigns mAdsManager directly, so that
 * field must stay reachable from this package.
 */
public final class CyteroChromecastPlayer_MembersInjector implements MembersInjector<CyteroChromecastPlayer> {
  private final Provider<IAdsManager> mAdsManagerProvider;

  public CyteroChromecastPlayer_MembersInjector(Provider<IAdsManager> mAdsManagerProvider) {
    this.mAdsManagerProvider = mAdsManagerProvider;
  }

  public static MembersInjector<CyteroChromecastPlayer> create(
      Provider<IAdsManager> mAdsManagerProvider) {
    return new CyteroChromecastPlayer_MembersInjector(mAdsManagerProvider);
  }

  @Override
  public void injectMembers(CyteroChromecastPlayer instance) {
    // One provider lookup happens per injected player, so whether players share an ads manager
    // depends on the provider's scope.
    injectMAdsManager(instance, mAdsManagerProvider.get());
  }

  public static void injectMAdsManager(CyteroChromecastPlayer instance,
      IAdsManager mAdsManager) {
    instance.mAdsManager = mAdsManager;
  }
}
