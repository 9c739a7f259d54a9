// Stand-in for the YouTube player API (com.google.android.youtube.player.YouTubeIntents): a plain VIEW intent
// for the video's watch page, carrying the two options as extras.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

    private YouTubeIntents() {}

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId, boolean fullscreen,
                                                          boolean finishOnEnd) {
        // Unlike the real API, this intent is not aimed at the YouTube app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)));
        intent.putExtra("force_fullscreen", fullscreen);
        intent.putExtra("finish_on_ended", finishOnEnd);
        return intent;
    }
}
