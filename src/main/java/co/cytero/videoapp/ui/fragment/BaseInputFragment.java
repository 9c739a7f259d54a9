/*
 * Base for form screens that inflate a subclass layout, bind views with ButterKnife and show a
 * single error line. The host activity is taken as RequestCallbacks and is told when a request
 * starts and when it fails. The soft keyboard is shown on the first input on resume, and hidden on
 * pause or when a request starts. Subclasses share a basic email pattern check and the error-text
 * helpers.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.base.BaseFragment;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.util.ActivityUtil;

import java.util.regex.Pattern;

/**
 * BaseInputFragment
 * <p/>
 * Base fragment with text inputs and an error view
 */
public abstract class BaseInputFragment extends BaseFragment {

    @BindView(R.id.error)
    protected TextView mErrorView;

    protected RequestCallbacks mRequestCallbacks;

    protected abstract EditText getFirstEditText();

    @LayoutRes
    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(getLayoutResId(), container, false);
        // Binds mErrorView and the back-button click; this must happen before any method touches
        // mErrorView.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws ClassCastException if the host activity does not implement RequestCallbacks;
        // reset to null in onDetach.
        mRequestCallbacks = (RequestCallbacks) getActivity();
    }

    @Override
    protected View getLoadingProgressView() {
        // no progress view in this fragment
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mRequestCallbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityUtil.showSoftKeyboardNow(getActivity(), getFirstEditText());
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    // region Action Bar

    @OnClick(R.id.btn_back)
    protected void onBackButtonClick() {
        ActivityUtil.goBack(getActivity());
    }

    @CallSuper
    protected void onRequestStarted() {
        hideKeyboard();

        // INVISIBLE rather than GONE keeps the error line's space, so the layout does not shift
        // when an error appears later.
        mErrorView.setVisibility(View.INVISIBLE);

        if (mRequestCallbacks != null) {
            mRequestCallbacks.onRequestStarted();
        }
    }

    protected void hideKeyboard() {
        ActivityUtil.hideSoftKeyboard(getActivity(), getFirstEditText());
    }

    // endregion


    // region Error handling & common validation

    protected boolean isEmailValid(String email) {
        Pattern pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
        return !TextUtils.isEmpty(email) && pattern.matcher(email).matches();
    }

    protected void showError(int resId) {
        showError(getString(resId));
    }

    protected void showError(String message) {
        mErrorView.setText(message);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @CallSuper
    protected void onRequestFailure(Throwable throwable) {
        DPLog.e(throwable);
        // AlertHelper maps the throwable to a string resource, which showError resolves with
        // getString.
        showError(AlertHelper.getErrorResId(throwable));

        if (mRequestCallbacks != null) {
            // Only the finished callback is sent here; overrides must call super to keep it.
            mRequestCallbacks.onRequestFinished();
        }
    }

    // endregion


    public interface RequestCallbacks {

        void onRequestStarted();

        void onRequestFinished();
    }
}
