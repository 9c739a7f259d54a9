/*
 * Texture view that letterboxes video to keep its aspect ratio. setVideoSize records the ratio and
 * requests a layout, and after each layout doAdjustAspectRatio scales and centres the content
 * through the texture transform matrix.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.util.LogTags;

/**
 * TextureView based video surface view
 */
public class VideoSurfaceView extends TextureView {
    /**
     * Static, so the ratio is shared by every instance; a size set on one view affects the others
     * at their next layout. It starts near 16:9.
     */
    private static float sAspectRatio = 1.78f;

    public VideoSurfaceView(final Context context) {
        super(context);
    }

    public VideoSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        doAdjustAspectRatio();
    }

    public void setVideoSize(final int videoWidth, final int videoHeight) {
        final float ratio = videoWidth * 1.0f / videoHeight;
        // The tolerance skips relayouts for tiny differences, e.g. 1920x1080 gives 1.7778, only
        // 0.002 away from 1.78, so nothing changes.
        if (Math.abs(ratio - sAspectRatio) > 0.01) {
            DPLog.dt(LogTags.SURFACE, "Video size [%s x %s], new aspect ratio %.02f (was %.02f)",
                    videoWidth, videoHeight, ratio, sAspectRatio);
            sAspectRatio = ratio;
            requestLayout();
        }
    }

    private void doAdjustAspectRatio() {
        final int fullscreen_width = getMeasuredWidth();
        final int fullscreen_height = getMeasuredHeight();
        int new_width = fullscreen_width;
        // Fit to width first, and fall back to fitting height when that is too tall. E.g. a
        // 1000x1000 view at 1.78 gives 1000x561 with a y offset of 219.
        int new_height = (int) (fullscreen_width / sAspectRatio);
        if (new_height > fullscreen_height) {
            new_width = (int) (fullscreen_height * sAspectRatio);
            new_height = fullscreen_height;
        }

        int xoff = (fullscreen_width - new_width) / 2;
        int yoff = (fullscreen_height - new_height) / 2;

        Matrix txform = new Matrix();
        getTransform(txform);
        // The scale is relative to the full view size and the translation then centres the
        // shrunken frame, leaving equal bars on both sides.
        txform.setScale(new_width / (float) fullscreen_width,
                new_height / (float) fullscreen_height);
        txform.postTranslate(xoff, yoff);
        setTransform(txform);
    }
}
