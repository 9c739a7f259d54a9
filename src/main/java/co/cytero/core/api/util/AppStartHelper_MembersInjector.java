/*
 * Fills the repository field of an AppStartHelper for Dagger. The constructor or create keeps a
 * provider. Each injectMembers call asks that provider for a repository and stores it through the
 * static injectMDataRepository, which can also be called directly with a ready repository.
 */
package co.cytero.core.api.util;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppStartHelper_MembersInjector implements MembersInjector<AppStartHelper> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public AppStartHelper_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<AppStartHelper> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new AppStartHelper_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(AppStartHelper instance) {
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(
      AppStartHelper instance, IDataRepository mDataRepository) {
    // The field is assigned directly, so it must stay non-private and visible from this package.
    instance.mDataRepository = mDataRepository;
  }
}
