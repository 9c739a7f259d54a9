/*
 * Sets the orientationRepository field of a BaseActivity from a provider given at construction.
 * injectMembers draws one value from the provider per call and passes it to the static setter,
 * which callers can also use directly with a repository they already hold.
 */
package co.cytero.core;

import co.cytero.videoapp.repositories.IOrientationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<IOrientationRepository> orientationRepositoryProvider;

  public BaseActivity_MembersInjector(
      Provider<IOrientationRepository> orientationRepositoryProvider) {
    this.orientationRepositoryProvider = orientationRepositoryProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<IOrientationRepository> orientationRepositoryProvider) {
    return new BaseActivity_MembersInjector(orientationRepositoryProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // The provider is asked again on every injection, so each activity gets whatever instance the
    // provider returns at that moment.
    injectOrientationRepository(instance, orientationRepositoryProvider.get());
  }

  public static void injectOrientationRepository(
      BaseActivity instance, IOrientationRepository orientationRepository) {
    instance.orientationRepository = orientationRepository;
  }
}
