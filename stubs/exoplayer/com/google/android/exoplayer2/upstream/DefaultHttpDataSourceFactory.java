// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory): plain
// HttpURLConnection GETs with the given user agent; a failed connection or an error status fails the open.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private static final int TIMEOUT_MS = 8000;

    private final String mUserAgent;

    /**
     * The listener is ignored, so no transfer is reported to it; ExoPlayer notifies it of each
     * transfer.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        mUserAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new HttpDataSource() {
            private Uri mUri;
            private HttpURLConnection mConnection;
            private InputStream mStream;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                // Only the URI is used: no Range header is sent for the spec's position, unlike
                // ExoPlayer, which reads from that position.
                mUri = dataSpec.uri;
                mConnection = (HttpURLConnection) new URL(mUri.toString()).openConnection();
                mConnection.setConnectTimeout(TIMEOUT_MS);
                mConnection.setReadTimeout(TIMEOUT_MS);
                mConnection.setRequestProperty("User-Agent", mUserAgent);
                int code = mConnection.getResponseCode();
                if (code < 200 || code > 299) {
                    close();
                    throw new IOException("Response code: " + code + " for " + mUri);
                }
                mStream = mConnection.getInputStream();
                long length = mConnection.getContentLength();
                return length >= 0 ? length : C.LENGTH_UNSET;
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                if (readLength == 0) {
                    return 0;
                }
                int read = mStream.read(buffer, offset, readLength);
                return read < 0 ? C.RESULT_END_OF_INPUT : read;
            }

            @Override
            public Uri getUri() {
                return mUri;
            }

            @Override
            public void close() throws IOException {
                try {
                    if (mStream != null) {
                        mStream.close();
                    }
                } finally {
                    mStream = null;
                    if (mConnection != null) {
                        mConnection.disconnect();
                        mConnection = null;
                    }
                }
            }
        };
    }
}
