// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.extractor.DefaultExtractorsFactory): nothing is extracted.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {

    public DefaultExtractorsFactory() {}
}
