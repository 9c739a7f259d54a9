/*
 * Puts five text views of the email edit form onto an EditEmailFragment and clears them on unbind.
 * These are the current email, the new and retyped email, the password and the error text. Each
 * view is found by id under the source root and checked as a TextView. unbind nulls the same
 * fields and can run once.
 */
package co.cytero.videoapp.ui.userinfo.edit.email;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public final class EditEmailFragment_ViewBinding implements Unbinder {
  private EditEmailFragment target;

  @UiThread
  public EditEmailFragment_ViewBinding(EditEmailFragment target, View source) {
    this.target = target;

    target.mCurrenEmail = Utils.findRequiredViewAsType(source, R.id.current_email, "field 'mCurrenEmail'", TextView.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", TextView.class);
    target.mRetypeEmail = Utils.findRequiredViewAsType(source, R.id.retype_email, "field 'mRetypeEmail'", TextView.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", TextView.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.error, "field 'mError'", TextView.class);
  }

  @Override
  public void unbind() {
    EditEmailFragment target = this.target;
    // target is cleared before the fields, so any repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurrenEmail = null;
    target.mEmail = null;
    target.mRetypeEmail = null;
    target.mPassword = null;
    target.mError = null;
  }
}
