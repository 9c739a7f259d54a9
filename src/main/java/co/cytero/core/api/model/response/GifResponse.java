/*
 * Gson-mapped result of a GIF request, holding the file path, whether processing is done and a
 * result text.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class GifResponse {
    @SerializedName("endTime")
    private int mEndTime;
    @SerializedName("filepath")
    private String mUrl;
    @SerializedName("isProcessed")
    private boolean mIsProcessed;
    @SerializedName("result")
    private String mResult;
    @SerializedName("startTime")
    private int mStartTime;
    @SerializedName("video_uid")
    private String mVideoUid;

    /**
     * Success is a case-insensitive match of "result" against "Success", so null or any other text
     * gives false.
     */
    public boolean isSuccess() {
        return "Success".equalsIgnoreCase(mResult);
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isProcessed() {
        return mIsProcessed;
    }
}
