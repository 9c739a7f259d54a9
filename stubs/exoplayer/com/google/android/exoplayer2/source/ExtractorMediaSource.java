// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.ExtractorMediaSource): a progressive media
// file. It checks that the file can be opened and read; its duration can't be known without decoding, so the
// player gets BaseMediaSource.standInDefaultDurationMs.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource extends BaseMediaSource {

    /** Load errors of the source. */
    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final EventListener mEventListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this(uri, dataSourceFactory, extractorsFactory, 0, eventHandler, eventListener, null, 1024 * 1024);
    }

    /**
     * minLoadableRetryCount, customCacheKey, continueLoadingCheckIntervalBytes and
     * extractorsFactory are ignored here; ExoPlayer uses them for retries, caching and extraction.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                int minLoadableRetryCount, Handler eventHandler, EventListener eventListener,
                                String customCacheKey, int continueLoadingCheckIntervalBytes) {
        super(uri, dataSourceFactory, eventHandler);
        mEventListener = eventListener;
    }

    @Override
    public LoadedSource loadSource() throws IOException {
        try {
            read(mUri, 1);
        } catch (IOException e) {
            if (mEventListener != null) {
                post(() -> mEventListener.onLoadError(e));
            }
            throw e;
        }
        // No extractor runs, so the duration is a fixed default, not the file's own as in
        // ExoPlayer.
        return new LoadedSource(new Timeline(standInDefaultDurationMs), null, TrackGroupArray.EMPTY);
    }
}
