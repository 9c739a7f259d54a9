/*
 * Connects WelcomeActivity's annotated fields and click handlers to the views of its layout, and
 * undoes the connection in unbind. Required views are found by id and cast to the field type. The
 * logo is looked up with a plain findViewById so that it may be null. Clicks on skip and
 * login_email pass through debouncing listeners to onSkipClick and onLoginClick.
 */
package co.cytero.videoapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.ui.view.FullScreenVideoView;

import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as released.
   */
  private WelcomeActivity target;

  /**
   * Kept so that unbind can detach the click listener again.
   */
  private View skipView;

  private View loginEmailView;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Binding an activity searches the whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type. The
    // string names the field in that error.
    target.mTermsTextView = Utils.findRequiredViewAsType(source, R.id.terms, "field 'mTermsTextView'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pages, "field 'mViewPager'", ViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.page_indicator, "field 'mPageIndicator'", CirclePageIndicator.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video, "field 'mVideoView'", FullScreenVideoView.class);
    // A plain lookup, so a layout without a logo leaves mLogoView null, and onCreate then picks
    // the landscape adapter.
    target.mLogoView = source.findViewById(R.id.logo);
    view = Utils.findRequiredView(source, R.id.skip, "method 'onSkipClick'");
    skipView = view;
    // The debouncing listener ignores clicks that arrive before the current click has finished
    // dispatching on the main thread. A fast double tap therefore runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSkipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_email, "method 'onLoginClick'");
    loginEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLoginClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTermsTextView = null;
    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mVideoView = null;
    target.mLogoView = null;

    // Detaching the listeners stops these views from keeping a reference to the activity through
    // the binding.
    skipView.setOnClickListener(null);
    skipView = null;
    loginEmailView.setOnClickListener(null);
    loginEmailView = null;
  }
}
