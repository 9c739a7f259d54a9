/*
 * Wires LeftMenuFragment's views and click handlers. The constructor looks up each required view
 * in the root and stores views that have a field in the fragment. It attaches debouncing click
 * listeners that call onSignOut, onProfileClicked, onSettingsClick and onTutorialClick. The four
 * clickable views are also kept here, including btn_settings and btn_tutorial, which have no
 * fragment field, so that unbind can remove their listeners. unbind clears the fragment's fields
 * and may run only once.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class LeftMenuFragment_ViewBinding implements Unbinder {
  private LeftMenuFragment target;

  private View signOutView;

  private View profileView;

  private View settingsView;

  private View tutorialView;

  @UiThread
  public LeftMenuFragment_ViewBinding(final LeftMenuFragment target, View source) {
    this.target = target;

    View view;
    // This view is both a field and a click target, so it is looked up once, cast, and kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btn_sign_up_out, "field 'mSignUpOutButton' and method 'onSignOut'");
    target.mSignUpOutButton = Utils.castView(view, R.id.btn_sign_up_out, "field 'mSignUpOutButton'", Button.class);
    signOutView = view;
    // target is final so that the anonymous listener can call the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignOut();
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "field 'mEmailView' and method 'onProfileClicked'");
    target.mEmailView = Utils.castView(view, R.id.email, "field 'mEmailView'", TextView.class);
    profileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileClicked();
      }
    });
    // Views without a click handler are only looked up and assigned.
    target.mLogoImage = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogoImage'", ImageView.class);
    target.mContainerView = Utils.findRequiredViewAsType(source, R.id.menu_container, "field 'mContainerView'", LinearLayout.class);
    target.mLeftMenuItemsContainerView = Utils.findRequiredViewAsType(source, R.id.left_menu_items_container, "field 'mLeftMenuItemsContainerView'", LinearLayout.class);
    target.mCyteroLogo = Utils.findRequiredView(source, R.id.cytero_logo, "field 'mCyteroLogo'");
    target.mVersionView = Utils.findRequiredViewAsType(source, R.id.version, "field 'mVersionView'", TextView.class);
    // btn_settings has no fragment field, so only its view is kept, for removing the listener.
    view = Utils.findRequiredView(source, R.id.btn_settings, "method 'onSettingsClick'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_tutorial, "method 'onTutorialClick'");
    tutorialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorialClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LeftMenuFragment target = this.target;
    // A second call throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSignUpOutButton = null;
    target.mEmailView = null;
    target.mLogoImage = null;
    target.mContainerView = null;
    target.mLeftMenuItemsContainerView = null;
    target.mCyteroLogo = null;
    target.mVersionView = null;

    // Removing the listeners drops the references they hold to the fragment.
    signOutView.setOnClickListener(null);
    signOutView = null;
    profileView.setOnClickListener(null);
    profileView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    tutorialView.setOnClickListener(null);
    tutorialView = null;
  }
}
