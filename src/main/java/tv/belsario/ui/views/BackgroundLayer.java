/*
 * A RelativeLayout that places a full-size BelsarioImageView behind its other children. It sets
 * that image, a background color and the scale type from XML attributes or from public setters.
 * Drawable resources given in XML are decoded to the screen's pixel size before display.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.ui.support.BitmapHelper;

public class BackgroundLayer extends RelativeLayout {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    /**
     * The order matches the integer values the framework assigns to android:scaleType, so the raw
     * value read from XML is used directly as an index.
     */
    private static final ImageView.ScaleType SCALE_TYPES[] = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    private BelsarioImageView imageView;

    public BackgroundLayer(Context context) {
        this(context, null);
    }

    public BackgroundLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute lookup always uses vzb_backgroundLayerStyle as the default style, whatever
        // defStyleAttr was passed to super.
        initViews(context, attrs, R.attr.vzb_backgroundLayerStyle, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        imageView = new BelsarioImageView(context);
        // CENTER_CROP is kept unless android:scaleType is set in XML.
        imageView.setScaleType(ScaleType.CENTER_CROP);

        LayoutParams params =  new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Index 0 puts the image first in drawing order. Children inflated from XML are added
        // after the constructor and draw on top of it.
        addView(imageView, 0, params);
        readStyledAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.VZBBackgroundLayer, defStyleAttr, defStyleRes);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // vzb_color sets the layout's own background, which shows behind the image view.
            if (R.styleable.VZBBackgroundLayer_vzb_color == attr)
            {
                int color = a.getColor(attr, Color.TRANSPARENT);
                setBackgroundColor(color);
            }
            else if (R.styleable.VZBBackgroundLayer_vzb_imageUrl == attr)
            {
                String imageUrl = a.getString(attr);
                setImageURL(imageUrl);
            }
            else if (R.styleable.VZBBackgroundLayer_vzb_drawable == attr)
            {
                int resId = a.getResourceId(attr, 0);
                setImageResId(resId);
            }
        }
        a.recycle();

        // Read straight from the AttributeSet in the android namespace, since it is not in
        // VZBBackgroundLayer. The value is -1 when attrs is null or the attribute is absent, and
        // only non-negative values are applied.
        int scaleTypeKey = attrs != null ? attrs.getAttributeIntValue(ANDROID_NAMESPACE, "scaleType", -1) : -1;
        if (scaleTypeKey >= 0) {
            imageView.setScaleType(SCALE_TYPES[scaleTypeKey]);
        }
    }

    private void setImageResId(int resId)
    {
        // Uses the application context held by BelsarioContext, not this view's context. If that
        // context is null, no image is set.
        Context context = BelsarioContext.getInstance().getAppContext();
        if (context != null) {
            Resources r = context.getResources();
            DisplayMetrics displayMetrics = r.getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            // Decoded against the full screen size in pixels, for example 1080x1920, not against
            // this view's size.
            Bitmap bitmap = BitmapHelper.decodeResource(r, resId, width, height);
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setColor(@ColorInt int color)
    {
        // Colors both the image view and the layout, so the color shows behind transparent parts
        // of the image.
        imageView.setBackgroundColor(color);
        setBackgroundColor(color);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setImageDrawble(@DrawableRes int drawable) {
        imageView.setImageResource(drawable);
    }

    public void setImageURL(String imageUrl) {
        imageView.setImageUrl(imageUrl);
    }
}
