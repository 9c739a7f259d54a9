/*
 * Shows the program guide: a vertical channel list, a horizontal timeline, a live video preview
 * and a program info overlay, acting as the passive view that EpgPresenter drives through its View
 * callbacks. onCreateView binds the views, wires the adapters and installs an EpgRefresher on the
 * presenter, which registers scroll listeners for the channel rows and the timeline and holds the
 * arrow view. createPresenter builds the presenter from the fragment arguments, and the presenter
 * then pushes data, playback, orientation layout, loading and error states back here. Taps on the
 * video, info panel, info button and channel rows are routed to the presenter.
 */
package co.cytero.videoapp.ui.fragment.epg;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LiveChannel;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.playback.PlaybackManager;
import co.cytero.videoapp.ui.MainRouter;
import co.cytero.videoapp.ui.adapter.epg.channels.EpgAdapter;
import co.cytero.videoapp.ui.adapter.epg.channels.EpgModel;
import co.cytero.videoapp.ui.adapter.epg.timeline.TimesAdapter;
import co.cytero.videoapp.ui.base.BasePresenteredFragment;
import co.cytero.videoapp.ui.view.VideoSurfaceView;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.ImageUtil;
import co.cytero.videoapp.util.LogTags;

import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment shows the electronic program guide
 */
public class EpgFragment extends BasePresenteredFragment<MainRouter, EpgPresenter> implements EpgPresenter.View {

    /**
     * Argument keys written by newInstance and read back in createPresenter.
     */
    public static final String ARG_SELECTED_CATEGORY = "selected_category";
    public static final String ARG_SELECTED_CHANNEL = "selected_channel";

    @BindView(R.id.epg)
    protected RecyclerView epgRecyclerView;
    /**
     * Kept so scrollToPosition can move the channel list directly.
     */
    private LinearLayoutManager epgLayoutManager;
    private EpgAdapter epgAdapter;

    @BindView(R.id.timeline)
    protected RecyclerView timelineRecyclerView;
    private LinearLayoutManager timelineLayoutManager;
    private TimesAdapter timesAdapter;

    /**
     * Start times are formatted without AM/PM and stop times with it, so a range reads like
     * 9:00-10:30 PM; both use the default locale.
     */
    private SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("h:mm");
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("h:mm a");

    @BindView(R.id.current_time)
    protected TextView currentTime;

    @BindView(R.id.video_surface)
    protected VideoSurfaceView videoSurface;

    @BindView(R.id.surface_container)
    protected View videoSurfaceContainer;

    @BindView(R.id.left_panel)
    protected View currentTimePanel;

    @BindView(R.id.video_thumb)
    protected ImageView videoThumb;
    @BindView(R.id.loading_video_progress)
    protected View loadingVideoProgressView;

    @BindView(R.id.progress)
    protected View loadingProgressView;

    @BindView(R.id.tv_error)
    protected TextView tvError;

    @BindView(R.id.selected_channel)
    protected View selectedChannelContainer;
    @BindView(R.id.selected_channel_icon)
    protected AppCompatImageView selectedChannelIcon;
    @BindView(R.id.selected_channel_title)
    protected TextView selectedChannelTitle;

    @BindView(R.id.tv_title)
    protected TextView tvTitle;
    @BindView(R.id.tv_description)
    protected TextView tvDescription;
    @BindView(R.id.tv_category_with_time)
    protected TextView tvCategoryWithTime;
    @BindView(R.id.fake_action_bar)
    protected View landFakeActionBar;

    @BindView(R.id.horizontal_info_lt)
    protected View horizontalInfoContainer;
    @BindView(R.id.horizontal_info_scroll_lt)
    protected View horizontalInfoScrollView;

    @BindView(R.id.info_btn)
    protected ImageView infoBtn;

    @BindView(R.id.epg_layout)
    protected View epgContainer;

    @BindView(R.id.timeline_layout)
    protected View timelineContainer;

    @BindView(R.id.arrow_lt)
    protected View arrowLt;

    private PlaybackManager playbackManager;

    /**
     * The timeline's current listener from the refresher, kept so refreshTimes can remove it
     * before registering a new one.
     */
    private EpgRefresher.AutoScrollListener timelineAutoScrollListener;

    /**
     * Background of the expanded landscape info panel, resolved once in onCreateView.
     */
    private int landscapeInfoBgColor;

    /**
     * Activity-scoped, set in onCreateView and used to publish the portrait or landscape guide
     * state.
     */
    private NavigationViewModel navigationViewModel;


