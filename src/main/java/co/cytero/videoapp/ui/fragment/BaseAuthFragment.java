/*
 * Shared base for email and password screens. It exposes the two fields and makes email the first
 * input. It handles a login response by saving the user and credentials in Session and notifying
 * the host, or by showing the server's message. The host activity must implement Callbacks.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import butterknife.BindView;

import co.cytero.core.api.model.response.LoginResponse;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.util.ViewUtil;

public abstract class BaseAuthFragment extends BaseInputFragment {

    @BindView(R.id.email)
    protected EditText mEmailView;

    @BindView(R.id.password)
    protected EditText mPasswordView;

    /**
     * Host activity, cast in onActivityCreated and cleared on detach. It is null-checked before
     * every use.
     */
    protected Callbacks mCallbacks;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCallbacks = (Callbacks) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    protected EditText getFirstEditText() {
        return mEmailView;
    }

    protected String getEmail() {
        return ViewUtil.getText(mEmailView);
    }

    protected String getPassword() {
        return ViewUtil.getText(mPasswordView);
    }

    /**
     * Both branches call onRequestFinished, so the pending request ends whether the server accepts
     * or rejects it. onAuthorized fires only on success, after Session holds the user and
     * credentials.
     */
    protected void onRequestSuccess(String email, String password, LoginResponse response, boolean signUp) {
        if (response.isSuccess()) {
            Session.getInstance().setUserInfo(response.getUser());
            Session.getInstance().saveAuthorization(email, password);

            if (mRequestCallbacks != null) {
                mRequestCallbacks.onRequestFinished();
            }

            if (mCallbacks != null) {
                mCallbacks.onAuthorized(signUp);
            }
        } else {
            showError(response.getMessage());
            if (mRequestCallbacks != null) {
                mRequestCallbacks.onRequestFinished();
            }
        }
    }

    public interface Callbacks {
        void onAuthorized(boolean signup);
        void onResetPasswordRequested();
        void onLoginRequested();
    }
}
