/*
 * Fills DiscoverFragment's data repository field from a Provider. injectMembers takes one instance
 * from the provider per call and assigns it directly, so the field must be visible to this class.
 * The static create and injectMDataRepository methods allow building the injector or injecting a
 * given repository without holding an injector.
 */
package co.cytero.videoapp.ui.fragment.discover;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked", 
    "rawtypes"
})
public final class DiscoverFragment_MembersInjector implements MembersInjector<DiscoverFragment> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public DiscoverFragment_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<DiscoverFragment> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new DiscoverFragment_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(DiscoverFragment instance) {
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(
      DiscoverFragment instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
