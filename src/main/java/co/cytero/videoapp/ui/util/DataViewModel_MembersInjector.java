/*
 * Dagger members injector that fills a view model's data repository and prepare manager fields
 * from two providers. injectMembers pulls one value from each provider, repository first, and the
 * two static inject methods let code set either field directly.
 */
package co.cytero.videoapp.ui.util;

import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.PrepareManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataViewModel_MembersInjector implements MembersInjector<DataViewModel> {
  private final Provider<IDataRepository> dataRepositoryProvider;

  private final Provider<PrepareManager> prepareManagerProvider;

  public DataViewModel_MembersInjector(
      Provider<IDataRepository> dataRepositoryProvider,
      Provider<PrepareManager> prepareManagerProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.prepareManagerProvider = prepareManagerProvider;
  }

  public static MembersInjector<DataViewModel> create(
      Provider<IDataRepository> dataRepositoryProvider,
      Provider<PrepareManager> prepareManagerProvider) {
    return new DataViewModel_MembersInjector(dataRepositoryProvider, prepareManagerProvider);
  }

  @Override
  public void injectMembers(DataViewModel instance) {
    // Each call draws fresh values from the providers, so injecting the same instance twice may
    // replace both fields, depending on the bindings' scopes.
    injectDataRepository(instance, dataRepositoryProvider.get());
    injectPrepareManager(instance, prepareManagerProvider.get());
  }

  public static void injectDataRepository(
      DataViewModel instance, IDataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }

  public static void injectPrepareManager(
      DataViewModel instance, PrepareManager prepareManager) {
    instance.prepareManager = prepareManager;
  }
}
