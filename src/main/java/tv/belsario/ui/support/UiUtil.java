/*
 * Static helpers for view code: theme attribute lookups (color, drawable, integer, boolean),
 * drawable tinting built on them, icon and color-selector choice per device type, screen size and
 * orientation checks, and image loading. The image loaders check the shared BitmapCache by URI
 * first. On a miss they download through AsyncHttp, decode with BitmapHelper bounded by
 * MAX_IMAGE_SIZE, and store the result back under the same URI.
 */
package tv.belsario.ui.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.util.TypedValue;
import android.widget.ImageView;

import tv.belsario.R;
import tv.belsario.core.devices.model.Device;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class UiUtil {

    private static final String TAG = "f";

    /**
     * Requested width and height for downloaded images. BitmapHelper doubles the sample size while
     * both halved dimensions still reach this size, so results can exceed it. A 1200x900 image
     * passes at 1 (halves 600 and 450), fails at 2 (225 < 300), gets inSampleSize 2 and decodes to
     * 600x450.
     */
    public static final int MAX_IMAGE_SIZE = 300;

    /**
     * Replaces the color's alpha and keeps its RGB channels. The fraction is scaled to 0-255 and
     * truncated, so 0.5 gives 127 and 1.0 gives 255.
     */
    public static int colorWithAlpha(double alpha, int color) {

        int alphaInt = (int) (alpha * 255);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.argb(alphaInt, red, green, blue);
    }

    /**
     * Follows attribute references to the final value (resolveRefs true) and returns its raw data,
     * which is the packed ARGB int when the attribute holds a color.
     */
    public static int resolveThemeColor(Context context, int colorAttributeID) {

        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(colorAttributeID, typedValue, true);
        return typedValue.data;
    }

    /**
     * Chooses the active or inactive icon variant from isActive(). Where one type covers several
     * hardware forms, the lowercased model name is tested for substrings in order; the first match
     * wins, else the generic icon for that type. ANDROID has one icon regardless of state, and any
     * type not listed gets the app logo.
     */
    public static int deviceIcon(Device device) {

        switch (device.getDeviceType()) {
            case ROKU:
            case TEST_DEVICE:
                if (device.modelName.toLowerCase().contains("stick")) {
                    return device.isActive() ? R.drawable.vzb_ic_roku_stick_active : R.drawable.vzb_ic_roku_stick_inactive;
                } else if (device.modelName.toLowerCase().contains("tcl")) {
                    return device.isActive() ? R.drawable.vzb_ic_tcl_active : R.drawable.vzb_ic_tcl_inactive;
                } else {
                    return device.isActive() ? R.drawable.vzb_ic_roku_active : R.drawable.vzb_ic_roku_inactive;
                }
            case LG_WEBOS:
            case LG_NETCAST:
                return device.isActive() ? R.drawable.vzb_ic_lg_active : R.drawable.vzb_ic_lg_inactive;
            case CHROMECAST:
                if (device.modelName.toLowerCase().contains("nexus")) {
                    return device.isActive() ? R.drawable.vzb_ic_nexus_active : R.drawable.vzb_ic_nexus_inactive;
                } else {
                    return device.isActive() ? R.drawable.vzb_ic_googlecast_active : R.drawable.vzb_ic_googlecast_inactive;
                }
            case FIRETV:
                if (device.modelName.toLowerCase().contains("stick")) {
                    return device.isActive() ? R.drawable.vzb_ic_firetv_stick_active : R.drawable.vzb_ic_firetv_stick_inactive;
                } else {
                    return device.isActive() ? R.drawable.vzb_ic_firetv_active : R.drawable.vzb_ic_firetv_inactive;
                }
            case SAMSUNGTV_SMART:
                return device.isActive() ? R.drawable.vzb_ic_samsung_active : R.drawable.vzb_ic_samsung_inactive;
            case SAMSUNGTV_TIZEN:
                return device.isActive() ? R.drawable.vzb_ic_samsung_active : R.drawable.vzb_ic_samsung_inactive;
            case VIZIO:
                return device.isActive() ? R.drawable.vzb_ic_vizio_active : R.drawable.vzb_ic_vizio_inactive;
            case SONY_BDP:
                return device.isActive() ? R.drawable.vzb_ic_sony_bdp_active : R.drawable.vzb_ic_sony_bdp_inactive;
            case SONYTV_2014:
            case SONY_ANDROID_TV:
                return device.isActive() ? R.drawable.vzb_ic_sony_active : R.drawable.vzb_ic_sony_inactive;
            case XBOX_ONE:
                return device.isActive() ? R.drawable.vzb_ic_xbox_one_active : R.drawable.vzb_ic_xbox_one_inactive;
            case ANDROID:
                return R.drawable.vzb_ic_phone;
            default:
                return R.drawable.vzb_belsario_logo;
        }
    }

    public static void tint(Context context, Drawable drawable, int colorAttributeID) {
        // mutate() gives this drawable its own state so the filter does not spread to other
        // drawables loaded from the same resource. SRC_ATOP recolors the drawn pixels while
        // keeping their alpha.
        drawable.mutate().setColorFilter(
                resolveThemeColor(context, colorAttributeID),
                PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintWithAlpha(Context context, Drawable drawable, int colorAttributeID, int alphaAttributeID) {

        int color = resolveThemeColor(context, colorAttributeID);
        // Read as an integer theme attribute that defaults to 0, so a missing attribute leaves the
        // drawable fully transparent. setAlpha works on a 0-255 scale.
        int alpha = getThemeInteger(context, alphaAttributeID);
        drawable.mutate().setColorFilter(
                color,
                PorterDuff.Mode.SRC_ATOP);

        drawable.mutate().setAlpha(alpha);

        Logger.v(TAG, "TINTING DRAWABLE - COLOR =" + color + " ALPHA = " + alpha);
    }

    public static void loadImage(final ImageView imageView, final String uri) {

        // Keyed by the raw URI, the same key the download path stores under.
        Bitmap cachedImage = BitmapCache.getInstance().get(uri);

        // A cache hit sets the image before this method returns.
        if (cachedImage != null) {
            imageView.setImageBitmap(cachedImage);
        } else {
            AsyncHttp.getInstance().get(uri, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        Logger.d(TAG, "Setting image view");
                        Bitmap bitmap = BitmapHelper.decodeByteArray(responseBody, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
                        // BitmapCache.put skips a key that is already present. A null decode
                        // result makes LruCache.put throw NullPointerException, which the catch
                        // below absorbs, leaving the view unchanged.
                        BitmapCache.getInstance().put(uri, bitmap);
                        imageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Failures are only logged; the view keeps whatever image it had.
                    Logger.d(TAG, "failed to fetch image: " + error);
                }
            });
        }
    }

    /**
     * Same cache-then-download flow as loadImage, but it reports through a callback that may be
     * null. On a cache hit onSuccess runs before this method returns; otherwise it runs from the
     * HTTP response handler.
     */
    public static void loadBitmap(final String uri, final ICommandCallback<Bitmap> callback) {
        Bitmap cachedImage = BitmapCache.getInstance().get(uri);

        if (cachedImage != null) {
            if (callback != null) {
                callback.onSuccess(cachedImage);
            }
        } else {
            AsyncHttp.getInstance().get(uri, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        Logger.d(TAG, "fetched image!");
                        Bitmap bitmap = BitmapHelper.decodeByteArray(responseBody, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
                        BitmapCache.getInstance().put(uri, bitmap);
                        if (callback != null) {
                            callback.onSuccess(bitmap);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            // Decode and caching errors, including the NullPointerException from
                            // caching a null bitmap, are reported as GENERIC_ERROR with the
                            // exception's message.
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Logger.d(TAG, "failed to fetch image: " + error);
                    if (callback != null) {
                        // A null Throwable still yields an error, with a fixed fallback message.
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", error != null ? error.getLocalizedMessage() : "Unknown error getting Image Async"));
                    }
                }
            });
        }
    }

    public static boolean isPortrait(Context context) {
        // A null context gives false. An orientation that is neither portrait nor landscape makes
        // both isPortrait and isLandscape false.
        return (context != null) && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @ColorRes
    public static int deviceColorSelector(Device device) {

        // Types not listed, including ANDROID, fall through to the phone selector.
        switch (device.getDeviceType()) {
            case ROKU:
                return R.color.vzb_device_roku_selector;
            case CHROMECAST:
                return R.color.vzb_device_chromecast_selector;
            case FIRETV:
                return R.color.vzb_device_firetv_selector;
            case LG_WEBOS:
            case LG_NETCAST:
                return R.color.vzb_device_lg_selector;
            case SAMSUNGTV_SMART:
            case SAMSUNGTV_TIZEN:
                return R.color.vzb_device_samsung_selector;
            case SONY_BDP:
                return R.color.vzb_device_sony_bdp_selector;
            default:
                return R.color.vzb_device_phone_selector;
        }

    }

    public static Drawable getThemeDrawable(Context context, int resourceID) {
        int [] attributes = new int [] {
                resourceID
        };

        // Index 0 of the returned array is the single requested attribute; getDrawable gives null
        // when the theme does not define it.
        TypedArray typedAttributes =  context.getTheme().obtainStyledAttributes(attributes);
        return typedAttributes.getDrawable(0);
    }

    public static boolean isLandscape(Context context) {
        return (context != null) && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static int getThemeInteger(Context context, int resourceID) {

        int [] attributes = new int [] {
                resourceID
        };

        TypedArray typedAttributes =  context.getTheme().obtainStyledAttributes(attributes);
        // Returns 0 when the theme lacks the attribute, and tintWithAlpha then uses that 0 as its
        // alpha.
        return typedAttributes.getInteger(0, 0);
    }

    public static boolean isSmallScreen(Context context) {
        // Split at 600dp of smallest width, so isSmallScreen and isTablet are complements for a
        // non-null context: 599 is small and 600 is a tablet. Both are false for null.
        return (context != null) && (context.getResources().getConfiguration().smallestScreenWidthDp < 600);
    }

    public static boolean isTablet(Context context) {
        return (context != null) && (context.getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }

    public static boolean getThemeBoolean(Context context, int attributeID) {
        int [] attributes = new int [] {
                attributeID
        };

        TypedArray typedAttributes =  context.getTheme().obtainStyledAttributes(attributes);
        // Defaults to false when the attribute is missing.
        return typedAttributes.getBoolean(0, false);
    }

}
