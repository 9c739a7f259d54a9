/*
 * Shows the device login code for second-screen activation and waits for the user to enter it
 * elsewhere. A handler loop asks the API every 30 seconds whether the code was entered, and every
 * reply or failure is also passed to UserData. The first 2xx reply finishes the activity with
 * RESULT_OK. A one-minute timer clears hasToWaitForNewCode, and only after that does the new-code
 * button fetch a replacement code, which restarts the minute. onStop stops both the timer and the
 * loop, and onStart rebuilds the handler loop only when onStop has nulled it.
 */
package co.cytero.tvapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.cytero.common.api.RetrofitInstance;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.tvapp.CyteroTVApi;
import co.cytero.tvapp.Utils;
import co.cytero.tvapp.api.CheckSecondScreenResponse;
import co.cytero.tvapp.models.UserData;
import co.cytero.videoapp.util.AppSettings;

import com.zinio.zinio.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserCodeActivity extends Activity {
    private static final String TAG = "UserCodeActivity";
    /**
     * Intent extra holding the code to show; onCreate uppercases it, so the launcher must supply a
     * non-null value.
     */
    public static final String KEY_LOGIN_CODE = "loginCode";

    String loginCode;

    TextView tvActivationCode;
    TextView tvHasToWaitForNewCode;
    Button btnNewCode;
    Button btnGoBack;
    /**
     * True during the one-minute cooldown; the Timer thread writes it and the new-code button
     * handler reads it.
     */
    boolean hasToWaitForNewCode = true;

    private CyteroTVApi cyteroTVApi;
    UserData userData;
    Timer myTimer;

    Retrofit retrofit;

    String deviceId;

    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_user_code);

        loginCode = getIntent().getStringExtra(KEY_LOGIN_CODE);

        TextView activationUrlText = findViewById(R.id.tvActivationUrlText);
        // Only when the tv_activation_link string is empty is the URL text built from the
        // activation_url format with base_domain; otherwise the layout's own text stays.
        if (getString(R.string.tv_activation_link).isEmpty()) {
            activationUrlText.setText(getString(R.string.activation_url, getString(R.string.base_domain)));
        }

        tvActivationCode = (TextView) findViewById(R.id.tvActivationCode);
        tvActivationCode.setText(loginCode.toUpperCase());

        tvHasToWaitForNewCode = (TextView) findViewById(R.id.tvHasToWaitForNewCode);

        btnGoBack = (Button) findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCodeActivity.this.finish();
            }
        });

        btnNewCode = (Button) findViewById(R.id.btnNewCode);
        // Pressed within the cooldown, the button only reveals the wait message; after the
        // cooldown it requests a fresh code.
        btnNewCode.setOnClickListener(clicked -> {
            if (!hasToWaitForNewCode) {
                getNewCode();
            } else {
                tvHasToWaitForNewCode.setVisibility(View.VISIBLE);
            }
        });

        retrofit = RetrofitInstance.getRetrofitInstance();
        cyteroTVApi = retrofit.create(CyteroTVApi.class);

        deviceId = Utils.getDeviceId();

        userData = UserData.getInstance(getApplicationContext());

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                checkLoginCodeEntered();
                // Reposting itself keeps the check running every 30 seconds until its callbacks
                // are removed; the first check happens 30 seconds after onCreate, not at once.
                handler.postDelayed(this, 30000);
            }
        };

        handler.postDelayed(runnable, 30000);

        myTimer = new Timer();
        // Fires once after 60000 ms (1000 * 60), ending the cooldown, then cancels its own Timer
        // thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                hasToWaitForNewCode = false;
                myTimer.cancel();
            }
        }, 1000 * 60);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start onCreate's handler is still set, so nothing is posted twice; this
        // branch runs only after onStop has set handler to null.
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(runnable, 30000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both the timer and the poll loop stop here; onStart restarts the poll loop when the
        // activity returns to the foreground.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    private void checkLoginCodeEntered() {
        Log.i(TAG, "checkLoginCodeEntered method called");

        Callback<CheckSecondScreenResponse> callback = new Callback<CheckSecondScreenResponse>() {
            @Override
            public void onResponse(Call<CheckSecondScreenResponse> call, Response<CheckSecondScreenResponse> response) {
                // Non-2xx replies hand null to UserData, just as network failures do.
                CheckSecondScreenResponse res = response.isSuccessful() ? response.body() : null;
                UserData.onAuthCheckResponse(res);

                // Any 2xx status counts as the code having been entered, so the poll stops and the
                // caller gets RESULT_OK. A non-2xx reply leaves the loop running for the next try
                // 30 seconds later.
                if (response.isSuccessful()) {
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CheckSecondScreenResponse> call, Throwable e) {
                UserData.onAuthCheckResponse(null);
                DPLog.e(e);
            }
        };

        // The call is queued asynchronously and its result arrives in the callback above, so this
        // method returns before the check completes.
        cyteroTVApi.checkLoginCodeEntered(AppSettings.getMicrosite(), deviceId, Utils.getTimestamp()).enqueue(callback);
    }

    private void getNewCode() {
        String deviceId1 = Utils.getDeviceId();

        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Only a 2xx body is parsed; another status, or a JSON or read error, leaves the
                // shown code and the cooldown unchanged.
                if (response.isSuccessful())
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // The new code is read from the "code" field of a JSON object body; for
                        // example {"code":"ab12"} is shown as AB12.
                        String newActivationCode = jsonObject.getString("code");

                        tvActivationCode.setText(newActivationCode.toUpperCase());
                        tvHasToWaitForNewCode.setVisibility(View.GONE);

                        // A fresh code restarts the one-minute cooldown with its own timer, just
                        // as onCreate does.
                        hasToWaitForNewCode = true;

                        myTimer = new Timer();
                        myTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                hasToWaitForNewCode = false;
                                myTimer.cancel();
                            }
                        }, 1000 * 60);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                DPLog.e(e);
            }
        };

        // The device id is read again here rather than taken from the deviceId field, and the
        // "android_tv" literal is sent along with the microsite.
        cyteroTVApi.getLoginCode(AppSettings.getMicrosite(), deviceId1, "android_tv").enqueue(callback);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reports the second-screen login screen to analytics.
        AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.SECOND_SCREEN_LOGIN));
    }

}
