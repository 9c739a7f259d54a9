/*
 * Wraps the "smartPlay" JSON object and reads its layout, textLine and subTextLine strings through
 * JSONReadHelper at each call. Nothing is cached, and each result is a Maybe.
 */
package tv.belsario.config.api.ui.cards;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.utils.Maybe;

/**
 * Config for Smart Play card
 */
public class SmartPlayCardConfig {

    @NonNull
    private final JSONObject config;

    /**
     * Package-private; UICardConfig builds it with a non-null object.
     */
    SmartPlayCardConfig(@NonNull final JSONObject config) {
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

    @NonNull
    public Maybe<String> getSubTextLine() {
        return JSONReadHelper.readString(config, "subTextLine");
    }
}
