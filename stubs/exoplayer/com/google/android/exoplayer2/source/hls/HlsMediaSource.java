// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.hls.HlsMediaSource): reads the HLS playlist
// (no segments). A master playlist gives its subtitle renditions (as text tracks and the manifest's subtitles)
// and its first variant is read for the duration: the sum of #EXTINF of a playlist with #EXT-X-ENDLIST; a live
// playlist gets BaseMediaSource.standInDefaultDurationMs. An unreadable or non-HLS URL is a load error.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource extends BaseMediaSource {

    private static final int MAX_PLAYLIST_BYTES = 1024 * 1024;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([0-9.]+)");

    private final MediaSourceEventListener mEventListener;

    /**
     * minLoadableRetryCount is ignored, so a failed read is never retried, unlike in ExoPlayer.
     */
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, int minLoadableRetryCount,
                          Handler eventHandler, MediaSourceEventListener eventListener) {
        super(manifestUri, dataSourceFactory, eventHandler);
        mEventListener = eventListener;
    }

    @Override
    public LoadedSource loadSource() throws IOException {
        MediaSourceEventListener.MediaLoadData loadData = new MediaSourceEventListener.MediaLoadData(C.TYPE_HLS, null);
        notifyListener(l -> l.onLoadStarted(0, null, loadEventInfo(0), loadData));
        try {
            // The playlist is read synchronously on the calling thread; ExoPlayer loads playlists
            // on a loader thread.
            String playlist = readPlaylist(mUri);
            HlsMasterPlaylist master;
            long durationMs;
            if (playlist.contains("#EXT-X-STREAM-INF")) {
                master = parseMaster(playlist);
                durationMs = master.variants.isEmpty() ? C.TIME_UNSET
                        : mediaDurationMs(readPlaylist(Uri.parse(master.variants.get(0).url)));
            } else {
                master = new HlsMasterPlaylist(mUri.toString(),
                        Collections.singletonList(new HlsMasterPlaylist.HlsUrl(mUri.toString(), null)),
                        Collections.<HlsMasterPlaylist.HlsUrl>emptyList());
                durationMs = mediaDurationMs(playlist);
            }
            if (durationMs == C.TIME_UNSET) {
                // A live playlist gets a fixed duration here, whereas ExoPlayer builds a moving
                // live window from the playlist's segments.
                durationMs = standInDefaultDurationMs;
            }
            TrackGroup[] textGroups = new TrackGroup[master.subtitles.size()];
            for (int i = 0; i < textGroups.length; i++) {
                textGroups[i] = new TrackGroup(master.subtitles.get(i).format);
            }
            long bytes = playlist.length();
            notifyListener(l -> l.onLoadCompleted(0, null, loadEventInfo(bytes), loadData));
            return new LoadedSource(new Timeline(durationMs), new HlsManifest(master), new TrackGroupArray(textGroups));
        } catch (IOException e) {
            notifyListener(l -> l.onLoadError(0, null, loadEventInfo(0), loadData, e, false));
            throw e;
        }
    }

    private interface Event {
        void send(MediaSourceEventListener listener);
    }

    private void notifyListener(Event event) {
        if (mEventListener != null) {
            post(() -> event.send(mEventListener));
        }
    }

    private String readPlaylist(Uri uri) throws IOException {
        String text = new String(read(uri, MAX_PLAYLIST_BYTES), Charset.forName("UTF-8"));
        if (!text.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + uri);
        }
        return text;
    }

    private HlsMasterPlaylist parseMaster(String playlist) {
        List<HlsMasterPlaylist.HlsUrl> variants = new ArrayList<>();
        List<HlsMasterPlaylist.HlsUrl> subtitles = new ArrayList<>();
        boolean nextIsVariant = false;
        for (String raw : playlist.split("\r?\n")) {
            String line = raw.trim();
            // Only SUBTITLES renditions are kept; ExoPlayer's master playlist also keeps audio
            // renditions and closed-caption formats.
            if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = attribute(line, "TYPE");
                String uri = attribute(line, "URI");
                if ("SUBTITLES".equals(type) && uri != null) {
                    Format format = Format.createTextSampleFormat(attribute(line, "NAME"), "text/vtt", 0,
                            attribute(line, "LANGUAGE"));
                    subtitles.add(new HlsMasterPlaylist.HlsUrl(resolve(uri), format));
                }
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                nextIsVariant = true;
            } else if (nextIsVariant && !line.isEmpty() && !line.startsWith("#")) {
                variants.add(new HlsMasterPlaylist.HlsUrl(resolve(line), null));
                nextIsVariant = false;
            }
        }
        return new HlsMasterPlaylist(mUri.toString(), variants, subtitles);
    }

    /** Sum of the segment durations of a finished playlist, C.TIME_UNSET for a live one. */
    private static long mediaDurationMs(String playlist) {
        if (!playlist.contains("#EXT-X-ENDLIST")) {
            return C.TIME_UNSET;
        }
        double seconds = 0;
        Matcher m = EXTINF.matcher(playlist);
        while (m.find()) {
            seconds += Double.parseDouble(m.group(1));
        }
        return (long) (seconds * 1000);
    }

    private static String attribute(String line, String name) {
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            if (m.group(1).equals(name)) {
                String value = m.group(2);
                return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private String resolve(String uri) {
        try {
            return java.net.URI.create(mUri.toString()).resolve(uri).toString();
        } catch (IllegalArgumentException e) {
            return uri;
        }
    }
}
