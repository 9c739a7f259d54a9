/*
 * Draws a filled bar from the left edge whose length is the stored progress times the view width,
 * and redraws on each progress change.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Simple view that draws progress bar
 */
public class ProgressLine extends View {

    private Paint painter;
    /**
     * Used as a fraction: 0 draws nothing and 1 fills the whole width.
     */
    private float percent = 0;

    public ProgressLine(Context context) {
        this(context, null);
    }

    public ProgressLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createPainter();
    }

    public void setColor(int color) {
        // The paint is opaque black until this is called. The new colour shows only on the next
        // draw, since no redraw is requested here.
        painter.setColor(color);
    }

    public void setProgress(float value) {
        percent = value;
        invalidate();
    }

    private void createPainter() {
        painter = new Paint();
        painter.setAntiAlias(true);
        painter.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float p = percent;
        final float fullDistance = getWidth();
        final float height = getHeight();

        // A 400 px wide view with progress 0.25 fills 0 to 100 px at full height; values outside 0
        // to 1 are not clamped.
        canvas.drawRect(0, 0, fullDistance * p, height, painter);
    }
}
