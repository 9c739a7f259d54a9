// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.ExoPlayer): a Player that is prepared with a media source.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    /** The older name of Player.EventListener. */
    interface EventListener extends Player.EventListener {}

    void prepare(MediaSource mediaSource);
}
