/*
 * Binds the settings fragment's switches, rows and text view, and wires four clickable views to
 * its click handlers through debouncing listeners. The constructor looks up every required view
 * and assigns the fragment's fields. Each clickable view is also kept in a field of this class.
 * unbind clears the fragment's fields, then detaches and forgets the listeners, and may be called
 * only once.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * Views holding click listeners are retained so unbind can detach them; those listeners capture
   * the fragment.
   */
  private View subscriptionsView;

  private View feedbackView;

  private View termsView;

  private View privacyView;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    target.mShowMomentsSwitch = Utils.findRequiredViewAsType(source, R.id.show_moments_switch, "field 'mShowMomentsSwitch'", SwitchCompat.class);
    // The subscriptions row is both a bound field and a click source, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.subscriptions, "field 'mSubscriptionsView' and method 'onSubscriptionsClick'");
    target.mSubscriptionsView = view;
    subscriptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionsClick();
      }
    });
    // The divider is only shown or hidden by the fragment, so it gets no listener.
    target.mSubscriptionsDivider = Utils.findRequiredView(source, R.id.subscriptions_divider, "field 'mSubscriptionsDivider'");
    target.mLoggedInAsView = Utils.findRequiredViewAsType(source, R.id.logged_in_as, "field 'mLoggedInAsView'", TextView.class);
    target.mSwipeToNextVideoSwitch = Utils.findRequiredViewAsType(source, R.id.swipe_to_next_video_switch, "field 'mSwipeToNextVideoSwitch'", SwitchCompat.class);
    // The feedback, terms and privacy rows have no fields in the fragment, only click handlers.
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onFeedbackClick'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.terms_of_use, "method 'onTermsClick'");
    termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy, "method 'onPrivacyClick'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // Calling unbind twice throws instead of reaching views already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShowMomentsSwitch = null;
    target.mSubscriptionsView = null;
    target.mSubscriptionsDivider = null;
    target.mLoggedInAsView = null;
    target.mSwipeToNextVideoSwitch = null;

    // Removing the listeners drops each view's reference to the fragment, which the anonymous
    // listeners hold through target.
    subscriptionsView.setOnClickListener(null);
    subscriptionsView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    termsView.setOnClickListener(null);
    termsView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
  }
}
