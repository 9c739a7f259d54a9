// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist): the variants
// and subtitle renditions of an HLS master playlist.
package com.google.android.exoplayer2.source.hls.playlist;

import com.google.android.exoplayer2.Format;

import java.util.List;

public final class HlsMasterPlaylist {

    /** A rendition: its URL and format. */
    public static final class HlsUrl {
        public final String url;
        public final Format format;

        public HlsUrl(String url, Format format) {
            this.url = url;
            this.format = format;
        }

        @Override
        public String toString() {
            return "HlsUrl(" + url + ", " + format + ")";
        }
    }

    public final String baseUri;
    public final List<HlsUrl> variants;
    public final List<HlsUrl> subtitles;

    public HlsMasterPlaylist(String baseUri, List<HlsUrl> variants, List<HlsUrl> subtitles) {
        this.baseUri = baseUri;
        this.variants = variants;
        this.subtitles = subtitles;
    }
}
