/*
 * Declares the application-wide Dagger object graph, built from AppModule. Each inject method
 * copies that graph's bindings into the @Inject fields of an object created elsewhere, such as an
 * activity, fragment, presenter, view model or player. Bindings marked @Singleton in AppModule
 * yield one instance per component, so every object injected through the same component shares its
 * repositories and managers. An object's injected fields stay unset until the matching inject
 * method has been called on it.
 */
package co.cytero.videoapp.repositories;

import co.cytero.common.data.BaseViewModel;
import co.cytero.common.data.VideoItemViewModel;
import co.cytero.common.playback.BasePlaybackManager;
import co.cytero.common.playback.tv.TVPlaybackManager;
import co.cytero.core.BaseActivity;
import co.cytero.core.api.util.AppStartHelper;
import co.cytero.core.billing.BillingHelper;
import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.ui.ItemDetailsFragment;
import co.cytero.tvapp.ui.MainActivity;
import co.cytero.tvapp.ui.MySearchFragment;
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment;
import co.cytero.tvapp.ui.VideoExampleActivity;
import co.cytero.tvapp.ui.details.MovieDetailsInfoBlockPresenter;
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment;
import co.cytero.tvapp.ui.settings.SettingsFragment;
import co.cytero.videoapp.SplashActivity;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.playback.PlaybackManager;
import co.cytero.videoapp.playback.chromecast.CyteroChromecastPlayer;
import co.cytero.videoapp.playback.local.CyteroExoPlayer;
import co.cytero.videoapp.playback.belsario.CyteroSmartPlayAdapter;
import co.cytero.videoapp.ui.MainRouterMobileImpl;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.dialog.PlayerSettingsDialog;
import co.cytero.videoapp.ui.fragment.AddMomentFragment;
import co.cytero.videoapp.ui.fragment.EmailLoginFragment;
import co.cytero.videoapp.ui.fragment.LeftMenuFragment;
import co.cytero.videoapp.ui.fragment.MovieEpisodesFragment;
import co.cytero.videoapp.ui.fragment.MovieExtrasFragment;
import co.cytero.videoapp.ui.fragment.PortraitActionBarFragment;
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment;
import co.cytero.videoapp.ui.fragment.ShareMomentFragment;
import co.cytero.videoapp.ui.fragment.SignUpFragment;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;
import co.cytero.videoapp.ui.fragment.directory.DirectoryFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverModel;
import co.cytero.videoapp.ui.fragment.epg.EpgPresenter;
import co.cytero.videoapp.ui.fragment.epg.EpgStateHandler;
import co.cytero.videoapp.ui.fragment.subscriptions.ManageSubscriptionsFragment;
import co.cytero.videoapp.ui.fragment.subscriptions.SubscriptionsFragment;
import co.cytero.videoapp.ui.fragment.videos.LandscapeBehavior;
import co.cytero.videoapp.ui.fragment.videos.VideosFragment;
import co.cytero.videoapp.ui.fragment.videos.videoinfo.VideoInfoPresenter;
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactivePresenter;
import co.cytero.videoapp.ui.liveevent.info.LiveEventInfoPresenter;
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsPresenter;
import co.cytero.videoapp.ui.userinfo.edit.email.EditEmailPresenter;
import co.cytero.videoapp.ui.userinfo.edit.password.EditPasswordPresenter;
import co.cytero.videoapp.ui.userinfo.view.UserInfoPresenter;
import co.cytero.videoapp.ui.util.DataViewModel;
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackControlsViewModel;
import co.cytero.videoapp.util.AppLoader;
import co.cytero.videoapp.util.ShareUrlHelper;

