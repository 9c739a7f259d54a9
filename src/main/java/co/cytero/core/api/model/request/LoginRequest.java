/*
 * Immutable Gson body for signing in: username and password, set once by the constructor and sent
 * under those keys.
 */
package co.cytero.core.api.model.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("username")
    private final String mUsername;
    @SerializedName("password")
    private final String mPassword;

    public LoginRequest(String username, String password) {
        mUsername = username;
        mPassword = password;
    }
}
