/*
 * Fills the two injected repository fields of an EpgPresenter from Dagger providers. injectMembers
 * takes one instance from each provider per call and passes it to the static setters, which assign
 * the public fields directly. Either setter can also be called alone to set a single field.
 */
package co.cytero.videoapp.ui.fragment.epg;

import co.cytero.common.data.IDataRepository;
import co.cytero.videoapp.repositories.IPlaybackRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EpgPresenter_MembersInjector implements MembersInjector<EpgPresenter> {

  private final Provider<IDataRepository> mDataRepositoryProvider;
  private final Provider<IPlaybackRepository> mPlaybackRepositoryProvider;

  public EpgPresenter_MembersInjector(Provider<IDataRepository> mDataRepositoryProvider, Provider<IPlaybackRepository> mPlaybackRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.mPlaybackRepositoryProvider = mPlaybackRepositoryProvider;
  }

  public static MembersInjector<EpgPresenter> create(Provider<IDataRepository> mDataRepositoryProvider, Provider<IPlaybackRepository> mPlaybackRepositoryProvider) {
    return new EpgPresenter_MembersInjector(mDataRepositoryProvider, mPlaybackRepositoryProvider);
  }

  @Override
  public void injectMembers(EpgPresenter instance) {
    // The providers are queried on every call, so whether instances are shared depends on their
    // bindings, not on this class.
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectMPlaybackRepository(instance, mPlaybackRepositoryProvider.get());
  }

  public static void injectMDataRepository(EpgPresenter instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectMPlaybackRepository(EpgPresenter instance, IPlaybackRepository mPlaybackRepository) {
    instance.mPlaybackRepository = mPlaybackRepository;
  }
}
