/*
 * Fills DirectoryFragment's two injected repository fields from their Providers, the cache
 * repository first and then the data repository. Each injectMembers call asks each Provider once.
 * Whether fragments share an instance therefore depends on the Provider.
 */
package co.cytero.videoapp.ui.fragment.directory;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DirectoryFragment_MembersInjector implements MembersInjector<DirectoryFragment> {
  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  public DirectoryFragment_MembersInjector(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  /**
   * Static factory that keeps the two Providers for later injectMembers calls.
   */
  public static MembersInjector<DirectoryFragment> create(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new DirectoryFragment_MembersInjector(mCacheRepositoryProvider, mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(DirectoryFragment instance) {
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  /**
   * Direct assignment works only because the field is not private in DirectoryFragment.
   */
  public static void injectMCacheRepository(
      DirectoryFragment instance, ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(
      DirectoryFragment instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
