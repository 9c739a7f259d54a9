/*
 * Supplies a CacheRepository whose Context comes from an injected provider.
 */
package co.cytero.common.cache;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CacheRepository_Factory implements Factory<CacheRepository> {
  private final Provider<Context> contextProvider;

  public CacheRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CacheRepository get() {
    // Builds a new repository on every call and reads the Context from the provider each time.
    return new CacheRepository(contextProvider.get());
  }

  public static Factory<CacheRepository> create(Provider<Context> contextProvider) {
    return new CacheRepository_Factory(contextProvider);
  }
}
