/*
 * Gson-mapped progress record whose JSON fields are read into package-private fields. Only the id,
 * progress and finished values are exposed through the interface, and the other fields are carried
 * but not read here.
 */
package co.cytero.core.api.model.progress;

import com.google.gson.annotations.SerializedName;

public class ProgressState implements IProgressState {

    @SerializedName("id")
    String id;
    @SerializedName("progress")
    long progress; // in seconds

    @SerializedName("userId")
    String userId;
    @SerializedName("finished")
    boolean finished;

    @SerializedName("site")
    String site;
    @SerializedName("type")
    String type;
    @SerializedName("timeStamp")
    boolean timeStamp;
    @SerializedName("createdAt")
    String createdAt;
    @SerializedName("updatedAt")
    String updatedAt;

    @SerializedName("__v")
    String __v;
    @SerializedName("_id")
    String _id;

    /**
     * Leaves every field at its default: null strings, zero progress and finished false.
     */
    public ProgressState() {
    }

    public ProgressState(String id, long progress) {
        this.id = id;
        this.progress = progress;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public long getProgressInSec() {
        return progress;
    }

    @Override
    public void setProgressInSec(long progress) {
        this.progress = progress;
    }

    @Override
    public String getSearchId() {
        return id;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setFinished(boolean isFinished) {
        finished = isFinished;
    }
}
