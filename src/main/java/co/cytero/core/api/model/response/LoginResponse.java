/*
 * Gson-mapped login result holding a success flag, a server message and the signed-in user. A
 * missing "success" field reads as false.
 */
package co.cytero.core.api.model.response;

import co.cytero.core.api.model.User;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("msg")
    private String mMessage;
    @SerializedName("success")
    private boolean mSuccess;
    @SerializedName("user")
    private User mUser;

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }

    public User getUser() {
        return mUser;
    }
}
