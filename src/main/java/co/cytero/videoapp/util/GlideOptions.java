package co.cytero.videoapp.util;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options (Glide's generated style); the module adds no options of its own.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

  @Override
  @NonNull
  @CheckResult
  public GlideOptions apply(@NonNull RequestOptions options) {
    // Narrows the return type so that chained calls keep GlideOptions.
    return (GlideOptions) super.apply(options);
  }

  @Override
  @CheckResult
  public GlideOptions clone() {
    // clone() returns an object of the same class, so the cast holds.
    return (GlideOptions) super.clone();
  }
}
