/*
 * Adds EmailLoginFragment's login button and forgot-password link to the bindings of
 * BaseAuthFragment_ViewBinding. On unbind it removes them before the base bindings.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class EmailLoginFragment_ViewBinding extends BaseAuthFragment_ViewBinding {
  private EmailLoginFragment target;

  private View view2131361904;

  private View view2131362163;

  @UiThread
  public EmailLoginFragment_ViewBinding(final EmailLoginFragment target, View source) {
    // The base class binds its own fields first, before these lookups.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mLoginButton' and method 'onLoginClick'");
    // One lookup serves both the field and the click listener; the cast throws if the view is not
    // a Button.
    target.mLoginButton = Utils.castView(view, R.id.btn_login, "field 'mLoginButton'", Button.class);
    view2131361904 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'onForgotPassword'");
    view2131362163 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPassword();
      }
    });
  }

  @Override
  public void unbind() {
    EmailLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginButton = null;

    view2131361904.setOnClickListener(null);
    view2131361904 = null;
    view2131362163.setOnClickListener(null);
    view2131362163 = null;

    // Runs last, so the base fields are cleared after this class's own. The null check above makes
    // a repeat call throw before it reaches this line.
    super.unbind();
  }
}
