/*
 * Sets up Fresco's image pipeline with capped memory and disk caches, and loads images into
 * ImageViews through Glide via a fluent Builder. Builder.show posts its work to the view so the
 * view's width is available. It then rewrites the raw URL into a CDN crop URL sized to that width,
 * or falls back to a default drawable when no URL results. Last, it applies an optional
 * transformation and a cross-fade. Failures are logged, not thrown.
 */
package co.cytero.videoapp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import co.cytero.core.api.util.ApiUtil;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImageUtil {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static final int MAX_DISK_CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * One tenth of the maximum heap, fixed when the class loads; a 256 MB heap gives about 25.6
     * MB.
     */
    private static final int MAX_MEMORY_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 10);
    private static final float ASPECT_RATIO_DEFAULT = 16f / 9f;

    /**
     * Set once by getCacheDir and reused by every later call.
     */
    private static File mCacheDir;

    public static void configureFresco(Context context) {
        // Entry counts and entry size are unbounded, so only the byte totals limit the bitmap
        // cache.
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                MAX_MEMORY_CACHE_SIZE, // Max total size of elements in the cache
                Integer.MAX_VALUE,                     // Max entries in the cache
                MAX_MEMORY_CACHE_SIZE, // Max total size of elements in eviction queue
                Integer.MAX_VALUE,                     // Max length of eviction queue
                Integer.MAX_VALUE);                    // Max cache entry size
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(
                        new Supplier<MemoryCacheParams>() {
                            // Returns the same params instance on every call.
                            public MemoryCacheParams get() {
                                return bitmapCacheParams;
                            }
                        })
                .setMainDiskCacheConfig(
                        DiskCacheConfig.newBuilder(context)
                                .setBaseDirectoryPath(getCacheDir(context))
                                .setBaseDirectoryName("pics")
                                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                                .build());
        ImagePipelineConfig config = builder.build();
        Fresco.initialize(context, config);
    }

    /**
     * Double-checked lazy init locked on FileCache.class; the first caller's context decides the
     * directory. Debuggable builds use the external cache dir when one exists, and all others use
     * the internal cache dir.
     */
    private static File getCacheDir(Context context) {
        if (mCacheDir == null) {
            synchronized (FileCache.class) {
                if (mCacheDir == null) {
                    final boolean debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
                    mCacheDir = debuggable && context.getExternalCacheDir() != null ? context
                            .getExternalCacheDir() : context.getCacheDir();
                }
            }
        }
        return mCacheDir;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Each value maps to a transformation in show; null means none.
         */
        public enum TransformationType {BLUR, POSTER, CENTER_CROP}

        private ImageView view = null;
        private String rawUrl = null;

        private Integer defaultImageResId = null;
        private String logSubject = null;

        /**
         * When true, welcome_logo is also shown while loading; the error image is welcome_logo
         * either way.
         */
        @Deprecated
        private boolean usePlaceholder = false;
        private TransformationType transformationType = null;

        public Builder setView(final ImageView view) {
            this.view = view;
            return this;
        }

        public Builder setRawUrl(final String rawUrl) {
            this.rawUrl = rawUrl;
            return this;
        }

        public Builder setDefaultImageResId(final Integer defaultImageResId) {
            this.defaultImageResId = defaultImageResId;
            return this;
        }

        public Builder setLogSubject(final String logSubject) {
            this.logSubject = logSubject;
            return this;
        }

        /**
         * @return the same builder
         */
        public Builder setUsePlaceholder(boolean usePlaceholder) {
            this.usePlaceholder = usePlaceholder;
            return this;
        }

        public Builder setTransformationType(TransformationType transformationType) {
            this.transformationType = transformationType;
            return this;
        }

        /**
         * setView must be called first, since view is used directly. The posted task runs after
         * pending layout, so getWidth is usually measured; a width of 0 makes prepareUrl fall back
         * to the screen width.
         */
        public void show() {
            view.post(() -> {
                try {
                    Uri imgUri = prepareUrl(rawUrl, view.getWidth());
                    if (imgUri == null) {
                        // With no URL and no default resource, nothing is loaded and the view
                        // keeps its current image.
                        if (defaultImageResId != null) {
                            GlideApp.with(view).load(defaultImageResId).into(view);
                        }
                    } else {
                        GlideRequests with = GlideApp.with(view);
                        if (usePlaceholder) {
                            with = with.applyDefaultRequestOptions(new RequestOptions()
                                    .placeholder(R.drawable.welcome_logo)
                                    .error(R.drawable.welcome_logo));
                        } else {
                            with = with.applyDefaultRequestOptions(new RequestOptions()
                                    .error(R.drawable.welcome_logo));
                        }
                        // The memory cache is skipped but both source and result are kept on disk,
                        // so repeat loads come from disk rather than memory.
                        RequestBuilder<Drawable> builder = with.load(imgUri)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .apply(new RequestOptions());
                            if (transformationType != null) {
                                MultiTransformation<Bitmap> transformation = null;
                                switch (transformationType) {
                                    case BLUR:
                                        // Blur radius 50 with sampling 3, then a center crop.
                                        transformation = new MultiTransformation<>(new BlurTransformation(50, 3), new CenterCrop());
                                        break;
                                    case POSTER:
                                        transformation = new MultiTransformation<>(new FitCenter());
                                        break;
                                    case CENTER_CROP:
                                        transformation = new MultiTransformation<>(new CenterCrop());
                                        break;
                                }
                                // Applied on top of the earlier options, keeping the all-on-disk
                                // cache strategy alongside the transform.
                                builder = builder.apply(
                                        new RequestOptions()
                                                .transform(transformation)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL));
                        }
                        // 200 ms cross-fade from the placeholder or previous drawable.
                        builder.transition(DrawableTransitionOptions.withCrossFade(200)).into(view);
                    }
                } catch (Exception e) {
                    // Any exception, including encoding errors from prepareUrl, is logged with the
                    // raw URL and the log subject.
                    DPLog.wt(LogTags.IMAGE, "Cannot set image url [%s] for [%s]", rawUrl, logSubject);
                    DPLog.wt(LogTags.IMAGE, e);
                }
            });
        }
    }

    public static Uri prepareUrl(String rawUrl, @Nullable Integer width) throws UnsupportedEncodingException {
        rawUrl = ApiUtil.prepareUrl(rawUrl);
        if (TextUtils.isEmpty(rawUrl)) {
            return null;
        }

        // A null or non-positive width uses the screen width instead.
        int targetWidth = width != null && width > 0 ? width : ScreenUtil.getScreenWidth(CyteroApplication.getInstance());
        return Uri.parse(String
                .format(Locale.US,
                        "https://assets.media-cdn.example/images/crop/%d/undefined/%s",
                        targetWidth, URLEncoder.encode(rawUrl, "utf-8")));
    }
}
