/*
 * Gives ShareMomentFragment its repository for Dagger. create wraps a Provider, and injectMembers
 * gets a repository from it and writes it straight into the public mDataRepository field, so that
 * field cannot be private.
 */
package co.cytero.videoapp.ui.fragment;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareMomentFragment_MembersInjector
    implements MembersInjector<ShareMomentFragment> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public ShareMomentFragment_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<ShareMomentFragment> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new ShareMomentFragment_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(ShareMomentFragment instance) {
    // Calls get() on every injection; whether the same instance comes back depends on the
    // provider's binding.
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(
      ShareMomentFragment instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
