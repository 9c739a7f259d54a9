/*
 * Binds the user-info fragment's four text views and its skip button to the fragment's fields on
 * construction, and sets those fields back to null on unbind so the fragment keeps no stale views.
 */
package co.cytero.videoapp.ui.userinfo.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroButton;

public final class UserInfoFragment_ViewBinding implements Unbinder {
  private UserInfoFragment target;

  @UiThread
  public UserInfoFragment_ViewBinding(UserInfoFragment target, View source) {
    this.target = target;

    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mDateOfBirthday = Utils.findRequiredViewAsType(source, R.id.birth_date, "field 'mDateOfBirthday'", TextView.class);
    target.mGender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGender'", TextView.class);
    // The skip button must be a CyteroButton; a view of another type under that id makes this
    // lookup throw.
    target.mSkip = Utils.findRequiredViewAsType(source, R.id.btn_skip, "field 'mSkip'", CyteroButton.class);
  }

  @Override
  public void unbind() {
    UserInfoFragment target = this.target;
    // A second unbind fails here, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmail = null;
    target.mName = null;
    target.mDateOfBirthday = null;
    target.mGender = null;
    target.mSkip = null;
  }
}
