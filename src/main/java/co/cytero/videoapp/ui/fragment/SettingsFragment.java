/*
 * Shows the settings screen: moments and swipe-to-next-video switches that write straight to
 * default preferences, an optional subscriptions row, the logged-in email, and links for feedback,
 * terms and privacy. newInstance stores whether subscriptions exist in the arguments, and onCreate
 * reads that flag back. onStart applies the flag, the current settings and the session each time
 * the fragment starts, using views bound earlier in onCreateView. Subscription clicks reach the
 * host activity through Callbacks, which is set in onActivityCreated and cleared in onDetach.
 */
package co.cytero.videoapp.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.cytero.common.utils.Prefs;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.util.ActivityUtil;
import co.cytero.videoapp.util.AppSettings;
import co.cytero.videoapp.util.RequestCodes;

import kotlin.Unit;

public class SettingsFragment extends Fragment {
    private static final String ARG_HAS_SUBSCRIPTIONS = "has_subscriptions";

    public interface Callbacks {
        void onSubscriptionsClick();
    }

    private Callbacks mCallbacks;
    private boolean mHasSubscriptions;
    @BindView(R.id.show_moments_switch)
    protected SwitchCompat mShowMomentsSwitch;
    @BindView(R.id.subscriptions)
    protected View mSubscriptionsView;
    @BindView(R.id.subscriptions_divider)
    protected View mSubscriptionsDivider;
    @BindView(R.id.logged_in_as)
    protected TextView mLoggedInAsView;
    @BindView(R.id.swipe_to_next_video_switch)
    protected SwitchCompat mSwipeToNextVideoSwitch;

    /**
     * Use this factory rather than the constructor, since onCreate reads the flag from the
     * arguments and a fragment created without them would fail there.
     */
    public static SettingsFragment newInstance(boolean hasSubscriptions) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_HAS_SUBSCRIPTIONS, hasSubscriptions);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHasSubscriptions = getArguments().getBoolean(ARG_HAS_SUBSCRIPTIONS);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement Callbacks, or this cast throws ClassCastException.
        mCallbacks = (Callbacks)getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Assumes an AppCompatActivity host; the title is set only when that activity has an
        // action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(R.string.settings_title);

        // Runs on every start, so the logged-in line reflects the session as it is now.
        bindViews();

        // When moments are not allowed, the switch gets neither state nor listener and is hidden
        // below.
        if (AppSettings.isMomentsAllowed()) {
            // State is loaded before the listener is attached, so on first start, setting it does
            // not write back to preferences.
            mShowMomentsSwitch.setChecked(AppSettings.isMomentsEnabled());
            mShowMomentsSwitch.setOnCheckedChangeListener((button, changed) ->
                    Prefs.INSTANCE.edit(Prefs.INSTANCE.defaultPrefs(), editor -> {
                editor.putBoolean(Prefs.Keys.MomentsEnabled.toString(), changed);
                return Unit.INSTANCE;
            }));
        }
        mShowMomentsSwitch.setVisibility(AppSettings.isMomentsAllowed()
                ? View.VISIBLE : View.GONE);

        // Always shown, unlike the moments switch, and it follows the same load-then-listen order.
        mSwipeToNextVideoSwitch.setChecked(AppSettings.isSwipeToNextVideoEnabled());
        mSwipeToNextVideoSwitch.setOnCheckedChangeListener((button, changed) ->
                Prefs.INSTANCE.edit(Prefs.INSTANCE.defaultPrefs(), editor -> {
            editor.putBoolean(Prefs.Keys.SwipeToNextVideo.toString(), changed);
            return Unit.INSTANCE;
        }));

        // This only hides; when subscriptions exist, the row keeps its layout visibility.
        if (!mHasSubscriptions) {
            mSubscriptionsView.setVisibility(View.GONE);
            mSubscriptionsDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Later subscription clicks then do nothing, because onSubscriptionsClick checks for null.
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container,false);
        // Fields must be bound here because onStart, which runs afterwards, dereferences them.
        ButterKnife.bind(this, root);
        return root;
    }

    @OnClick(R.id.subscriptions)
    protected void onSubscriptionsClick() {
        if (mCallbacks != null) mCallbacks.onSubscriptionsClick();
    }

    @OnClick(R.id.feedback)
    protected void onFeedbackClick() {
        openFeedback();
    }

    private void openFeedback() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.feedback_mailto)));
        // Body and subject are both formatted with the app name; the body format also receives two
        // fixed literals.
        String appName = getString(R.string.app_name);
        String body = "" + getString(R.string.feedback_body_format, appName, "4.43.5", 383);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject_format, appName));
        // Opens the mail intent through a chooser.
        ActivityUtil.openInChooser(getActivity(), emailIntent, R.string.feedback_chooser_title, RequestCodes.EMAIL);
    }

    @OnClick(R.id.terms_of_use)
    protected void onTermsClick() {
        openHtmlPage(getString(R.string.terms_url));
    }

    @OnClick(R.id.privacy)
    protected void onPrivacyClick() {
        openHtmlPage(getString(R.string.privacy_url));
    }

    private void openHtmlPage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the URL in whatever app handles ACTION_VIEW for it.
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void bindViews() {
        Session session = Session.getInstance();
        if (session.isLoggedIn()) {
            // The string is rendered as HTML, so the format can style the email; the view is
            // hidden when nobody is logged in.
            ViewUtil.showHtmlText(mLoggedInAsView, getString(R.string.logged_in_as_format, session.getEmail()));
            mLoggedInAsView.setVisibility(View.VISIBLE);
        }
        else mLoggedInAsView.setVisibility(View.GONE);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }
}
