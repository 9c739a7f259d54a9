/*
 * Request body for a rating, sending like as 1 and anything else as 0 under "isLike".
 */
package co.cytero.core.api.model.request;

import com.google.gson.annotations.SerializedName;

public class RateRequest {

    @SerializedName("isLike") private final int mLiked;

    public RateRequest(boolean isLike) {
        mLiked = isLike ? 1 : 0;
    }
}
