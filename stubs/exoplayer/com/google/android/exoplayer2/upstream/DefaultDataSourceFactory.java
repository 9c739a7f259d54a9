// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DefaultDataSourceFactory): http(s) URIs go
// to the given HTTP factory; asset:///, file:///android_asset/, rawresource:///, content:// and file paths are
// read locally.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context mContext;
    private final DataSource.Factory mBaseDataSourceFactory;

    /**
     * The bandwidth meter is ignored, so no transfers are reported to it, unlike in ExoPlayer.
     */
    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
                                    DataSource.Factory baseDataSourceFactory) {
        mContext = context != null ? context.getApplicationContext() : null;
        mBaseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private Uri mUri;
            private DataSource mHttp;
            private InputStream mStream;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                mUri = dataSpec.uri;
                String scheme = mUri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    mHttp = mBaseDataSourceFactory.createDataSource();
                    return mHttp.open(dataSpec);
                }
                mStream = openLocal(mUri);
                // Local reads report C.LENGTH_UNSET even when the size is known; ExoPlayer's file
                // and asset sources return the length.
                return C.LENGTH_UNSET;
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                if (mHttp != null) {
                    return mHttp.read(buffer, offset, readLength);
                }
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
                if (mHttp != null) {
                    mHttp.close();
                    mHttp = null;
                }
                if (mStream != null) {
                    mStream.close();
                    mStream = null;
                }
            }
        };
    }

    private InputStream openLocal(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        String path = uri.getPath() != null ? uri.getPath() : "";
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            if (path.startsWith("/android_asset/")) {
                return requireContext(uri).getAssets().open(path.substring("/android_asset/".length()));
            }
            return new FileInputStream(path);
        }
        if ("asset".equals(scheme)) {
            return requireContext(uri).getAssets().open(path.startsWith("/") ? path.substring(1) : path);
        }
        if (RawResourceDataSource.RAW_RESOURCE_SCHEME.equals(scheme)) {
            RawResourceDataSource raw = new RawResourceDataSource(requireContext(uri));
            raw.open(new DataSpec(uri));
            return raw.stream();
        }
        if ("content".equals(scheme)) {
            InputStream stream = requireContext(uri).getContentResolver().openInputStream(uri);
            if (stream == null) {
                throw new IOException("Cannot open " + uri);
            }
            return stream;
        }
        // Other schemes fail here; ExoPlayer hands a scheme it does not recognise to the base
        // factory's source.
        throw new IOException("Unsupported URI: " + uri);
    }

    private Context requireContext(Uri uri) throws IOException {
        if (mContext == null) {
            throw new IOException("No context to read " + uri);
        }
        return mContext;
    }
}
