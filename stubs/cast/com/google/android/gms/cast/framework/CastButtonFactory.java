// Stand-in for the Google Cast framework (com.google.android.gms.cast.framework.CastButtonFactory): gives the
// button the route selector of the default media receiver.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

public final class CastButtonFactory {

    private CastButtonFactory() {}

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        // This stub always uses the default receiver, while Google Cast takes the selector from
        // the shared CastContext.
        mediaRouteButton.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(
                        CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID))
                .build());
    }
}
