/*
 * Immutable Gson body made from an email and a password, sent under the keys email and password.
 */
package co.cytero.core.api.model.request;

import com.google.gson.annotations.SerializedName;

public class SignupRequest {
    @SerializedName("email")
    private final String mEmail;
    @SerializedName("password")
    private final String mPassword;

    public SignupRequest(String email, String password) {
        mEmail = email;
        mPassword = password;
    }
}
