/*
 * Gson-mapped answer to a content URL lookup, holding the success state, the playable URL,
 * messages, bundle hints and access flags. getUrl fills device placeholders into the stored URL on
 * every call, so the returned string depends on the device and the current time.
 * debugSuccessResponse builds a fixed successful instance without reading any JSON.
 */
package co.cytero.core.api.model.response;

import android.os.Build;
import android.text.TextUtils;

import co.cytero.core.BaseSession;
import co.cytero.core.api.model.util.URLUtils;

import com.google.gson.annotations.SerializedName;

public class CyteroUrlResponse {
    @SerializedName("message")
    private String mErrorMessage;
    @SerializedName("success")
    private Boolean mSuccess;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("msg")
    private String mMessage;
    @SerializedName("code")
    private String mCode;
    @SerializedName("notCytero")
    private Boolean mIsNotCytero;
    @SerializedName("bundleId")
    private String mRecommendedBundleId;
    @SerializedName("bundleIds")
    private String[] mBundleIds;
    @SerializedName("type")
    private String mType;
    @SerializedName("paidAccess")
    private boolean mPaidAccess;
    @SerializedName("requiresLogin")
    private boolean mRequiresLogin;

    public static CyteroUrlResponse debugSuccessResponse() {
        CyteroUrlResponse urlResponse = new CyteroUrlResponse();
        urlResponse.mUrl = "http://distribution.bbb3d.renderfarming.net/video/mp4/bbb_sunflower_1080p_60fps_normal.mp4";
        urlResponse.mSuccess = true;
        return urlResponse;
    }

    /**
     * A missing "success" field counts as success, so only an explicit false makes this return
     * false.
     */
    public boolean isSuccess() {
        return mSuccess == null || mSuccess;
    }

    /**
     * A null or empty URL returns null, and no placeholder substitution runs on it.
     */
    public String getUrl() {
        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }
        return replaceURLPlaceholders(mUrl);
    }

    public String getType() {
        return mType;
    }

    /**
     * Both null and false give false, and only an explicit true from the JSON gives true.
     */
    public Boolean isNotCytero() {
        return mIsNotCytero == Boolean.TRUE;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getRecommendedBundleId() {
        return mRecommendedBundleId;
    }

    public String[] getBundleIds() {
        return mBundleIds;
    }

    public boolean isPaidAccess() {
        return mPaidAccess;
    }

    public boolean isRequiresLogin() {
        return mRequiresLogin;
    }

    /**
     * Each bracketed token is replaced wherever it occurs. Device model, make and version are
     * URL-encoded, the device id from the session is inserted unencoded, and [CB] gets the current
     * epoch milliseconds, so two calls can return different strings.
     */
    private static String replaceURLPlaceholders(String url) {
        return url
                .replace("[DEVICE_MODEL]", URLUtils.encodeURLParameterValue(Build.MODEL))
                .replace("[DEVICE_MAKE]", URLUtils.encodeURLParameterValue(Build.BRAND))
                .replace("[DEVICE_VERSION]", URLUtils.encodeURLParameterValue(Build.VERSION.RELEASE))
                .replace("[DEVICE_ID]", BaseSession.getBaseInstance().getGAID())
                .replace("[CB]", String.valueOf(System.currentTimeMillis()));

    }
}
