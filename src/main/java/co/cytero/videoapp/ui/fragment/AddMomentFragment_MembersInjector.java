/*
 * Sets the mDataRepository field of an AddMomentFragment from a Dagger Provider, fetching a fresh
 * value from the provider on every injectMembers call. The static setter lets a caller assign a
 * repository directly.
 */
package co.cytero.videoapp.ui.fragment;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class AddMomentFragment_MembersInjector implements MembersInjector<AddMomentFragment> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public AddMomentFragment_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  public static MembersInjector<AddMomentFragment> create(
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new AddMomentFragment_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(AddMomentFragment instance) {
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(AddMomentFragment instance,
      IDataRepository mDataRepository) {
    // Plain field write, which is why the field on the fragment is public.
    instance.mDataRepository = mDataRepository;
  }
}
