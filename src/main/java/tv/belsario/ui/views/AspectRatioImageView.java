/*
 * An image view that loads images by URL through UiUtil. It can also fetch a bitmap for a caller
 * and hand the result back on this view's message queue, and after each layout it logs the
 * drawable's intrinsic size next to the view's measured size. The drawable-setting overrides only
 * call up to BelsarioImageView. The view keeps the last measured size in its own fields.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import tv.belsario.ui.support.UiUtil;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AspectRatioImageView extends BelsarioImageView {

    private static final String logTag = "AspectRationImageView";

    private int measuredHeight;
    private int measuredWidth;

    public AspectRatioImageView (Context context)
    {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Switches the layout params to match orientation. Width >= height counts as landscape, so a
     * 100x100 image fills the parent's height and wraps its width. Portrait does the reverse. The
     * method returns unchanged while the view has no layout params, for example before it is added
     * to a parent.
     */
    private void applyAspectRatio(int width, int height) {
        if (getLayoutParams() == null) {
            return;
        }

        if (width >= height) {
            // landscape
            getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // portrait
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void setImageDrawableWithAlpha(Drawable drawable, int alpha) {
        super.setImageDrawableWithAlpha(drawable, alpha);
    }

    @Override
    public void setImageDrawableAnimated(Drawable drawable, boolean animate) {
        super.setImageDrawableAnimated(drawable, animate);
    }

    @Override
    public void setImageUrl(String url) {
        // Passes the view itself to UiUtil.loadImage, which fills it. Unlike loadImage below, no
        // caller is told of the outcome.
        UiUtil.loadImage(this, url);
    }

    @Override
    public void loadImage(String url, final ICommandCallback<Bitmap> callback) {

        // The loaded bitmap is not set on this view; it is only delivered to the caller. Both
        // outcomes are wrapped in post(), so the caller runs on the thread that owns this view
        // whichever thread UiUtil calls back on.
        UiUtil.loadBitmap(url,
            new ICommandCallback<Bitmap>() {
                // A helper on the anonymous callback, not part of ICommandCallback. onSuccess
                // routes through it.
                public void showBitmap(final Bitmap bitmap) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A null callback is allowed: the load still runs and its result is
                            // dropped.
                            if (callback == null) {
                                return;
                            }
                            callback.onSuccess(bitmap);
                        }
                    });
                }

                @Override
                public void onSuccess(Bitmap data) {
                    showBitmap(data);
                }

                @Override
                public void onFailure(final BelsarioError error) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            callback.onFailure(error);
                        }
                    });
                }
            });

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These stay 0 when no drawable is set, so the log then shows 0.000000x0.000000 for the
        // drawable.
        float drawableHeight = 0;
        float drawableWidth = 0;
        float imageHeight = getMeasuredHeight();
        float imageWidth = getMeasuredWidth();

        Drawable image = getDrawable();
        if (image != null) {
            drawableHeight = getDrawable().getIntrinsicHeight();
            drawableWidth = getDrawable().getIntrinsicWidth();
        }

        // The values are passed height first, then width, matching the "(h)x(w)" label.
        Logger.d(logTag, String.format("onLayout() (h)x(w) - \n" +
                        "\tdrawable: %fx%f \n" +
                        "\tview: %fx%f",
                drawableHeight, drawableWidth,
                imageHeight, imageWidth));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super.onMeasure, which is what sets the measured size.
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

}
