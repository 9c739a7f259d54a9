/*
 * Binds four extra SignUpFragment views by id, on top of the base auth binding. Each is required,
 * so a missing id throws with the field name. unbind nulls them and then lets the base clear its
 * own; a second call throws.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class SignUpFragment_ViewBinding extends BaseAuthFragment_ViewBinding {
  private SignUpFragment target;

  @UiThread
  public SignUpFragment_ViewBinding(SignUpFragment target, View source) {
    super(target, source);
    this.target = target;

    // No click handlers are bound here; the sign-up button's listener is set in setupEvents.
    target.mAdditionalMessageView = Utils.findRequiredViewAsType(source, R.id.additional_message, "field 'mAdditionalMessageView'", TextView.class);
    target.mConfirmPasswordView = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'mConfirmPasswordView'", EditText.class);
    target.mHaveAnAccountView = Utils.findRequiredViewAsType(source, R.id.have_an_account, "field 'mHaveAnAccountView'", TextView.class);
    target.mSignupButton = Utils.findRequiredViewAsType(source, R.id.btn_signup, "field 'mSignupButton'", Button.class);
  }

  @Override
  public void unbind() {
    SignUpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdditionalMessageView = null;
    target.mConfirmPasswordView = null;
    target.mHaveAnAccountView = null;
    target.mSignupButton = null;

    super.unbind();
  }
}
