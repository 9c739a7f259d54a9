/*
 * Sets the data repository field of a LandscapeBehavior from a provider through Dagger's
 * MembersInjector interface. Each injectMembers call asks the provider for a value, and the
 * provider's scoping decides whether that value is shared; the static method writes the public
 * field directly.
 */
package co.cytero.videoapp.ui.fragment.videos;

import co.cytero.common.data.IDataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LandscapeBehavior_MembersInjector implements MembersInjector<LandscapeBehavior> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  public LandscapeBehavior_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider) {
        this.mDataRepositoryProvider = mDataRepositoryProvider;
      }

  public static MembersInjector<LandscapeBehavior> create(Provider<IDataRepository> mDataRepositoryProvider) {
      return new LandscapeBehavior_MembersInjector(mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(LandscapeBehavior instance) {
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectMDataRepository(LandscapeBehavior instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
