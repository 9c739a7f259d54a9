/*
 * Request body carrying the watched position, in seconds, serialized under the JSON key
 * "progress".
 */
package co.cytero.core.api.model.request;

import com.google.gson.annotations.SerializedName;

public class ProgressInfoRequest {

    @SerializedName("progress") private final long watchedPositionSec;

    public ProgressInfoRequest(long watchedPositionSec) {
        this.watchedPositionSec = watchedPositionSec;
    }
}
