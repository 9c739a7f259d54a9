/*
 * Wraps the "castIcon" JSON object and reads its layout and textLine strings through
 * JSONReadHelper at each call, returning each as a Maybe.
 */
package tv.belsario.config.api.ui.cards;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.utils.Maybe;

/**
 * Config for cast icon card
 */
public class CastIconCardConfig {

    @NonNull
    private final JSONObject config;

    /**
     * Package-private, so only classes in this package, such as UICardConfig, create it.
     */
    CastIconCardConfig(@NonNull final JSONObject config) {
        this.config = config;
    }

    @NonNull
    public Maybe<String> getLayoutType() {
        return JSONReadHelper.readString(config, "layout");
    }

    @NonNull
    public Maybe<String> getTextLine() {
        return JSONReadHelper.readString(config, "textLine");
    }
}
