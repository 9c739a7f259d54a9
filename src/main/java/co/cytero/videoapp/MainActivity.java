/*
 * Runs the phone's main screen. The video pager is under the action bars, the menu is in a drawer,
 * and the browsing screens are fragments in an overlay container. Choices that play in the pager
 * reach showVideos, mostly through onChannelSelected, after DataProvider has been given the queue.
 * The pager then calls onVideoSurfaceUpdate for a page, which prepares its video with
 * PrepareManager and starts it in PlaybackManager. After preparation the ads manager gets the
 * video when there is a channel and an ads container. NavigationViewModel's state stack decides
 * what back does and which containers are visible. Lifecycle calls are passed on to the ads
 * manager, PlaybackManager and the billing helper.
 */
package co.cytero.videoapp;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.LoadUrlException;
import co.cytero.common.data.PrepareManager;
import co.cytero.core.BaseActivity;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.api.model.Moment;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.SearchOptions;
import co.cytero.core.api.model.VideoGroup;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.billing.BillingHelper;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.CoreRequestCodes;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.ads.AdsState;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.playback.PlaybackManager;
import co.cytero.videoapp.playback.belsario.BelsarioHelper;
import co.cytero.videoapp.playback.local.CyteroLocalPlayer;
import co.cytero.videoapp.repositories.IPlaybackRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.IRouterActivity;
import co.cytero.videoapp.ui.MainRouter;
import co.cytero.videoapp.ui.MainRouterMobileImpl;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.event.ChannelSelectedListener;
import co.cytero.videoapp.ui.event.OnMoreVideosNeededListener;
import co.cytero.videoapp.ui.event.TutorialNeededListener;
import co.cytero.videoapp.ui.event.VideoInfoClickListener;
import co.cytero.videoapp.ui.fragment.AddMomentFragment;
import co.cytero.videoapp.ui.fragment.BaseOverlayFragment;
import co.cytero.videoapp.ui.fragment.LandscapeActionBarFragment;
import co.cytero.videoapp.ui.fragment.LeftMenuFragment;
import co.cytero.videoapp.ui.fragment.MoviesGridFragment;
import co.cytero.videoapp.ui.fragment.PortraitActionBarFragment;
import co.cytero.videoapp.ui.fragment.ShareMomentFragment;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;
import co.cytero.videoapp.ui.fragment.directory.ChannelCallback;
import co.cytero.videoapp.ui.fragment.directory.DirectoryFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoveryScreenCallbacks;
import co.cytero.videoapp.ui.fragment.epg.EpgFragment;
import co.cytero.videoapp.ui.fragment.subscriptions.SubscriptionsFragment;
import co.cytero.videoapp.ui.fragment.videos.Callbacks;
import co.cytero.videoapp.ui.fragment.videos.LandscapeCallbacks;
import co.cytero.videoapp.ui.fragment.videos.VideosFragment;
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactiveFragment;
import co.cytero.videoapp.ui.liveevent.info.LiveEventInfoFragment;
import co.cytero.videoapp.ui.userinfo.view.UserInfoFragment;
import co.cytero.videoapp.ui.view.DrawerHelper;
import co.cytero.videoapp.ui.view.VideoSurfaceView;
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem;
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationStateChange;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel;
import co.cytero.videoapp.ui.viewmodel.search.ISearchRepository;
import co.cytero.videoapp.ui.viewmodel.search.SearchRepository;
import co.cytero.videoapp.ui.viewmodel.search.SearchState;
import co.cytero.videoapp.util.AppLoader;
import co.cytero.videoapp.util.Consts;
import co.cytero.videoapp.util.LogTags;
import co.cytero.videoapp.util.PlaybackState;
import co.cytero.videoapp.util.RateUsManager;
import co.cytero.videoapp.util.RequestCodes;
import co.cytero.videoapp.viewmodels.ToolbarViewModel;
import co.cytero.videoapp.viewmodels.VideosViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import javax.inject.Inject;

/**
 * The mobile main screen: the video pager under the action bars, the left menu drawer, and the
 * browsing screens (discover, directory, EPG, channel and movie details) as an overlay on top.
 */
