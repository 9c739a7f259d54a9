// Stand-in for Google Cast (com.google.android.gms.cast.MediaMetadata): string fields.
package com.google.android.gms.cast;

import android.os.Bundle;

public class MediaMetadata {

    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    private final Bundle mFields = new Bundle();

    /**
     * Ignores mediaType; the Cast class keeps it for getMediaType.
     */
    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
        mFields.putString(key, value);
    }

    public String getString(String key) {
        return mFields.getString(key);
    }
}
