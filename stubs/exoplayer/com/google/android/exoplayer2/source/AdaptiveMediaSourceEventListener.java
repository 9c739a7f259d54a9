// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener): the older
// name of MediaSourceEventListener.
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener extends MediaSourceEventListener {}
