/*
 * Hosts the email sign-up, login, password reset and reset-sent screens in one fragment container
 * and receives those fragments' callbacks. A fresh start shows SignUpFragment; each later screen
 * replaces the container and is pushed onto the back stack, so Back returns to the previous
 * screen. Request callbacks fade a progress overlay in and out, and successful authorization
 * returns RESULT_OK and closes the activity.
 */
package co.cytero.videoapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.core.BaseActivity;
import co.cytero.videoapp.ui.fragment.BaseAuthFragment;
import co.cytero.videoapp.ui.fragment.BaseInputFragment;
import co.cytero.videoapp.ui.fragment.EmailLoginFragment;
import co.cytero.videoapp.ui.fragment.PasswordRecoveredFragment;
import co.cytero.videoapp.ui.fragment.ResetPasswordFragment;
import co.cytero.videoapp.ui.fragment.SignUpFragment;
import co.cytero.videoapp.ui.util.AndroidBug5497Workaround;
import co.cytero.videoapp.util.AnimUtil;

import com.zinio.zinio.R;

public class EmailAuthActivity extends BaseActivity implements BaseInputFragment.RequestCallbacks, BaseAuthFragment.Callbacks,
        ResetPasswordFragment.Callbacks {

    /**
     * Result extra that onAuthorized sets to true for a new account, unless
     * EXTRA_IGNORE_PROFILE_INFO was passed in.
     */
    public static final String EXTRA_SHOW_PROFILE = "SHOW_PROFILE";
    public static final String EXTRA_IGNORE_PROFILE_INFO = "IGNORE_PROFILE_INFO";
    public static final String EXTRA_ADDITIONAL_MESSAGE = "additional_message";
    public static final String TAG_LOGIN = "login";

    @BindView(R.id.progress_shadow)
    protected View mProgressShadow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_auth);
        ButterKnife.bind(this);
        // Only on a fresh start: after a configuration change the fragment manager restores the
        // existing fragments, and replacing them would lose the user's place.
        if (savedInstanceState == null) {
            int additionalMessage = 0;
            Intent intent = getIntent();
            if (intent != null) {
                // Defaults to 0 when the extra is absent; the value goes unchanged to
                // SignUpFragment.
                additionalMessage = intent.getIntExtra(EXTRA_ADDITIONAL_MESSAGE, 0);
            }
            FragmentManager fm = getSupportFragmentManager();
            // Popping with a null name and INCLUSIVE removes every back stack entry, so sign-up
            // becomes the bottom screen.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction()
                    .replace(R.id.fragment_container, SignUpFragment.newInstance(additionalMessage))
                    .commit();
        }
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after finish so the slide-out-right animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onLoginRequested() {
        // Pushed under the TAG_LOGIN name, unlike the reset and reset-sent screens, which use a
        // null name.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
                        R.anim.slide_out_right)
                .addToBackStack(TAG_LOGIN)
                .replace(R.id.fragment_container, new EmailLoginFragment())
                .commit();
    }

    @Override
    public void onResetPasswordRequested() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
                        R.anim.slide_out_right)
                .addToBackStack(null)
                .replace(R.id.fragment_container, new ResetPasswordFragment())
                .commit();
    }

    @Override
    public void onRequestStarted() {
        AnimUtil.showWithFade(mProgressShadow);
    }

    @Override
    public void onRequestFinished() {
        AnimUtil.hideWithFade(mProgressShadow);
    }

    @Override
    public void onAuthorized(boolean isNew) {
        Intent intent = null;
        // A result Intent is built only for a new account without the ignore flag; otherwise
        // RESULT_OK is sent with no data.
        if (isNew && !getIntent().getBooleanExtra(EXTRA_IGNORE_PROFILE_INFO, false)) {
            intent = new Intent();
            intent.putExtra(EXTRA_SHOW_PROFILE, true);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResetPasswordEmailSent() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
                        R.anim.slide_out_right)
                .addToBackStack(null)
                .replace(R.id.fragment_container, new PasswordRecoveredFragment())
                .commit();
    }
}
