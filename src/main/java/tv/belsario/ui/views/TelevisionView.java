/*
 * Draws a rounded dark frame, an image area inset inside it and a status line at the bottom over
 * the image. setUiState maps each UiState to a status string. loadPoster only fetches the poster
 * into memory, and showPoster puts the last fetched poster on the screen, so callers load first
 * and show once the callback reports true.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * A drawn TV set: a dark screen that can show a video's poster and a line telling what the SDK is
 * doing with the TV.
 */
public class TelevisionView extends FrameLayout {

    public enum UiState {DEFAULT, CONNECTING_TO_DEVICE, POWERING_ON_DEVICE, CONNECTED}

    protected final BelsarioImageView screen;
    private final TextView stateText;
    private Bitmap poster;

    public TelevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.rgb(0x21, 0x21, 0x21));
        // The stroke width, the corner radius and the 12px margins below are raw pixels, not
        // scaled by density.
        frame.setStroke(6, Color.rgb(0x42, 0x42, 0x42));
        frame.setCornerRadius(8);
        setBackground(frame);
        screen = new BelsarioImageView(context);
        screen.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams screenParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 12px inset keeps the 6px border visible around the screen image.
        screenParams.setMargins(12, 12, 12, 12);
        addView(screen, screenParams);
        stateText = new TextView(context);
        stateText.setTextColor(Color.WHITE);
        stateText.setGravity(Gravity.CENTER);
        // Added after the screen, so it draws on top of the image.
        addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setUiState(UiState uiState) {
        // A null uiState throws NullPointerException when it is switched on.
        switch (uiState) {
            case CONNECTING_TO_DEVICE:
                stateText.setText(R.string.vzb_tv_connecting);
                break;
            case POWERING_ON_DEVICE:
                stateText.setText(R.string.vzb_tv_powering_on);
                break;
            case CONNECTED:
                stateText.setText(R.string.vzb_tv_connected);
                break;
            // DEFAULT clears the status text.
            default:
                stateText.setText("");
                break;
        }
    }

    /** Loads the poster; the callback gets true when there is a poster to show. */
    public void loadPoster(String url, final ICommandCallback callback) {
        screen.loadImage(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The bitmap is only stored here; it appears when showPoster is called.
                poster = bitmap;
                callback.onSuccess(Boolean.TRUE);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A failed load is reported through onSuccess with FALSE, so the caller's
                // onFailure is never invoked from here.
                callback.onSuccess(Boolean.FALSE);
            }
        });
    }

    public void showPoster() {
        // Before any successful load this does nothing, and the screen keeps whatever it already
        // shows.
        if (poster != null) {
            screen.setImageBitmap(poster);
        }
    }
}
