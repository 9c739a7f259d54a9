// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider).
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {

    VideoProgressUpdate getContentProgress();
}
