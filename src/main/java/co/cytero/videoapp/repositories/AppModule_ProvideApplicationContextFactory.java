/*
 * Supplies the application Context from AppModule to the dependency graph. get() asks the module
 * on every call and refuses a null result, while the static proxy calls the module method directly
 * with no null check.
 */
package co.cytero.videoapp.repositories;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideApplicationContextFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideApplicationContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // If the module returns null, checkNotNull throws a NullPointerException carrying this
    // message, so get() never hands out a null Context.
    return Preconditions.checkNotNull(
        module.provideApplicationContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppModule module) {
    return new AppModule_ProvideApplicationContextFactory(module);
  }

  /** Proxies {@link AppModule#provideApplicationContext()}. */
  public static Context proxyProvideApplicationContext(AppModule instance) {
    return instance.provideApplicationContext();
  }
}
