/*
 * Gson-mapped password reset result with a success flag and a server message, where a missing flag
 * reads as false.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordResponse {

    @SerializedName("msg")
    private String mMessage;
    @SerializedName("success")
    private boolean mSuccess;

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }
}
