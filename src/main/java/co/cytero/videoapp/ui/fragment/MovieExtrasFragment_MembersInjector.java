/*
 * Injects MovieExtrasFragment's single dependency. injectMembers takes a value from the provider
 * and assigns it to mDataRepository through the static helper, and create builds the same injector
 * as the constructor.
 */
package co.cytero.videoapp.ui.fragment;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MovieExtrasFragment_MembersInjector implements MembersInjector<MovieExtrasFragment> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public MovieExtrasFragment_MembersInjector(
      Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<MovieExtrasFragment> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new MovieExtrasFragment_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(MovieExtrasFragment instance) {
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(MovieExtrasFragment instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
