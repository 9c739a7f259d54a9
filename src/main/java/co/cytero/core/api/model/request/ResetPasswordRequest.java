/*
 * Request body for a password reset, carrying only the account email address.
 */
package co.cytero.core.api.model.request;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordRequest {

    @SerializedName("email")
    private final String mEmail;

    public ResetPasswordRequest(String email) {
        mEmail = email;
    }
}
