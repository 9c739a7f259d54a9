/*
 * Stand-in for leanback-v17's ImageCardView (leanback is not served here), written from the TV
 * app's callers: a card with a main image over an info area holding the title and content text.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a card in code: a center-cropped main image above a padded info area. The info area holds
 * a bold one-line title and a one-line content line, and the content line shows only when its text
 * is not empty. This stub has no badge image and no styleable card types, which leanback's
 * ImageCardView takes from its theme.
 */
public class ImageCardView extends BaseCardView {

    private final ImageView mImageView;
    private final LinearLayout mInfoArea;
    private final TextView mTitleView;
    private final TextView mContentView;

    public ImageCardView(Context context) {
        this(context, null);
    }

    public ImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setAdjustViewBounds(true);
        column.addView(mImageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mInfoArea = new LinearLayout(context);
        mInfoArea.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        mInfoArea.setPadding(padding, padding, padding, padding);
        mTitleView = new TextView(context);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setMaxLines(1);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mContentView = new TextView(context);
        mContentView.setMaxLines(1);
        mContentView.setEllipsize(TextUtils.TruncateAt.END);
        mContentView.setVisibility(View.GONE);
        mInfoArea.addView(mTitleView);
        mInfoArea.addView(mContentView);
        column.addView(mInfoArea, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(column);
    }

    public final ImageView getMainImageView() {
        return mImageView;
    }

    public void setMainImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mImageView.setLayoutParams(lp);
    }

    public void setTitleText(CharSequence text) {
        mTitleView.setText(text);
    }


    /** Empty content text hides its line. */
    public void setContentText(CharSequence text) {
        mContentView.setText(text);
        mContentView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public CharSequence getContentText() {
        return mContentView.getText();
    }

    public void setInfoAreaBackgroundColor(int color) {
        mInfoArea.setBackgroundColor(color);
    }
}
