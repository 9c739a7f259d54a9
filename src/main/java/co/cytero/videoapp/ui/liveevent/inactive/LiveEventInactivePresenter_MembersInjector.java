/*
 * Sets the cache repository on a LiveEventInactivePresenter through Dagger's member injection. The
 * provider is held from construction. Each injectMembers call asks it for a value and writes that
 * value into the presenter's field through the static helper, which a caller can also use
 * directly.
 */
package co.cytero.videoapp.ui.liveevent.inactive;

import co.cytero.common.cache.ICacheRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveEventInactivePresenter_MembersInjector
    implements MembersInjector<LiveEventInactivePresenter> {
  private final Provider<ICacheRepository> cacheRepositoryProvider;

  public LiveEventInactivePresenter_MembersInjector(
      Provider<ICacheRepository> cacheRepositoryProvider) {
    this.cacheRepositoryProvider = cacheRepositoryProvider;
  }

  public static MembersInjector<LiveEventInactivePresenter> create(
      Provider<ICacheRepository> cacheRepositoryProvider) {
    return new LiveEventInactivePresenter_MembersInjector(cacheRepositoryProvider);
  }

  @Override
  public void injectMembers(LiveEventInactivePresenter instance) {
    // A new get happens on every call, so the provider decides whether instances are shared.
    injectCacheRepository(instance, cacheRepositoryProvider.get());
  }

  public static void injectCacheRepository(
      LiveEventInactivePresenter instance, ICacheRepository cacheRepository) {
    instance.cacheRepository = cacheRepository;
  }
}
