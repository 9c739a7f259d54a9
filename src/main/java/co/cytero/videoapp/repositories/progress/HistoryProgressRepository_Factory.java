/*
 * Dagger factory that builds a new HistoryProgressRepository on each get(), taking the Context and
 * the ICacheRepository from its providers.
 */
package co.cytero.videoapp.repositories.progress;

import android.content.Context;

import co.cytero.common.cache.ICacheRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryProgressRepository_Factory implements Factory<HistoryProgressRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<ICacheRepository> cacheRepositoryProvider;

  public HistoryProgressRepository_Factory(Provider<Context> contextProvider,
      Provider<ICacheRepository> cacheRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
  }

  @Override
  public HistoryProgressRepository get() {
    // Each repository built here subscribes to user-state changes in its constructor, so every
    // get() registers one more subscription.
    return new HistoryProgressRepository(contextProvider.get(), cacheRepositoryProvider.get());
  }

  public static Factory<HistoryProgressRepository> create(Provider<Context> contextProvider,
      Provider<ICacheRepository> cacheRepositoryProvider) {
    return new HistoryProgressRepository_Factory(contextProvider, cacheRepositoryProvider);
  }
}
