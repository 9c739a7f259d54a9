// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.RawResourceDataSource): reads a raw resource
// named by a rawresource:///<id> URI.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

public final class RawResourceDataSource implements DataSource {

    public static final String RAW_RESOURCE_SCHEME = "rawresource";

    /** A raw resource could not be opened. */
    public static class RawResourceDataSourceException extends IOException {
        public RawResourceDataSourceException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private Uri mUri;
    private InputStream mStream;

    public RawResourceDataSource(Context context) {
        mContext = context;
    }

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse(RAW_RESOURCE_SCHEME + ":///" + rawResourceId);
    }

    @Override
    public long open(DataSpec dataSpec) throws RawResourceDataSourceException {
        mUri = dataSpec.uri;
        if (!RAW_RESOURCE_SCHEME.equals(mUri.getScheme())) {
            throw new RawResourceDataSourceException("URI must use scheme " + RAW_RESOURCE_SCHEME);
        }
        try {
            int id = Integer.parseInt(mUri.getLastPathSegment());
            mStream = mContext.getResources().openRawResource(id);
        } catch (NumberFormatException | NullPointerException | Resources.NotFoundException e) {
            throw new RawResourceDataSourceException("Cannot open " + mUri + ": " + e);
        }
        // The length is always unset and the spec's position is ignored here; ExoPlayer skips to
        // the position and returns the remaining length when known.
        return C.LENGTH_UNSET;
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

    /** The opened stream (stand-in, for DefaultDataSourceFactory). */
    InputStream stream() {
        return mStream;
    }

    @Override
    public void close() throws IOException {
        if (mStream != null) {
            mStream.close();
            mStream = null;
        }
    }
}
