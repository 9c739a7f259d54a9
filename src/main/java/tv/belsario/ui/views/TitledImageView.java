/*
 * Builds one horizontal row: a fixed square image, then a title and subtitle stacked in a block
 * that takes the remaining width, then a container at the end that grows as accessory views are
 * added.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A video's image with its title and subtitle beside it, and room for accessory views (buttons). */
public class TitledImageView extends LinearLayout {

    private final BelsarioImageView imageView;
    private final TextView titleView;
    private final TextView subTitleView;
    private final LinearLayout accessoryGroup;

    public TitledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 64dp to pixels; at density 2.0 the image is 128×128px.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        imageView = new BelsarioImageView(context);
        imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        subTitleView = new TextView(context);
        subTitleView.setTextColor(Color.rgb(0x75, 0x75, 0x75));
        texts.addView(titleView);
        texts.addView(subTitleView);
        // Width 0 with weight 1 lets the texts take whatever the image and the accessories leave.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        accessoryGroup = new LinearLayout(context);
        addView(accessoryGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
        // A null or empty subtitle hides its line with GONE, so the title isn't left above a blank
        // row.
        subTitleView.setVisibility(subTitle == null || subTitle.isEmpty() ? GONE : VISIBLE);
    }

    public void setImageUrl(String url) {
        imageView.setImageUrl(url);
    }

    /**
     * Does the same as setImageUrl: both hand the URL to the image view.
     */
    public void loadImage(String url) {
        imageView.setImageUrl(url);
    }

    public void addAccessoryView(View view) {
        // Accessories are appended in call order.
        accessoryGroup.addView(view);
    }
}
