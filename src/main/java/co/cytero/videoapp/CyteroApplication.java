/*
 * Sets up process-wide state when the app process starts. It records itself as a static singleton,
 * loads channels, creates the session and builds the dependency graph that getAppComponent
 * returns. It then configures image loading, log filtering and Branch. Casting, Pushwoosh push,
 * Facebook events and Firebase topics are set up only when their id or flag resource is set.
 * attachBaseContext runs before onCreate and installs multidex first.
 */
package co.cytero.videoapp;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import co.cytero.core.BaseCyteroApplication;
import co.cytero.core.api.model.Channel;
import co.cytero.core.util.AppUtil;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.playback.belsario.CyteroSmartPlayAdapter;
import co.cytero.videoapp.repositories.AppComponent;
import co.cytero.videoapp.repositories.AppModule;
import co.cytero.videoapp.repositories.DaggerAppComponent;
import co.cytero.videoapp.services.FirebasePushSubscriber;
import co.cytero.videoapp.util.ImageUtil;
import co.cytero.videoapp.util.LogTags;

import com.facebook.appevents.AppEventsLogger;
import com.pushwoosh.Pushwoosh;

import io.branch.referral.Branch;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;

public class CyteroApplication extends BaseCyteroApplication {
    /**
     * Set in onCreate, so getInstance returns null until the system has created the application.
     */
    private static CyteroApplication instance;

    public static CyteroApplication getInstance() {
        return instance;
    }

    /**
     * Built once in onCreate; getAppComponent returns null if it is called before then.
     */
    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        DPLog.checkpoint(LogTags.LIFECYCLE);
        // Assigned before the remaining start-up steps, so code run by those steps can already
        // reach the application through getInstance.
        instance = this;

        Channel.initChannels(getResources());

        Session.createInstance(getApplicationContext());

        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(getApplicationContext()))
                .build();

        //Belsario
        String appId = getString(R.string.belsario_app_id);
        // Casting is set up only when the Belsario app id resource is non-empty. The UI config is
        // applied before init so it is in place when Belsario starts.
        if (!TextUtils.isEmpty(appId)) {
            LayoutsConfig uiConfig = LayoutsConfig.getDefaultLayoutForBelsarioFutura();

            uiConfig.setChromecastSyncType(LayoutsConfig.ChromecastSyncType.DEFAULT);
            uiConfig.setShouldRepeatSmartPlayUntilUserSelectsDevice(true);
            uiConfig.setSmartPlayCardFrequency(3);
            BelsarioContext.getInstance().setUiConfig(uiConfig);
            BelsarioContext.getInstance().init(this, appId, new CyteroSmartPlayAdapter());
        }

        ImageUtil.configureFresco(this);

        DPLog.ignoreTag(LogTags.WHEEL);
        DPLog.ignoreTag(LogTags.WHEEL_EVEN_DYNAMICS);
        DPLog.ignoreTag(LogTags.NAVIGATION_DRAWER);
        Branch.enableLogging();
        Branch.getAutoInstance(this);

        // Push registration is skipped when the Pushwoosh app id string resource is empty.
        if (!TextUtils.isEmpty(getString(R.string.pushwoosh_app_id))) {
            Pushwoosh.getInstance().registerForPushNotifications();
        }

        // The Facebook id comes from manifest metadata rather than a string resource.
        // TextUtils.isEmpty treats a null result like an empty one, so either leaves event logging
        // off.
        String id = AppUtil.getMetadata(this, "com.facebook.sdk.ApplicationId");
        DPLog.d("Facebook app id: [%s]", id);
        if (!TextUtils.isEmpty(id)) {
            AppEventsLogger.activateApp(this);
            DPLog.i("Initialized Facebook events");
        }

        // A boolean resource controls topic subscription, so each build can switch it off without
        // code changes.
        if (getResources().getBoolean(R.bool.firebase_notifications_enabled)) {
            new FirebasePushSubscriber().subscribeTopics();
        }
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DPLog.checkpoint(LogTags.LIFECYCLE);
        // attachBaseContext runs before onCreate. MultiDex.install has to finish before classes in
        // secondary dex files are loaded, so it is called here.
        MultiDex.install(this);
    }
}
