/*
 * Looks up the email and password fields for a BaseAuthFragment after the parent binding runs. On
 * unbind it nulls them before the parent clears its own fields, and a second unbind throws.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class BaseAuthFragment_ViewBinding extends BaseInputFragment_ViewBinding {
  private BaseAuthFragment target;

  @UiThread
  public BaseAuthFragment_ViewBinding(BaseAuthFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", EditText.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", EditText.class);
  }

  @Override
  public void unbind() {
    BaseAuthFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailView = null;
    target.mPasswordView = null;

    super.unbind();
  }
}
