/*
 * Fills the mDataRepository field of ManageSubscriptionsFragment. injectMembers asks the Provider
 * for a value on each call and passes it to the static setter. That setter writes the field
 * directly, so the field must be reachable from this package.
 */
package co.cytero.videoapp.ui.fragment.subscriptions;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ManageSubscriptionsFragment_MembersInjector implements MembersInjector<ManageSubscriptionsFragment> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public ManageSubscriptionsFragment_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<ManageSubscriptionsFragment> create(Provider<IDataRepository> mDataRepositoryProvider) {
    return new ManageSubscriptionsFragment_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(ManageSubscriptionsFragment instance) {
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(ManageSubscriptionsFragment instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
