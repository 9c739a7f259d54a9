/*
 * Dagger factory that supplies an ISearchRepository by taking a Context from its provider and
 * handing it to AppModule.provideSearchRepository.
 */
package co.cytero.videoapp.repositories;

import android.content.Context;

import co.cytero.videoapp.ui.viewmodel.search.ISearchRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSearchRepositoryFactory implements Factory<ISearchRepository> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideSearchRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ISearchRepository get() {
    // A Context is requested on every get(), and a null result throws here with the given message,
    // while the proxy method below returns the result without that check.
    return Preconditions.checkNotNull(
        AppModule.provideSearchRepository(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ISearchRepository> create(Provider<Context> contextProvider) {
    return new AppModule_ProvideSearchRepositoryFactory(contextProvider);
  }

  /** Proxies {@link AppModule#provideSearchRepository(Context)}. */
  public static ISearchRepository proxyProvideSearchRepository(Context context) {
    return AppModule.provideSearchRepository(context);
  }
}
