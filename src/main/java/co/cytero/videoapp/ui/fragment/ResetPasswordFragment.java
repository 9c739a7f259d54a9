/*
 * Lets the user request a password-reset email. The submit button is enabled only while the email
 * field's text passes validation, and a click sends that address to the injected data repository.
 * The repository is injected in onCreate. The host activity becomes the callback target in
 * onActivityCreated, where the text listener is also attached, and the reference is dropped in
 * onDetach. A successful response ends the request and tells the host the email was sent; an
 * unsuccessful one shows the returned message and ends the request.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.response.ResetPasswordResponse;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.util.ViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

public class ResetPasswordFragment extends BaseInputFragment{
    /**
     * Implemented by the host activity, which is notified only after a response reports success.
     */
    public interface Callbacks {
        void onResetPasswordEmailSent();
    }

    private Callbacks mCallbacks;

    @BindView(R.id.email)
    protected EditText mEmailView;
    @BindView(R.id.btn_submit)
    protected Button mSubmitButton;
    @Inject
    public IDataRepository mDataRepository;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills mDataRepository before any click can reach onSubmit, which dereferences it.
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_reset_password;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement Callbacks, or this cast throws ClassCastException.
        mCallbacks = (Callbacks)getActivity();

        setupEvents();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a response arriving after detach skips the host callback; onRequestSuccess
        // checks for null.
        mCallbacks = null;
    }

    @Override
    protected EditText getFirstEditText() {
        return mEmailView;
    }

    @OnClick(R.id.btn_submit)
    protected void onSubmit() {
        onRequestStarted();

        String email = getEmail();

        // Results move to the main thread because both handlers touch views; the subscription goes
        // to the base class's disposeOnDetach.
        disposeOnDetach(mDataRepository.resetPassword(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRequestSuccess, this::onRequestFailure));
    }

    private void onRequestSuccess(ResetPasswordResponse resetPasswordResponse) {
        // A response can arrive without an error and still report failure, so this flag chooses
        // between notifying the host and showing the returned message.
        if (resetPasswordResponse.isSuccess()) {
            if (mRequestCallbacks != null) mRequestCallbacks.onRequestFinished();
            if (mCallbacks != null) mCallbacks.onResetPasswordEmailSent();
        }
        else {
            showError(resetPasswordResponse.getMessage());
            if (mRequestCallbacks != null) mRequestCallbacks.onRequestFinished();
        }
    }

    private String getEmail() {
        return ViewUtil.getText(mEmailView);
    }

    private void updateSubmitButtonEnabled() {
        String email = getEmail();
        // An empty field always disables the button; otherwise isEmailValid decides.
        boolean visible = !TextUtils.isEmpty(email) && isEmailValid(email);
        mSubmitButton.setEnabled(visible);
    }

    private void setupEvents() {
        mEmailView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Re-evaluated on every text change, so the button tracks the current text.
                updateSubmitButtonEnabled();
            }
        });
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Only transitions to visible are reported; hiding records nothing.
        if (visible) {
            AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.FORGOT_PASSWORD));
        }
    }

}
