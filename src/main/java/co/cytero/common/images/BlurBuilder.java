/*
 * Makes a blurred, smaller copy of a bitmap with the RenderScript blur intrinsic. It scales the
 * input down, copies it into a bitmap of the same size as the output target, blurs one into the
 * other, and returns that result.
 */
package co.cytero.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurBuilder {

    private static final float BLUR_RADIUS = 7.5f;
    private static final float BITMAP_SCALE = 0.6f;

    public static Bitmap blur(Context context, Bitmap bitmap) {
        // Scales each side to 60% and rounds: a 1000x500 bitmap becomes 600x300. The returned
        // bitmap keeps this smaller size.
        int scaledWidth = Math.round(bitmap.getWidth() * BITMAP_SCALE);
        int scaledHeight = Math.round(bitmap.getHeight() * BITMAP_SCALE);

        // Passing false turns off filtering when scaling, so pixels are sampled without smoothing.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(context);
        // The U8_4 element means four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; 7.5 is applied to the scaled
        // bitmap.
        blurScript.setRadius(BLUR_RADIUS);

        blurScript.setInput(tmpIn);
        blurScript.forEach(tmpOut);

        // Moves the blurred pixels from the allocation back into the Java bitmap. Without this
        // step the output would keep the unblurred copy.
        tmpOut.copyTo(outputBitmap);

        return outputBitmap;
    }
}
