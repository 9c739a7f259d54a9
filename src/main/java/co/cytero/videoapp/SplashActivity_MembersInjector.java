/*
 * Implements Dagger's MembersInjector for SplashActivity: each call to injectMembers takes a value
 * from each of its three providers and writes it into the activity. The orientation repository is
 * set through BaseActivity's injector, and the cache and data repositories are assigned to
 * SplashActivity's public fields through the static helpers.
 */
package co.cytero.videoapp;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.BaseActivity_MembersInjector;
import co.cytero.videoapp.repositories.IOrientationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<IOrientationRepository> orientationRepositoryProvider;

  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  /**
   * Keeps the providers rather than values, so each injection asks them again.
   */
  public SplashActivity_MembersInjector(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    this.orientationRepositoryProvider = orientationRepositoryProvider;
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new SplashActivity_MembersInjector(
        orientationRepositoryProvider, mCacheRepositoryProvider, mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // The base class field is filled first, then the two fields declared in SplashActivity.
    BaseActivity_MembersInjector.injectOrientationRepository(
        instance, orientationRepositoryProvider.get());
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  /**
   * Static, so the component can set the field without an injector instance; this needs the field
   * to be visible from this package.
   */
  public static void injectMCacheRepository(
      SplashActivity instance, ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(
      SplashActivity instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
