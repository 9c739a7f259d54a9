/*
 * Builds a state-based background from styled attributes and installs it either as a view's
 * background or as a list's item selector. createStateDrawable reads two attribute groups into a
 * private builder: one for fill colors, and one for corner radius and stroke. The builder then
 * produces a StateListDrawable of solid rounded shapes. Each apply call builds a fresh drawable,
 * so no drawable is shared between views.
 */
package tv.belsario.ui.backgrounds;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import tv.belsario.R;

public class BackgroundDrawables {

    public static void applyBackground(View view, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        StateListDrawable drawable = createStateDrawable(view, attributeSet, defStyleAttr, defStyleRes);
        // ViewCompat.setBackground is used so the call also works on API levels that lack
        // View.setBackground.
        ViewCompat.setBackground(view, drawable);
    }

    public static void applySelector(ListView listView, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        StateListDrawable drawable = createStateDrawable(listView, attributeSet, defStyleAttr, defStyleRes);
        listView.setSelector(drawable);
    }

    /**
     * Attribute values resolve in the usual theme order: values in attributeSet first, then the
     * style named by defStyleAttr, then defStyleRes. getIndexCount counts only attributes that
     * actually resolved, so any attribute left unset keeps the builder's default, for example a
     * fill of 0, which is fully transparent.
     */
    public static StateListDrawable createStateDrawable(View view, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {

        StateDrawableBuilder stateDrawableBuilder = new StateDrawableBuilder();

        Context context = view.getContext();
        Resources.Theme theme = context.getTheme();
        int attributeId;
        TypedArray array;
        // For colors
        array = theme.obtainStyledAttributes(attributeSet, R.styleable.VZBBackgroundStateStyle, defStyleAttr, defStyleRes);
        int count = array.getIndexCount();
        for (int i = 0; i < count; i++) {
            attributeId = array.getIndex(i);
            if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundEnabled == attributeId) {
                stateDrawableBuilder.setNormalColor(array.getColor(attributeId, 0));
            } else if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundDisabled == attributeId) {
                stateDrawableBuilder.setDisabledColor(array.getColor(attributeId, 0));
            } else if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundSelected == attributeId) {
                // The selected attribute feeds the pressed color, not a separate selected state.
                stateDrawableBuilder.setPressedColor(array.getColor(attributeId, 0));
            }
        }
        // Recycling returns the TypedArray to the framework's pool before the variable is reused
        // for the second attribute group.
        array.recycle();

        array = theme.obtainStyledAttributes(attributeSet, R.styleable.VZBButton, defStyleAttr, defStyleRes);
        count = array.getIndexCount();
        for (int i = 0; i < count; i++) {
            attributeId = array.getIndex(i);
            if (R.styleable.VZBButton_vzb_cornerRadius == attributeId) {
                // getDimension converts units such as dp to pixels, so a radius of 4dp on a screen
                // with density 2.0 arrives here as 8.0.
                stateDrawableBuilder.setCornerRadius(array.getDimension(attributeId, 0));
            } else if (R.styleable.VZBButton_vzb_strokeSize == attributeId) {
                stateDrawableBuilder.setStrokeWidth(array.getDimension(attributeId, 0));
            } else if (R.styleable.VZBButton_vzb_strokeColor == attributeId) {
                stateDrawableBuilder.setStrokeColor(array.getColor(attributeId, 0));
            }
        }
        array.recycle();

        return stateDrawableBuilder.build();
    }

    private static class StateDrawableBuilder {

        int normalColor = 0;
        int disabledColor = 0;
        int pressedColor = 0;
        float cornerRadius = 0f;
        float strokeWidth = 0f;
        int strokeColor = Color.TRANSPARENT;

        private GradientDrawable createShape(int color, int strokeColor, float strokeWidth, float cornerRadius) {
            // Passing the same color at both gradient ends gives a solid fill, so the orientation
            // has no visible effect.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color, color});
            // The cast truncates the stroke width, so 2.7px becomes 2px.
            gradientDrawable.setStroke((int) strokeWidth, strokeColor);
            gradientDrawable.setCornerRadius(cornerRadius);
            return gradientDrawable;
        }

        public StateListDrawable build() {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // Order of states is important!
            // Pressed
            Drawable pressedDrawable = createShape(pressedColor, strokeColor, strokeWidth, cornerRadius);
            // A StateListDrawable uses the first entry whose states all match, so this entry
            // applies only while the view is both enabled and pressed; a view that is pressed but
            // disabled falls through to the next entry.
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);

            // Disabled shape is built but not registered as a state
            createShape(disabledColor, strokeColor, strokeWidth, cornerRadius);

            // Normal
            Drawable normalDrawable = createShape(normalColor, strokeColor, strokeWidth, cornerRadius);
            // The empty state set matches every state, so it must be registered last or it would
            // hide the pressed entry.
            stateListDrawable.addState(new int[]{}, normalDrawable);

            return stateListDrawable;
        }

        public StateDrawableBuilder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public StateDrawableBuilder setNormalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public StateDrawableBuilder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public StateDrawableBuilder setDisabledColor(int disabledColor) {
            this.disabledColor = disabledColor;
            return this;
        }

        public StateDrawableBuilder setPressedColor(int pressedColor) {
            this.pressedColor = pressedColor;
            return this;
        }

        public StateDrawableBuilder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }
    }
}
