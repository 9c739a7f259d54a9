/*
 * Gives a LiveEventInfoPresenter a data repository and a cache repository through Dagger's member
 * injection. Both providers are fixed at construction. injectMembers takes one value from each and
 * passes it to a static helper that sets the matching presenter field. The helpers are public and
 * static, so a caller can set a field without building this injector.
 */
package co.cytero.videoapp.ui.liveevent.info;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveEventInfoPresenter_MembersInjector
    implements MembersInjector<LiveEventInfoPresenter> {
  private final Provider<IDataRepository> dataRepositoryProvider;

  private final Provider<ICacheRepository> cacheRepositoryProvider;

  public LiveEventInfoPresenter_MembersInjector(
      Provider<IDataRepository> dataRepositoryProvider,
      Provider<ICacheRepository> cacheRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
  }

  public static MembersInjector<LiveEventInfoPresenter> create(
      Provider<IDataRepository> dataRepositoryProvider,
      Provider<ICacheRepository> cacheRepositoryProvider) {
    return new LiveEventInfoPresenter_MembersInjector(
        dataRepositoryProvider, cacheRepositoryProvider);
  }

  @Override
  public void injectMembers(LiveEventInfoPresenter instance) {
    // The data repository is set before the cache repository, and each provider is asked once per
    // call.
    injectDataRepository(instance, dataRepositoryProvider.get());
    injectCacheRepository(instance, cacheRepositoryProvider.get());
  }

  public static void injectDataRepository(
      LiveEventInfoPresenter instance, IDataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }

  public static void injectCacheRepository(
      LiveEventInfoPresenter instance, ICacheRepository cacheRepository) {
    instance.cacheRepository = cacheRepository;
  }
}
