/*
 * Assigns a CyteroSmartPlayAdapter's data repository and prepare manager from two providers.
 * injectMembers handles the whole object, and the two static setters are the per-field steps it
 * calls. The providers are fixed at construction, through the constructor or create, and are
 * queried again on every injection.
 */
package co.cytero.videoapp.playback.belsario;

import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.PrepareManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the two injected fields of CyteroSmartPlayAdapter; each call to injectMembers asks the
 * providers again, so scoping of the bound values decides whether instances are shared.
 */
public final class CyteroSmartPlayAdapter_MembersInjector implements MembersInjector<CyteroSmartPlayAdapter> {
  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<PrepareManager> mPrepareManagerProvider;

  public CyteroSmartPlayAdapter_MembersInjector(
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<PrepareManager> mPrepareManagerProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.mPrepareManagerProvider = mPrepareManagerProvider;
  }

  public static MembersInjector<CyteroSmartPlayAdapter> create(
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<PrepareManager> mPrepareManagerProvider) {
    return new CyteroSmartPlayAdapter_MembersInjector(mDataRepositoryProvider, mPrepareManagerProvider);
  }

  @Override
  public void injectMembers(CyteroSmartPlayAdapter instance) {
    // The repository provider is resolved and its result stored before the prepare-manager
    // provider is asked, which matters only if a provider has side effects.
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectMPrepareManager(instance, mPrepareManagerProvider.get());
  }

  public static void injectMDataRepository(CyteroSmartPlayAdapter instance,
      IDataRepository mDataRepository) {
    // Writes the field directly, so the field must be non-private and reachable from this package;
    // no null check is made on the value.
    instance.mDataRepository = mDataRepository;
  }

  public static void injectMPrepareManager(CyteroSmartPlayAdapter instance,
      PrepareManager mPrepareManager) {
    instance.mPrepareManager = mPrepareManager;
  }
}
