/*
 * Keeps an in-memory record of viewing progress for movies, live events, episodes, other videos
 * and series, and syncs it with the server while the user is logged in. The constructor subscribes
 * to user-state changes: logging in loads the server history into historyProgress, and leaving a
 * logged-in state drops it. saveProgress filters out unsuitable videos, edits the local record
 * through saveLocally, then posts the position and reloads the server copy, which replaces the
 * local one through setProgress. getProgressState reads the same shared record, which stays null
 * until a save or load fills it.
 */
package co.cytero.videoapp.repositories.progress;

import android.content.Context;
import android.support.annotation.NonNull;

import co.cytero.common.api.RetrofitInstance;
import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.UrlUtilsKt;
import co.cytero.common.user.UserSessionState;
import co.cytero.common.user.UserState;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.progress.HistoryProgress;
import co.cytero.core.api.model.progress.IProgressState;
import co.cytero.core.api.model.progress.ProgressState;
import co.cytero.core.api.model.progress.SeriesProgressState;
import co.cytero.core.api.model.request.ProgressInfoRequest;
import co.cytero.core.util.AppUtil;
import co.cytero.core.util.DPLog;
import co.cytero.tvapp.models.UserData;
import co.cytero.videoapp.R;
import co.cytero.videoapp.api.CyteroObservablesApi;
import co.cytero.videoapp.data.Session;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.Pair;

public class HistoryProgressRepository implements IHistoryProgressRepository {
    /**
     * A video counts as finished once progress passes its length minus this many seconds; a 600 s
     * video gives 600 - 60 = 540, so 541 s or more is finished.
     */
    private static final long TIME_PERIOD_TO_FINISH_IN_SEC = 60;
    /**
     * Videos shorter than this are not tracked at all; the duration is in milliseconds and is
     * divided by 1000 before the comparison.
     */
    private static final long MINIMAL_DURATION_FOR_TRACK_IN_SEC = 480;

    private final Context context;
    private final ICacheRepository cacheRepository;

    /**
     * Shared progress record, replaced wholesale by setProgress, so a server reply overwrites
     * local edits made before it arrived.
     */
    private HistoryProgress historyProgress;
    private String mMicroSite;
    private CyteroObservablesApi mCyteroApi;

    @Inject
    public HistoryProgressRepository(Context context, ICacheRepository cacheRepository) {
        this.context = context;
        this.cacheRepository = cacheRepository;
        mMicroSite = context.getString(R.string.microsite);
        mCyteroApi = RetrofitInstance.getRetrofitInstance().create(CyteroObservablesApi.class);
        // distinctUntilChanged drops consecutive equal state events, so a repeated identical event
        // does not start another load.
        UserSessionState.onUserStateChanged()
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .subscribe(stateChange -> {
                    switch (stateChange.getCurrentUserState()) {
                        case LoggedIn:
                            loadingProgresses();
                            break;
                        case LoggedOut:
                            // Only a change away from LoggedIn clears history, so a LoggedOut
                            // event with any other previous state keeps local progress.
                            if (UserState.LoggedIn == stateChange.getPrevUserstate()) {
                                clearHistory();
                            }
                            break;
                    }

                }, DPLog::e);
    }

    @Override
    public void saveProgress(@NonNull final VideoItem video, final long progressInSec) {
        if (!UrlUtilsKt.hasCorrectUrl(video)) {
            return;
        }
        // Integer division: 479999 ms gives 479 and is skipped, while 480000 ms gives 480 and is
        // tracked.
        if (video.getDuration() / 1000 < MINIMAL_DURATION_FOR_TRACK_IN_SEC) {
            return;
        }
        // The local copy is updated whether or not the user is logged in, so anonymous viewing
        // still has progress to read.
        saveLocally(video, progressInSec);
        if (isLoggedIn()) {
            mCyteroApi.sendProgressInfo(AppUtil.getSource(context), mMicroSite, video.getVideoType(), video.getUid(), new ProgressInfoRequest(progressInSec))
                    .subscribeOn(Schedulers.io())
                    .subscribe(ignored -> {
                        // The reply body is ignored; progress is fetched again, and that result
                        // replaces historyProgress including the edit made above.
                        loadingProgresses();
                    }, DPLog::e);
        }
    }

    private void saveLocally(VideoItem video, long progressInSec) {
        if (historyProgress == null) {
            historyProgress = new HistoryProgress();
        }
        // historyProgress is non-null at this point and a missing category list is requested to be
        // created.
        List<ProgressState> list = getProgressStatesList(video, true);
        IProgressState state = findState(video.uid, list);
        if (state != null) {
            state.setProgressInSec(progressInSec);
        } else {
            state = new ProgressState(video.uid, progressInSec);
            list.add((ProgressState)state);
        }
        // The series entry is updated before the finished flag below and applies the same finished
        // rule itself.
        if (video.isEpisode()) {
            refreshSeriesStateByEpisode(video, progressInSec);
        }
        // for episodes too
        boolean isFinished = progressInSec > (video.getDuration() / 1000 - TIME_PERIOD_TO_FINISH_IN_SEC);
        state.setFinished(isFinished);
        if (isFinished) {
            state.setProgressInSec(0L);
        }
    }

