/*
 * Fills the mDataRepository field of SubscriptionsFragment. injectMembers takes a value from the
 * Provider on each call and hands it to the static setter. That setter writes the field directly,
 * so the field must be reachable from this package.
 */
package co.cytero.videoapp.ui.fragment.subscriptions;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionsFragment_MembersInjector implements MembersInjector<SubscriptionsFragment> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public SubscriptionsFragment_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<SubscriptionsFragment> create(Provider<IDataRepository> mDataRepositoryProvider) {
    return new SubscriptionsFragment_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(SubscriptionsFragment instance) {
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(SubscriptionsFragment instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
