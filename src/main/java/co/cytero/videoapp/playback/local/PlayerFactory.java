/*
 * Builds a CyteroExoPlayer from the context and saved state, returned as a CyteroLocalPlayer.
 */
package co.cytero.videoapp.playback.local;

import android.content.Context;

public class PlayerFactory {

    public static CyteroLocalPlayer createPlayer(Context context, CyteroLocalPlayer.SavedState state) {
        return new CyteroExoPlayer(context, state);
    }
}
