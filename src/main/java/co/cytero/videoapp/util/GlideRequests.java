package co.cytero.videoapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * This file was automatically generated for the Glide integration library and includes all Glide
 * methods in your {@link AppGlideModule}.
 *
 * <p>Avoid editing this file by hand, any modifications you make will be lost when the annotation
 * processor next runs.
 *
 * @see com.bumptech.glide.manager.RequestManagerFactory
 * @see com.bumptech.glide.manager.RequestManagerRetriever
 */
public class GlideRequests extends RequestManager {
  /**
   * Request manager whose builders return the app's typed GlideRequest and whose options are
   * always GlideOptions.
   */
  public GlideRequests(
      @NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Every typed builder, whether from as, load or download, is created here, so the casts in the
    // overrides below hold.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @NonNull
  @Override
  public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // The cast is valid because this instance is itself a GlideRequests and the parent returns
    // this.
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }

  @NonNull
  @Override
  public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Bitmap> asBitmap() {
    // Valid because asBitmap is routed through the overridden as().
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<GifDrawable> asGif() {
    // The same as(): routing applies here.
    return (GlideRequest<GifDrawable>) super.asGif();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> asDrawable() {
    // The same as(): routing applies here.
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
    // Goes through asDrawable(), so the result is a GlideRequest.
    return (GlideRequest<Drawable>) super.load(bitmap);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
    return (GlideRequest<Drawable>) super.load(drawable);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable String string) {
    // The same asDrawable() routing applies to every load overload.
    return (GlideRequest<Drawable>) super.load(string);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable Uri uri) {
    return (GlideRequest<Drawable>) super.load(uri);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable File file) {
    return (GlideRequest<Drawable>) super.load(file);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  @Deprecated
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable URL url) {
    return (GlideRequest<Drawable>) super.load(url);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequest<Drawable> load(@Nullable byte[] model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  /**
   * Equivalent to calling {@link #load(File)} with the result of calling {@link #asDrawable()}.
   *
   * <p>This overload is only necessary if you want the added type safety of knowing you will get a
   * Drawable instead of a generic resource type. Otherwise it is equivalent and unnecessary.
   */
  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Object model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  /**
   * Equivalent to calling {@code asFile().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)}
   * calling {@link GlideRequest#submit()}, and returning the File on the request thread.
   *
   * @see GlideRequest#downloadOnly()
   * @return A new request builder for downloading content to disk
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<File> downloadOnly() {
    // Goes through as(File.class), so the cast holds.
    return (GlideRequest<File>) super.downloadOnly();
  }

  /**
   * Equivalent to calling {@link GlideRequest#getDownloadOnly(int, int, Priority)} with {@link
   * Target#SIZE_ORIGINAL} and {@link Target#SIZE_ORIGINAL} for the width and height.
   *
   * @param model The model representing the resource to download.
   * @see GlideRequest
   * #getDownloadOnly(int, int, Priority)
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<File> download(@Nullable Object model) {
    // Same as downloadOnly(), with the model applied afterwards.
    return (GlideRequest<File>) super.download(model);
  }

  /**
   * Equivalent to calling {@link #load(Object)} with the result of calling {@link #downloadOnly()}.
   *
   * <p>Useful when doing a download only request but needing to apply a signature or thumbnail or
   * factory, etc to the download only request itself.
   *
   * @see GlideRequest#load(Object)
   * @see GlideRequest#asDrawable()
   * @see GlideRequest#asBitmap()
   * @see GlideRequest#asGif()
   *
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequest<File> asFile() {
    // Same routing as downloadOnly().
    return (GlideRequest<File>) super.asFile();
  }

  /**
   * Plain RequestOptions are wrapped in GlideOptions so generated option methods work on every
   * request.
   */
  @Override
  protected void setRequestOptions(
      @NonNull RequestOptions toSet) {
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }
}
