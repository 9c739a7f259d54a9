/*
 * Wraps the "miniCastController" JSON object and reads its showProgressBarAtTop boolean through
 * JSONReadHelper each time the getter is called, returning a Maybe.
 */
package tv.belsario.config.api.ui.cards;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.utils.Maybe;

/**
 * Config for mini cast controller card
 */
public class MiniCastControllerCardConfig {

    @NonNull
    private final JSONObject config;

    /**
     * Package-private; UICardConfig builds it with a non-null object.
     */
    MiniCastControllerCardConfig(@NonNull final JSONObject config) {
        this.config = config;
    }

    @NonNull
    public Maybe<Boolean> showProgressBarAtTop() {
        return JSONReadHelper.readBoolean(config, "showProgressBarAtTop");
    }
}
