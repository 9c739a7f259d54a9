/*
 * Sets three repository fields of a MovieInfoFragment (cache, data and history progress) from
 * three Providers held since construction. injectMembers fetches one value from each provider and
 * passes it to the matching static setter. The setters write the fragment's fields directly and
 * can also be called on their own to set a single field.
 */
package co.cytero.videoapp.ui.activity.movie;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MovieInfoFragment_MembersInjector implements MembersInjector<MovieInfoFragment> {
  private final Provider<ICacheRepository> cacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<IHistoryProgressRepository> historyProgressRepositoryProvider;

  public MovieInfoFragment_MembersInjector(
      Provider<ICacheRepository> cacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider) {
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.historyProgressRepositoryProvider = historyProgressRepositoryProvider;
  }

  public static MembersInjector<MovieInfoFragment> create(
      Provider<ICacheRepository> cacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider) {
    return new MovieInfoFragment_MembersInjector(
        cacheRepositoryProvider, mDataRepositoryProvider, historyProgressRepositoryProvider);
  }

  @Override
  public void injectMembers(MovieInfoFragment instance) {
    // Fields are set in a fixed order: cache, then data, then history progress. Each provider's
    // get runs once per call, so a provider that builds new objects yields fresh ones for every
    // fragment injected.
    injectCacheRepository(instance, cacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectHistoryProgressRepository(instance, historyProgressRepositoryProvider.get());
  }

  public static void injectCacheRepository(
      MovieInfoFragment instance, ICacheRepository cacheRepository) {
    instance.cacheRepository = cacheRepository;
  }

  public static void injectMDataRepository(
      MovieInfoFragment instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  /**
   * This overwrites any value the fragment already holds, and no null check is made on the
   * argument.
   */
  public static void injectHistoryProgressRepository(
      MovieInfoFragment instance,
      IHistoryProgressRepository historyProgressRepository) {
    instance.historyProgressRepository = historyProgressRepository;
  }
}
