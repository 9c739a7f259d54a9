/*
 * Dagger members injector for ShareUrlHelper. It keeps a provider for the data repository. On
 * injectMembers it takes one instance from the provider and assigns it straight to the public
 * field.
 */
package co.cytero.videoapp.util;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareUrlHelper_MembersInjector implements MembersInjector<ShareUrlHelper> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public ShareUrlHelper_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<ShareUrlHelper> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new ShareUrlHelper_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(ShareUrlHelper instance) {
    // Calls get() on each injection; whether that returns a shared instance depends on how the
    // binding is scoped.
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(
      ShareUrlHelper instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
