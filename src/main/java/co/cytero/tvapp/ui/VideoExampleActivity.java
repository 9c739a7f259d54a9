/*
 * Hosts VideoConsumptionExampleFragment over a blurred thumbnail background and relays lifecycle
 * and back-press events to the injected ads manager. The string constants are intent extra keys:
 * the fragment reads the video, channel, series and display-as-video keys from this activity's
 * intent, and the thumbnail key is read here. getAdsContainer exposes the view group set aside for
 * ads.
 */
package co.cytero.tvapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.ads.UIEvent;
import co.cytero.videoapp.util.ImageUtil;

import com.zinio.zinio.R;

import javax.inject.Inject;

public class VideoExampleActivity extends FragmentActivity {
    public static final String VIDEO_UID = "videoUid";
    public static final String CHANNEL_ID = "channelId";
    public static final String SERIES_UID = "seriesUid";
    public static final String THUMBNAIL = "thumbnail";
    public static final String DISPLAY_AS_VIDEO = "isVideo";

    @Inject public IAdsManager mAdsManager;

    private ViewGroup mAdsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_video_example);
        // Injection follows setContentView and must happen before onPause and onResume, which both
        // use mAdsManager.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        ImageView videoBackground = findViewById(R.id.video_background);

        mAdsContainer = findViewById(R.id.ads_container);

        ImageUtil.builder()
                .setView(videoBackground)
                .setRawUrl(getIntent().getStringExtra(THUMBNAIL))
                .setLogSubject("VideoExampleActivity")
                .setTransformationType(ImageUtil.Builder.TransformationType.BLUR)
                .show();

        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // first creation avoids a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            VideoConsumptionExampleFragment fragment = new VideoConsumptionExampleFragment();
            ft.add(R.id.videoFragment, fragment, VideoConsumptionExampleFragment.TAG);
            ft.commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdsManager.onActivityPause();
        CyteroApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdsManager.onActivityResume();
        CyteroApplication.activityResumed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the newest extras, though the
        // fragment only reads them in its onCreate.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The ads manager hears the back press before the default handling may finish the
        // activity.
        mAdsManager.onUiEvent(UIEvent.BACK_PRESSED);
        super.onBackPressed();
    }

    public ViewGroup getAdsContainer() {
        return mAdsContainer;
    }
}
