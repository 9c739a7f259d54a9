/*
 * Sets fields on the app's activities, fragments, presenters, view models and players from one
 * shared set of service instances. A Builder takes an AppModule, and the private constructor runs
 * initialize, which wraps each module factory in a caching provider so that each service is made
 * on its first use and reused for the life of this component. Each public inject method hands its
 * argument to a private helper, which reads values from those providers and passes them to
 * per-class members injectors in a fixed order. Services are chained through the providers: the
 * application context feeds the search, cache, history progress and data repository factories, and
 * the data and cache providers feed the prepare manager factory. Three inject overloads leave
 * their argument untouched.
 */
package co.cytero.videoapp.repositories;

import android.content.Context;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.BaseViewModel;
import co.cytero.common.data.BaseViewModel_MembersInjector;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.PrepareManager;
import co.cytero.common.data.VideoItemViewModel;
import co.cytero.common.data.VideoItemViewModel_MembersInjector;
import co.cytero.common.playback.BasePlaybackManager;
import co.cytero.common.playback.BasePlaybackManager_MembersInjector;
import co.cytero.common.playback.tv.TVPlaybackManager;
import co.cytero.core.BaseActivity;
import co.cytero.core.BaseActivity_MembersInjector;
import co.cytero.core.api.util.AppStartHelper;
import co.cytero.core.api.util.AppStartHelper_MembersInjector;
import co.cytero.core.billing.BillingHelper;
import co.cytero.core.billing.BillingHelper_MembersInjector;
import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.CategoriesLab_MembersInjector;
import co.cytero.tvapp.ui.ItemDetailsFragment;
import co.cytero.tvapp.ui.ItemDetailsFragment_MembersInjector;
import co.cytero.tvapp.ui.MySearchFragment;
import co.cytero.tvapp.ui.MySearchFragment_MembersInjector;
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment;
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment_MembersInjector;
import co.cytero.tvapp.ui.VideoExampleActivity;
import co.cytero.tvapp.ui.VideoExampleActivity_MembersInjector;
import co.cytero.tvapp.ui.details.MovieDetailsInfoBlockPresenter;
import co.cytero.tvapp.ui.details.MovieDetailsInfoBlockPresenter_MembersInjector;
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment;
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment_MembersInjector;
import co.cytero.tvapp.ui.settings.SettingsFragment;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.MainActivity_MembersInjector;
import co.cytero.videoapp.SplashActivity;
import co.cytero.videoapp.SplashActivity_MembersInjector;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.DataProvider_MembersInjector;
import co.cytero.videoapp.playback.PlaybackManager;
import co.cytero.videoapp.playback.PlaybackManager_MembersInjector;
import co.cytero.videoapp.playback.chromecast.CyteroChromecastPlayer;
import co.cytero.videoapp.playback.chromecast.CyteroChromecastPlayer_MembersInjector;
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager;
import co.cytero.videoapp.playback.local.CyteroExoPlayer;
import co.cytero.videoapp.playback.local.CyteroExoPlayer_MembersInjector;
import co.cytero.videoapp.playback.belsario.CyteroSmartPlayAdapter;
import co.cytero.videoapp.playback.belsario.CyteroSmartPlayAdapter_MembersInjector;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.MainRouterMobileImpl;
import co.cytero.videoapp.ui.MainRouterMobileImpl_MembersInjector;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment_MembersInjector;
import co.cytero.videoapp.ui.dialog.PlayerSettingsDialog;
import co.cytero.videoapp.ui.dialog.PlayerSettingsDialog_MembersInjector;
import co.cytero.videoapp.ui.fragment.AddMomentFragment;
import co.cytero.videoapp.ui.fragment.AddMomentFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.EmailLoginFragment;
import co.cytero.videoapp.ui.fragment.EmailLoginFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.LeftMenuFragment;
import co.cytero.videoapp.ui.fragment.MovieEpisodesFragment;
import co.cytero.videoapp.ui.fragment.MovieEpisodesFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.MovieExtrasFragment;
import co.cytero.videoapp.ui.fragment.MovieExtrasFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.PortraitActionBarFragment;
import co.cytero.videoapp.ui.fragment.PortraitActionBarFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment;
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.ShareMomentFragment;
import co.cytero.videoapp.ui.fragment.ShareMomentFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.SignUpFragment;
import co.cytero.videoapp.ui.fragment.SignUpFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.directory.DirectoryFragment;
import co.cytero.videoapp.ui.fragment.directory.DirectoryFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.discover.DiscoverModel;
import co.cytero.videoapp.ui.fragment.discover.DiscoverModel_MembersInjector;
import co.cytero.videoapp.ui.fragment.epg.EpgPresenter;
import co.cytero.videoapp.ui.fragment.epg.EpgPresenter_MembersInjector;
import co.cytero.videoapp.ui.fragment.epg.EpgStateHandler;
import co.cytero.videoapp.ui.fragment.subscriptions.ManageSubscriptionsFragment;
import co.cytero.videoapp.ui.fragment.subscriptions.ManageSubscriptionsFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.subscriptions.SubscriptionsFragment;
import co.cytero.videoapp.ui.fragment.subscriptions.SubscriptionsFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.videos.LandscapeBehavior;
import co.cytero.videoapp.ui.fragment.videos.LandscapeBehavior_MembersInjector;
import co.cytero.videoapp.ui.fragment.videos.VideosFragment;
import co.cytero.videoapp.ui.fragment.videos.VideosFragment_MembersInjector;
import co.cytero.videoapp.ui.fragment.videos.videoinfo.VideoInfoPresenter;
import co.cytero.videoapp.ui.fragment.videos.videoinfo.VideoInfoPresenter_MembersInjector;
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactivePresenter;
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactivePresenter_MembersInjector;
import co.cytero.videoapp.ui.liveevent.info.LiveEventInfoPresenter;
import co.cytero.videoapp.ui.liveevent.info.LiveEventInfoPresenter_MembersInjector;
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsPresenter;
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsPresenter_MembersInjector;
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailPresenter;
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailPresenter_MembersInjector;
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordPresenter;
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordPresenter_MembersInjector;
import co.cytero.videoapp.ui.userinfo.view.UserInfoPresenter;
import co.cytero.videoapp.ui.userinfo.view.UserInfoPresenter_MembersInjector;
import co.cytero.videoapp.ui.util.DataViewModel;
import co.cytero.videoapp.ui.util.DataViewModel_MembersInjector;
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackControlsViewModel;
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackControlsViewModel_MembersInjector;
import co.cytero.videoapp.ui.viewmodel.search.ISearchRepository;
import co.cytero.videoapp.util.AppLoader;
import co.cytero.videoapp.util.AppLoader_MembersInjector;
import co.cytero.videoapp.util.ShareUrlHelper;
import co.cytero.videoapp.util.ShareUrlHelper_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds one provider per shared service. No service exists until a provider's get() is first
 * called, so building the component is cheap and instances appear in the order callers first ask
 * for them.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Injected into MainActivity, SplashActivity and BaseActivity through BaseActivity's injector,
   * and into PlaybackControlsViewModel. Its factory takes no inputs, so it depends on no other
   * provider here.
   */
  private Provider<IOrientationRepository> provideOrientationRepositoryProvider;

  /**
   * One ads manager instance, handed to MainActivity, DataProvider, VideoExampleActivity,
   * VideoConsumptionExampleFragment, CategoriesLab, CyteroChromecastPlayer, PlaybackManager, and
   * the base and TV playback managers.
   */
  private Provider<IAdsManager> provideAdsManagerProvider;

  /**
   * The only provider built from the AppModule instance and the root of the chain. It is passed to
   * the search, cache, history progress and data repository factories but is never injected
   * straight into a field.
   */
  private Provider<Context> provideApplicationContextProvider;

  /**
   * Injected only into the mobile MainActivity and PortraitActionBarFragment, so both hold the
   * same search repository.
   */
  private Provider<ISearchRepository> provideSearchRepositoryProvider;

  /**
   * Besides its many direct injections, this same provider object is passed into the history
   * progress, data and prepare manager factories. Any cache repository they obtain from it is
   * therefore the one instance also set on fields.
   */
  private Provider<ICacheRepository> provideCacheRepositoryProvider;

  /**
   * Made from the context and cache providers, and handed to MainActivity, MovieInfoFragment, the
   * TV MainActivity, ItemDetailsFragment, MovieDetailsInfoBlockPresenter, and, as the history
   * field, to the base and TV playback managers.
   */
  private Provider<IHistoryProgressRepository> provideHistoryProgressRepositoryProvider;

  /**
   * Made from the cache and context providers. It is injected into most of the screens, presenters
   * and helpers below and is also passed to the prepare manager factory.
   */
  private Provider<IDataRepository> provideDataRepositoryProvider;

  /**
   * Made from the data and cache providers, and injected into MainActivity,
   * CyteroSmartPlayAdapter, DataViewModel, VideoItemViewModel and the base and TV playback
   * managers.
   */
  private Provider<PrepareManager> providePrepareManagerProvider;

  /**
   * Takes no inputs. It is shared by MainActivity, VideosFragment, EpgPresenter, PlaybackManager
   * and PlaybackControlsViewModel.
   */
  private Provider<IPlaybackRepository> providePlaybackRepositoryProvider;

  /**
   * Takes no inputs. CyteroExoPlayer and PlayerSettingsDialog are the only two receivers, and they
   * get the same instance.
   */
  private Provider<ClosedCaptionsManager> provideClosedCaptionsManagerProvider;

  /**
   * Private, so instances come only from Builder.build, which has already confirmed that an
   * AppModule was supplied before initialize reads builder.appModule.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Typical use is builder().appModule(module).build(). Each built component owns its own cached
   * instances, so two components built this way would give out two separate cache repositories.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters because each factory is handed the provider field itself. A field
   * must be assigned before any later factory that takes it; for example, moving the cache line
   * below the history progress line would pass null into that factory. DoubleCheck.provider calls
   * the wrapped factory on the first get() only, returns the stored result after that, and locks
   * so that concurrent first calls still end with one instance.
   */
  private void initialize(final Builder builder) {
    // Assigned first, although no later factory takes it; only the instance injectors read it.
    this.provideOrientationRepositoryProvider =
        DoubleCheck.provider(AppModule_ProvideOrientationRepositoryFactory.create());
    // Like the orientation provider, this takes no module and no other provider, so its position
    // in the sequence does not affect the rest.
    this.provideAdsManagerProvider = DoubleCheck.provider(AppModule_ProvideAdsManagerFactory.create());
    // The only step that reads the builder. builder.appModule cannot be null here, because build()
    // throws before construction when the module is missing.
    this.provideApplicationContextProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationContextFactory.create(builder.appModule));
    // Takes the already cached context provider rather than a fresh one, so the search repository
    // sees the same context instance as the other repositories.
    this.provideSearchRepositoryProvider =
        DoubleCheck.provider(
            AppModule_ProvideSearchRepositoryFactory.create(provideApplicationContextProvider));
    // Must come before the history progress, data and prepare manager lines, because all three
    // take this field.
    this.provideCacheRepositoryProvider =
        DoubleCheck.provider(
            AppModule_ProvideCacheRepositoryFactory.create(provideApplicationContextProvider));
    // The factory receives providers, not instances, so nothing is created at this point; creation
    // waits until this provider's get() is first called.
    this.provideHistoryProgressRepositoryProvider =
        DoubleCheck.provider(
            AppModule_ProvideHistoryProgressRepositoryFactory.create(
                provideApplicationContextProvider, provideCacheRepositoryProvider));
    // The argument order, cache then context, follows this factory's create signature and is the
    // reverse of the history progress call above. The types differ, so swapping them would not
    // compile.
    this.provideDataRepositoryProvider =
        DoubleCheck.provider(
            AppModule_ProvideDataRepositoryFactory.create(
                provideCacheRepositoryProvider, provideApplicationContextProvider));
    // Depends on the data and cache fields, and both are assigned above, which keeps null out of
    // this factory.
    this.providePrepareManagerProvider =
        DoubleCheck.provider(
            AppModule_ProvidePrepareManagerFactory.create(
                provideDataRepositoryProvider, provideCacheRepositoryProvider));
    // The playback repository and closed captions manager come last only by position. Neither
    // takes another provider, so they could move anywhere in this method.
    this.providePlaybackRepositoryProvider =
        DoubleCheck.provider(AppModule_ProvidePlaybackRepositoryFactory.create());
    this.provideClosedCaptionsManagerProvider =
        DoubleCheck.provider(AppModule_ProvideClosedCaptionsManagerFactory.create());
  }

  /**
   * Each public overload delegates to a private helper. The helper's return value is dropped here
   * because the caller already holds the object.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  /**
   * Sets only the search repository on the fragment.
   */
  @Override
  public void inject(PortraitActionBarFragment portraitActionBarFragment) {
    injectPortraitActionBarFragment(portraitActionBarFragment);
  }

  @Override
  public void inject(VideosFragment videosFragment) {
    injectVideosFragment(videosFragment);
  }

  @Override
  public void inject(MovieInfoFragment movieInfoFragment) {
    injectMovieInfoFragment(movieInfoFragment);
  }

  @Override
  public void inject(MovieEpisodesFragment movieEpisodesFragment) {
    injectMovieEpisodesFragment(movieEpisodesFragment);
  }

  /**
   * EpgPresenter gets the same data and playback repository instances that MainActivity and
   * VideosFragment receive.
   */
  @Override
  public void inject(EpgPresenter epgPresenter) {
    injectEpgPresenter(epgPresenter);
  }

  @Override
  public void inject(DataProvider dataProvider) {
    injectDataProvider(dataProvider);
  }

  @Override
  public void inject(CyteroExoPlayer cyteroExoPlayer) {
    injectCyteroExoPlayer(cyteroExoPlayer);
  }

  @Override
  public void inject(PlayerSettingsDialog playerSettingsDialog) {
    injectPlayerSettingsDialog(playerSettingsDialog);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  @Override
  public void inject(AppLoader appLoader) {
    injectAppLoader(appLoader);
  }

  @Override
  public void inject(ChannelDetailsFragment channelDetailsFragment) {
    injectChannelDetailsFragment(channelDetailsFragment);
  }

  @Override
  public void inject(DirectoryFragment directoryFragment) {
    injectDirectoryFragment(directoryFragment);
  }

  @Override
  public void inject(LiveEventInfoPresenter liveEventInfoPresenter) {
    injectLiveEventInfoPresenter(liveEventInfoPresenter);
  }

  @Override
  public void inject(LiveEventInactivePresenter liveEventInactivePresenter) {
    injectLiveEventInactivePresenter(liveEventInactivePresenter);
  }

  @Override
  public void inject(ChannelRowsFragment channelRowsFragment) {
    injectChannelRowsFragment(channelRowsFragment);
  }

  @Override
  public void inject(VideoExampleActivity videoExampleActivity) {
    injectVideoExampleActivity(videoExampleActivity);
  }

  @Override
  public void inject(VideoConsumptionExampleFragment videoConsumptionExampleFragment) {
    injectVideoConsumptionExampleFragment(videoConsumptionExampleFragment);
  }

  @Override
  public void inject(CategoriesLab categoriesLab) {
    injectCategoriesLab(categoriesLab);
  }

  /**
   * The TV MainActivity shares its simple name with the mobile MainActivity imported above, so it
   * is written fully qualified and its helper is named injectMainActivity2.
   */
  @Override
  public void inject(co.cytero.tvapp.ui.MainActivity mainActivity) {
    injectMainActivity2(mainActivity);
  }

  @Override
  public void inject(MySearchFragment mySearchFragment) {
    injectMySearchFragment(mySearchFragment);
  }

  @Override
  public void inject(ItemDetailsFragment itemDetailsFragment) {
    injectItemDetailsFragment(itemDetailsFragment);
  }

  @Override
  public void inject(UserInfoPresenter userInfoPresenter) {
    injectUserInfoPresenter(userInfoPresenter);
  }

  @Override
  public void inject(SignUpFragment signUpFragment) {
    injectSignUpFragment(signUpFragment);
  }

  @Override
  public void inject(EditEmailPresenter editEmailPresenter) {
    injectEditEmailPresenter(editEmailPresenter);
  }

  @Override
  public void inject(EditPasswordPresenter editPasswordPresenter) {
    injectEditPasswordPresenter(editPasswordPresenter);
  }

  @Override
  public void inject(EditDetailsPresenter editDetailsPresenter) {
    injectEditDetailsPresenter(editDetailsPresenter);
  }

  @Override
  public void inject(CyteroChromecastPlayer cyteroChromecastPlayer) {
    injectCyteroChromecastPlayer(cyteroChromecastPlayer);
  }

  @Override
  public void inject(PlaybackManager playbackManager) {
    injectPlaybackManager(playbackManager);
  }

  @Override
  public void inject(MovieDetailsInfoBlockPresenter movieDetailsInfoBlockPresenter) {
    injectMovieDetailsInfoBlockPresenter(movieDetailsInfoBlockPresenter);
  }

  @Override
  public void inject(DiscoverFragment discoverFragment) {
    injectDiscoverFragment(discoverFragment);
  }

  @Override
  public void inject(DiscoverModel discoverModel) {
    injectDiscoverModel(discoverModel);
  }

  @Override
  public void inject(CyteroSmartPlayAdapter cyteroSmartPlayAdapter) {
    injectCyteroSmartPlayAdapter(cyteroSmartPlayAdapter);
  }

  @Override
  public void inject(DataViewModel dataViewModel) {
    injectDataViewModel(dataViewModel);
  }

  /**
   * Java picks the overload from the argument's static type. A VideoItemViewModel passed through a
   * BaseViewModel-typed variable lands here, so its prepare manager is not set.
   */
  @Override
  public void inject(BaseViewModel baseViewModel) {
    injectBaseViewModel(baseViewModel);
  }

  @Override
  public void inject(VideoItemViewModel videoItemViewModel) {
    injectVideoItemViewModel(videoItemViewModel);
  }

  @Override
  public void inject(TVPlaybackManager tVPlaybackManager) {
    injectTVPlaybackManager(tVPlaybackManager);
  }

  /**
   * Static-type dispatch applies here too. A TVPlaybackManager seen as a BasePlaybackManager still
   * gets the same three fields, because both helpers set identical ones.
   */
  @Override
  public void inject(BasePlaybackManager basePlaybackManager) {
    injectBasePlaybackManager(basePlaybackManager);
  }

  @Override
  public void inject(AddMomentFragment addMomentFragment) {
    injectAddMomentFragment(addMomentFragment);
  }

  @Override
  public void inject(LandscapeBehavior landscapeBehavior) {
    injectLandscapeBehavior(landscapeBehavior);
  }

  @Override
  public void inject(EmailLoginFragment emailLoginFragment) {
    injectEmailLoginFragment(emailLoginFragment);
  }

  @Override
  public void inject(ResetPasswordFragment resetPasswordFragment) {
    injectResetPasswordFragment(resetPasswordFragment);
  }

  @Override
  public void inject(ShareUrlHelper shareUrlHelper) {
    injectShareUrlHelper(shareUrlHelper);
  }

  @Override
  public void inject(BillingHelper billingHelper) {
    injectBillingHelper(billingHelper);
  }

  @Override
  public void inject(ManageSubscriptionsFragment manageSubscriptionsFragment) {
    injectManageSubscriptionsFragment(manageSubscriptionsFragment);
  }

  @Override
  public void inject(SubscriptionsFragment subscriptionsFragment) {
    injectSubscriptionsFragment(subscriptionsFragment);
  }

  @Override
  public void inject(MovieExtrasFragment movieExtrasFragment) {
    injectMovieExtrasFragment(movieExtrasFragment);
  }

  @Override
  public void inject(AppStartHelper appStartHelper) {
    injectAppStartHelper(appStartHelper);
  }

  @Override
  public void inject(ShareMomentFragment shareMomentFragment) {
    injectShareMomentFragment(shareMomentFragment);
  }

  @Override
  public void inject(VideoInfoPresenter videoInfoPresenter) {
    injectVideoInfoPresenter(videoInfoPresenter);
  }

  @Override
  public void inject(MainRouterMobileImpl mainRouterMobileImpl) {
    injectMainRouterMobileImpl(mainRouterMobileImpl);
  }

  /**
   * A MainActivity or SplashActivity passed through a BaseActivity-typed variable comes here and
   * receives only the orientation repository, not its own fields.
   */
  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  @Override
  public void inject(PlaybackControlsViewModel playbackControlsViewModel) {
    injectPlaybackControlsViewModel(playbackControlsViewModel);
  }

  /**
   * Sets the BaseActivity field through BaseActivity's injector first, then MainActivity's own
   * fields. Because every value comes from a caching provider, the order only decides which
   * services are created first on a first call: orientation, then ads, search, history progress,
   * cache, data, prepare manager and playback repository.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    BaseActivity_MembersInjector.injectOrientationRepository(
        instance, provideOrientationRepositoryProvider.get());
    MainActivity_MembersInjector.injectMAdsManager(instance, provideAdsManagerProvider.get());
    MainActivity_MembersInjector.injectSearchRepository(
        instance, provideSearchRepositoryProvider.get());
    // If the history progress repository has not been built yet, it is created here, before
    // MainActivity's own cache field is set on the next call.
    MainActivity_MembersInjector.injectHistoryProgressRepository(
        instance, provideHistoryProgressRepositoryProvider.get());
    MainActivity_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    MainActivity_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    MainActivity_MembersInjector.injectMPrepareManager(
        instance, providePrepareManagerProvider.get());
    MainActivity_MembersInjector.injectMPlaybackRepository(
        instance, providePlaybackRepositoryProvider.get());
    return instance;
  }

  /**
   * The search repository set here is the same instance MainActivity receives, because both read
   * one cached provider.
   */
  private PortraitActionBarFragment injectPortraitActionBarFragment(
      PortraitActionBarFragment instance) {
    PortraitActionBarFragment_MembersInjector.injectSearchRepository(
        instance, provideSearchRepositoryProvider.get());
    return instance;
  }

  /**
   * Sets the data and playback repositories, and no cache field, on VideosFragment.
   */
  private VideosFragment injectVideosFragment(VideosFragment instance) {
    VideosFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    VideosFragment_MembersInjector.injectMPlaybackRepository(
        instance, providePlaybackRepositoryProvider.get());
    return instance;
  }

  /**
   * MovieInfoFragment gets cache, data and history progress. MovieEpisodesFragment, next, gets
   * only cache and data.
   */
  private MovieInfoFragment injectMovieInfoFragment(MovieInfoFragment instance) {
    MovieInfoFragment_MembersInjector.injectCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    MovieInfoFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    MovieInfoFragment_MembersInjector.injectHistoryProgressRepository(
        instance, provideHistoryProgressRepositoryProvider.get());
    return instance;
  }

  private MovieEpisodesFragment injectMovieEpisodesFragment(MovieEpisodesFragment instance) {
    MovieEpisodesFragment_MembersInjector.injectCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    MovieEpisodesFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * Sets the data repository, then the playback repository.
   */
  private EpgPresenter injectEpgPresenter(EpgPresenter instance) {
    EpgPresenter_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    EpgPresenter_MembersInjector.injectMPlaybackRepository(
        instance, providePlaybackRepositoryProvider.get());
    return instance;
  }

  /**
   * DataProvider is one of the classes here that holds the data, cache and ads instances together.
   */
  private DataProvider injectDataProvider(DataProvider instance) {
    DataProvider_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    DataProvider_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    DataProvider_MembersInjector.injectMAdsManager(instance, provideAdsManagerProvider.get());
    return instance;
  }

  /**
   * Sets only the closed captions manager. PlayerSettingsDialog, next, receives the same cached
   * instance.
   */
  private CyteroExoPlayer injectCyteroExoPlayer(CyteroExoPlayer instance) {
    CyteroExoPlayer_MembersInjector.injectMClosedCaptionsManager(
        instance, provideClosedCaptionsManagerProvider.get());
    return instance;
  }

  private PlayerSettingsDialog injectPlayerSettingsDialog(PlayerSettingsDialog instance) {
    PlayerSettingsDialog_MembersInjector.injectClosedCaptionsManager(
        instance, provideClosedCaptionsManagerProvider.get());
    return instance;
  }

  /**
   * Repeats the BaseActivity orientation line rather than calling injectBaseActivity, then sets
   * SplashActivity's cache and data fields.
   */
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    BaseActivity_MembersInjector.injectOrientationRepository(
        instance, provideOrientationRepositoryProvider.get());
    SplashActivity_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    SplashActivity_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * AppLoader receives only the cache repository.
   */
  private AppLoader injectAppLoader(AppLoader instance) {
    AppLoader_MembersInjector.injectCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    return instance;
  }

  /**
   * ChannelDetailsFragment, DirectoryFragment and ChannelRowsFragment all follow the same pattern:
   * cache first, then data.
   */
  private ChannelDetailsFragment injectChannelDetailsFragment(
      ChannelDetailsFragment instance) {
    ChannelDetailsFragment_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    ChannelDetailsFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private DirectoryFragment injectDirectoryFragment(DirectoryFragment instance) {
    DirectoryFragment_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    DirectoryFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * Here data is set before cache, the reverse of most helpers. With cached providers this only
   * matters for which instance is created first on a first call.
   */
  private LiveEventInfoPresenter injectLiveEventInfoPresenter(LiveEventInfoPresenter instance) {
    LiveEventInfoPresenter_MembersInjector.injectDataRepository(
        instance, provideDataRepositoryProvider.get());
    LiveEventInfoPresenter_MembersInjector.injectCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    return instance;
  }

  /**
   * Only the cache repository, unlike LiveEventInfoPresenter above, which also gets data.
   */
  private LiveEventInactivePresenter injectLiveEventInactivePresenter(
      LiveEventInactivePresenter instance) {
    LiveEventInactivePresenter_MembersInjector.injectCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    return instance;
  }

  private ChannelRowsFragment injectChannelRowsFragment(ChannelRowsFragment instance) {
    ChannelRowsFragment_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    ChannelRowsFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * VideoExampleActivity takes only the ads manager and is not passed through BaseActivity's
   * injector, unlike the mobile MainActivity.
   */
  private VideoExampleActivity injectVideoExampleActivity(VideoExampleActivity instance) {
    VideoExampleActivity_MembersInjector.injectMAdsManager(
        instance, provideAdsManagerProvider.get());
    return instance;
  }

  /**
   * Sets ads, cache and data, in that order.
   */
  private VideoConsumptionExampleFragment injectVideoConsumptionExampleFragment(
      VideoConsumptionExampleFragment instance) {
    VideoConsumptionExampleFragment_MembersInjector.injectMAdsManager(
        instance, provideAdsManagerProvider.get());
    VideoConsumptionExampleFragment_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    VideoConsumptionExampleFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * CategoriesLab gets the ads manager and the data repository.
   */
  private CategoriesLab injectCategoriesLab(CategoriesLab instance) {
    CategoriesLab_MembersInjector.injectMAdsManager(instance, provideAdsManagerProvider.get());
    CategoriesLab_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * The TV MainActivity gets cache, data and history progress. Unlike the mobile MainActivity, it
   * gets no orientation repository through BaseActivity's injector.
   */
  private co.cytero.tvapp.ui.MainActivity injectMainActivity2(
      co.cytero.tvapp.ui.MainActivity instance) {
    co.cytero.tvapp.ui.MainActivity_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    co.cytero.tvapp.ui.MainActivity_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    co.cytero.tvapp.ui.MainActivity_MembersInjector.injectMHistoryProgressRepository(
        instance, provideHistoryProgressRepositoryProvider.get());
    return instance;
  }

  /**
   * MySearchFragment receives only the cache repository, not the search repository given to the
   * mobile screens.
   */
  private MySearchFragment injectMySearchFragment(MySearchFragment instance) {
    MySearchFragment_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    return instance;
  }

  /**
   * ItemDetailsFragment gets the same three services as the TV MainActivity, in the same order.
   */
  private ItemDetailsFragment injectItemDetailsFragment(ItemDetailsFragment instance) {
    ItemDetailsFragment_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    ItemDetailsFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    ItemDetailsFragment_MembersInjector.injectMHistoryProgressRepository(
        instance, provideHistoryProgressRepositoryProvider.get());
    return instance;
  }

  /**
   * UserInfoPresenter receives the cache repository, while the three edit presenters below each
   * receive only the data repository.
   */
  private UserInfoPresenter injectUserInfoPresenter(UserInfoPresenter instance) {
    UserInfoPresenter_MembersInjector.injectCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    return instance;
  }

  private SignUpFragment injectSignUpFragment(SignUpFragment instance) {
    SignUpFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private EditEmailPresenter injectEditEmailPresenter(EditEmailPresenter instance) {
    EditEmailPresenter_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private EditPasswordPresenter injectEditPasswordPresenter(EditPasswordPresenter instance) {
    EditPasswordPresenter_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private EditDetailsPresenter injectEditDetailsPresenter(EditDetailsPresenter instance) {
    EditDetailsPresenter_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * CyteroChromecastPlayer is given only the ads manager.
   */
  private CyteroChromecastPlayer injectCyteroChromecastPlayer(CyteroChromecastPlayer instance) {
    CyteroChromecastPlayer_MembersInjector.injectMAdsManager(
        instance, provideAdsManagerProvider.get());
    return instance;
  }

  /**
   * Sets cache, ads and playback repository on PlaybackManager. It is injected directly, not
   * through BasePlaybackManager's injector.
   */
  private PlaybackManager injectPlaybackManager(PlaybackManager instance) {
    PlaybackManager_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    PlaybackManager_MembersInjector.injectMAdsManager(instance, provideAdsManagerProvider.get());
    PlaybackManager_MembersInjector.injectMPlaybackRepository(
        instance, providePlaybackRepositoryProvider.get());
    return instance;
  }

  /**
   * Sets history progress before cache.
   */
  private MovieDetailsInfoBlockPresenter injectMovieDetailsInfoBlockPresenter(
      MovieDetailsInfoBlockPresenter instance) {
    MovieDetailsInfoBlockPresenter_MembersInjector.injectMHistoryProgressRepository(
        instance, provideHistoryProgressRepositoryProvider.get());
    MovieDetailsInfoBlockPresenter_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    return instance;
  }

  private DiscoverFragment injectDiscoverFragment(DiscoverFragment instance) {
    DiscoverFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * DiscoverModel gets the cache repository, while DiscoverFragment above gets the data
   * repository.
   */
  private DiscoverModel injectDiscoverModel(DiscoverModel instance) {
    DiscoverModel_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    return instance;
  }

  /**
   * Sets data, then prepare manager. Both come from providers tied together in initialize, so the
   * prepare manager was built from this same data provider.
   */
  private CyteroSmartPlayAdapter injectCyteroSmartPlayAdapter(CyteroSmartPlayAdapter instance) {
    CyteroSmartPlayAdapter_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    CyteroSmartPlayAdapter_MembersInjector.injectMPrepareManager(
        instance, providePrepareManagerProvider.get());
    return instance;
  }

  /**
   * Same two services as CyteroSmartPlayAdapter, through DataViewModel's own injector.
   */
  private DataViewModel injectDataViewModel(DataViewModel instance) {
    DataViewModel_MembersInjector.injectDataRepository(
        instance, provideDataRepositoryProvider.get());
    DataViewModel_MembersInjector.injectPrepareManager(
        instance, providePrepareManagerProvider.get());
    return instance;
  }

  /**
   * Sets the two BaseViewModel fields, cache then data.
   */
  private BaseViewModel injectBaseViewModel(BaseViewModel instance) {
    BaseViewModel_MembersInjector.injectCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    BaseViewModel_MembersInjector.injectDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * Repeats the two BaseViewModel lines instead of calling injectBaseViewModel, then adds the
   * prepare manager. A field later added to injectBaseViewModel is not set here unless it is added
   * here as well.
   */
  private VideoItemViewModel injectVideoItemViewModel(VideoItemViewModel instance) {
    BaseViewModel_MembersInjector.injectCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    BaseViewModel_MembersInjector.injectDataRepository(
        instance, provideDataRepositoryProvider.get());
    VideoItemViewModel_MembersInjector.injectPrepareManager(
        instance, providePrepareManagerProvider.get());
    return instance;
  }

  /**
   * Uses only BasePlaybackManager's injector, setting prepare manager, ads and history. The result
   * is the same three fields and order as injectBasePlaybackManager.
   */
  private TVPlaybackManager injectTVPlaybackManager(TVPlaybackManager instance) {
    BasePlaybackManager_MembersInjector.injectMPrepareManager(
        instance, providePrepareManagerProvider.get());
    BasePlaybackManager_MembersInjector.injectMAdsManager(
        instance, provideAdsManagerProvider.get());
    BasePlaybackManager_MembersInjector.injectMHistoryRepository(
        instance, provideHistoryProgressRepositoryProvider.get());
    return instance;
  }

  private BasePlaybackManager injectBasePlaybackManager(BasePlaybackManager instance) {
    BasePlaybackManager_MembersInjector.injectMPrepareManager(
        instance, providePrepareManagerProvider.get());
    BasePlaybackManager_MembersInjector.injectMAdsManager(
        instance, provideAdsManagerProvider.get());
    BasePlaybackManager_MembersInjector.injectMHistoryRepository(
        instance, provideHistoryProgressRepositoryProvider.get());
    return instance;
  }

  /**
   * The helpers from here through injectShareMomentFragment each set just the data repository on
   * their target.
   */
  private AddMomentFragment injectAddMomentFragment(AddMomentFragment instance) {
    AddMomentFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private LandscapeBehavior injectLandscapeBehavior(LandscapeBehavior instance) {
    LandscapeBehavior_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private EmailLoginFragment injectEmailLoginFragment(EmailLoginFragment instance) {
    EmailLoginFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private ResetPasswordFragment injectResetPasswordFragment(ResetPasswordFragment instance) {
    ResetPasswordFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private ShareUrlHelper injectShareUrlHelper(ShareUrlHelper instance) {
    ShareUrlHelper_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private BillingHelper injectBillingHelper(BillingHelper instance) {
    BillingHelper_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private ManageSubscriptionsFragment injectManageSubscriptionsFragment(
      ManageSubscriptionsFragment instance) {
    ManageSubscriptionsFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private SubscriptionsFragment injectSubscriptionsFragment(SubscriptionsFragment instance) {
    SubscriptionsFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private MovieExtrasFragment injectMovieExtrasFragment(MovieExtrasFragment instance) {
    MovieExtrasFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private AppStartHelper injectAppStartHelper(AppStartHelper instance) {
    AppStartHelper_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  private ShareMomentFragment injectShareMomentFragment(ShareMomentFragment instance) {
    ShareMomentFragment_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * VideoInfoPresenter gets cache, then data.
   */
  private VideoInfoPresenter injectVideoInfoPresenter(VideoInfoPresenter instance) {
    VideoInfoPresenter_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    VideoInfoPresenter_MembersInjector.injectMDataRepository(
        instance, provideDataRepositoryProvider.get());
    return instance;
  }

  /**
   * The mobile router receives only the cache repository.
   */
  private MainRouterMobileImpl injectMainRouterMobileImpl(MainRouterMobileImpl instance) {
    MainRouterMobileImpl_MembersInjector.injectMCacheRepository(
        instance, provideCacheRepositoryProvider.get());
    return instance;
  }

  /**
   * Sets only the orientation field. The MainActivity and SplashActivity helpers repeat this line
   * themselves rather than calling here.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectOrientationRepository(
        instance, provideOrientationRepositoryProvider.get());
    return instance;
  }

  /**
   * The orientation repository here is the same instance the activities get, and it is set before
   * the playback repository.
   */
  private PlaybackControlsViewModel injectPlaybackControlsViewModel(
      PlaybackControlsViewModel instance) {
    PlaybackControlsViewModel_MembersInjector.injectOrientationRepository(
        instance, provideOrientationRepositoryProvider.get());
    PlaybackControlsViewModel_MembersInjector.injectPlaybackRepository(
        instance, providePlaybackRepositoryProvider.get());
    return instance;
  }

  /**
   * No provider is read, so calling this creates no service and leaves every field of the argument
   * as it was.
   */
  @Override
  public void inject(SettingsFragment settingsFragment) {
    // This component does not inject members into leaf:SettingsFragment .
  }

  /**
   * As with SettingsFragment, no provider is touched.
   */
  @Override
  public void inject(LeftMenuFragment leftMenuFragment) {
    // This component does not inject members into leaf:LeftMenuFragment .
  }

  /**
   * Reads nothing and sets nothing.
   */
  @Override
  public void inject(EpgStateHandler epgStateHandler) {
    // This component does not inject members into leaf:EpgStateHandler .
  }

  /**
   * Collects the one required module. The private constructor means it can only be obtained from
   * DaggerAppComponent.builder().
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * For example, builder().build() without appModule throws IllegalStateException whose message
     * starts with AppModule's canonical class name. Otherwise the builder is handed to the new
     * component, which reads the module once in initialize.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException straight away on null, so a null
     * never reaches build's check. A second call replaces the stored module, and the method
     * returns this so calls can be chained.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
