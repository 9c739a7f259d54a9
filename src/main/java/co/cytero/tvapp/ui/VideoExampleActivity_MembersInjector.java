/*
 * Sets the single @Inject field of VideoExampleActivity for Dagger. The provider stored at
 * construction is asked for an IAdsManager on every injectMembers call, and the static method
 * assigns it straight to the public field; it can also be called on its own.
 */
package co.cytero.tvapp.ui;

import co.cytero.videoapp.ads.IAdsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoExampleActivity_MembersInjector implements MembersInjector<VideoExampleActivity> {
  private final Provider<IAdsManager> mAdsManagerProvider;

  public VideoExampleActivity_MembersInjector(Provider<IAdsManager> mAdsManagerProvider) {
    this.mAdsManagerProvider = mAdsManagerProvider;
  }

  public static MembersInjector<VideoExampleActivity> create(
      Provider<IAdsManager> mAdsManagerProvider) {
    return new VideoExampleActivity_MembersInjector(mAdsManagerProvider);
  }

  @Override
  public void injectMembers(VideoExampleActivity instance) {
    injectMAdsManager(instance, mAdsManagerProvider.get());
  }

  public static void injectMAdsManager(VideoExampleActivity instance, IAdsManager mAdsManager) {
    instance.mAdsManager = mAdsManager;
  }
}