import dagger.Component;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {
    // Dagger injects only the fields it finds on the declared parameter type, and Java picks the
    // overload from the argument's static type at compile time. An object held as a BaseViewModel
    // therefore receives only BaseViewModel's fields, even if its class declares more.
    void inject(@NotNull BaseViewModel viewModel);

    void inject(@NotNull VideoItemViewModel viewModel);

    // The @NotNull marks on some parameters document that null is not accepted. The unmarked
    // methods still need a real instance, since injecting writes into its fields.
    void inject(@NotNull BasePlaybackManager manager);

    void inject(@NotNull TVPlaybackManager manager);

    void inject(@NotNull BaseActivity activity);

    void inject(@NotNull AppStartHelper appStartHelper);

    void inject(@NotNull BillingHelper billingHelper);

    void inject(CategoriesLab categoriesLab);

    void inject(MySearchFragment mySearchFragment);

    void inject(MainActivity mainActivity);

    void inject(VideoExampleActivity videoExampleActivity);

    // Player implementations (CyteroExoPlayer here, and CyteroChromecastPlayer and
    // CyteroSmartPlayAdapter below) are injected after construction. The adapter's data repository
    // and prepare manager are set through CyteroSmartPlayAdapter_MembersInjector.
    void inject(CyteroExoPlayer cyteroExoPlayer);

    void inject(EpgPresenter epgPresenter);

    void inject(ChannelRowsFragment channelRowsFragment);

    void inject(@NotNull SubscriptionsFragment subscriptionsFragment);

    void inject(VideosFragment videosFragment);

    void inject(CyteroChromecastPlayer cyteroChromecastPlayer);

    void inject(MovieEpisodesFragment movieEpisodesFragment);

    void inject(EmailLoginFragment emailLoginFragment);

    void inject(SignUpFragment signUpFragment);

    void inject(ResetPasswordFragment resetPasswordFragment);

    void inject(LeftMenuFragment leftMenuFragment);

    void inject(LandscapeBehavior landscapeBehavior);

    void inject(DirectoryFragment directoryFragment);

    void inject(PlayerSettingsDialog playerSettingsDialog);

    void inject(MovieInfoFragment movieInfoFragment);

    void inject(ShareMomentFragment shareMomentFragment);

    void inject(AddMomentFragment addMomentFragment);

    void inject(PortraitActionBarFragment portraitActionBarFragment);

    void inject(AppLoader appLoader);

    void inject(ChannelDetailsFragment channelDetailsFragment);

    void inject(CyteroSmartPlayAdapter cyteroSmartPlayAdapter);

    void inject(@NotNull MovieExtrasFragment movieExtrasFragment);

    void inject(ShareUrlHelper shareUrlHelper);

    void inject(@NotNull MainRouterMobileImpl mainRouterMobile);

    void inject(ItemDetailsFragment itemDetailsFragment);

    void inject(VideoConsumptionExampleFragment videoConsumptionExampleFragment);

    // Fully qualified because the simple name MainActivity already refers to the tvapp.ui import;
    // passing a videoapp activity selects this overload.
    void inject(co.cytero.videoapp.MainActivity mainActivity);

    void inject(SettingsFragment settingsFragment);

    void inject(SplashActivity splashActivity);

    // DataProvider, like AppLoader and ShareUrlHelper above, gets its fields the same way as the
    // UI classes and sees the same singletons as every screen using this component.
    void inject(DataProvider dataProvider);

    void inject(MovieDetailsInfoBlockPresenter movieDetailsInfoBlockPresenter);

    void inject(PlaybackManager playbackManager);

    void inject(@NotNull DataViewModel dataViewModel);

    void inject(@NotNull PlaybackControlsViewModel playbackControlsViewModel);

    // Each presenter in this run needs its own overload. Dagger generates members injection only
    // for types declared in a component method, so a new presenter with @Inject fields needs a new
    // method here.
    void inject(EditPasswordPresenter editPasswordPresenter);

    void inject(EditDetailsPresenter editDetailsPresenter);

    void inject(UserInfoPresenter userInfoPresenter);

    void inject(EditEmailPresenter editEmailPresenter);

    void inject(LiveEventInfoPresenter liveEventInfoPresenter);

    void inject(LiveEventInactivePresenter liveEventInactivePresenter);

    void inject(@NotNull VideoInfoPresenter videoInfoPresenter);

    void inject(EpgStateHandler epgStateHandler);

    void inject(DiscoverModel discoverModel);

    void inject(DiscoverFragment discoverFragment);

    void inject(@NotNull ManageSubscriptionsFragment manageSubscriptionsFragment);
}
