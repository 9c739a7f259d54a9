/*
 * Runs the launch screen: a pulsing logo shows while a Branch session starts in onStart, and then
 * loginAndRequestData turns any web link into intent extras and starts the app session with the
 * saved credentials. When that yields a consumer, checkGeofencing either validates the device
 * location, asking for location permission first if needed, or goes straight on. The rest runs as
 * a chain: getClientInfo, then retrieveAdConfiguration, then openApp. openApp merges the intent
 * extras with the Branch parameters, then either prefetches the linked content with cacheData and
 * opens MainActivity, or opens WelcomeActivity. Each subscription goes into one
 * CompositeDisposable, which onDestroy clears.
 */
package co.cytero.videoapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.BaseActivity;
import co.cytero.core.api.model.ClientInfo;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.api.model.Geofencing;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.util.AppStartHelper;
import co.cytero.core.api.util.GeofencingValidator;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.util.ActivityUtil;
import co.cytero.videoapp.util.AppSettings;

import io.branch.referral.Branch;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, GeofencingValidator.GeofencingValidatorCallback {

    private View mLayout;
    /**
     * Request code sent with the location permission request; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 0;

    /**
     * Filled through the app component in onCreate; used to look up and store the series item when
     * an episode link is prefetched.
     */
    @Inject
    public ICacheRepository mCacheRepository;
    /**
     * Filled through the app component in onCreate; supplies client info, start info and the
     * content fetched for links.
     */
    @Inject
    public IDataRepository mDataRepository;

    /**
     * Created only when the consumer has geofencing entries; kept so that a permission grant can
     * start validation and onDestroy can stop location updates.
     */
    private GeofencingValidator mGeofencingValidator;
    /**
     * Holds the Rx subscriptions started here, so onDestroy can dispose of them together.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Referring parameters from a successful Branch session; stays null after a Branch error, and
     * then openApp adds no Branch extras.
     */
    private JSONObject mBranchParams;
    /**
     * Consumer returned by the app start flow; it is set before checkGeofencing reads it and is
     * later passed to openApp.
     */
    private Consumer mConsumer;
    /**
     * Pulsing logo; its animation is cleared when the app start request fails.
     */
    private View mLogoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the repository fields; nothing reads them until callbacks that come after
        // onStart.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        setContentView(R.layout.activity_splash);
        mLogoView = findViewById(R.id.logo);

        mLogoView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse));

        mLayout = findViewById(R.id.main_layout);

        View cyteroLogoMark = findViewById(R.id.cytero_logo);
        if(cyteroLogoMark != null) {
            // A boolean resource decides whether the second logo mark is shown or removed from the
            // layout; the null check allows layouts that lack this view.
            int showCyteroLogo = getResources().getBoolean(R.bool.show_cytero_logo) ?
                    View.VISIBLE : View.GONE;
            cyteroLogoMark.setVisibility(showCyteroLogo);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Branch branch = Branch.getInstance();

        // The callback calls loginAndRequestData whether or not Branch succeeds. The intent's data
        // URI is passed in so Branch can read the link that opened the activity.
        branch.initSession((branchParams, e) -> {
            if (e != null) {
                DPLog.e("BRANCH SDK", e.getMessage());
            } else {
                mBranchParams = branchParams;
                DPLog.d("BRANCH SDK Referring params: %s", branchParams);
            }

            // request data regardless of branch response
            loginAndRequestData();
        }, getIntent().getData(), this);
        DPLog.d("Ne");

    }

    /**
     * Turns web deep links into intent extras and starts the app session.
     */
    private void loginAndRequestData() {
        // The credentials stay null in kids-restricted builds or when nobody is logged in, and
        // AppStartHelper then receives nulls.
        String email = null;
        String password = null;

        Session session = Session.getInstance();
        if (!AppSettings.isKidsRestrictedApplication()) {
            if (session.isLoggedIn()) {
                email = session.getEmail();
                password = session.getPassword();
            }
        }

        Intent intent = getIntent();
        String stringUri = null;
        if(intent != null) {
            stringUri = intent.getDataString();
        }

        if(stringUri != null) {
            // Each prefix is the base domain, a path prefix and a trailing slash; a URI that
            // starts with neither leaves the intent unchanged.
            String webDeepLinkPrefix = getString(R.string.base_domain) + getString(R.string.deep_link_path_prefix) + "/";
            String webWatchLinkPrefix = getString(R.string.base_domain) + getString(R.string.watch_path_prefix) + "/";

            if(stringUri.startsWith(webDeepLinkPrefix)) {
                // Removing the prefix leaves alternating key and value path segments.
                String routesString = stringUri.replace(webDeepLinkPrefix, "");

                String[] routes = routesString.split("/");

                Map<String,String> webRoutes = new HashMap<>();
                // Pairs each key with the segment after it; with an odd count, the last segment
                // has no value and is dropped, and a repeated key keeps its last value. Example:
                // "channels/42/movies/7" gives channels=42 and movies=7.
                for (int idx = 0; idx < routes.length - 1; idx+=2) {
                    webRoutes.put(routes[idx], routes[idx+1]);
                }
                String epg = webRoutes.get("epg");
                String channelId = null; // caution - we have 2 'channels' - one for epg one for the rest
                String epgChannelId = null;
                // The 'channels' value is taken as the EPG channel when an 'epg' key is present,
                // and otherwise as the content channel.
                if(epg != null) {
                    epgChannelId = webRoutes.get("channels");
                } else {
                    channelId = webRoutes.get("channels");
                }
                String movieBranchId = webRoutes.get("movies");
                String seriesBranchId = webRoutes.get("series");
                String videoBranchId = webRoutes.get("videos");
                String episodeBranchId = webRoutes.get("episodes");
                String liveId = webRoutes.get("live");

                // Content keys are checked in the fixed order movies, series, videos, episodes,
                // live, so only the first one found sets contentType; with none of them, the link
                // opens the channel itself.
                if(channelId != null) {
                    intent.putExtra("channelId", channelId);
                    if(movieBranchId != null) {
                        intent.putExtra("contentType", "movie");
                        intent.putExtra("videoId", movieBranchId);
                    } else if(seriesBranchId != null) {
                        intent.putExtra("contentType", "series");
                        intent.putExtra("seriesId", seriesBranchId);
                    } else if(videoBranchId != null) {
                        intent.putExtra("contentType", "video");
                        intent.putExtra("videoId", videoBranchId);
                    } else if(episodeBranchId != null) {
                        intent.putExtra("contentType", "episode");
                        intent.putExtra("videoId", episodeBranchId);
                    } else if(liveId != null) {
                        intent.putExtra("contentType", "live");
                        intent.putExtra("videoId", liveId);
                    } else {
                        intent.putExtra("contentType", "channel");
                    }
                } else if (epg != null) {
                    intent.putExtra("contentType", "epg");
                    intent.putExtra("epgId", epg);
                    if(epgChannelId != null) {
                        intent.putExtra("channelId", epgChannelId);
                    }
                }
            } else if(stringUri.startsWith(webWatchLinkPrefix)) {
                String routesString = stringUri.replace(webWatchLinkPrefix, "");

                String[] routes = routesString.split("/");

                Map<String,String> webRoutes = new HashMap<>();
                // Same key and value pairing as for deep links.
                for (int idx = 0; idx < routes.length - 1; idx+=2) {
                    webRoutes.put(routes[idx], routes[idx+1]);
                }

                String channelId = webRoutes.get("channel");
                String movieBranchId = webRoutes.get("movie");
                String seriesBranchId = webRoutes.get("series");
                String episodeBranchId = webRoutes.get("episode");

                // Example: "channel/5/series/9" gives channelId 5, contentType series and seriesId
                // 9.
                if(channelId != null) {
                    intent.putExtra("channelId", channelId);
                    if(movieBranchId != null) {
                        intent.putExtra("contentType", "movie");
                        intent.putExtra("videoId", movieBranchId);
                    } else if(seriesBranchId != null) {
                        intent.putExtra("contentType", "series");
                        intent.putExtra("seriesId", seriesBranchId);
                    } else if(episodeBranchId != null) {
                        intent.putExtra("contentType", "episode");
                        intent.putExtra("videoId", episodeBranchId);
                    } else {
                        intent.putExtra("contentType", "channel");
                    }
                }
            }
        }

        // AppStartHelper runs on the io scheduler, and its results come back on the main thread.
        // On success the consumer is stored and the geofencing check starts. On failure the logo
        // stops pulsing and the request error is shown, and the chain goes no further.
        mCompositeDisposable.add(
                new AppStartHelper(
                        email,
                        password,
                        CyteroApplication.get(this).getDb().channelDetailsDao()
                )
                        .start()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(consumer -> {
                            mConsumer = consumer;
                            checkGeofencing();
                        }, e -> {
                            mLogoView.clearAnimation();
                            AlertHelper.showRequestError(this, e);
                        }));
    }

    private void checkGeofencing() {
        // A null or empty geofencing list skips the location checks entirely.
        ArrayList<Geofencing> geofencing = mConsumer.getGeofencing();

        if (geofencing != null && !geofencing.isEmpty()) {
            mGeofencingValidator = new GeofencingValidator(this, geofencing, this);
            // With permission already granted, validation starts at once and its result arrives in
            // onValidationCompleted; otherwise the explanation dialog comes first.
            if (isLocationPermissionGranted(this)) {
                mGeofencingValidator.validateCurrentLocation();
            } else {
                requestLocationPermissions();
            }
        } else {
            getClientInfo();
        }
    }

    private void getClientInfo() {
        // A failed request is logged and replaced by an empty ClientInfo, so both outcomes go on
        // to retrieveAdConfiguration and the session always holds a client info.
        mCompositeDisposable.add(mDataRepository.getClientInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(clientInfo -> {
                    Session.getInstance().setClientInfo(clientInfo);
                    retrieveAdConfiguration();
                }, e -> {
                    DPLog.e("GetClientInfo", e.getMessage());
                    Session.getInstance().setClientInfo(new ClientInfo());
                    retrieveAdConfiguration();
                }));
    }

    private void retrieveAdConfiguration() {
        // The emitted value is ignored; its arrival is the signal to open the app with the stored
        // consumer.
        mCompositeDisposable.add(mDataRepository.receiveStartInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    openApp(mConsumer);
                }));
    }

    /**
     * The intent extras are copied first and the Branch extras are written after them, so a Branch
     * value replaces a key of the same name taken from a web link.
     */
    private void openApp(Consumer consumer){
        DataProvider.getInstance().setConsumer(consumer);
        Bundle withExtras = new Bundle();

        Bundle extras = null;
        Intent intent = getIntent();
        if(intent != null) {
            extras = intent.getExtras();
        }
        if(extras != null) {
            withExtras.putAll(extras);
        }

        if(mBranchParams != null) {
            addExtrasFromBranch(intent, withExtras, mBranchParams);
        }

        Session session = Session.getInstance();
        // A linked channel or EPG entry, a logged-in session or a kids-restricted build each lead
        // to MainActivity after prefetching; every other case goes to WelcomeActivity.
        if (withExtras.get("epgId") != null || withExtras.get("channelId") != null || session.isLoggedIn()
                || AppSettings.isKidsRestrictedApplication() ) {
            // MainActivity opens only after every prefetch request has finished, whether it
            // succeeded or failed.
            mCompositeDisposable.add(cacheData(withExtras)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                                ActivityUtil.openActivityInEmptyStack(this, MainActivity.class,
                                        withExtras, android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                    ));

        } else {
            DPLog.i("User is anonymous, no video uid passed and no deep link provided");

            ActivityUtil.openActivityInEmptyStack(this, WelcomeActivity.class, withExtras,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Builds one request for each piece of linked content and emits true once all of them finish.
     * Example: contentType movie with channelId 3 and videoId 8 runs getChannelDetails(3) and
     * getMovie(8). A live link needs both videoId and channelId.
     */
    private Single<Boolean> cacheData(Bundle extras) {
        String channelId = extras.getString("channelId");
        String videoId = extras.getString("videoId");
        String seriesId = extras.getString("seriesId");
        String contentType = extras.getString("contentType");

        List<Observable> observables = new ArrayList<>();
        // With no channelId and no matching content, the list stays empty and the returned Single
        // emits true at once.
        if (channelId != null) {
            observables.add(mDataRepository.getChannelDetails(channelId));
        }

        if ("video".equals(contentType) && videoId != null) {
            Observable<VideoItem> videoObservable = mDataRepository.getVideo(videoId);
            observables.add(videoObservable);
        }

        if ("movie".equals(contentType) && videoId != null) {
            Observable<VideoItem> videoObservable = mDataRepository.getMovie(videoId);
            observables.add(videoObservable);
        }

        if ("series".equals(contentType) && seriesId != null) {
            Observable<VideoItem> videoObservable = mDataRepository.getSeries(seriesId);
            observables.add(videoObservable);
        }

        if ("episode".equals(contentType) && videoId != null) {
            // For an episode, the series uid is read from the video. The cached series item is
            // used when present; otherwise the series is fetched. Its episodes are then loaded,
            // and the series item, not the episode, is stored in the cache.
            Observable<VideoItem> videoObservable = mDataRepository.getVideo(videoId)
                    .map(v -> v.getEpisodeData().getSeriesUid())
                    .flatMap(seriesUid -> {
                        VideoItem seriesItem = mCacheRepository.getItemByUid(seriesUid);
                        if (seriesItem != null) return Observable.just(seriesItem);
                        return mDataRepository.getSeries(seriesUid);
                    }).flatMap(v -> mDataRepository.getSeriesEpisodes(v.uid)
                    .map(t -> v))
                    .doOnNext(v -> mCacheRepository.putItem(v));
            observables.add(videoObservable);
        }

        if ("live".equals(contentType) && videoId != null && channelId != null) {
            Observable<VideoItem> videoObservable = mDataRepository.getVideo(videoId);
            observables.add(videoObservable);
        }

        // a failed request does not stop the app from opening
        return Observable.fromIterable(observables)
                .flatMap(o -> o.onErrorResumeNext(Observable.just(false))
                        .map(t -> Observable.just(true)))
                .toList()
                .map(list -> true)
                .onErrorResumeNext(Single.just(false));
    }

    @Override
    protected void onDestroy() {
        // Disposing of the subscriptions stops their callbacks from running after the activity is
        // destroyed; location updates are stopped only if validation was ever set up.
        mCompositeDisposable.clear();
        if (mGeofencingValidator != null) {
            mGeofencingValidator.stopLocationUpdates();
        }
        super.onDestroy();
    }

    /**
     * The channel comes from the Branch channelId parameter, or failing that from a path like
     * /channel-details/12 in the intent data, which gives channelId 12. A 'channel' JSON
     * parameter, when present, replaces both.
     */
    private static void addExtrasFromBranch(Intent intent, Bundle withExtras, JSONObject branchParams){
        String contentType = null;
        // optString returns an empty string for a missing key, which is why isEmpty is checked
        // rather than null.
        String channelId = branchParams.optString("channelId");
        if (!TextUtils.isEmpty(channelId)) {
            DPLog.d("BranchIO Deep Link: channelId = [%s]", channelId);
            contentType = "channel";
            withExtras.putString("channelId", channelId);
        } else if(intent != null && intent.getData() != null) {
            DPLog.d("BranchIO Deep Link: data = [%s]", intent.getData());
            List<String> segments = intent.getData().getPathSegments();
            if (segments != null && segments.size() > 1) {
                if ("channel-details".equals(segments.get(0))) {
                    contentType = "channel";
                    channelId = segments.get(1);
                    withExtras.putString("channelId", channelId);
                }
            }
        }

        try {
            String channelJson = branchParams.optString("channel");
            if (!TextUtils.isEmpty(channelJson)) {
                DPLog.d("BranchIO Deep Link: channel = [%s]", channelJson);
                // Escaped quotes are turned back into plain quotes before the embedded JSON is
                // parsed.
                JSONObject channel = new JSONObject(channelJson.replace("\\\"", "\""));
                // getString throws when a key is missing. That jumps to the catch and skips the
                // rest of this block, but extras already written stay, and contentType is still
                // applied below.
                channelId = channel.getString("channelId");
                String channelContentType = channel.getString("contentType");
                contentType = "channel";
                withExtras.putString("channelId", channelId);

                String movieJson = branchParams.optString("movie");
                if (movieJson != null) {
                    DPLog.d("BranchIO Deep Link: movie = [%s]", movieJson);
                    JSONObject movie = new JSONObject(movieJson.replace("\\\"", "\""));
                    String videoId = movie.getString("uid");
                    // The channel's contentType picks the extra: series stores the movie uid as
                    // seriesId, liveEvents stores it as a live videoId, and any other value stores
                    // it as a movie videoId.
                    if ("series".equals(channelContentType)) {
                        contentType = "series";
                        withExtras.putString("seriesId", videoId);
                    } else if ("liveEvents".equals(channelContentType)) {
                        contentType = "live";
                        withExtras.putString("videoId", videoId);
                    } else {
                        contentType = "movie";
                        withExtras.putString("videoId", videoId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // contentType is written only when one of the steps above set it, so otherwise a
        // contentType from a web link stays in place.
        if(contentType != null) {
            withExtras.putString("contentType", contentType);
        }
    }

    /**
     * Only fine location is checked; geofencing needs no other permission here.
     */
    private boolean isLocationPermissionGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The dialog cannot be dismissed without a choice. Declining opens DisableInRegionActivity and
     * finishes this activity; allowing leads to onRequestPermissionsResult.
     */
    private void requestLocationPermissions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.allow_location_dialog_title))
                .setMessage(R.string.allow_location_dialog_text)
                .setCancelable(false)
                .setPositiveButton(R.string.allow,
                        (dialog, id) -> {
                            // From API 23 onward, the activity's own requestPermissions is used;
                            // either route reports back to onRequestPermissionsResult with the
                            // same request code.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        PERMISSION_REQUEST_LOCATION);
                            } else {
                                ActivityCompat.requestPermissions(SplashActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        PERMISSION_REQUEST_LOCATION);
                            }
                        });
        builder.setNegativeButton(R.string.dont_allow,
                (dialog, id) -> {
                    openDisableInRegionActivity();
                    dialog.cancel();
                    finish();

                });
        builder.setCancelable(false);
        builder.create().show();
    }

    private void openDisableInRegionActivity() {
        ActivityUtil.openActivityInEmptyStack(this, DisableInRegionActivity.class, new Bundle(),
                android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Any result other than a single grant opens DisableInRegionActivity and finishes this
        // activity.
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mGeofencingValidator.validateCurrentLocation();
            } else {
                openDisableInRegionActivity();
                finish();
            }
        }
    }

    @Override
    public void onValidationCompleted(boolean isValid) {
        // A valid location continues the normal start; an invalid one opens
        // DisableInRegionActivity, and this method does not call finish.
        if (isValid) {
            getClientInfo();
        } else {
            openDisableInRegionActivity();
        }
    }

    @Override
    public void onEnableGPSRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.location_service_disable))
                .setMessage(R.string.location_service_requires)
                .setCancelable(false)
                .setPositiveButton(R.string.settings,
                        (dialog, id) -> {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        });
        builder.setNegativeButton(R.string.cancel,
                (dialog, id) -> {
                    dialog.cancel();
                    openDisableInRegionActivity();
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onFailure(Exception e) {
        // Any validator failure is handled the same way as an invalid location.
        openDisableInRegionActivity();
    }
}
