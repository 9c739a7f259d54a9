/*
 * Loads a remote image into itself with Glide, set up from XML attributes or from the public
 * properties. showImage records the URL, rewrites it through ImageUtil using expectedWidth, and
 * skips the memory cache while caching everything on disk. It then adds the placeholder as a
 * thumbnail, a logging listener, flag-driven scaling, a cross-fade and an error request. The error
 * request comes from getErrorRequestBuider and is also loaded directly when the URL is null or
 * empty. refresh replays the last URL, so properties changed after showImage only take effect on
 * the next showImage or refresh.
 */
package co.cytero.videoapp.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.Dimension
import android.support.annotation.DrawableRes
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.util.AttributeSet

import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.util.GlideApp
import co.cytero.videoapp.util.ImageUtil
import co.cytero.videoapp.util.LogTags

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

class CyteroImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /**
     * Last value passed to showImage, kept even when it is null or empty; refresh replays it only
     * when it is non-null.
     */
    private var url: String? = null

    @DrawableRes
    var placeholderResId: Int? = null
    @DrawableRes
    var errorImageResId: Int? = null

    var logSubject: String? = null

    @Dimension
    var expectedWidth: Int? = null

    var transformationTypes: Int? = null

    var defaultErrorBehaviour: Boolean = false

    init {
        if (attrs != null) {
            with(context.obtainStyledAttributes(attrs, R.styleable.CyteroImageView, 0, 0)) {
                // A resource id of 0 means the attribute is absent, so takeIf turns it into null.
                errorImageResId = getResourceId(R.styleable.CyteroImageView_error_image, 0).takeIf { it != 0 }
                placeholderResId = getResourceId(R.styleable.CyteroImageView_placeholder, 0).takeIf { it != 0 }
                logSubject = getString(R.styleable.CyteroImageView_log_subject)
                if (hasValue(R.styleable.CyteroImageView_expected_width)) {
                    // An explicit 0 also becomes null, so the URL is prepared without a width, the
                    // same as when the attribute is missing.
                    expectedWidth = getInt(R.styleable.CyteroImageView_expected_width, 0).takeIf { it != 0 }
                }
                // Bitmask of TransformationType values; for example 0b1010 asks for CENTER_CROP on
                // success and CENTER_CROP_ON_ERROR on failure.
                transformationTypes = getInt(R.styleable.CyteroImageView_transformTypes, 0).takeIf { it != 0 }
                defaultErrorBehaviour = getBoolean(R.styleable.CyteroImageView_default_error_behaviour, false)
                // The TypedArray must be recycled after all reads and must not be touched
                // afterwards.
                recycle()
            }
        }
    }

    fun refresh() {
        url?.let { showImage(it) }
    }

    fun showImage(url: String?) {
        this.url = url
        // The null check lets url smart-cast to String, and TextUtils.isEmpty then rejects the
        // empty string.
        if (url != null && !TextUtils.isEmpty(url)) {
            val request = GlideApp.with(this)
                    .load(GlideUtils.prepareUrl(url, expectedWidth))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            // When a placeholder is set, it is requested as the thumbnail so that it shows while
            // the URL loads.
            placeholderResId?.let { placeholder ->
                request.thumbnail(Glide.with(this).load(placeholder))
            }
            request.listener(GlideUtils.createListener(url, logSubject))
                    .apply(GlideUtils.generateImageRequestOptions(transformationTypes))
                    .transition(GlideUtils.getTransition())
                    .error(getErrorRequestBuider())
                    .into(this)
        } else {
            // Null or empty input skips the network and shows the error image at once.
            getErrorRequestBuider().into(this)
        }
    }

    /**
     * With defaultErrorBehaviour, the fixed welcome_logo drawable is fit-centered, and
     * errorImageResId and the ON_ERROR flags are ignored; otherwise errorImageResId is loaded with
     * the ON_ERROR flags.
     */
    private fun getErrorRequestBuider(): RequestBuilder<Drawable> = if (defaultErrorBehaviour) {
        Glide.with(this).load(R.drawable.welcome_logo)
                .apply(RequestOptions().placeholder(R.color.transparent).fitCenter())
                .transition(GlideUtils.getTransition())
    } else {
        Glide.with(this).load(errorImageResId)
                .apply(GlideUtils.generateErrorRequestOptions(transformationTypes))
                .transition(GlideUtils.getTransition())
    }

    companion object GlideUtils {
        private fun prepareUrl(url: String, expectedWidth: Int? = null): Uri = ImageUtil.prepareUrl(url, expectedWidth)

        private fun getTransition(): DrawableTransitionOptions {
            // Builds a 200 ms cross-fade for every resource, ignoring the lambda's real dataSource
            // and passing null in its place.
            return DrawableTransitionOptions.with({ dataSource, isFirstResource ->
                DrawableCrossFadeFactory.Builder(200).build().build(null, isFirstResource)
            })
        }

        private fun generateImageRequestOptions(transformationTypes: Int?) = RequestOptions()
                .placeholder(R.color.transparent)
                .apply {
                    // When both flags are set, centerCrop is applied first and fitCenter second.
                    if (isTypeIncluded(transformationTypes, TransformationType.CENTER_CROP)) {
                        centerCrop()
                    }
                    if (isTypeIncluded(transformationTypes, TransformationType.FIT_CENTER)) {
                        fitCenter()
                    }
                }

        private fun generateErrorRequestOptions(transformationTypes: Int?) = RequestOptions()
                .placeholder(R.color.transparent)
                .apply {
                    if (isTypeIncluded(transformationTypes, TransformationType.CENTER_CROP_ON_ERROR)) {
                        centerCrop()
                    }
                    if (isTypeIncluded(transformationTypes, TransformationType.FIT_CENTER_ON_ERROR)) {
                        fitCenter()
                    }
                }

        /**
         * Null counts as 0. For example, 0b110 and CENTER_CROP 0b10 gives 0b10, which matches, so
         * that flag is included; NONE matches any mask because x and 0 is 0.
         */
        private fun isTypeIncluded(transformationTypes: Int?, transformationType: TransformationType) =
                ((transformationTypes ?: 0) and transformationType.value) == transformationType.value

        private fun createListener(url: String, logSubject: String?) = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                DPLog.et(LogTags.IMAGE, "Cannot set image url [%s] for [%s]. Exception: [%s]", url, logSubject, e)
                // Returning false leaves Glide to handle the failure, so the error request still
                // runs after logging.
                return false
            }

            // Returning false lets Glide put the drawable on the view with the transition.
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ) = false

        }
    }
}
