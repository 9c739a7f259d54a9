/*
 * Gson-mapped URL shortening result, holding the long URL under "long_url" and the short one under
 * "url".
 */
package co.cytero.core.api.model.response;

import com.google.gson.annotations.SerializedName;

public class ShortenUrlResponse {

    @SerializedName("long_url")
    private String mLongUrl;
    @SerializedName("url")
    private String mUrl;

    public ShortenUrlResponse() {
    }

    public String getLongUrl() {
        return mLongUrl;
    }

    public String getUrl() {
        return mUrl;
    }
}
