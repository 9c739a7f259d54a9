// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.BaseMediaSource): what the stand-in sources
// share: reading their URL through the data source factory and reporting loads to their listener's handler.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class BaseMediaSource implements MediaSource {

    /** Stand-in: the length the player gives media whose duration it can't know (tests may change it). */
    public static long standInDefaultDurationMs = 60_000;

    protected final Uri mUri;
    protected final DataSource.Factory mDataSourceFactory;
    protected final Handler mEventHandler;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler) {
        mUri = uri;
        mDataSourceFactory = dataSourceFactory;
        mEventHandler = eventHandler;
    }

    @Override
    public void releaseSource() {}

    /** Opens the URI and reads up to maxBytes of it; throws when it can't be opened or read. */
    protected byte[] read(Uri uri, int maxBytes) throws IOException {
        DataSource dataSource = mDataSourceFactory.createDataSource();
        try {
            dataSource.open(new DataSpec(uri));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (out.size() < maxBytes) {
                int read = dataSource.read(buffer, 0, Math.min(buffer.length, maxBytes - out.size()));
                if (read == C.RESULT_END_OF_INPUT) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            dataSource.close();
        }
    }

    /** Runs the event on the listener's handler, when there is one. */
    protected void post(Runnable event) {
        if (mEventHandler != null) {
            mEventHandler.post(event);
        }
    }

    protected MediaSourceEventListener.LoadEventInfo loadEventInfo(long bytesLoaded) {
        return new MediaSourceEventListener.LoadEventInfo(mUri, SystemClock.elapsedRealtime(), bytesLoaded);
    }
}
