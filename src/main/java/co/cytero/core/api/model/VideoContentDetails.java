package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoContentDetails implements Serializable {
    @SerializedName("duration")
    public Integer mDurationInSec;

    @SerializedName("sourceUrl")
    private String mSourceUrl;

    @SerializedName("mediumMp4Url")
    private String mMediumMp4Url;

    @SerializedName("highMp4Url")
    private String mHighMp4Url;

    @SerializedName("cyteroUrl")
    private String mCyteroUrl;

    /**
     * Order of preference: high MP4, medium MP4, cytero URL, source URL. Returns null when all
     * four are null. Empty strings are not skipped.
     */
    public String getUrl() {
        return firstNotNullValue(mHighMp4Url, mMediumMp4Url, mCyteroUrl, mSourceUrl);
    }

    private static String firstNotNullValue(String... strings) {
        for (String value : strings) {
            if (value != null) {
                return value;
            }
        }

        return null;
    }
}
