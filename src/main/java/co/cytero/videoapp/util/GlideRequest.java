/*
 * Request builder for the app's image loads that lets options be chained on the request itself.
 * Each option method replaces requestOptions with a changed copy from getMutableOptions() and
 * returns this same builder. The overridden apply, load and clone only narrow the return type to
 * GlideRequest. The download-only variant reuses this request's settings for a File result.
 */
package co.cytero.videoapp.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * The app's request builder (Glide's generated style): the request options can be set on it
 * directly.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Copies another builder's settings under a new result type; getDownloadOnlyRequest uses it to
   * get a File request.
   */
  GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @CheckResult
  @NonNull
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // The result type is File, so the caller gets the loaded file rather than a decoded image,
    // with RequestBuilder's download-only options applied on top.
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    // getMutableOptions returns a copy when the current options are the shared defaults, so the
    // change stays on this builder; assigning back is what keeps it.
    this.requestOptions = getMutableOptions().skipMemoryCache(skip);
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    this.requestOptions = getMutableOptions().diskCacheStrategy(strategy);
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> centerCrop() {
    this.requestOptions = getMutableOptions().centerCrop();
    return this;
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> apply(@NonNull com.bumptech.glide.request.RequestOptions options) {
    // The casts hold because RequestBuilder's apply and load return this builder itself, whose
    // class is GlideRequest.
    return (GlideRequest<TranscodeType>) super.apply(options);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
