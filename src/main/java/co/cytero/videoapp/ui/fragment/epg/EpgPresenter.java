/*
 * Drives a live channel guide screen for one category. It loads guide data, keeps a selected
 * channel playing in the local player, and tracks orientation, data visibility and a fullscreen
 * info overlay through RxJava subjects. onShown combines these subjects with the EpgStateHandler's
 * streams and pushes the results to the View interface; those subscriptions go through
 * disposeOnHide, while guide loads and the playback-state subscription go through
 * disposeOnDetached. Loaded data flows through requestChannels, handleData and onDataReceived,
 * which rebuild each channel's entries with the EpgRefresher, restore or pick the selected
 * channel, and refresh the view. An EpgRefresher must be set through setEpgRefresher before the
 * presenter is shown, because time ticks, loads and detaching all use it.
 */
package co.cytero.videoapp.ui.fragment.epg;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Pair;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LiveChannel;
import co.cytero.core.util.CoreLogTags;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.playback.PlaybackDestination;
import co.cytero.videoapp.playback.PlaybackManager;
import co.cytero.videoapp.playback.local.CyteroLocalPlayer;
import co.cytero.videoapp.repositories.IPlaybackRepository;
import co.cytero.videoapp.ui.MainRouter;
import co.cytero.videoapp.ui.adapter.epg.channels.EpgModel;
import co.cytero.videoapp.ui.base.BasePresenter;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.util.PlaybackState;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class EpgPresenter extends BasePresenter<MainRouter> implements CyteroLocalPlayer.OnErrorListener {
    /**
     * Quiet period for the auto-hide chain in onShown: once the overlay has stayed VISIBLE or
     * COLLAPSED this many seconds with no other change, it switches to HIDDEN.
     */
    private static final long AUTO_HIDE_DELAY_SECONDS = 5;

    @Inject
    public IDataRepository mDataRepository;
    @Inject
    public IPlaybackRepository mPlaybackRepository;

    private final PlaybackManager mPlaybackManager;
    /**
     * Holds the selected channel, its position, the current entry and the clock ticks that the
     * streams in onShown listen to.
     */
    private EpgStateHandler mEpgStateHandler = new EpgStateHandler();

    private EpgRefresher epgRefresher;

    private final View view;
    private final Category category;

    /**
     * Starts false, so the video surface is INVISIBLE until guide data arrives or a channel is
     * already selected.
     */
    private BehaviorSubject<Boolean> dataVisibilityState = BehaviorSubject.createDefault(false);
    /**
     * Has no initial value, and getValue returns null until updateOrientation runs. The overlay
     * mapping and onCLickChangeFullscreenDisplayState unbox it, so updateOrientation must run
     * first, as it does in onShown.
     */
    private BehaviorSubject<Boolean> portraitMode = BehaviorSubject.create();
    /**
     * Current overlay state, starting at GONE. Each new value both redraws the overlay and
     * restarts the auto-hide countdown.
     */
    private BehaviorSubject<FullscreenInfoState> fullscreenInfoState = BehaviorSubject.createDefault(FullscreenInfoState.GONE);

    /**
     * Channel id to jump to after the first successful load. onDataReceived clears it, so it is
     * applied at most once.
     */
    private String selectedChannelId;

    /**
     * Pending playback-failure display from onPlaybackFailed. Disposing it cancels the delayed
     * removal of the error and spinner.
     */
    private Disposable onErrorDsiposable = null;

    /**
     * The view's application context must be a CyteroApplication, because both repositories are
     * injected from its component during construction.
     */
    public EpgPresenter(View view, PlaybackManager playbackManager, Category category, String selectedChannelId) {
        this.view = view;
        this.mPlaybackManager = playbackManager;
        this.category = category;
        this.selectedChannelId = selectedChannelId;
        ((CyteroApplication) view.getApplicationContext()).getAppComponent().inject(this);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Lives until detach, so playback state keeps driving the spinner and thumbnail across
        // hide and show. The destination is read as it stands when each state arrives; it is not
        // subscribed to.
        disposeOnDetached(
                mPlaybackRepository.getPlaybackState()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((state) ->
                                onPlaybackStateChanged(
                                        mPlaybackRepository.getPlaybackDestination().getValue(),
                                        state
                                )
                        )
        );
    }

    @Override
    public void onShown() {
        super.onShown();
        mPlaybackManager.setOnErrorListener(this);
        // Runs before the streams below so portraitMode already has a value when they unbox it.
        updateOrientation(view.getApplicationContext().getResources().getConfiguration().orientation);

        // debounce emits only after five seconds with no newer state. The filter leaves EXPANDED,
        // HIDDEN and GONE alone, so only a VISIBLE or COLLAPSED overlay hides itself.
        disposeOnHide(
                fullscreenInfoState
                        .debounce(AUTO_HIDE_DELAY_SECONDS, TimeUnit.SECONDS)
                        .filter(state -> state == FullscreenInfoState.VISIBLE || state == FullscreenInfoState.COLLAPSED)
                        .subscribe(s -> fullscreenInfoState.onNext(FullscreenInfoState.HIDDEN))
        );

        // combineLatest emits once both the current entry and the overlay state have a value, then
        // again on each change of either. In portrait the state is mapped to GONE, so the overlay
        // is never drawn there.
        disposeOnHide(
                Observable.combineLatest(mEpgStateHandler.onCurrentEntryChanged(),
                        fullscreenInfoState.map(
                                state -> (portraitMode.getValue() ? FullscreenInfoState.GONE : state)
                        ), Pair::new
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pair ->
                                view.refreshFullscreenInfo(
                                        pair.first,
                                        pair.second
                                )
                        )
        );

        // These side effects run only because the combineLatest below subscribes to this chain. A
        // switch to landscape pushes VISIBLE, which also starts the auto-hide countdown.
        Observable<Boolean> portraitModeObservable = portraitMode
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(portraitMode -> {
                    view.refreshVideoSurfaceContainer(portraitMode);
                    view.refreshNavigationModel(portraitMode);
                    fullscreenInfoState.onNext(
                            portraitMode ? FullscreenInfoState.GONE : FullscreenInfoState.VISIBLE
                    );
                });

        // This chain has no observeOn, so the visibility refresh runs on whatever thread calls
        // dataVisibilityState.onNext.
        Observable<Boolean> dataVisibleObservable = dataVisibilityState
                .distinctUntilChanged()
                .doOnNext(visible -> view.refreshVideoSurfaceVisibility(
                        visible ? android.view.View.VISIBLE : android.view.View.INVISIBLE));

        // Portrait views show only when the device is in portrait and data is visible; portrait
        // with no data yet gives false.
        disposeOnHide(
                Observable.combineLatest(portraitModeObservable, dataVisibleObservable, (portraitMode, dataVisible) -> portraitMode && dataVisible)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(view::displayPortraitViews)
        );

        // Both calendars are allocated once per showing and reused by the comparator below, which
        // runs on the computation thread.
        final Calendar currentTimeCalendar = Calendar.getInstance();
        final Calendar newTimeCalendar = Calendar.getInstance();
        // Every tick reaches timeChangedEverySecond, but only a tick whose minute field differs
        // from the previous one passes on. The clock text and the reload check therefore run once
        // a minute; for example, 10:15:59 to 10:16:00 passes, while 10:16:00 to 10:16:30 is
        // dropped.
        disposeOnHide(
                mEpgStateHandler.onCurrentTimeSubjectChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(view::timeChangedEverySecond)
                        .observeOn(Schedulers.computation())
                        .distinctUntilChanged((t1, t2) -> {
                            currentTimeCalendar.setTimeInMillis(t1);
                            newTimeCalendar.setTimeInMillis(t2);

                            final int l_min = currentTimeCalendar.get(Calendar.MINUTE);
                            final int r_min = newTimeCalendar.get(Calendar.MINUTE);

                            return l_min == r_min;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(time -> {
                            // reload the guide once more than 31 minutes have passed since its start time
                            if ((time - epgRefresher.getStartTime()) > 1860000L) {
                                // Passes false, so this background reload shows no spinner and no
                                // error toast.
                                requestChannels(false);
                            }
                        })
                        .map(TimesUtils::formatEpgCurrentTime)
                        .subscribe(view::refreshCurrentTime)
        );

        // Each newly selected channel clears any playback error on screen and restarts the video
        // for that channel.
        disposeOnHide(
                mEpgStateHandler.onSelectedChannelChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(liveChannel -> {
                            clearErrorState();
                            restartChannelsVideo(liveChannel);
                        })
        );

        // If a channel is still selected from an earlier showing, the surface becomes visible and
        // playback restarts at once, with a silent reload. With no channel, the spinner shows and
        // the surface stays hidden until data arrives.
        LiveChannel channel = mEpgStateHandler.getSelectedLiveChannel();
        requestChannels(channel == null);

        dataVisibilityState.onNext(channel != null);

        if (channel != null) {
            restartChannelsVideo(channel);
        }

        mEpgStateHandler.onShown();
    }

    private void clearErrorState() {
        // Cancels a pending failure display so its delayed hide and clear no longer fire after a
        // new channel starts.
        if (onErrorDsiposable != null) onErrorDsiposable.dispose();

        view.clearError();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Undoes onShown: the state handler stops, the error listener is removed, local playback
        // stops and the surface becomes invisible.
        mEpgStateHandler.onHide();
        mPlaybackManager.setOnErrorListener(null);
        mPlaybackManager.stopLocalPlayer();
        dataVisibilityState.onNext(false);
    }

    public void selectChannel(LiveChannel channel, int position) {
        mEpgStateHandler.setSelectedLiveChannel(channel, position);
    }

    public boolean isSamePositionSelected(int position) {
        return position == mEpgStateHandler.getSelectedPosition();
    }

    public void onPlaybackStateChanged(PlaybackDestination destination, PlaybackState state) {
        // Any destination other than LOCAL shows the thumbnail with no spinner. For LOCAL, the
        // thumbnail is hidden and the spinner stays until the state reports playback has started.
        if (destination != PlaybackDestination.LOCAL) {
            view.hideLoadingVideoProgress();
            view.showThumbnail();
        } else {
            // PREPARED is forwarded to the state handler before the spinner is updated.
            if (state == PlaybackState.PREPARED) {
                mEpgStateHandler.handleChannelPreparedEvent();
            }

            if (state.isNotStarted()) {
                view.showLoadingVideoProgress();
            } else {
                view.hideLoadingVideoProgress();
            }
            view.hideThumbnail();
        }
    }

    /**
     * refreshView is true only for a load the user waits on; it controls the spinner and the error
     * toasts, while a silent load only updates data on success.
     */
    private void requestChannels(boolean refreshView) {
        if (refreshView) {
            view.showLoadingProgress();
        }

        // Registered for the detach lifetime, so a load in flight survives hiding. No subscribeOn
        // is applied here, so the thread that loadEpg works on is up to the repository.
        disposeOnDetached(
                mDataRepository.loadEpg(category.getId())
                        .map(data -> new EpgModel(data.categories, data.liveChannels))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                epgModel -> {
                                    if (refreshView) {
                                        view.hideLoadingProgress();
                                    }
                                    // An empty result leaves the current data on screen, and only
                                    // a visible load tells the user.
                                    if (epgModel.getItems().size() == 0) {
                                        if (refreshView) {
                                            AlertHelper.toastCenter(view.getApplicationContext(), R.string.epg_requesting_error);
                                        }
                                    } else {
                                        handleData(epgModel);
                                    }
                                },
                                error -> {
                                    // Failures are always logged, but only a visible load shows
                                    // the toast.
                                    DPLog.et(CoreLogTags.API, error);
                                    if (refreshView) {
                                        view.hideLoadingProgress();
                                    }
                                    if (refreshView) {
                                        AlertHelper.toastCenter(view.getApplicationContext(), R.string.epg_requesting_error);
                                    }
                                }
                        )
        );
    }

    private void handleData(EpgModel epgModel) {
        // The start and end dates are refreshed before any list is rebuilt, so every channel's
        // modifiedEntries in this pass is built from the same dates.
        epgRefresher.refreshStartAndEndDates();

        for (Object item : epgModel.getItems()) {
            if (item instanceof LiveChannel) {
                LiveChannel liveChannel = (LiveChannel) item;
                if (liveChannel.epg != null) {
                    // A parse failure gives that channel an empty list instead of failing the
                    // whole load.
                    try {
                        liveChannel.epg.modifiedEntries = epgRefresher.modifyList(liveChannel.epg.entries);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        liveChannel.epg.modifiedEntries = new ArrayList<>();
                    }
                }
            }
        }

        // The selection is matched by channelId, so it survives a reload that brings new
        // LiveChannel objects. The stored object and position are then replaced with those from
        // the new item list.
        final LiveChannel selectedLiveChannel = mEpgStateHandler.getSelectedLiveChannel();
        boolean liveChannelFound = false;

        if (selectedLiveChannel != null) {
            for (Object item : epgModel.getItems()) {
                if (item instanceof LiveChannel && selectedLiveChannel.channelId.equals(((LiveChannel) item).channelId)) {
                    liveChannelFound = true;
                    mEpgStateHandler.setSelectedLiveChannel((LiveChannel) item, epgModel.getItems().indexOf(item));
                    break;
                }
            }
        }

        if (!liveChannelFound) {
            // If the old channel is gone or none was selected, the first LiveChannel in the list
            // is taken. A list with no channels leaves the selection as it was.
            selectFirstChannel(epgModel);
        }
        onDataReceived(epgModel);
    }

    private void selectFirstChannel(EpgModel epgModel) {
        for (Object item : epgModel.getItems()) {
            if (item instanceof LiveChannel) {
                mEpgStateHandler.setSelectedLiveChannel((LiveChannel) item, epgModel.getItems().indexOf(item));
                break;
            }
        }
    }

    private void onDataReceived(EpgModel epgModel) {
        // Data is drawn before the surface is made visible and before the times and arrow position
        // are refreshed.
        view.refreshData(epgModel);

        dataVisibilityState.onNext(true);

        view.refreshTimes();
        epgRefresher.refreshArrowPosition();

        // The requested channel is selected and scrolled to on the first successful load; for
        // example, a match at item 3 selects and scrolls to position 3. The id is cleared even
        // when nothing matched, so later reloads keep the user's own choice.
        if (selectedChannelId != null) {
            for (int i = 0; i < epgModel.getItems().size(); i++) {
                Object item = epgModel.getItems().get(i);
                if (item instanceof LiveChannel && selectedChannelId.equals(((LiveChannel) item).channelId)) {
                    selectChannel((LiveChannel) item, i);
                    view.scrollToPosition(i);
                    break;
                }
            }
            selectedChannelId = null;
        }
    }

    @Override
    public void onDetached() {
        // The refresher is disposed before the base class tears down, so one must have been set by
        // now.
        epgRefresher.dispose();
        super.onDetached();
    }

    public EpgRefresher getEpgRefresher() {
        return epgRefresher;
    }

    public void setEpgRefresher(EpgRefresher epgRefresher) {
        this.epgRefresher = epgRefresher;
    }

    public void onCLickChangeFullscreenDisplayState() {
        // Acts only in landscape. HIDDEN becomes COLLAPSED and any other state becomes HIDDEN: a
        // tap on a VISIBLE overlay hides it, and a second tap brings it back COLLAPSED, which then
        // auto-hides after five seconds.
        if (!portraitMode.getValue()) {
            fullscreenInfoState.onNext(
                    fullscreenInfoState.getValue() != FullscreenInfoState.HIDDEN ?
                            FullscreenInfoState.HIDDEN : FullscreenInfoState.COLLAPSED
            );
        }
    }

    public void onCLickInfoBtn() {
        // Toggles between EXPANDED and COLLAPSED, and expands from any other state. EXPANDED never
        // auto-hides, but COLLAPSED does.
        fullscreenInfoState.onNext(
                fullscreenInfoState.getValue() != FullscreenInfoState.EXPANDED ?
                        FullscreenInfoState.EXPANDED : FullscreenInfoState.COLLAPSED
        );
    }

    public void updateOrientation(int orientation) {
        portraitMode.onNext(orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean handleError(Throwable ex) {
        // Always returns true after starting the failure display.
        onPlaybackFailed();
        return true;
    }

    private void onPlaybackFailed() {
        // A repeated failure cancels the previous display, so the five-second window restarts from
        // the latest error.
        if (onErrorDsiposable != null && !onErrorDsiposable.isDisposed()) onErrorDsiposable.dispose();

        // The spinner and the message appear at once on the main thread, and both are removed five
        // seconds later. delay moves work to a background scheduler, which is why main is selected
        // a second time.
        onErrorDsiposable = Single.just(CyteroApplication.getInstance().getString(R.string.epg_playback_failed))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent((s, t) -> {
                    view.showLoadingVideoProgress();
                    view.showError(s);
                })
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (s) -> {
                            view.hideLoadingVideoProgress();
                            view.clearError();
                        });

        // Also tied to detach, so the delayed step cannot reach the view afterwards.
        disposeOnDetached(onErrorDsiposable);
    }

    public void restartChannelsVideo(LiveChannel liveChannel) {
        // A null or empty url stops local playback and shows the failure state instead of handing
        // the channel to the view.
        if (TextUtils.isEmpty(liveChannel.url)) {
            mPlaybackManager.stopLocalPlayer();
            onPlaybackFailed();
        } else {
            view.restartChannelsVideo(liveChannel);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first collapses an expanded overlay and is consumed; in any other state the base
        // class decides.
        if (fullscreenInfoState.getValue() == FullscreenInfoState.EXPANDED) {
            fullscreenInfoState.onNext(FullscreenInfoState.COLLAPSED);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * GONE is forced in portrait and HIDDEN means dismissed. VISIBLE and COLLAPSED auto-hide after
     * five seconds, while EXPANDED stays until toggled or until back is pressed.
     */
    public enum FullscreenInfoState {
        GONE,
        HIDDEN,
        VISIBLE,
        COLLAPSED,
        EXPANDED
    }

    /**
     * Screen operations the presenter drives. Calls from the onShown streams are switched to the
     * main thread first, except refreshVideoSurfaceVisibility, which runs on the caller's thread.
     */
    public interface View {
        Context getApplicationContext();

        void showLoadingProgress();

        void hideLoadingProgress();

        void scrollToPosition(int position);

        void refreshData(EpgModel epgModel);

        void refreshTimes();

        void refreshCurrentTime(String currentTime);

        void timeChangedEverySecond(long time);

        void restartChannelsVideo(LiveChannel liveChannel);

        void showLoadingVideoProgress();

        void hideLoadingVideoProgress();

        void hideThumbnail();

        void showThumbnail();

        void showError(String error);

        void clearError();

        void displayPortraitViews(boolean portraitMode);

        void refreshVideoSurfaceContainer(boolean portraitMode);

        void refreshVideoSurfaceVisibility(int visibility);

        void refreshFullscreenInfo(LiveChannel.IntervalEntry entry, FullscreenInfoState state);

        void refreshNavigationModel(boolean portraitMode);
    }
}
