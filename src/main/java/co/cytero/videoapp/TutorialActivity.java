/*
 * Shows the tutorial pages in a ViewFlipper and marks the tutorial as learned in the session as
 * soon as it opens. Next moves forward a page, or finishes on the last page, and skip finishes at
 * once. Both paths go through finish, which reports RESULT_OK and fades out.
 */
package co.cytero.videoapp;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.cytero.videoapp.data.Session;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Intent extra holding the orientation to restore on finish; it is read only on API 27.
     */
    public static final String KEY_CURRENT_ORIENTATION = "CURRENT_ORIENTATION";
    @BindView(R.id.pages)
    protected ViewFlipper mPagesView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);
        ButterKnife.bind(this);

        // This is set on open, so leaving early still counts the tutorial as learned.
        Session.getInstance().setTutorialLearned();
    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        // Only on Android 8.1, the orientation passed in the extra is requested again before
        // finishing; without the extra it becomes unspecified.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(getIntent().getIntExtra(KEY_CURRENT_ORIENTATION,
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        }
        super.finish();
        // Called after super.finish, so the exit uses no enter animation and fades out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @OnClick(R.id.next_page)
    public void showNextPage() {
        // The last page has index childCount - 1; for example, with 3 pages, pressing next on
        // index 2 finishes.
        if(mPagesView.getDisplayedChild() == mPagesView.getChildCount() - 1) {
            finish();
        } else {
            mPagesView.showNext();
        }
    }

    @OnClick(R.id.skip)
    public void skipTutorial() {
        finish();
    }
}
