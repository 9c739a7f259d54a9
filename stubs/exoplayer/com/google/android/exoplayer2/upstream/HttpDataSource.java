// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.HttpDataSource): a data source over HTTP.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    /** Makes HTTP data sources. */
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
