/*
 * Email sign-up screen built on the auth base fragment. It adds a password confirmation field, an
 * optional message taken from arguments, and a "have an account" text whose annotated part asks
 * the host to switch to login. The sign-up button is enabled only while email, password and
 * confirmation are all non-empty, and this is rechecked on every text change. A click checks that
 * the passwords match and the email is valid, then calls the repository, whose result goes to the
 * base class's success or failure handler.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Annotation;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.util.Analytics;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.util.LinkSpan;
import co.cytero.videoapp.ui.util.ViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

public class SignUpFragment extends BaseAuthFragment {
    /**
     * Holds an optional string resource id; 0 means no extra message.
     */
    private static final String ARG_ADDITIONAL_MESSAGE = "additional_message";

    @Inject
    public IDataRepository mDataRepository;

    @BindView(R.id.confirm_password)
    protected EditText mConfirmPasswordView;
    @BindView(R.id.additional_message)
    protected TextView mAdditionalMessageView;
    @BindView(R.id.have_an_account)
    protected TextView mHaveAnAccountView;
    @BindView(R.id.btn_signup)
    protected Button mSignupButton;

    /**
     * The checks run in order, so a bad email with mismatched passwords reports only the mismatch.
     * The comparison is exact String.equals, so text differing only in spaces does not match.
     */
    private View.OnClickListener mSignupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard();
            String email = getEmail(), password = getPassword();

            if (!password.equals(getPasswordConfirmation()))
                showError(R.string.error_passwords_not_match);
            else if (!isEmailValid(getEmail()))
                showError(R.string.error_invalid_email);
            else
                signup(email, password);
        }
    };

    /**
     * One watcher is shared by all three fields; only onTextChanged does any work.
     */
    private TextWatcher mTextViewWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateSignupButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Pass 0 to hide the extra message; any other value is used as a string resource id.
     */
    public static SignUpFragment newInstance(int additionalMessage) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_ADDITIONAL_MESSAGE, additionalMessage);

        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_email_signup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before signup, which uses mDataRepository.
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments the message view keeps the visibility set in its layout.
        if (arguments != null) {
            int messageRes = arguments.getInt(ARG_ADDITIONAL_MESSAGE, 0);
            if (messageRes == 0)
                mAdditionalMessageView.setVisibility(View.GONE);
            else {
                mAdditionalMessageView.setText(messageRes);
                mAdditionalMessageView.setVisibility(View.VISIBLE);
            }
        }

        setupHaveAnAccountView();
        setupEvents();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // The screen event is logged each time the fragment becomes visible, not once per
        // creation.
        if (isVisible)
            AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.SIGN_UP));
    }

    private String getPasswordConfirmation() {
        return ViewUtil.getText(mConfirmPasswordView);
    }

    private void updateSignupButtonEnabled() {
        // Example: email and password filled but confirmation empty gives false, so the button
        // stays disabled. Only emptiness is checked here; validity is checked on click.
        boolean signupEnabled = !TextUtils.isEmpty(getEmail()) && !TextUtils.isEmpty(getPassword()) && !TextUtils.isEmpty(getPasswordConfirmation());
        mSignupButton.setEnabled(signupEnabled);
    }

    private void setupEvents() {
        mEmailView.addTextChangedListener(mTextViewWatcher);
        mPasswordView.addTextChangedListener(mTextViewWatcher);
        mConfirmPasswordView.addTextChangedListener(mTextViewWatcher);
        mSignupButton.setOnClickListener(mSignupClickListener);
    }

    private void setupHaveAnAccountView() {
        // The cast requires have_an_account to be styled text stored as a SpannedString; a plain
        // string would fail the cast.
        SpannedString fullRichText = (SpannedString) getText(R.string.have_an_account);
        SpannableString richText = new SpannableString(fullRichText);

        // Each annotation with key "action" and value "logIn" gets a LinkSpan in accent1 over the
        // same range. Other keys and values are skipped.
        for(Annotation a : fullRichText.getSpans(0, fullRichText.length(), Annotation.class)) {
            if(a.getKey().equals("action")) {
                String actionName = a.getValue();
                switch (actionName) {
                    case "logIn": {
                        LinkSpan linkSpan = new LinkSpan(ContextCompat.getColor(getContext(), R.color.accent1)) {
                            @Override
                            public void onClick(View view) {
                                // If no callbacks are attached yet, the click does nothing.
                                if (mCallbacks != null)
                                    mCallbacks.onLoginRequested();
                            }
                        };
                        richText.setSpan(linkSpan, fullRichText.getSpanStart(a), fullRichText.getSpanEnd(a), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    }
                }
            }
        }

        // LinkMovementMethod lets the span receive clicks, and a highlight color of 0
        // (transparent) removes the pressed background.
        mHaveAnAccountView.setMovementMethod(LinkMovementMethod.getInstance());
        mHaveAnAccountView.setText(richText, TextView.BufferType.SPANNABLE);
        mHaveAnAccountView.setHighlightColor(0);
    }

    /**
     * Marks the request as started and handles the result on the main thread, with the
     * subscription disposed on detach. On success it logs the completed registration before
     * passing email, password, response and true to onRequestSuccess. Errors go to
     * onRequestFailure.
     */
    private void signup(final String email, final String password) {
        onRequestStarted();
        disposeOnDetach(mDataRepository.signUp(email, password)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                Analytics.logCompletedRegistrationEvent();
                onRequestSuccess(email, password, response, true);
            }
            ,this::onRequestFailure));
    }
}
