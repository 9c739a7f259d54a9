/*
 * Texture view that sizes itself to cover the whole screen at the video's aspect ratio, letting
 * the overflow extend past the screen edges, and centres itself by translation. setVideoSize
 * stores the dimensions and requests a new measurement.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.TextureView;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.util.ScreenUtil;

public class FullScreenVideoView extends TextureView {

    private int mVideoWidth;
    private int mVideoHeight;

    public FullScreenVideoView(Context context) {
        this(context, null);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setVideoSize(int width, int height) {
        DPLog.checkpoint();
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before a size is set both values are 0, giving NaN. The height then rounds to 0 and
        // becomes the screen height, the width rounds to 0, and the default measure is used.
        float widthProportion = (float) mVideoWidth / mVideoHeight;
        Point screenSize = ScreenUtil.getScreenSize(getContext());
        final int screenWidth = screenSize.x;
        final int screenHeight = screenSize.y;

        int width = screenWidth;
        // Fits the width first, then grows to the full height if that leaves a gap: a 1920 x 1080
        // video on a 1080 x 1920 screen gives height 608, so it becomes 1920 high and 3413 wide.
        int height = Math.round(width / widthProportion);

        if (height < screenHeight) {
            height = screenHeight;
            width = Math.round(height * widthProportion);
        }

        if (height <= 0 || width <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        setMeasuredDimension(width, height);
        // Negative when the view is larger than the screen: 3413 wide on 1080 gives -1166, which
        // centres the overflow.
        int leftShift = (screenWidth - width) / 2;
        int topShift = (screenHeight - height) / 2;
        setTranslationX(leftShift);
        setTranslationY(topShift);
    }
}
