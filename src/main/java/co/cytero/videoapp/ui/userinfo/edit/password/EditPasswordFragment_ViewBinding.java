/*
 * Binds four text views of the edit-password layout to the fragment's fields when constructed, and
 * clears them again on unbind; the constructor must run on the UI thread after the layout is
 * inflated, and unbind may be called only once.
 */
package co.cytero.videoapp.ui.userinfo.edit.password;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public final class EditPasswordFragment_ViewBinding implements Unbinder {
  private EditPasswordFragment target;

  @UiThread
  public EditPasswordFragment_ViewBinding(EditPasswordFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a TextView; the quoted field name
    // goes into that error message.
    target.mCurrentPassword = Utils.findRequiredViewAsType(source, R.id.current_password, "field 'mCurrentPassword'", TextView.class);
    target.mNewPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'mNewPassword'", TextView.class);
    target.mConfirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'mConfirmPassword'", TextView.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.error, "field 'mError'", TextView.class);
  }

  @Override
  public void unbind() {
    EditPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurrentPassword = null;
    target.mNewPassword = null;
    target.mConfirmPassword = null;
    target.mError = null;
  }
}