    /**
     * Creates a fresh arguments Bundle holding the category; the overload below adds the channel
     * id to the same Bundle.
     */
    public static EpgFragment newInstance(Category category) {
        EpgFragment epgFragment = new EpgFragment();
        epgFragment.setArguments(new Bundle());
        epgFragment.getArguments().putSerializable(EpgFragment.ARG_SELECTED_CATEGORY, category);
        return epgFragment;
    }

    public static EpgFragment newInstance(Category category, String selectedChannelId) {
        EpgFragment epgFragment = newInstance(category);
        // A null id leaves the key absent, which createPresenter reads as null anyway.
        if (selectedChannelId != null) {
            epgFragment.getArguments().putString(EpgFragment.ARG_SELECTED_CHANNEL, selectedChannelId);
        }
        return epgFragment;
    }

    /**
     * Only program entries (LiveChannel.Entry) fill the overlay; any other interval entry fades it
     * out. HIDDEN fades the panel and GONE removes it, and both return before touching text or
     * layout. COLLAPSED, VISIBLE and EXPANDED fall through to the update below.
     */
    @Override
    public void refreshFullscreenInfo(LiveChannel.IntervalEntry currentEntry, EpgPresenter.FullscreenInfoState fullscreenInfoState) {
        if (currentEntry instanceof LiveChannel.Entry) {
            switch (fullscreenInfoState) {
                case HIDDEN:
                    AnimUtil.hideWithFade(horizontalInfoScrollView);
                    return;
                case COLLAPSED:
                    AnimUtil.showWithFade(horizontalInfoScrollView);
                    break;
                case VISIBLE:
                    horizontalInfoScrollView.setVisibility(View.VISIBLE);
                    break;
                case GONE:
                    horizontalInfoScrollView.setVisibility(View.GONE);
                    return;
            }

            // Only EXPANDED stretches both containers to full height, tints the background, shows
            // description and category/time, allows a multi-line title and uses the active info
            // icon. COLLAPSED and VISIBLE get a wrap-content transparent panel with a single-line
            // title.
            boolean expandedState = fullscreenInfoState == EpgPresenter.FullscreenInfoState.EXPANDED;
            horizontalInfoScrollView.getLayoutParams().height = expandedState ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            horizontalInfoContainer.getLayoutParams().height = expandedState ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            horizontalInfoContainer.setBackgroundColor(expandedState ? landscapeInfoBgColor : Color.TRANSPARENT);
            // The cast is guarded by the instanceof check at the top of the method.
            LiveChannel.Entry currentProgram = (LiveChannel.Entry) currentEntry;
            tvTitle.setText(currentProgram.title);
            tvDescription.setText(currentProgram.description);
            refreshCategoryWithTime(currentProgram);
            infoBtn.setImageResource(expandedState ? R.drawable.ic_info_button_active : R.drawable.info_button);
            tvTitle.setSingleLine(fullscreenInfoState != EpgPresenter.FullscreenInfoState.EXPANDED);
            tvDescription.setVisibility(expandedState ? View.VISIBLE : View.GONE);
            tvCategoryWithTime.setVisibility(expandedState ? View.VISIBLE : View.GONE);
        } else {
            AnimUtil.hideWithFade(horizontalInfoScrollView);
        }
    }

