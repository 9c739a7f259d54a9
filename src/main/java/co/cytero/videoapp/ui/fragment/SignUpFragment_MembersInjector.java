/*
 * Gives SignUpFragment its repository for Dagger. create wraps a Provider, and each injectMembers
 * call gets an instance and assigns it to the public mDataRepository field.
 */
package co.cytero.videoapp.ui.fragment;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpFragment_MembersInjector implements MembersInjector<SignUpFragment> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public SignUpFragment_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<SignUpFragment> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new SignUpFragment_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(SignUpFragment instance) {
    // Calls get() once per injected fragment.
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(
      SignUpFragment instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
