/*
 * Sets EmailLoginFragment's repository field from a provider. injectMembers asks the provider on
 * each call, and the static injectMDataRepository writes the field directly, which requires the
 * field to be public.
 */
package co.cytero.videoapp.ui.fragment;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmailLoginFragment_MembersInjector
    implements MembersInjector<EmailLoginFragment> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public EmailLoginFragment_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<EmailLoginFragment> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new EmailLoginFragment_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(EmailLoginFragment instance) {
    // One provider lookup per injected fragment; whether all fragments get the same instance
    // depends on how the provider is bound.
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(
      EmailLoginFragment instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
