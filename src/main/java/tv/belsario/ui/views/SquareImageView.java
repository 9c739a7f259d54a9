/*
 * Measures normally, then uses the smaller side for both width and height.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view as high as it is wide. */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // When one side measures zero, for example width 0 and height 120, the larger side is used
        // instead so the view doesn't vanish: 120×120.
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }
}
