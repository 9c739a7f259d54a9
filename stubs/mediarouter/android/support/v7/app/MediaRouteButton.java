// Stand-in for mediarouter-v7 (android.support.v7.app.MediaRouteButton): a plain View; the route selector
// it is given finds no route.
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignored here; mediarouter keeps it and rejects null.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
    }
}
