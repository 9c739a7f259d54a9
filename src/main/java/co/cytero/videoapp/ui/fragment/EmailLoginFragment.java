/*
 * Email and password login screen. Its repository is injected in onCreate. Once the activity
 * exists, text watchers on both inputs keep the login button enabled only while both fields are
 * non-empty. A login click hides the keyboard and the error through onRequestStarted, then calls
 * the repository. The result is delivered on the main thread to the success or failure handler,
 * and the subscription is handed to disposeOnDetach.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

/**
 * Fragment for login with email/password
 */
public class EmailLoginFragment extends BaseAuthFragment {

    @BindView(R.id.btn_login)
    protected Button mLoginButton;

    /**
     * Public so the members injector can assign it; it stays null until onCreate runs the
     * injection.
     */
    @Inject public IDataRepository mDataRepository;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any login click uses mDataRepository.
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupEvents();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_email_login;
    }

    @OnClick(R.id.btn_login)
    protected void onLoginClick() {
        onRequestStarted();

        final String email = getEmail();
        // Read once here, so edits made while the request runs do not change what the success
        // handler receives.
        final String password = getPassword();

        // observeOn makes both handlers run on the main thread, where they may touch views.
        disposeOnDetach(
                mDataRepository.login(email, password)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                response -> onRequestSuccess(email, password, response, false),
                                this::onRequestFailure
                        ));
    }

    @OnClick(R.id.forgot_password)
    protected void onForgotPassword() {
        if (mCallbacks != null) {
            mCallbacks.onResetPasswordRequested();
        }
    }

    private void setupEvents() {
        mEmailView.addTextChangedListener(mTextViewWatcher);
        mPasswordView.addTextChangedListener(mTextViewWatcher);
    }


    private TextWatcher mTextViewWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke in either field recomputes the button state.
            updateLoginButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (visible) {
            AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.LOG_IN));
        }
    }

    private void updateLoginButtonEnabled() {
        boolean enabled = !TextUtils.isEmpty(getEmail()) && !TextUtils.isEmpty(getPassword());
        mLoginButton.setEnabled(enabled);
    }
}
