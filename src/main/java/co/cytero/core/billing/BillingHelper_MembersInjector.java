/*
 * Fills the repository field of a BillingHelper for Dagger. A provider is kept by the constructor
 * or create. Each injectMembers call asks it for a repository and writes that into the instance
 * through the static injectMDataRepository, which can also be called directly with a ready
 * repository.
 */
package co.cytero.core.billing;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BillingHelper_MembersInjector implements MembersInjector<BillingHelper> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public BillingHelper_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<BillingHelper> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new BillingHelper_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(BillingHelper instance) {
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(
      BillingHelper instance, IDataRepository mDataRepository) {
    // The field is assigned directly, so it must stay non-private and reachable from this package.
    instance.mDataRepository = mDataRepository;
  }
}
