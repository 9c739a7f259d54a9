/*
 * Binds the reset-password fragment's email field and submit button on top of the base input
 * bindings. Submit clicks are routed to onSubmit, and unbind undoes all of it.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class ResetPasswordFragment_ViewBinding extends BaseInputFragment_ViewBinding {
  private ResetPasswordFragment target;

  private View view2131361917;

  @UiThread
  public ResetPasswordFragment_ViewBinding(final ResetPasswordFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if the layout lacks this view or it has another type.
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'mSubmitButton' and method 'onSubmit'");
    target.mSubmitButton = Utils.castView(view, R.id.btn_submit, "field 'mSubmitButton'", Button.class);
    // Kept so unbind can remove the click listener, which holds the fragment.
    view2131361917 = view;
    // The debouncing listener drops clicks that arrive in quick succession, limiting duplicate
    // reset requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    ResetPasswordFragment target = this.target;
    // A second unbind fails here rather than touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailView = null;
    target.mSubmitButton = null;

    view2131361917.setOnClickListener(null);
    view2131361917 = null;

    // Base bindings are released after this class's own.
    super.unbind();
  }
}
