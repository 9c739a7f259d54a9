/*
 * Dagger members injector that sets the fragment's data repository from a provider. injectMembers
 * fetches one instance per call and hands it to the static setter.
 */
package co.cytero.videoapp.ui.fragment;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResetPasswordFragment_MembersInjector
    implements MembersInjector<ResetPasswordFragment> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public ResetPasswordFragment_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<ResetPasswordFragment> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new ResetPasswordFragment_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(ResetPasswordFragment instance) {
    // The provider is asked on each injection, so whether fragments share one repository depends
    // on the provider's scope.
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  /**
   * Writes the field directly, which requires mDataRepository to be non-private and in this
   * package.
   */
  public static void injectMDataRepository(
      ResetPasswordFragment instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
