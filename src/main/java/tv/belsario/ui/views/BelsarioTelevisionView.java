package tv.belsario.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import tv.belsario.utils.ICommandCallback;

/** A TV set showing one video's image (the switch video card). */
public class BelsarioTelevisionView extends TelevisionView {

    public BelsarioTelevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The callback receives a Boolean, not the image: true when a poster is ready.
     */
    public void loadImage(String url, ICommandCallback callback) {
        loadPoster(url, callback);
    }

    /**
     * Shows nothing new unless a load has succeeded.
     */
    public void showImage() {
        showPoster();
    }
}
