/*
 * Sets the two injected fields of CategoriesLab from dependency providers. injectMembers asks each
 * provider for one instance per call and writes the fields directly, which is why those fields are
 * public; the static inject methods let each field be set on its own.
 */
package co.cytero.tvapp;

import co.cytero.common.data.IDataRepository;
import co.cytero.videoapp.ads.IAdsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CategoriesLab_MembersInjector implements MembersInjector<CategoriesLab> {
  private final Provider<IAdsManager> mAdsManagerProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  public CategoriesLab_MembersInjector(
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    this.mAdsManagerProvider = mAdsManagerProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<CategoriesLab> create(
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new CategoriesLab_MembersInjector(mAdsManagerProvider, mDataRepositoryProvider);
  }

  /**
   * The ads manager is set before the data repository; each provider's get is called once per
   * instance injected.
   */
  @Override
  public void injectMembers(CategoriesLab instance) {
    injectMAdsManager(instance, mAdsManagerProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMAdsManager(CategoriesLab instance, IAdsManager mAdsManager) {
    instance.mAdsManager = mAdsManager;
  }

  public static void injectMDataRepository(
      CategoriesLab instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
