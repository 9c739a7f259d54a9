package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import co.cytero.videoapp.util.CyteroGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Glide's generated entry for the app's module (looked up by name at Glide's start): it applies
 * {@link CyteroGlideModule} and makes the request managers {@code GlideRequests}.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final CyteroGlideModule appGlideModule;

  /**
   * Glide finds this class by name and builds it itself, so it needs the no-argument constructor.
   */
  GeneratedAppGlideModuleImpl() {
    appGlideModule = new CyteroGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // Defers to the app's module, whose AppGlideModule default is true.
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // No library modules are excluded.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    // This factory is why GlideApp.with can cast to GlideRequests.
    return new GeneratedRequestManagerFactory();
  }
}