public class MainActivity extends BaseActivity implements IRouterActivity<MainRouter>,
        PlaybackManager.Listener, Callbacks, OnMoreVideosNeededListener, LandscapeCallbacks,
        TutorialNeededListener, LeftMenuFragment.Callbacks, BaseOverlayFragment.OverlayCallbacks,
        ChannelSelectedListener, ChannelCallback, DiscoveryScreenCallbacks, VideoInfoClickListener,
        AddMomentFragment.Callbacks, SubscriptionsFragment.Callbacks, AppLoader.Callback {

    /**
     * onSaveInstanceState stores the local player's state under this key, and onCreate hands it
     * back to a new PlaybackManager.
     */
    private static final String KEY_PLAYER_STATE = "player_state";

    /**
     * A screen to open at the next onResume instead of at once. It is set by onPostCreate and
     * onActivityResult and cleared once used.
     */
    public enum ShowOnResume {
        ProfileAfterSignUp
    }

    @Inject IAdsManager mAdsManager;
    @Inject ISearchRepository searchRepository;
    @Inject IHistoryProgressRepository historyProgressRepository;
    @Inject ICacheRepository mCacheRepository;
    @Inject IDataRepository mDataRepository;
    @Inject PrepareManager mPrepareManager;
    @Inject IPlaybackRepository mPlaybackRepository;

    View contentView;
    View mOverlayContainer;
    View mSearchContainer;
    View mShadeView;
    View mVideosContainer;
    View actionBarPortraitContainer;
    View actionBarLandscapeContainer;

    private MainRouter mRouter;
    private PlaybackManager mPlaybackManager;
    private NavigationViewModel mNavigationViewModel;
    private VideosViewModel mVideosViewModel;
    /**
     * Final and initialized in onCreate with the drawer and the navigation view model, so drawer
     * opening and closing follow the navigation state.
     */
    private final DrawerHelper mDrawerHelper = new DrawerHelper();
    private BillingHelper mBillingHelper;
    private RateUsManager mRateUsManager;
    private LeftMenuFragment mLeftMenuFragment;
    private VideosFragment mVideosFragment;
    private DataProvider mData;
    private ShowOnResume mShowOnResume;
    /**
     * Holds every subscription this activity makes. They are disposed in onDestroy so that no
     * result arrives after teardown.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so the @Inject fields are already set when
        // fragments restored inside super.onCreate are recreated.
        CyteroApplication.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        mData = DataProvider.getInstance();
        mRouter = new MainRouterMobileImpl(this);
        // Activity-scoped view models, so the fragments that ask for them with this activity get
        // the same instances.
        mNavigationViewModel = ViewModelProviders.of(this).get(NavigationViewModel.class);
        mVideosViewModel = ViewModelProviders.of(this).get(VideosViewModel.class);
        mDrawerHelper.init((DrawerLayout) findViewById(R.id.drawer_layout), mNavigationViewModel);
        mNavigationViewModel.getLastChange().observe(this, this::onNavigationStateChanged);

        // The state is null on a fresh start, and PlaybackManager then gets no saved player state.
        CyteroLocalPlayer.SavedState playerState = savedInstanceState == null ? null
                : savedInstanceState.getParcelable(KEY_PLAYER_STATE);
        mPlaybackManager = new PlaybackManager(this, playerState);
        mBillingHelper = new BillingHelper();
        mBillingHelper.onActivityCreate(this);
        mRateUsManager = new RateUsManager(this);

        FragmentManager fm = getSupportFragmentManager();
        // The fixed fragments are added only on a fresh start; after recreation the fragment
        // manager has restored them. commitNow makes them findable right away, so the lookups
        // below work in both cases.
        if (savedInstanceState == null) {
            fm.beginTransaction()
                    .add(R.id.left_menu, new LeftMenuFragment())
                    .add(R.id.ab_port, PortraitActionBarFragment.newInstance(new SearchOptions(), null))
                    .add(R.id.ab_land, new LandscapeActionBarFragment())
                    .add(R.id.videos, new VideosFragment())
                    .commitNow();
        }
        mLeftMenuFragment = (LeftMenuFragment) fm.findFragmentById(R.id.left_menu);
        mVideosFragment = (VideosFragment) fm.findFragmentById(R.id.videos);
        // onConfigurationChanged calls this again, since the activity handles configuration
        // changes itself.
        updateOrientationViews(getResources().getConfiguration().orientation);

        mDisposables.add(ViewModelProviders.of(this).get(ToolbarViewModel.class).onToolbarViewClicked()
                .subscribe(viewId -> {
                    // Only the menu button is handled here; other toolbar clicks are ignored.
                    if (viewId == R.id.btn_menu) {
                        mDrawerHelper.openMenu();
                    }
                }));
        mDisposables.add(ViewModelProviders.of(this).get(SelectionViewModel.class).onPublishItemSelected()
                .subscribe(this::onItemSelected));
        // The ads and search streams may emit on other threads, and their handlers touch views, so
        // they are moved to the main thread.
        mDisposables.add(mAdsManager.onAdsStateChanged().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAdsStateChanged));
        mDisposables.add(searchRepository.onFeatureStateChanged().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchFeatureStateChanged));
        mDisposables.add(searchRepository.onSearchState().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchStateChanged));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The left menu's views exist once the activity has started.
        if (mData.getConsumer() != null) {
            // The menu items are copied into a new list, so the fragment does not share the
            // consumer's list.
            mLeftMenuFragment.setCustomItems(new LinkedList<>(mData.getConsumer().getLeftMenuItems()));
        }
        if (savedInstanceState == null) {
            // Only on a fresh start; after recreation the restored back stack and overlay stand as
            // they were.
            openDefaultScreen();
            // a link's extras (content type, EPG id, the casting SDK's video) go to AppLoader;
            // a sign-up from Welcome asks for the profile
            Intent intent = getIntent();
            if (intent.hasExtra(Consts.EXTRA_CONTENT_TYPE) || intent.hasExtra(Consts.EXTRA_EPG_UID)
                    || intent.hasExtra(Consts.BELSARIO_VIDEO)) {
                // AppLoader parses the link and calls back into the deep-link methods below, such
                // as selectChannel, selectEpg and onBelsarioVideo.
                new AppLoader(this).handleOnStartAction(intent);
            }
            if (intent.getBooleanExtra(EmailAuthActivity.EXTRA_SHOW_PROFILE, false)) {
                // Deferred to onResume, like the profile request from an auth result.
                mShowOnResume = ShowOnResume.ProfileAfterSignUp;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // the casting SDK's "play on the phone" brings this activity back to the front with its video
        setIntent(intent);
        new AppLoader(this).handleOnStartAction(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlaybackManager.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdsManager.onActivityResume();
        mPlaybackManager.resumeLocalPlayerIfNeeded();
        if (mShowOnResume != null) {
            switch (mShowOnResume) {
                case ProfileAfterSignUp:
                    showProfile(true);
                    break;
            }
            mShowOnResume = null;
        }
    }

    @Override
    protected void onPause() {
        // The ads manager and the player pause before super.onPause, the reverse order of
        // onResume.
        mAdsManager.onActivityPause();
        mPlaybackManager.onActivityPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mPlaybackManager.onActivityStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are disposed first, so a pending prepare result cannot reach the playback
        // manager after it is released.
        mDisposables.dispose();
        mPlaybackManager.onActivityDestroy();
        mBillingHelper.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super so it sits beside the framework's own state; onCreate reads it back.
        outState.putParcelable(KEY_PLAYER_STATE, mPlaybackManager.getLocalPlayerState());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientationViews(newConfig.orientation);
    }

    private void updateOrientationViews(int orientation) {
        // Only landscape shows the landscape bar; portrait and any other orientation value show
        // the portrait bar.
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        actionBarPortraitContainer.setVisibility(landscape ? View.GONE : View.VISIBLE);
        actionBarLandscapeContainer.setVisibility(landscape ? View.VISIBLE : View.GONE);
    }

    @Override
    public MainRouter getRouter() {
        return mRouter;
    }

    public PlaybackManager getPlaybackManager() {
        return mPlaybackManager;
    }

    public PlaybackState getPlaybackState() {
        return mPlaybackManager.getPlaybackState();
    }

    // region navigation

    /**
     * The first menu item opens at start: discover where the menu has it, else the first item.
     */
    private void openDefaultScreen() {
        // With no consumer or an empty menu no screen opens, and the overlay stays as it is.
        if (mData.getConsumer() == null || mData.getConsumer().getLeftMenuItems().isEmpty()) {
            return;
        }
        // For example, a menu [EPG, DISCOVER, DIRECTORY] opens DISCOVER, while [EPG, DIRECTORY]
        // opens EPG. Either way tab 0 is used.
        LeftMenuItem first = mData.getConsumer().getLeftMenuItems().get(0);
        for (LeftMenuItem item : mData.getConsumer().getLeftMenuItems()) {
            if (LeftMenuItem.TYPE_DISCOVER.equals(item.getType())) {
                first = item;
                break;
            }
        }
        onLeftMenuItemSelected(first, 0);
    }

    /**
     * A root screen (addToBackStack false) pops the whole back stack and replaces the container. A
     * stacked screen is added above the current one, with a back stack entry named by its class.
     */
    private void showOverlay(Fragment fragment, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        if (!addToBackStack) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
        if (addToBackStack) {
            // the screen below stays, hidden with its view alive, for the answers it still awaits
            fm.executePendingTransactions();
            Fragment below = fm.findFragmentById(R.id.fragment_container);
            if (below != null) {
                transaction.hide(below);
            }
            transaction.add(R.id.fragment_container, fragment).addToBackStack(fragment.getClass().getName());
        } else {
            transaction.replace(R.id.fragment_container, fragment);
        }
        transaction.commit();
        // The container is shown and the pager is told, whichever way the fragment was placed.
        mOverlayContainer.setVisibility(View.VISIBLE);
        if (mVideosFragment != null) {
            mVideosFragment.onOverlayOpened();
        }
    }

    private void hideOverlay() {
        mOverlayContainer.setVisibility(View.GONE);
        if (mVideosFragment != null) {
            mVideosFragment.onOverlayClosed();
        }
    }

    private void onNavigationStateChanged(NavigationStateChange change) {
        NavigationState current = change.getCurrent();
        DPLog.dt(LogTags.NAVIGATION, "Main: %s", change);
        // Null is ignored, and the drawer is not refreshed for it either.
        if (current == null) {
            return;
        }
        // The drawer follows every non-null state before the containers are set.
        mDrawerHelper.refreshByState(current);
        switch (current) {
            case CHANNEL_DETAILS:
            case SUBSCRIBE_SCREEN:
            case OTHER:
            case PROFILE:
            case LEFT_MENU:
            case CONTENT_MENU:
            case EPG_PORTRAIT:
            case EPG_LANDSCAPE:
                // These states all show the overlay without the shade.
                mOverlayContainer.setVisibility(View.VISIBLE);
                mShadeView.setVisibility(View.GONE);
                break;
            case MOVIE_INFO:
                // back from a movie played from its details: the details hid themselves, show them again
                Fragment movieInfo = getSupportFragmentManager().findFragmentByTag(MovieInfoFragment.getFRAGMENT_TAG());
                if (movieInfo != null && movieInfo.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(movieInfo).commit();
                }
                break;
            case ADS:
                mShadeView.setVisibility(View.GONE);
                break;
            case SEARCH_QUERY:
                mShadeView.setVisibility(View.VISIBLE);
                break;
            // Back in the pager, the overlay is hidden and the pager is told through hideOverlay.
            case VIDEOS:
            case INFO:
            case LIVE_EVENT_INACTIVE:
                hideOverlay();
                mShadeView.setVisibility(View.GONE);
                break;
            // States that are not listed leave the containers as they are.
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        NavigationState state = mNavigationViewModel.getCurrentNavigationState();
        // The checks run in order. An open menu closes first. During an ad, back does nothing.
        // When there is an earlier state, back pops it, together with its fragment if the state
        // put one on the back stack. With no earlier state, the pager or a hidden overlay goes
        // back to the default screen. Only an overlay shown with no state history falls through to
        // the framework's back.
        if (state == NavigationState.LEFT_MENU) {
            mDrawerHelper.closeMenu();
        } else if (state == NavigationState.ADS) {
            // no way back while an ad plays
        } else if (mNavigationViewModel.getPrevNavigationState() != null) {
            if (isFragmentState(state)) {
                getSupportFragmentManager().popBackStack();
            }
            mNavigationViewModel.popState();
        } else if (state == NavigationState.VIDEOS || mOverlayContainer.getVisibility() != View.VISIBLE) {
            openDefaultScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * States entered with a fragment on the back stack; VIDEOS, INFO, EPG and the menus have none.
     */
    private boolean isFragmentState(NavigationState state) {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        // With an empty back stack there is nothing to pop, whatever the state.
        if (count == 0) {
            return false;
        }
        if (state == NavigationState.SEARCH_QUERY) {
            // Search is a fragment state only while the top entry is the movies grid. The search
            // results in the pager add no entry.
            return MoviesGridFragment.class.getName().equals(fm.getBackStackEntryAt(count - 1).getName());
        }
        return state.isOneOf(NavigationState.CHANNEL_DETAILS, NavigationState.SUBSCRIBE_SCREEN, NavigationState.MOVIE_INFO,
                NavigationState.PROFILE, NavigationState.LIVE_EVENT_INACTIVE, NavigationState.OTHER);
    }

    @Override
    public void onLeftMenuItemSelected(LeftMenuItem item, int index) {
        DPLog.dt(LogTags.NAVIGATION, "Left menu item: [%s] %d", item.getType(), index);
        // Every menu pick starts a new state history, because the screens it opens replace the
        // whole back stack. The exception is subscriptions, which showSubscriptions adds on top.
        mNavigationViewModel.resetStates();
        if (LeftMenuItem.TYPE_EPG.equals(item.getType())) {
            showOverlay(EpgFragment.newInstance(item.getTabs().get(index)), false);
            mNavigationViewModel.onContentMenuOpen();
            // The EPG also pushes its own state, which the other root screens do not push.
            mNavigationViewModel.pushState(NavigationState.EPG_PORTRAIT);
        } else if (LeftMenuItem.TYPE_DIRECTORY.equals(item.getType())) {
            showOverlay(DirectoryFragment.newInstance(item), false);
            mNavigationViewModel.onContentMenuOpen();
        } else if (LeftMenuItem.TYPE_SUBSCRIBE.equals(item.getType())) {
            showSubscriptions(null);
        } else {
            // A menu item without tabs falls back to the current or default category. Otherwise
            // the tab at index is used, e.g. index 2 of a menu item with tabs [A, B, C] opens C.
            Category category = item.getTabs().isEmpty() ? mData.getCurrentOrDefaultCategory() : item.getTabs().get(index);
            showOverlay(DiscoverFragment.newInstance(category, item), false);
            mNavigationViewModel.onContentMenuOpen();
        }
    }

    @Override
    public void onSettingsClick() {
        boolean hasSubscriptions = false;
        if (mData.getConsumer() != null) {
            for (LeftMenuItem item : mData.getConsumer().getLeftMenuItems()) {
                // The loop keeps going after a match, and |= keeps the flag true once any item is
                // of the subscribe type.
                hasSubscriptions |= LeftMenuItem.TYPE_SUBSCRIBE.equals(item.getType());
            }
        }
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra(SettingsActivity.EXTRA_HAS_SUBSCRIPTIONS, hasSubscriptions);
        startActivityForResult(intent, RequestCodes.SUBSCRIPTIONS);
    }

    @Override
    public void onSignInClick() {
        WelcomeActivity.showWelcomeForResult(this, WelcomeActivity.FROM_APP);
    }

    @Override
    public void onProfileClicked() {
        showProfile(false);
    }

    private void showProfile(boolean signUpSuccess) {
        // Shown through the router, unlike the overlays opened by showOverlay, and then recorded
        // as a fragment stack in the navigation state.
        mRouter.replaceToFragment(UserInfoFragment.newInstance(signUpSuccess));
        mNavigationViewModel.onFragmentStackCreated();
    }

    public void openAuthorization() {
        // The result comes back in onActivityResult under AUTH, where the user views are
        // refreshed.
        startActivityForResult(new Intent(this, EmailAuthActivity.class), RequestCodes.AUTH);
    }

    @Override
    public void onTutorialNeeded() {
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra(TutorialActivity.KEY_CURRENT_ORIENTATION, getResources().getConfiguration().orientation);
        startActivityForResult(intent, RequestCodes.TUTORIAL);
    }

    @Override
    public void onIncompatibleOverlayOrientation() {
        // An overlay that cannot stay in this orientation is left the same way as a back press.
        onBackPressed();
    }

    @Override
    public void onChannelDetailsClick(Channel channel) {
        showOverlay(ChannelDetailsFragment.newInstance(channel), true);
        mNavigationViewModel.onChannelDetailsFragmentAdded();
    }

    @Override
    public void onPlaylistSelected(Playlist playlist) {
        mData.setPlaylistSelection(playlist);
        showVideos(0);
    }

    @Override
    public void onVideoInfoClick(VideoGroup tag, VideoItem item) {
        // Only a live event shown in a channel takes this path. Any other item, or a live event
        // under a playlist tag, opens the ordinary info view.
        if (item.isLiveEvent() && tag instanceof Channel) {
            // a live event's info is a screen of its own, which reads both from the cache
            mCacheRepository.putItem(item);
            mCacheRepository.putItem((Channel) tag);
            mRouter.replaceToFragment(LiveEventInfoFragment.newInstance(((Channel) tag).getChannelId(), item.getUid()));
            mNavigationViewModel.onUnspecifiedFragmentAdded();
            return;
        }
        // This info state is cleared again when the INFO request result arrives in
        // onActivityResult.
        mVideosViewModel.setInfoActiveState(true);
        mNavigationViewModel.onVideoInfoOpen();
        mRouter.showInfo(tag, item);
    }

    private void showSubscriptions(String[] bundleIds) {
        SubscriptionsFragment fragment = new SubscriptionsFragment();
        fragment.setBundleIds(bundleIds);
        // Added on the back stack, so back returns to the screen that asked for it.
        showOverlay(fragment, true);
        mNavigationViewModel.onSubscribeScreenFragmentAdded();
    }

    @Override
    public void onSubscriptionPurchaseClick(String sku, String bundleId, String paymentFrequency) {
        mBillingHelper.purchaseSubscription(this, sku, bundleId, paymentFrequency);
    }

    public void onOverlayDialogDismiss() {
        mNavigationViewModel.popStateIfEquals(NavigationState.ADD_MOMENT);
        mNavigationViewModel.popStateIfEquals(NavigationState.SHARE_MOMENT);
    }

    public void onRateUsDialogOpened() {
        mPlaybackManager.forcePauseLocalPlayer(PlaybackState.PAUSED);
    }

    public void onRateUsDialogClosed() {
        mPlaybackManager.resumeLocalPlayerIfNeeded();
    }

    // endregion

    // region channel and item selection

    @Override
    public void onChannelSelected(Category category, Channel channel, VideoItem video) {
        ArrayList<VideoItem> list = new ArrayList<>();
        // A single chosen video becomes a queue of one at page 0.
        list.add(video);
        onChannelSelected(category, channel, 0, list);
    }

    @Override
    public void onChannelSelected(Category category, Channel channel, VideoItem video, ArrayList<VideoItem> vodList) {
        // When the video is not in the list, indexOf gives -1 and Math.max makes it page 0, so the
        // pager opens at the list's first item.
        onChannelSelected(category, channel, Math.max(0, vodList.indexOf(video)), vodList);
    }

    @Override
    public void onChannelSelected(Category category, Channel channel, int page, ArrayList<VideoItem> vodList) {
        // The queue goes into DataProvider before showVideos, because the pager reads its videos
        // from there.
        mData.setChannelSelection(category, channel, vodList, page);
        // Without a channel, the ads manager gets no config for this group.
        mAdsManager.setVideosGroupAdsConfig(channel != null ? channel.getAdsConfig() : null, false);
        showVideos(page);
    }

    private void showVideos(int page) {
        // The playback manager and the rate-us counter are told before the pager reloads, so the
        // old video's state is closed first.
        mPlaybackManager.onVideoChanged();
        mNavigationViewModel.onChannelSelected();
        // The pager is only refreshed once its fragment is attached; it is given the whole queue,
        // pages 0 to the queue size, opening at page.
        if (mVideosFragment != null && mVideosFragment.isAdded()) {
            mVideosFragment.onQueueCleared();
            mVideosFragment.onVideosUpdate(0, mData.getQueueSize(), page);
        }
        mRateUsManager.onVideoChanged();
    }

    @Override
    public void onLiveEventSelected(Channel channel, VideoItem currentLiveEvent) {
        // An event that has not started gets the waiting screen. One that has started plays in the
        // pager as its channel's only video.
        if (!currentLiveEvent.getLiveStarted()) {
            // the inactive screen reads both from the cache
            mCacheRepository.putItem(currentLiveEvent);
            mCacheRepository.putItem(channel);
            mRouter.replaceToFragment(LiveEventInactiveFragment.newInstance(channel.getChannelId(), currentLiveEvent.getUid()));
            mNavigationViewModel.onLiveEventInactiveOpen();
        } else {
            onChannelSelected(mData.getCategory(), channel, currentLiveEvent);
        }
    }

    @Override
    public void onMovieSelected(Channel channel, VideoItem movie) {
        // the movie screen's loaded URL goes to this video (BelsarioHelper.onUrlLoaded)
        BelsarioHelper.setCurrentVideo(movie);
        MovieInfoFragment.show(this, channel, movie);
        mNavigationViewModel.onMovieInfoSelected();
    }

    private void onItemSelected(SelectedItem item) {
        switch (item.getType()) {
            case None:
                break;
            case Movie:
                // a TV nearby may take it (smart play), else it plays here
                if (!BelsarioHelper.tryPlayBelsario(this, item.getVideoItem(), 0)) {
                    // Played with no list, so playPrepared makes a queue of just this movie.
                    playPrepared(item.getVideoItem(), item.getChannel(), null, 0);
                }
                break;
            case Episode:
                mData.setSeries(item.getVideoItem());
                // and on as an extra
            case Extra:
                // the item is the series or movie (no channel set); the picked one is at the index of the list
                VideoItem parent = item.getVideoItem();
                // The channel is the parent's own channel when it has one, and otherwise its first
                // channel.
                playPrepared(item.getVideoItems().get(item.getIndex()),
                        parent.getChannel() != null ? parent.getChannel() : parent.getFirstChannel(),
                        item.getVideoItems(), item.getIndex());
                break;
        }
    }

    private void playPrepared(VideoItem video, Channel channel, ArrayList<VideoItem> list, int index) {
        mDisposables.add(mPrepareManager.prepare(video).observeOn(AndroidSchedulers.mainThread())
                .subscribe(prepared -> {
                    ArrayList<VideoItem> queue = list;
                    // With no list the queue is only the prepared video. A given list is used as
                    // passed, with index as the page.
                    if (queue == null) {
                        queue = new ArrayList<>();
                        queue.add(prepared);
                    }
                    // A null channel falls back to the channel already selected.
                    onChannelSelected(mData.getCategory(), channel != null ? channel : mData.getChannel(), index, queue);
                }, this::onPrepareFailed));
    }

    private void onPrepareFailed(Throwable t) {
        // Failures other than a LoadUrlException only get a generic toast. Login-required asks the
        // router for authorization, private content opens subscriptions with the bundle ids
        // carried by the exception (null when there is no data), and any other type shows the
        // exception's message.
        if (!(t instanceof LoadUrlException)) {
            DPLog.e(t);
            Toast.makeText(this, R.string.error_request_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        LoadUrlException exception = (LoadUrlException) t;
        switch (exception.getExceptionType()) {
            case LOGIN_REQUIRED:
                mRouter.authorizationRequested(true);
                break;
            case PRIVATE:
                showSubscriptions(exception.getData() != null ? exception.getData().getBundleIds() : null);
                break;
            default:
                Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onMoreVideosNeeded() {
        // the channel fragments page their own lists; the pager only has what was selected
    }

    // endregion

    // region videos and playback callbacks

    @Override
    public void onVideoSurfaceUpdate(int currentPage, VideoSurfaceView view) {
        VideoItem video = mData.getQueuedVideo(currentPage);
        // A page beyond the queue has no video, and its surface is left alone.
        if (video == null) {
            return;
        }
        Channel channel = mData.getChannel();
        // The player takes an empty channel id when no channel is selected.
        String channelId = channel != null ? channel.getChannelId() : "";
        mDisposables.add(mPrepareManager.prepare(video).observeOn(AndroidSchedulers.mainThread())
                .subscribe(prepared -> {
                    // The prepared listener is set before initPlayer, so it is already in place
                    // when the player reports ready.
                    mPlaybackManager.getLocalPlayer().setOnPreparedListener(() -> onVideoPrepared(prepared, channel));
                    mPlaybackManager.initPlayer(prepared, this, view, prepared.getUrl(), prepared.getUrlType(), channelId);
                    mPlaybackManager.sendPlaybackEvent(prepared, mData.getSeries());
                }, t -> {
                    // the page shows the placeholder that PrepareManager set (private, unauthorized, ...)
                    mPlaybackManager.initPlayer(video, this, view, video.getUrl(), "", channelId);
                    // After the player is set up with the unprepared video, the same handling as
                    // for a failed selection runs: a toast, authorization or subscriptions.
                    onPrepareFailed(t);
                }));
    }

    /**
     * The content waits for the ads manager when it takes the video (a break before it), else it is ready as is.
     */
    private void onVideoPrepared(VideoItem video, Channel channel) {
        mPlaybackManager.onLocalPlayerPrepared();
        AnalyticsHelper.videoPlayingInitiated(channel != null ? channel : mData.getPlaylist(), video);
        ViewGroup adsContainer = mVideosFragment != null ? mVideosFragment.getCurrentAdsContainer() : null;
        if (mVideosFragment != null) {
            mVideosFragment.onVideoPrepared();
        }
        // Videos without a channel, such as playlist items, and pages without an ads container
        // skip the ads manager.
        if (channel != null && adsContainer != null) {
            mAdsManager.onVideoPrepared(video, channel, mPlaybackManager.getLocalPlayer(), adsContainer);
        }
    }

    @Override
    public void onCurrentVideoChanged(int currentPage) {
        mPlaybackManager.onVideoChanged();
        // The current index in DataProvider follows the pager's page, and later duration updates
        // and replays read it.
        mData.setCurrentVideoIndex(currentPage);
        mRateUsManager.onVideoChanged();
    }

    @Override
    public void onAutoPauseNeeded() {
        mPlaybackManager.forcePauseLocalPlayer(PlaybackState.PAUSED);
    }

    @Override
    public void onStopCurrentVideoNeeded() {
        mPlaybackManager.stopLocalPlayer();
    }

    @Override
    public void onToggleVideoClick() {
        mPlaybackManager.toggleVideoPlayback();
    }

    @Override
    public void onSeekBy(long delta) {
        mPlaybackManager.seekBy(delta);
    }

    @Override
    public void onSeekTo(long position) {
        mPlaybackManager.seekTo(position);
    }

    @Override
    public void onPlaybackStateUpdateNeeded() {
        if (mVideosFragment != null) {
            mVideosFragment.onPlaybackStateChanged(mPlaybackManager.getPlaybackDestination(), getPlaybackState());
        }
    }

    @Override
    public void onVideoFragmentStarted() {
        mPlaybackManager.startLocalPlaybackIfNeeded();
    }

    @Override
    public void onVideoWatched(long watchedDurationSec, VideoItem video, String channelId) {
        historyProgressRepository.saveProgress(video, watchedDurationSec);
    }

    @Override
    public void onVideoComplete() {
        if (mVideosFragment != null) {
            mVideosFragment.onVideoCompleted();
        }
        mRateUsManager.showRateUsDialogIfNeeded();
    }

    @Override
    public void onReplayLastVideoRequired() {
        if (mVideosFragment != null) {
            mVideosFragment.gotoVideo(mData.getCurrentVideoIndex());
        }
    }

    @Override
    public void onFetchedVideoDuration(String videoUid, long duration) {
        VideoItem current = mData.getCurrentVideo();
        // A duration is stored only for the current video, so a late result for a video already
        // paged away from is dropped.
        if (current != null && videoUid.equals(current.getUid())) {
            mData.setVideoDuration(mData.getCurrentVideoIndex(), duration);
            if (mVideosFragment != null) {
                mVideosFragment.refreshDuration(duration);
            }
        }
    }

    private void onAdsStateChanged(AdsState state) {
        switch (state) {
            case LOADING:
                if (mVideosFragment != null) mVideosFragment.showLoadingProgress();
                break;
            case LOADED:
                if (mVideosFragment != null) mVideosFragment.hideLoadingProgress();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // paused by the app, so the content resumes after the ad
                mPlaybackManager.forcePauseLocalPlayer(PlaybackState.AUTO_PAUSED);
                if (mVideosFragment != null) mVideosFragment.setAdsMode(true);
                mNavigationViewModel.onAdsPlaying();
                break;
            case CONTENT_RESUME_REQUESTED:
            case FORCE_STOPPED:
            case FINISHED:
            case CONTENT_AND_ADS_COMPLETED:
                if (mVideosFragment != null) mVideosFragment.setAdsMode(false);
                mNavigationViewModel.popStateIfEquals(NavigationState.ADS);
                // Of the four end states, only a resume request restarts the content. Force-stop,
                // finish and completion only leave ads mode.
                if (state == AdsState.CONTENT_RESUME_REQUESTED) {
                    mPlaybackManager.resumeLocalPlayerIfNeeded();
                }
                break;
        }
    }

    private void onSearchFeatureStateChanged(SearchRepository.FeatureState state) {
        switch (state) {
            case WAITING_ACTIVE:
            case ACTIVE:
                // The search container is visible both while search waits to become active and
                // while it is active.
                mSearchContainer.setVisibility(View.VISIBLE);
                break;
            case IDLE:
                mSearchContainer.setVisibility(View.GONE);
                // The search state is popped from navigation only if it is the current one.
                mNavigationViewModel.popStateIfEquals(NavigationState.SEARCH_QUERY);
                break;
        }
    }

    private void onSearchStateChanged(SearchState state) {
        // Only active states with a filter type lead to any change.
        if (!state.isActiveState() || state.getFilterType() == null) {
            return;
        }
        switch (state.getFilterType()) {
            case MOVIES:
            case SERIES:
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment);
                // A grid already on screen takes the new results, with the reset flag deciding
                // whether they replace its list; otherwise a new grid opens through the router.
                if (shown instanceof MoviesGridFragment) {
                    // later pages and queries go to the grid on screen
                    ((MoviesGridFragment) shown).setVideos(state.getVideoItems(), state.isResetVideosRequested());
                    break;
                }
                mNavigationViewModel.onMoviesSearchResultsDisplayed();
                mRouter.replaceToFragment(MoviesGridFragment.newInstance(Channel.SEARCH, state.getVideoItems()));
                break;
            case VIDEOS:
            case SCENES:
                // these tabs' results play in the video pager as the search channel; a movies grid
                // gives way to it
                if (getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MoviesGridFragment) {
                    getSupportFragmentManager().popBackStack();
                }
                // The results become the queue of the search channel, opening at page 0.
                onChannelSelected(mData.getCategory(), Channel.SEARCH, 0, new ArrayList<>(state.getVideoItems()));
                mNavigationViewModel.onSearchResultsDisplayed();
                break;
        }
    }

    // endregion

    // region moments

    @Override
    public void onAddMomentClick(VideoItem video) {
        Channel channel = mData.getChannel();
        // the time marker in seconds, as its readers take it
        AddMomentFragment.newInstance(video.getUid(), video.getTitle(), mPlaybackManager.getCurrentPosition() / 1000,
                channel != null ? channel.getChannelId() : null)
                .show(getSupportFragmentManager(), AddMomentFragment.class.getName());
        // The dialog's state is popped again in onOverlayDialogDismiss.
        mNavigationViewModel.onAddMomentFragmentAdded();
    }

    @Override
    public void onShareMomentClick(VideoItem video, Moment moment) {
        ShareMomentFragment.newInstance(video, moment, "landscape", video.getThumb())
                .show(getSupportFragmentManager(), ShareMomentFragment.class.getName());
        mNavigationViewModel.onShareMomentFragmentAdded();
    }

    @Override
    public void onMomentAdded(String videoUid, Moment moment) {
        mData.insertMoment(videoUid, moment);
        if (mVideosFragment != null) {
            mVideosFragment.onMomentsUpdate();
        }
    }

    @Override
    public void onChangeActionBarButtonsVisibilityAnimated(boolean hide, boolean videoChanged) {
        // Same as the plain call; the animated variant adds no animation here.
        onChangeActionBarButtonsVisibility(hide, videoChanged);
    }

    @Override
    public void onChangeActionBarButtonsVisibility(boolean hide, boolean videoChanged) {
        // Only the landscape bar is affected. INVISIBLE keeps its space, so the layout below does
        // not move.
        actionBarLandscapeContainer.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    // endregion

    // region deep links (AppLoader)

    @Override
    public void openChannelDetails(String channelId) {
        showOverlay(ChannelDetailsFragment.newInstance(channelId), true);
        mNavigationViewModel.onChannelDetailsFragmentAdded();
    }

    @Override
    public void removeExtras(String... keys) {
        // Removing the handled extras keeps a later handling of the same intent from repeating the
        // action.
        for (String key : keys) {
            getIntent().removeExtra(key);
        }
    }

    @Override
    public void selectEpg(LeftMenuItem leftMenuItem, int i, String epgUid, String epgChannelUid) {
        // Does what the menu's EPG pick does, and also marks the EPG item in the menu and passes
        // the channel uid to the guide.
        mLeftMenuFragment.selectItem(LeftMenuItem.TYPE_EPG, epgUid);
        mNavigationViewModel.resetStates();
        showOverlay(EpgFragment.newInstance(leftMenuItem.getTabs().get(i), epgChannelUid), false);
        mNavigationViewModel.onContentMenuOpen();
        mNavigationViewModel.pushState(NavigationState.EPG_PORTRAIT);
    }

    @Override
    public void openMovieOrSeriesDetails(VideoItem videoItem, Channel channel) {
        onMovieSelected(channel, videoItem);
    }

    @Override
    public void selectLiveEvent(Channel channel, VideoItem video) {
        onLiveEventSelected(channel, video);
    }

    @Override
    public void selectEpisode(VideoItem[] videoItemsArray, int index, VideoItem seriesByEpisode) {
        // The series is recorded before the episodes are queued, and the playback event reads it
        // from DataProvider.
        mData.setSeries(seriesByEpisode);
        onChannelSelected(mData.getCategory(), seriesByEpisode.getChannel(), index,
                new ArrayList<>(Arrays.asList(videoItemsArray)));
    }

    @Override
    public void selectChannel(Channel channel) {
        // AppLoader leaves the videoId extra of a video link for this: play that video in its channel
        String videoId = getIntent().getStringExtra("videoId");
        // A video that is not in the cache opens the channel's details instead.
        VideoItem video = videoId != null ? mCacheRepository.getItemByUid(videoId) : null;
        if (video != null) {
            onChannelSelected(mData.getCategory(), channel, video);
        } else {
            onChannelDetailsClick(channel);
        }
        // The extra is removed in both cases, so the same link does not play again.
        removeExtras("videoId");
    }

    @Override
    public void onFailed() {
        Toast.makeText(this, R.string.error_link, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBelsarioVideo(VideoItem belsarioVideo, long belsarioPlaybackPosition) {
        // The start position is set before the channel is selected, so the video starts where it
        // left off on the other device.
        mPlaybackManager.setInitPosition(belsarioPlaybackPosition);
        Channel channel = mData.getChannel();
        if (channel == null) {
            // with no channel open yet the video plays in its own first channel, as the app has
            // loaded it (with its name)
            channel = belsarioVideo.getFirstChannel();
            // The cached channel replaces the video's first channel when the cache has it;
            // otherwise the first channel is used as is.
            Channel loaded = mCacheRepository.getChannelByUid(channel.getChannelId());
            if (loaded != null) {
                channel = loaded;
            }
        }
        onChannelSelected(mData.getCategory(), channel, belsarioVideo);
    }

    // endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CoreRequestCodes.BILLING) {
            // Billing results are passed to the billing helper before the switch, which has no
            // case for them.
            mBillingHelper.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case RequestCodes.AUTH:
            case RequestCodes.WELCOME:
                // After authorization or the welcome screen the menu's user views are refreshed. A
                // successful sign-up that asks for the profile has it opened at the next onResume.
                mLeftMenuFragment.updateUserViews();
                if (resultCode == RESULT_OK && data != null
                        && data.getBooleanExtra(EmailAuthActivity.EXTRA_SHOW_PROFILE, false)) {
                    mShowOnResume = ShowOnResume.ProfileAfterSignUp;
                }
                break;
            case RequestCodes.SUBSCRIPTIONS:
                mLeftMenuFragment.updateUserViews();
                break;
            case RequestCodes.INFO:
                // Clears the info state that onVideoInfoClick set, and the INFO navigation state
                // if it is on top.
                mVideosViewModel.setInfoActiveState(false);
                mNavigationViewModel.popStateIfEquals(NavigationState.INFO);
                break;
            case RequestCodes.RATE_US:
                // Closing the rate-us screen resumes the player, as the dialog does.
                onRateUsDialogClosed();
                break;
            default:
                break;
        }
    }
}
