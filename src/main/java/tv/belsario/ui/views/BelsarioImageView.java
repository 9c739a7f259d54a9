/*
 * Adds helpers to ImageView for showing a drawable together with an image alpha, or with a
 * fade-in. It can also fetch an image over HTTP through AsyncHttp, decode the bytes with
 * BitmapFactory and show the result. setImageUrl fetches and shows the image and ignores failures;
 * loadImage only fetches and reports the outcome to a callback.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The SDK's image view: shows a drawable (optionally faded in or dimmed) or an image from a URL.
 */
public class BelsarioImageView extends ImageView {

    public BelsarioImageView(Context context) {
        // Passes null attributes to the two-argument constructor.
        this(context, null);
    }

    public BelsarioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BelsarioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageDrawableWithAlpha(Drawable drawable, int alpha) {
        setImageDrawable(drawable);
        // setImageAlpha (0 to 255) dims only the image content, not the view's background, unlike
        // setAlpha.
        setImageAlpha(alpha);
    }

    public void setImageDrawableAnimated(Drawable drawable, boolean animate) {
        setImageDrawable(drawable);
        if (animate) {
            // The view is made fully transparent first so the 250 ms animation fades from 0 to 1;
            // without animate the view's current alpha is left as it is.
            setAlpha(0f);
            animate().alpha(1f).setDuration(250);
        }
    }

    /** Shows the image at the URL once it has loaded; an empty URL clears the view. */
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
            return;
        }
        // A failed load leaves whatever image was shown before.
        loadImage(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(BelsarioError error) {
            }
        });
    }

    /** Loads the image at the URL; the callback runs on the UI thread. */
    public void loadImage(String url, final ICommandCallback<Bitmap> callback) {
        AsyncHttp.getInstance().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // decodeByteArray returns null for bytes that are not a decodable image; that case
                // and a null body both end in onFailure.
                Bitmap bitmap = responseBody != null ? BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length) : null;
                // With a null callback the load runs with no one to hear the result; the bytes are
                // still decoded first.
                if (callback == null) {
                    return;
                }
                if (bitmap != null) {
                    callback.onSuccess(bitmap);
                } else {
                    callback.onFailure(BelsarioError.newError("Not an image"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callback != null) {
                    // The HTTP status code goes into the message, for example "Image load failed:
                    // 404".
                    callback.onFailure(BelsarioError.newError("Image load failed: " + statusCode));
                }
            }
        });
    }
}
