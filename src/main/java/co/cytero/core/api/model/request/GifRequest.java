/*
 * Request body asking for a GIF clip that starts at a cue point.
 */
package co.cytero.core.api.model.request;

import com.google.gson.annotations.SerializedName;

public class GifRequest {
    private static final int DURATION = 5;
    private static final int SIZE_OF_VIDEO = 500;

    @SerializedName("start")
    private long mStart;
    @SerializedName("end")
    private long mEnd;
    @SerializedName("size")
    private int mSize;

    /**
     * A cue point of 100 gives start 100, end 105 and size 500.
     */
    public GifRequest(long cuePoint) {
        mStart = cuePoint;
        mEnd = cuePoint + DURATION;
        mSize = SIZE_OF_VIDEO;
    }
}
