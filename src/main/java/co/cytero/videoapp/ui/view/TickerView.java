/*
 * Marquee view that draws one line of text with its own paint and, when the text is wider than the
 * view, scrolls it left. onMeasure fixes the height to the font's line height, and onLayout
 * decides between scrolling and right-aligned static text. A posted runnable shifts two copies of
 * the text every 16 ms, and onDraw paints them. startScroll and stopScroll start and cancel that
 * chain.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.util.TypefaceUtil;

/**
 * Custom view which shows a marquee text.
 */
public class TickerView extends View {

    // constants
    private static final int OFFSET_STEP = 3; // px moved per frame
    /**
     * Gap in px between the end of one copy of the text and the start of the next.
     */
    private static final int REPEAT_SPACING = 200;

    private String mText;
    private TextPaint mTextPaint;
    /**
     * Filled by setText and by the constructor for text set through the XML attribute.
     */
    private Rect mTextRect = new Rect();

    // layout variables
    private int mTextX;
    /**
     * X of the second copy. It is Integer.MAX_VALUE when the text fits, so onDraw never paints it.
     */
    private int mRepeatX;
    private float mTextY;

    public TickerView(final Context context) {
        this(context, null);
    }

    public TickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TickerView);

        int font = 1;
        if (a.hasValue(R.styleable.TickerView_lolFontStyle)) {
            font = a.getInt(R.styleable.TickerView_lolFontStyle, 1);
        }

        final Typeface typeface = TypefaceUtil.getInstance().getJustLolTypeface(getContext(), font);
        if (typeface != null) {
            mTextPaint.setTypeface(typeface);
        } else {
            DPLog.w("Cannot set typeface with value %s", font);
        }

        int defaultSize = getResources().getDimensionPixelSize(R.dimen.default_font_size);
        mTextPaint.setTextSize(a.getDimensionPixelSize(R.styleable.TickerView_android_textSize, defaultSize));
        // the text color attribute is read but the paint is always white
        a.getColor(R.styleable.TickerView_android_textColor, 0xFFFFFFFF);
        mTextPaint.setColor(0xFFFFFFFF);
        mText = a.getString(R.styleable.TickerView_android_text);
        if (mText != null) {
            mTextPaint.getTextBounds(mText, 0, mText.length(), mTextRect);
        }

        a.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        // we force height of the view to be our text height
        if (mTextPaint != null) {
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            // The height is forced to top-to-bottom font metrics with EXACTLY, whatever the parent
            // asked for, so the view is always one text line tall.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(fontMetrics.bottom - fontMetrics.top),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Scrolling text starts at the left edge with its copy one width plus 200 px later, e.g.
        // 500 px text puts the copy at 700. Text that fits is right-aligned, e.g. a 400 px view
        // with 300 px text draws at x 100.
        if (isScrollingNeeded()) {
            mTextX = 0;
            mRepeatX = getTextWidth() + REPEAT_SPACING;
        } else {
            mTextX = getMeasuredWidth() - mTextRect.width();
            mRepeatX = Integer.MAX_VALUE; // hide outside of the view
        }
        // Centres the baseline vertically. Ascent is negative, so e.g. height 40, ascent -30,
        // descent 8 gives 20 + 11 = 31.
        mTextY = getMeasuredHeight() / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
    }

    public void setTextColor(final int color) {
        mTextPaint.setColor(color);
        postInvalidate();
    }

    private int getTextWidth() {
        if (mTextRect != null) {
            return mTextRect.width();
        }
        return 0;
    }

    public void setText(final String text) {
        mText = text;
        // The text must be non-null, since its length is read to measure the new bounds.
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextRect);
        // New bounds can change whether scrolling is needed, so onLayout must recompute both x
        // positions.
        requestLayout();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (!TextUtils.isEmpty(mText)) {
            canvas.drawText(mText, mTextX, mTextY, mTextPaint);
            if (mRepeatX < getMeasuredWidth()) {
                // draw second text only if actual text is longer then view width.
                canvas.drawText(mText, mRepeatX, mTextY, mTextPaint);
            }
        }
    }

    public void startScroll() {
        // Removing any pending runnable first keeps a single chain running, so repeated calls do
        // not speed the scroll up.
        removeCallbacks(mMoveRunnable);
        if (isScrollingNeeded()) {
            post(mMoveRunnable);
        }
    }

    public void stopScroll() {
        removeCallbacks(mMoveRunnable);
        if (isScrollingNeeded()) {
            mTextX = 0;
            postInvalidate();
        }
    }

    private Runnable mMoveRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isScrollingNeeded()) {
                return;
            }

            // Both copies move 3 px per 16 ms frame, about 187 px per second.
            mTextX -= OFFSET_STEP;
            mRepeatX -= OFFSET_STEP;
            // Once the first copy is fully off the left edge, the second takes its place and a new
            // copy goes width plus 200 behind it. With 500 px text, after 167 frames x is -501 and
            // the copy is at 199, so x becomes 199 and the copy 899.
            if (mTextX < -getTextWidth()) {
                mTextX = mRepeatX;
                mRepeatX = mTextX + getTextWidth() + REPEAT_SPACING;
            }
            postInvalidate();
            postDelayed(this, 16);
        }
    };

    private boolean isScrollingNeeded() {
        // Compares the text bounds with the measured width, so the answer is only meaningful after
        // measuring.
        return mTextRect != null && mTextRect.width() > getMeasuredWidth();
    }
}
