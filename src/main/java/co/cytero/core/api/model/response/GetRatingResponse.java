/*
 * Gson-mapped result of a rating lookup for an item.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class GetRatingResponse {

    @SerializedName("_found")
    private int mIsFound;
    @SerializedName("isLike")
    private boolean mIsLiked;

    public GetRatingResponse() {
    }

    /**
     * The server sends "_found" as a number, and any non-zero value means a rating exists.
     */
    public boolean isFound() {
        return mIsFound != 0;
    }

    public boolean isLiked() {
        return mIsLiked;
    }
}