    private void refreshSeriesStateByEpisode(VideoItem video, long progressInSec) {
        // Without episode data no series entry is touched.
        if (video.getEpisodeData() != null) {
            String seriesId = video.getEpisodeData().getId();
            VideoItem nextVideo = video;
            long newSeriesProgress = progressInSec;
            boolean isDelete = false;
            VideoItem seriesItem = cacheRepository.getItemByUid(video.getEpisodeData().getSeriesUid());
            boolean isFinished = progressInSec > (video.getDuration() / 1000 - TIME_PERIOD_TO_FINISH_IN_SEC);
            // If the series item is missing from the cache, a finished episode is still stored as
            // the series' current episode at its own progress.
            if (isFinished && seriesItem != null) {
                // When finished, the series entry moves to the episode the returned season array
                // and index point at, with progress 0; a null pair removes the series entry
                // instead.
                Pair<VideoItem[], Integer> pair = seriesItem.getSeasonWithPositionByProgress(cacheRepository.getSeriesEpisodes(video.uid), video.uid, true);
                if (pair != null) {
                    nextVideo = pair.getFirst()[pair.getSecond()];
                    newSeriesProgress = 0;
                } else {
                    isDelete = true;
                }
            }
            if (historyProgress.getSeries() == null) {
                historyProgress.setSeries(new ArrayList<>());
            }
            // The lookup uses seriesId, the third constructor argument below, while the first
            // argument and setId store the current episode uid.
            SeriesProgressState state = (SeriesProgressState) findState(seriesId, historyProgress.getSeries());
            if (isDelete) {
                if (state != null) {
                    historyProgress.getSeries().remove(state);
                }
            } else {
                if (state == null) {
                    state = new SeriesProgressState(nextVideo.uid, newSeriesProgress, seriesId);
                    historyProgress.getSeries().add(state);
                } else {
                    state.setId(nextVideo.uid);
                    state.setProgressInSec(newSeriesProgress);
                    // A stored series entry always reads as unfinished; finishing an episode
                    // either moves it on or deletes it.
                    state.setFinished(false);
                }
            }
        }
    }

    @Override
    public void loadingProgresses() {
        // Logged-out users never fetch, so historyProgress keeps whatever saveLocally built.
        if (isLoggedIn()) {
            mCyteroApi.getHistoryProgress(mMicroSite)
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::setProgress, DPLog::e);
        }
    }

    private boolean isLoggedIn() {
        // Either session source reporting a login is enough.
        return Session.getInstance().isLoggedIn() || UserData.getInstance(context).isLoggedIn();
    }

    @Override
    public void setProgress(HistoryProgress historyProgress) {
        this.historyProgress = historyProgress;
    }

    /**
     * Returns null when no record exists, and with initiateListIfNull false a missing list stays
     * null. The checks run in order, so a video that is both a movie and an episode lands in the
     * movie list.
     */
    private List<ProgressState> getProgressStatesList(VideoItem video, boolean initiateListIfNull) {
        if (historyProgress == null) {
            return null;
        }
        if (video.isMovie()) {
            if (historyProgress.getMovies() == null && initiateListIfNull) {
                historyProgress.setMovies(new ArrayList<>());
            }
            return historyProgress.getMovies();
        }
        if (video.isLiveEvent()) {
            if (historyProgress.getLiveChannels() == null && initiateListIfNull) {
                historyProgress.setLiveChannels(new ArrayList<>());
            }
            return historyProgress.getLiveChannels();
        }
        if (video.isEpisode()) {
            if (historyProgress.getEpisodes() == null && initiateListIfNull) {
                historyProgress.setEpisodes(new ArrayList<>());
            }
            return historyProgress.getEpisodes();
        }
        if (historyProgress.getVideos() == null && initiateListIfNull) {
            historyProgress.setVideos(new ArrayList<>());
        }
        return historyProgress.getVideos();
    }

    @Override
    public IProgressState getProgressState(VideoItem video) {
        if (historyProgress == null) {
            return null;
        }
        // Movies linked to a series take the non-movie branch; series and series-linked videos are
        // looked up by getId() in the series list, all others by uid.
        if (video.hasSeries() || !video.isMovie()) {
            if (video.isLiveEvent()) {
                return findState(video.uid, historyProgress.getLiveChannels());
            }
            if (video.isEpisode()) {
                return findState(video.uid, historyProgress.getEpisodes());
            }
            if (video.isSeries() || video.hasSeries()) {
                return findState(video.getId(), historyProgress.getSeries());
            }
            return findState(video.uid, historyProgress.getVideos());
        }
        return findState(video.uid, historyProgress.getMovies());
    }

    /**
     * Linear scan by getSearchId where the first match wins, so later duplicates are never
     * returned; a null list yields null.
     */
    private IProgressState findState(String id, List<? extends IProgressState> statesList) {
        if (statesList != null) {
            for (IProgressState state : statesList) {
                if (state.getSearchId().equals(id)) {
                    return state;
                }
            }
        }
        return null;
    }

    @Override
    public void clearHistory() {
        // Only the local record is dropped; nothing is sent to the server.
        historyProgress = null;
    }
}
