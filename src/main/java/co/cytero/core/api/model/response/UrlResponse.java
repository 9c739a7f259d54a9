/*
 * Gson-mapped response that carries a single "url" string.
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class UrlResponse {

    @SerializedName("url")
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }
}
