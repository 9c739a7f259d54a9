package tv.belsario.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A TV set showing the app's icon on its screen (the manual install card). */
public class StyleableBelsarioTelevisionView extends BelsarioTelevisionView {

    public StyleableBelsarioTelevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAppIcon(Drawable icon) {
        // Switches from the CENTER_CROP set for posters so the icon shows whole, uncropped.
        screen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        screen.setImageDrawable(icon);
    }
}
