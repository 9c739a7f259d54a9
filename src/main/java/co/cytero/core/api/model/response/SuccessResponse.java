/*
 * Success flag sent as a number, where any non-zero value counts as success.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse {

    @SerializedName("success")
    private int mSuccess;

    public boolean isSuccess() {
        return mSuccess != 0;
    }
}
