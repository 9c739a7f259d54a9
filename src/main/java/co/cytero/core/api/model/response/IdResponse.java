/*
 * Gson-mapped response that carries only an "id" string.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class IdResponse {

    @SerializedName("id") private String mId;

    public String getId() {
        return mId;
    }
}
