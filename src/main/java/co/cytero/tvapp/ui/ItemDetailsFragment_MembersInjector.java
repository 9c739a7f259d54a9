/*
 * Sets the three injected repository fields of ItemDetailsFragment from providers. The fragment
 * asks the app component for injection at the start of its onCreate, before any repository is
 * used. Each injectMembers call asks every provider once, so whether instances are shared depends
 * on how the providers are scoped.
 */
package co.cytero.tvapp.ui;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ItemDetailsFragment_MembersInjector implements MembersInjector<ItemDetailsFragment> {
  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<IHistoryProgressRepository> mHistoryProgressRepositoryProvider;

  /**
   * The providers are only stored here; no value is fetched until injectMembers runs.
   */
  public ItemDetailsFragment_MembersInjector(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<IHistoryProgressRepository> mHistoryProgressRepositoryProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.mHistoryProgressRepositoryProvider = mHistoryProgressRepositoryProvider;
  }

  /**
   * Static factory that builds the same injector as the constructor does.
   */
  public static MembersInjector<ItemDetailsFragment> create(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<IHistoryProgressRepository> mHistoryProgressRepositoryProvider) {
    return new ItemDetailsFragment_MembersInjector(
        mCacheRepositoryProvider,
        mDataRepositoryProvider,
        mHistoryProgressRepositoryProvider);
  }

  @Override
  public void injectMembers(ItemDetailsFragment instance) {
    // Each line writes a separate field, so the order of the three assignments has no effect.
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectMHistoryProgressRepository(instance, mHistoryProgressRepositoryProvider.get());
  }

  /**
   * These static setters assign the fields directly, which works because the fields are public.
   */
  public static void injectMCacheRepository(ItemDetailsFragment instance,
      ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(ItemDetailsFragment instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectMHistoryProgressRepository(ItemDetailsFragment instance,
      IHistoryProgressRepository mHistoryProgressRepository) {
    instance.mHistoryProgressRepository = mHistoryProgressRepository;
  }
}
