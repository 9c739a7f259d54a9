/*
 * Fills MainActivity's three injected repository fields from providers. injectMembers asks each
 * provider for a value, in cache, data, history order, and assigns it straight to the field
 * through the static inject methods, which can also set one field alone. create is a static
 * shortcut for the constructor.
 */
package co.cytero.tvapp.ui;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Each provider is queried anew on every injectMembers call, so whether instances are shared
   * depends on how the providers are bound.
   */
  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<IHistoryProgressRepository> mHistoryProgressRepositoryProvider;

  public MainActivity_MembersInjector(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<IHistoryProgressRepository> mHistoryProgressRepositoryProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.mHistoryProgressRepositoryProvider = mHistoryProgressRepositoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<IHistoryProgressRepository> mHistoryProgressRepositoryProvider) {
    return new MainActivity_MembersInjector(
        mCacheRepositoryProvider, mDataRepositoryProvider, mHistoryProgressRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Direct field writes work only because MainActivity declares these fields public; making them
    // private would break this class.
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectMHistoryProgressRepository(instance, mHistoryProgressRepositoryProvider.get());
  }

  public static void injectMCacheRepository(
      MainActivity instance, ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(
      MainActivity instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectMHistoryProgressRepository(
      MainActivity instance,
      IHistoryProgressRepository mHistoryProgressRepository) {
    instance.mHistoryProgressRepository = mHistoryProgressRepository;
  }
}
