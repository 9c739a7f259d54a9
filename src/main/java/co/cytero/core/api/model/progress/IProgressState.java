/*
 * Contract for a saved playback position in seconds, with an id, a search id and a finished flag.
 */
package co.cytero.core.api.model.progress;

public interface IProgressState {
    String getId();

    void setId(String id);

    long getProgressInSec();

    void setProgressInSec(long progressInSec);

    String getSearchId();

    boolean isFinished();

    void setFinished(boolean isFinished);
}
