/*
 * Fills a VideoItemViewModel with the two repositories it inherits and with its own
 * PrepareManager. It sets the inherited fields through the static helpers of
 * BaseViewModel_MembersInjector and then sets the PrepareManager itself.
 */
package co.cytero.common.data;

import co.cytero.common.cache.ICacheRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoItemViewModel_MembersInjector implements MembersInjector<VideoItemViewModel> {
  /**
   * Holds the providers for the two inherited repository fields, kept apart from the one for this
   * class's own field.
   */
  private final Provider<ICacheRepository> cacheRepositoryProvider;

  private final Provider<IDataRepository> dataRepositoryProvider;

  private final Provider<PrepareManager> prepareManagerProvider;

  public VideoItemViewModel_MembersInjector(
      Provider<ICacheRepository> cacheRepositoryProvider,
      Provider<IDataRepository> dataRepositoryProvider,
      Provider<PrepareManager> prepareManagerProvider) {
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.prepareManagerProvider = prepareManagerProvider;
  }

  public static MembersInjector<VideoItemViewModel> create(
      Provider<ICacheRepository> cacheRepositoryProvider,
      Provider<IDataRepository> dataRepositoryProvider,
      Provider<PrepareManager> prepareManagerProvider) {
    return new VideoItemViewModel_MembersInjector(cacheRepositoryProvider, dataRepositoryProvider, prepareManagerProvider);
  }

  @Override
  public void injectMembers(VideoItemViewModel instance) {
    // Reuses the base injector's helpers so inherited fields are set just as they are for a plain
    // BaseViewModel. If a field is added to BaseViewModel, this method needs a matching call.
    BaseViewModel_MembersInjector.injectCacheRepository(instance, cacheRepositoryProvider.get());
    BaseViewModel_MembersInjector.injectDataRepository(instance, dataRepositoryProvider.get());
    // Set after the inherited fields, and read from its provider once per injection.
    injectPrepareManager(instance, prepareManagerProvider.get());
  }

  public static void injectPrepareManager(VideoItemViewModel instance,
      PrepareManager prepareManager) {
    instance.prepareManager = prepareManager;
  }
}
