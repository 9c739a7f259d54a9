/*
 * Android TV home activity: it shows a splash fragment, checks in the background whether this
 * device has completed the second-screen login, and swaps in the category browser once the start
 * info and category data have loaded. Playback requests from browse cards go through playVideo. It
 * either opens the player directly or, for login-only videos with no logged-in user, fetches a
 * login code and opens UserCodeActivity for a result. That result comes back through
 * onActivityResult and is passed to the child pages of the browse fragment. onCreate must run
 * injection and API creation before anything else touches the repositories or cyteroTVApi.
 */
package co.cytero.tvapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import co.cytero.common.api.RetrofitInstance;
import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.FailedReason;
import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.CyteroTVApi;
import co.cytero.tvapp.Utils;
import co.cytero.tvapp.api.CheckSecondScreenResponse;
import co.cytero.tvapp.models.UserData;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.IRouter;
import co.cytero.videoapp.ui.IRouterActivity;
import co.cytero.videoapp.ui.MainRouter;
import co.cytero.videoapp.ui.MainRouterTVImpl;
import co.cytero.videoapp.util.AppSettings;

import com.zinio.zinio.R;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends android.support.v4.app.FragmentActivity implements IRouterActivity {

    /**
     * Null until the first data load replaces the splash; onActivityResult skips forwarding while
     * it is null.
     */
    private Fragment mBrowseFragment;
    public CyteroTVApi cyteroTVApi;
    Retrofit retrofit;
    private CategoriesLab catLab;

    @Inject public ICacheRepository mCacheRepository;
    @Inject public IDataRepository mDataRepository;
    @Inject public IHistoryProgressRepository mHistoryProgressRepository;

    private CompositeDisposable mCompositeDisposable;

    /**
     * Built at construction with this activity, and handed out unchanged by getRouter.
     */
    private MainRouter mRouter = new MainRouterTVImpl(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_main);
        // Injection has to precede the subscription below, which reads mDataRepository.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        retrofit = RetrofitInstance.getRetrofitInstance();

        cyteroTVApi = retrofit.create(CyteroTVApi.class);

        // The splash fills frame_container until onDataLoaded replaces it with the browse
        // fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, new SplashScreenFragment())
                .commit();

        // Needs cyteroTVApi, so it must stay after the create call above.
        checkLoggedInState();

        // Assigned before the subscription because the flatMap lambda reads catLab.
        catLab = CategoriesLab.get();

        mCompositeDisposable = new CompositeDisposable();
        // Category data loads only after start info arrives; onDataLoaded fires once per emitted
        // card set, so each emission replaces the browse fragment again. Load errors are only
        // logged.
        mCompositeDisposable.add(mDataRepository.receiveStartInfo().toObservable()
                .flatMap(item -> {
                    return catLab.loadData();
                })
                .subscribe(cards -> {
                    onDataLoaded();
                }, throwable -> DPLog.e(throwable))
        );

    }

    /**
     * Asks the server whether a login code was entered for this device id and forwards the outcome
     * to UserData; the call is asynchronous, so the result can arrive after the browse screen
     * appears.
     */
    public void checkLoggedInState() {
        final String deviceId = Utils.getDeviceId();

        cyteroTVApi.checkLoginCodeEntered(AppSettings.getMicrosite(), deviceId, Utils.getTimestamp())
                .enqueue(new Callback<CheckSecondScreenResponse>() {
                    @Override
                    public void onResponse(Call<CheckSecondScreenResponse> call, Response<CheckSecondScreenResponse> response) {
                        // An unsuccessful HTTP status and a network failure both reach UserData as
                        // null.
                        CheckSecondScreenResponse userCheckResponse = null;
                        if (response.isSuccessful()) {
                            userCheckResponse = response.body();
                        }
                        UserData.onAuthCheckResponse(userCheckResponse);
                    }

                    @Override
                    public void onFailure(Call<CheckSecondScreenResponse> call, Throwable t) {
                        UserData.onAuthCheckResponse(null);
                        DPLog.e(t);
                    }
                });
    }


    /**
     * commitAllowingStateLoss lets the replacement go through even when the callback fires after
     * the activity has saved its state, instead of throwing; the swap may then be lost on restore.
     */
    public void onDataLoaded() {
        mBrowseFragment = MainFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, mBrowseFragment)
                .commitAllowingStateLoss();
    }

    @Override protected void onDestroy() {
        // Disposing stops any pending load from calling onDataLoaded on a destroyed activity.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login started from a browse card ends here; the shown page starts that card's video.
        if (mBrowseFragment != null) {
            for (Fragment page : mBrowseFragment.getChildFragmentManager().getFragments()) {
                page.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Fragment back stack entries are popped first; only with an empty stack does the default
        // back handling run.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts the login-code flow directly, whatever the current login state.
     */
    public void openAuthorization() {
        requestAuthCode();
    }

    public void onLiveEventSelected(@NotNull Channel channel, @NotNull VideoItem videoItem) {
        playVideo(channel, videoItem);
    }

    @NotNull
    @Override
    public IRouter getRouter() {
        return mRouter;
    }

    /**
     * Example: an access type of "Requires Login" with no logged-in user records a PRIVATE failed
     * playback and starts the login-code flow. Any other value, null included because
     * equalsIgnoreCase is called on the literal, opens the player at once.
     */
    public void playVideo(Channel channel, VideoItem videoItem) {
        if ("requires login".equalsIgnoreCase(videoItem.getAccessType())) {
            if (UserData.getInstance(getApplicationContext()).isLoggedIn()) {
                startVideoActivity(channel, videoItem);
            } else {
                AnalyticsHelper.failedPlayback(videoItem, channel, FailedReason.PRIVATE);
                requestAuthCode();
            }
        }
        else{
            startVideoActivity(channel, videoItem);
        }
    }


    /**
     * Requests a login code for this device and opens UserCodeActivity with it under
     * MainFragment.LOGIN_REQUEST; the finished login returns through onActivityResult. A
     * non-success status does nothing, and an unreadable body or missing "code" key is only
     * printed.
     */
    private void requestAuthCode() {
        final String deviceId = Utils.getDeviceId();

        cyteroTVApi.getLoginCode(AppSettings.getMicrosite(), deviceId, "android_tv").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    String code;
                    try {
                        JSONObject resultJson = new JSONObject(response.body().string());
                        code = resultJson.getString("code");

                        Intent intent = new Intent(MainActivity.this, UserCodeActivity.class);
                        intent.putExtra("loginCode", code);
                        startActivityForResult(intent, MainFragment.LOGIN_REQUEST);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                DPLog.e(t);
            }
        });
    }

    /**
     * The intent carries only the video uid, channel id and thumbnail, so the full video and
     * channel objects are put into the cache repository first. The isVideo extra is set only for
     * videos or dynamic channels and is otherwise absent.
     */
    public void startVideoActivity(Channel channel, VideoItem videoItem) {
        mCacheRepository.putItem(videoItem);
        mCacheRepository.putItem(channel);

        Intent intent = new Intent(MainActivity.this, VideoExampleActivity.class);
        if (videoItem.isVideo() || channel.isDynamic()) {
            intent.putExtra("isVideo", true);
        }
        intent.putExtra("videoUid", videoItem.getUid());
        intent.putExtra("channelId", channel.getChannelId());
        intent.putExtra("thumbnail", videoItem.getThumb());

        startActivity(intent);
    }

}
