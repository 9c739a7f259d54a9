/*
 * Dagger members injector for the user-info presenter: it holds a provider of the cache repository
 * and, on injectMembers, takes one value from it and stores it in the presenter's cacheRepository
 * field.
 */
package co.cytero.videoapp.ui.userinfo.view;

import co.cytero.common.cache.ICacheRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserInfoPresenter_MembersInjector implements MembersInjector<UserInfoPresenter> {
  private final Provider<ICacheRepository> cacheRepositoryProvider;

  public UserInfoPresenter_MembersInjector(Provider<ICacheRepository> cacheRepositoryProvider) {
    this.cacheRepositoryProvider = cacheRepositoryProvider;
  }

  public static MembersInjector<UserInfoPresenter> create(
      Provider<ICacheRepository> cacheRepositoryProvider) {
    return new UserInfoPresenter_MembersInjector(cacheRepositoryProvider);
  }

  @Override
  public void injectMembers(UserInfoPresenter instance) {
    injectCacheRepository(instance, cacheRepositoryProvider.get());
  }

  /**
   * Static so that code already holding a repository can set the field without going through a
   * provider.
   */
  public static void injectCacheRepository(
      UserInfoPresenter instance, ICacheRepository cacheRepository) {
    instance.cacheRepository = cacheRepository;
  }
}
