package tv.belsario.ui.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs a bitmap with RenderScript on a copy shrunk to 40% of its size.
 */
public class BitmapBlur {

    private static final float BLUR_RADIUS = 7.5f;
    private static final float SCALE_FACTOR = 0.4f;

    /**
     * The returned bitmap is the scaled-down size, not the input size. Example: 1000x500 becomes
     * 400x200.
     */
    public static Bitmap blur(Context context, Bitmap bitmap) {

        // Scale the bitmap down before blurring it
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * SCALE_FACTOR),
                Math.round(bitmap.getHeight() * SCALE_FACTOR), false);

        // Copy of the scaled bitmap used as the output buffer for the blur.
        Bitmap blurredBitmap = Bitmap.createBitmap(scaledBitmap);
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        // Convert the bitmap to a RenderScript Allocation to perform operations
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, scaledBitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, blurredBitmap);

        // The radius applies to the scaled pixels, so the blur looks 2.5 times stronger relative
        // to the original.
        theIntrinsicBlur.setRadius(BLUR_RADIUS);
        theIntrinsicBlur.setInput(inputAllocation);
        theIntrinsicBlur.forEach(outputAllocation);

        // Convert the Allocation from the output Allocation back to a bitmap
        outputAllocation.copyTo(blurredBitmap);
        return blurredBitmap;

    }
}
