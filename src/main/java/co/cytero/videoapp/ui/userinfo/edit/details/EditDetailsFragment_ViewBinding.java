/*
 * Puts the six views of the profile details edit form onto an EditDetailsFragment and clears them
 * on unbind. These are the name, gender and birth date fields and an error text. Lookups go by id
 * under the source root and write straight into the fragment's fields. unbind nulls those fields
 * and refuses a second call.
 */
package co.cytero.videoapp.ui.userinfo.edit.details;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public final class EditDetailsFragment_ViewBinding implements Unbinder {
  private EditDetailsFragment target;

  @UiThread
  public EditDetailsFragment_ViewBinding(EditDetailsFragment target, View source) {
    this.target = target;

    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'mFirstName'", TextView.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'mLastName'", TextView.class);
    target.mGender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGender'", TextView.class);
    // The gender spinner is bound next to the gender text view under its own id, and its type is
    // checked as AppCompatSpinner.
    target.mGenderSpinner = Utils.findRequiredViewAsType(source, R.id.gender_spinner, "field 'mGenderSpinner'", AppCompatSpinner.class);
    target.mBirthDate = Utils.findRequiredViewAsType(source, R.id.birth_date, "field 'mBirthDate'", TextView.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.error, "field 'mError'", TextView.class);
  }

  @Override
  public void unbind() {
    EditDetailsFragment target = this.target;
    // Throws if unbind already ran, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFirstName = null;
    target.mLastName = null;
    target.mGender = null;
    target.mGenderSpinner = null;
    target.mBirthDate = null;
    target.mError = null;
  }
}
