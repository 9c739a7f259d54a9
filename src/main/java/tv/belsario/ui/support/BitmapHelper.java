package tv.belsario.ui.support;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import java.util.Locale;

import tv.belsario.utils.Logger;

public class BitmapHelper {

    private static final String TAG = "BitmapHelper";

    /*

    Image scaling/decoding helpers

     */

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Only valid after a decode with inJustDecodeBounds set, which fills outWidth and
        // outHeight without allocating pixels.
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        // Images already within the requested size keep a sample size of 1 and are never upscaled.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                // Doubling keeps the value a power of 2. Example: 2000x1500 with 300x300
                // requested, the halves are 1000x750; 1→2 (500,375), 2→4 (250 fails), so 4 is
                // returned and the result is 500x375.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Nullable
    public static Bitmap decodeResource(Resources resources, int resourceID, int reqWidth, int reqHeight) {

        try {

            // The key combines size and resource, so the same resource at different target sizes
            // is cached separately.
            String cacheKey = String.format(Locale.US, "%d-%d-%d", reqWidth, reqHeight, resourceID);
            Bitmap cachedImage = BitmapCache.getInstance().get(cacheKey);

            if (cachedImage != null) {
                // return the cached image
                return cachedImage;
            }

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass only reads dimensions and returns no bitmap.
            BitmapFactory.decodeResource(resources, resourceID, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap decodedBitmap = BitmapFactory.decodeResource(resources, resourceID, options);

            // Store the image in the cache
            if (decodedBitmap != null) {
                BitmapCache.getInstance().put(cacheKey, decodedBitmap);
            }
            return decodedBitmap;
        } catch (OutOfMemoryError oom) {
            Logger.e(TAG, oom.getMessage());
            // Out-of-memory during decoding is caught and reported as null rather than crashing
            // the caller.
            return null;
        }
    }

    /**
     * Same two-pass decode as decodeResource but with no caching and no OutOfMemoryError handling;
     * bytes must not be null.
     */
    public static Bitmap decodeByteArray(byte[] bytes, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

}