    /**
     * Builds text such as NEWS   9:00-10:30 PM with only the time range bold. For category News
     * the prefix is NEWS plus three spaces, 7 characters, so the span covers 7 to 20 for the
     * 13-character range. With no category the prefix is empty and bold starts at 0.
     */
    private void refreshCategoryWithTime(LiveChannel.Entry entry) {
        String categoryTxt = entry.category != null ? entry.category + "   " : "";
        String timeTxt = simpleDateFormat1.format(entry.getStartTime()) + "-" + simpleDateFormat2.format(entry.getStopTime());
        SpannableString categoryWithTime = new SpannableString(categoryTxt.toUpperCase() + timeTxt.toUpperCase());
        categoryWithTime.setSpan(new StyleSpan(Typeface.BOLD), categoryTxt.length(), categoryTxt.length() + timeTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCategoryWithTime.setText(categoryWithTime, TextView.BufferType.SPANNABLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        View v = inflater.inflate(R.layout.fragment_epg, container, false);
        // Binding must run before any @BindView field below is touched.
        ButterKnife.bind(this, v);

        landscapeInfoBgColor = ContextCompat.getColor(getContext(), R.color.epg_landscape_info_bg);

        epgLayoutManager = new LinearLayoutManager(getContext());
        epgRecyclerView.setLayoutManager(epgLayoutManager);
        // These overrides call getPresenter().getEpgRefresher() only when the adapter invokes
        // them, so they rely on the refresher installed further down in this method.
        epgAdapter = new EpgAdapter(getContext()) {
            @Override
            public EpgRefresher.AutoScrollListener addScrollListener(RecyclerView rv) {
                return getPresenter().getEpgRefresher().addScrollListener(rv);
            }

            @Override
            public void removeScrollListener(EpgRefresher.AutoScrollListener listener) {
                getPresenter().getEpgRefresher().removeScrollListener(listener);
            }

            @Override
            public boolean isSamePositionSelected(int position) {
                return getPresenter().isSamePositionSelected(position);
            }

            @Override
            public void onChannelClicked(LiveChannel channel, int prevPosition) {
                getPresenter().selectChannel(channel, prevPosition);
                // After a selection every row is notified with the SELECTION_UPDATED payload,
                // which lets the adapter treat it as a partial update rather than a full rebind.
                epgAdapter.notifyItemRangeChanged(0, epgAdapter.getItemCount(), "SELECTION_UPDATED");
            }
        };
        epgRecyclerView.setAdapter(epgAdapter);
        // Spacing comes from the epg_items_margin dimension. Rows holding an EpgChannelsType item
        // answer false to isNeedOther, and all other rows defer to the base rule.
        epgRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.epg_items_margin)) {
            @Override
            protected boolean isNeedOther(int position) {
                Object obj = epgAdapter.getItem(position);
                // Parses as (obj != null && obj instanceof EpgChannelsType) ? false :
                // super.isNeedOther(position), because ?: binds looser than &&.
                return obj != null && obj instanceof EpgChannelsType ? false : super.isNeedOther(position);
            }
        });

        // The timeline scrolls horizontally while the channel list scrolls vertically.
        timelineLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        timelineRecyclerView.setLayoutManager(timelineLayoutManager);
        timesAdapter = new TimesAdapter(getContext());
        timelineRecyclerView.setAdapter(timesAdapter);

        // The refresher's timeline check reads the container visibility that displayPortraitViews
        // sets, so it is false while portrait views are hidden.
        getPresenter().setEpgRefresher(new EpgRefresher(getContext()) {
            @Override
            protected boolean isTimelineVisible() {
                return timelineContainer.getVisibility() == View.VISIBLE;
            }
        });
        // Registers the arrow view with the refresher; timeChangedEverySecond later asks the
        // refresher to refresh its position.
        getPresenter().getEpgRefresher().addArrowComponent(arrowLt);

        // The host activity must be MainActivity; the cast throws ClassCastException otherwise.
        playbackManager = ((MainActivity) getActivity()).getPlaybackManager();

        // Scoped to the activity, so other fragments of the same activity get the same
        // NavigationViewModel instance.
        navigationViewModel = ViewModelProviders.of(getActivity()).get(NavigationViewModel.class);

