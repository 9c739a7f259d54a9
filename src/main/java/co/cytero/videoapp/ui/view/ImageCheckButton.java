/*
 * Image button that acts as a two-state toggle, showing one drawable when checked and another when
 * not. The initial state and both images come from XML attributes. A tap flips the state through
 * an internal click listener, notifies the optional listener and swaps the image. setChecked
 * changes the state and image without notifying.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import co.cytero.videoapp.R;

public class ImageCheckButton extends AppCompatImageButton {
    private boolean mChecked = false;
    private int mOnImageResId;
    private int mOffImageResId;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public ImageCheckButton(Context context) {
        this(context, null);
    }

    public ImageCheckButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageCheckButton);

        // Styleable indices: checked, off image, on image
        mChecked = a.getBoolean(0, false);
        // A missing image attribute leaves the resource id at 0.
        mOnImageResId = a.getResourceId(2, 0);
        mOffImageResId = a.getResourceId(1, 0);
        a.recycle();

        // Registered through super because this class's own setter throws, which keeps outside
        // code from replacing the toggle behaviour.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mChecked = !mChecked;
                if (mOnCheckedChangeListener != null) {
                    // The listener runs before the image is updated, so it sees the new value
                    // while the old drawable is still shown.
                    mOnCheckedChangeListener.onCheckedChanged(mChecked);
                }
                updateView();
            }
        });
        updateView();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Use setOnCheckedChangeListener to react to taps.
        throw new UnsupportedOperationException("Cannot add onClick to ImageCheckButton");
    }

    private void updateView() {
        if (mChecked) {
            setImageDrawable(AppCompatResources.getDrawable(getContext(), mOnImageResId));
        } else {
            setImageDrawable(AppCompatResources.getDrawable(getContext(), mOffImageResId));
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Does not call the listener, so programmatic changes are silent.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        updateView();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }
}
