/*
 * Fills the cacheRepository and dataRepository fields of an existing BaseViewModel from two
 * providers. The static inject methods are shared with subclass injectors such as the one for
 * VideoItemViewModel, so inherited fields are set the same way everywhere.
 */
package co.cytero.common.data;

import co.cytero.common.cache.ICacheRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseViewModel_MembersInjector implements MembersInjector<BaseViewModel> {
  private final Provider<ICacheRepository> cacheRepositoryProvider;

  private final Provider<IDataRepository> dataRepositoryProvider;

  public BaseViewModel_MembersInjector(
      Provider<ICacheRepository> cacheRepositoryProvider,
      Provider<IDataRepository> dataRepositoryProvider) {
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<BaseViewModel> create(
      Provider<ICacheRepository> cacheRepositoryProvider,
      Provider<IDataRepository> dataRepositoryProvider) {
    return new BaseViewModel_MembersInjector(cacheRepositoryProvider, dataRepositoryProvider);
  }

  @Override
  public void injectMembers(BaseViewModel instance) {
    // Takes one value from each provider per call and sets the cache repository before the data
    // repository.
    injectCacheRepository(instance, cacheRepositoryProvider.get());
    injectDataRepository(instance, dataRepositoryProvider.get());
  }

  /**
   * Writes the field directly, so the field must be visible from this package. Subclass injectors
   * reuse this method for the inherited field.
   */
  public static void injectCacheRepository(BaseViewModel instance,
      ICacheRepository cacheRepository) {
    instance.cacheRepository = cacheRepository;
  }

  public static void injectDataRepository(BaseViewModel instance,
      IDataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }
}
