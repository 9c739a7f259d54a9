/*
 * Builds a new SearchRepository on every get(), taking the Context from the provider at that
 * moment, with no caching of its own.
 */
package co.cytero.videoapp.ui.viewmodel.search;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchRepository_Factory implements Factory<SearchRepository> {
  private final Provider<Context> contextProvider;

  public SearchRepository_Factory(Provider<Context> contextProvider) {  
    this.contextProvider = contextProvider;
  }

  @Override
  public SearchRepository get() {  
    return new SearchRepository(contextProvider.get());
  }

  public static Factory<SearchRepository> create(Provider<Context> contextProvider) {  
    return new SearchRepository_Factory(contextProvider);
  }
}
