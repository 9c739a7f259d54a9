// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.hls.HlsManifest): the manifest the player
// holds for an HLS source.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;

public final class HlsManifest {

    public final HlsMasterPlaylist masterPlaylist;

    public HlsManifest(HlsMasterPlaylist masterPlaylist) {
        this.masterPlaylist = masterPlaylist;
    }
}
