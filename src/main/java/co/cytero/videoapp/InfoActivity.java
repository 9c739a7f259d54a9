/*
 * Shows a VideoInfoFragment for the video uid passed in the intent extras, with a close button
 * that finishes the activity using a slide-down exit.
 */
package co.cytero.videoapp;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import co.cytero.videoapp.ui.fragment.videos.videoinfo.VideoInfoFragment;

import com.zinio.zinio.R;

public class InfoActivity extends AppCompatActivity {

    public static final String KEY_CHANNEL_ID = "CHANNEL_ID";
    public static final String KEY_PLAYLIST_ID = "PLAYLIST_ID";
    public static final String KEY_VIDEO_ITEM_UID = "VIDEO_ITEM_UID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
        ButterKnife.bind(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Bundle arguments = getIntent().getExtras();
        // All extras go to the fragment unchanged; a missing uid throws at once instead of showing
        // an empty screen.
        if (arguments != null && arguments.getString(KEY_VIDEO_ITEM_UID) != null) {
            fragmentTransaction.add(R.id.fragment_container, VideoInfoFragment.newInstance(arguments)).commit();
        } else {
            throw new RuntimeException("Pass video uid for info displaying");
        }
    }

    /**
     * Called from the debounced click listener that InfoActivity_ViewBinding attaches to the close
     * button.
     */
    @OnClick(R.id.btn_close)
    protected void onCloseClicked() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // 0 means no enter animation for the screen underneath; only this one slides down.
        overridePendingTransition(0, R.anim.slide_out_down);
    }
}
