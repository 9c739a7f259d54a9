// Stand-in for Youbora (com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter): holds the player it was given;
// reports nothing.
package com.npaw.youbora.lib6.exoplayer2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class Exoplayer2Adapter {

    private final ExoPlayer mPlayer;

    public Exoplayer2Adapter(ExoPlayer player) {
        mPlayer = player;
    }

    public ExoPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Ignored here, unlike Youbora's adapter, which reads bitrate from it.
     */
    public void setBandwidthMeter(DefaultBandwidthMeter bandwidthMeter) {
    }
}
