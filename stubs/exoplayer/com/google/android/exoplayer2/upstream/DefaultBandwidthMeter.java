// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DefaultBandwidthMeter): nothing is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {}
}
