/*
 * Contract for per-video viewing progress: saving a position in seconds, refreshing the stored
 * record, replacing it whole, reading one video's entry, and clearing everything.
 */
package co.cytero.videoapp.repositories.progress;

import android.support.annotation.NonNull;

import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.progress.HistoryProgress;
import co.cytero.core.api.model.progress.IProgressState;

public interface IHistoryProgressRepository {
    void saveProgress(@NonNull final VideoItem video, final long progressInSec);
    void loadingProgresses();

    void setProgress(HistoryProgress historyProgress);

    IProgressState getProgressState(VideoItem video);

    void clearHistory();
}