        // Taps on the video and on the info panel both go to the same presenter handler; the info
        // button has its own.
        videoSurfaceContainer.setOnClickListener(view ->
                getPresenter().onCLickChangeFullscreenDisplayState()
        );
        horizontalInfoContainer.setOnClickListener(view ->
                getPresenter().onCLickChangeFullscreenDisplayState()
        );
        infoBtn.setOnClickListener(view ->
                getPresenter().onCLickInfoBtn()
        );
        return v;
    }

    /**
     * Shows or hides all portrait-only parts together: selected-channel bar, timeline, arrow and
     * channel list.
     */
    @Override
    public void displayPortraitViews(boolean displayPortraitViews) {
        selectedChannelContainer.setVisibility(displayPortraitViews ? View.VISIBLE : View.GONE);
        timelineContainer.setVisibility(displayPortraitViews ? View.VISIBLE : View.GONE);
        arrowLt.setVisibility(displayPortraitViews ? View.VISIBLE : View.GONE);
        epgContainer.setVisibility(displayPortraitViews ? View.VISIBLE : View.GONE);
    }

    /**
     * Forwards only the orientation constant; the presenter decides how the views change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getPresenter().updateOrientation(newConfig.orientation);
    }

    /**
     * The surface is made visible once the player reports it is prepared. Playback is started and
     * bound to the surface only if its texture is available by then. The selected-channel bar is
     * filled right away.
     */
    @Override
    public void restartChannelsVideo(LiveChannel channel) {
        playbackManager.initLiveChannelPlayer(getActivity(), videoSurface, channel, "");
        playbackManager.getLocalPlayer().setOnPreparedListener(() -> {
            videoSurface.setVisibility(View.VISIBLE);
            if (videoSurface.isAvailable() && playbackManager != null) {
                playbackManager.startLocalPlaybackIfNeeded();
                playbackManager.setLocalPlayerSurface(videoSurface.getSurfaceTexture());
            }
        });
        selectedChannelContainer.setVisibility(View.VISIBLE);
        ImageUtil.builder().setView(selectedChannelIcon).setRawUrl(channel.thumbnails.get()).setLogSubject("EPGFragment").show();
        selectedChannelTitle.setText(channel.getCurrentProgramName());
    }

    @Override
    public void refreshVideoSurfaceContainer(boolean portrait) {
        if (portrait) {
            // Portrait height is 9/16 of the shorter screen side, with integer division first:
            // 1080 px gives (1080/16)*9 = 67*9 = 603, a few pixels under the exact 607.5.
            int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            videoSurfaceContainer.getLayoutParams().height = (size / 16) * 9;
        } else {
            videoSurfaceContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Clears the refresher's stored horizontal delta, swaps the timeline scroll listener and loads
     * the refresher's time slots into the timeline adapter.
     */
    @Override
    public void refreshTimes() {
        getPresenter().getEpgRefresher().clearXDelta();

        // Removing the previous listener first keeps a single timeline listener registered across
        // repeated refreshes.
        if (timelineAutoScrollListener != null) {
            getPresenter().getEpgRefresher().removeScrollListener(timelineAutoScrollListener);
        }
        timelineAutoScrollListener = getPresenter().getEpgRefresher().addScrollListener(timelineRecyclerView);
        timesAdapter.setData(getPresenter().getEpgRefresher().getTimes());
    }

    @Override
    public void refreshData(EpgModel epgModel) {
        epgAdapter.setData(epgModel);
    }

    @Override
    public void refreshVideoSurfaceVisibility(int visibility) {
        videoSurfaceContainer.setVisibility(visibility);
    }

    @Override
    public void scrollToPosition(int position) {
        epgLayoutManager.scrollToPosition(position);
    }

    @Override
    public void showThumbnail() {
        videoThumb.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideThumbnail() {
        videoThumb.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingVideoProgress() {
        loadingVideoProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingVideoProgress() {
        loadingVideoProgressView.setVisibility(View.GONE);
    }

    /**
     * Requires the fragment to be attached, since getContext() returns null otherwise.
     */
    @Override
    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    @Override
    public void refreshCurrentTime(String time) {
        currentTime.setText(time);
    }

    @Override
    public void showLoadingProgress() {
        loadingProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingProgress() {
        loadingProgressView.setVisibility(View.GONE);
    }

    /**
     * Publishes EPG_PORTRAIT or EPG_LANDSCAPE to the activity-shared navigation state.
     */
    @Override
    public void refreshNavigationModel(boolean portrait) {
        navigationViewModel.pushState(portrait ? NavigationState.EPG_PORTRAIT : NavigationState.EPG_LANDSCAPE);
    }

    /**
     * Each tick refreshes the arrow position and notifies every timeline cell with the
     * NOTIFY_ACTION_TIME_CHANGED payload as a partial update.
     */
    @Override
    public void timeChangedEverySecond(long currentTime) {
        getPresenter().getEpgRefresher().refreshArrowPosition();
        timesAdapter.notifyItemRangeChanged(0, timesAdapter.getItemCount(), "NOTIFY_ACTION_TIME_CHANGED");
    }

    /**
     * Reports an EPG screen visit to analytics each time the fragment becomes visible; hiding
     * reports nothing.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.EPG));
        }
    }

    /**
     * The surface becomes INVISIBLE, keeping its layout space, and the loading-video view is shown
     * with the message. clearError hides that view and empties the text. The surface is made
     * visible again by the prepared listener in restartChannelsVideo.
     */
    @Override
    public void showError(String errorMsg) {
        videoSurface.setVisibility(View.INVISIBLE);
        loadingVideoProgressView.setVisibility(View.VISIBLE);
        tvError.setText(errorMsg);
    }

    @Override
    public void clearError() {
        loadingVideoProgressView.setVisibility(View.GONE);
        tvError.setText(null);
    }

    @NotNull
    @Override
    public EpgPresenter createPresenter() {
        // Reads the category and optional channel id stored by newInstance.
        Category category = (Category) getArguments().getSerializable(ARG_SELECTED_CATEGORY);
        String selectedChannelId = getArguments().getString(ARG_SELECTED_CHANNEL);
        // Removing the id after reading means a presenter created again from the same arguments
        // starts without that preselected channel.
        getArguments().remove(ARG_SELECTED_CHANNEL);
        return new EpgPresenter(this, ((MainActivity) getActivity()).getPlaybackManager(), category, selectedChannelId);
    }

}
