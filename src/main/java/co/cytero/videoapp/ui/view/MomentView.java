/*
 * Row view for a wheel list that shows a scrolling message, a timing label and two markers, and
 * reacts to the wheel's edge, highlight and scroll callbacks. Text colours move between a
 * translucent grey and white with the highlight percentage, and the selected marker fades in with
 * it. populate fills in the text, and populateEmpty blanks the text and hides every child.
 */
package co.cytero.videoapp.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.util.ColorUtil;
import co.cytero.videoapp.ui.util.WheelItemView;

public class MomentView extends LinearLayout implements WheelItemView
{
    private static final int TEXT_HIGHLIGHT_COLOR = Color.WHITE;
    /**
     * Near-white at about half alpha, used as the unhighlighted text colour.
     */
    private static final int TEXT_GRAYED_COLOR = Color.argb(127, 250, 250, 250);

    private TickerView mMessageView;
    private TextView mTimingView;
    private ImageView mMarkerView;
    private ImageView mSelectedMarkerView;

    public MomentView(Context context)
    {
        this(context, null);
    }

    @SuppressLint("RtlHardcoded")
    public MomentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Children are pinned to the right, hence the RTL lint suppression.
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_moment, this);

        mMessageView = (TickerView) findViewById(R.id.message);
        mTimingView = (TextView) findViewById(R.id.timing);
        mMarkerView = (ImageView) findViewById(R.id.marker);
        mSelectedMarkerView = (ImageView) findViewById(R.id.marker_selected);
    }

    public void populate(String message, String timing)
    {
        // Only the text changes; visibility set by populateEmpty or setIsEdge stays until
        // something else changes it.
        mMessageView.setText(message);
        mTimingView.setText(timing);
    }

    public void populateEmpty()
    {
        mMessageView.setText("");
        mTimingView.setText("");
        mMessageView.setVisibility(INVISIBLE);
        mTimingView.setVisibility(INVISIBLE);
        mMarkerView.setVisibility(INVISIBLE);
        mSelectedMarkerView.setVisibility(INVISIBLE);
    }

    @Override
    public void setIsEdge(boolean isEdge)
    {
        // Edge rows hide the message but keep the timing visible. Every call resets the timing to
        // grey and hides the selected marker, and the message colour is left to highlight calls.
        mMessageView.setVisibility(isEdge ? INVISIBLE : VISIBLE);
        mTimingView.setTextColor(TEXT_GRAYED_COLOR);
        mSelectedMarkerView.setAlpha(0f);
    }

    @Override
    public void setHighlightPercentage(int percentage)
    {
        // Treats the percentage on a 0 to 100 scale, matching the alpha below: 50 gives a
        // half-opaque marker.
        int color = ColorUtil.interpolateColor(TEXT_GRAYED_COLOR, TEXT_HIGHLIGHT_COLOR, percentage);

        mMessageView.setTextColor(color);
        mTimingView.setTextColor(color);
        mSelectedMarkerView.setAlpha(percentage / 100f);
    }

    @Override
    public void startScroll()
    {
        // Scrolling is delegated to the message view; the timing label stays still.
        mMessageView.startScroll();
    }

    @Override
    public void pauseScroll()
    {
        mMessageView.stopScroll();
    }
}
