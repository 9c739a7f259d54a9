/*
 * Binds the activity's progress overlay view from its window decor view and clears the field on
 * unbind.
 */
package co.cytero.videoapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zinio.zinio.R;

public class EmailAuthActivity_ViewBinding implements Unbinder {
  private EmailAuthActivity target;

  @UiThread
  public EmailAuthActivity_ViewBinding(EmailAuthActivity target) {
    // The one-argument form searches the whole window, so it must run after setContentView has
    // added the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailAuthActivity_ViewBinding(EmailAuthActivity target, View source) {
    this.target = target;

    target.mProgressShadow = Utils.findRequiredView(source, R.id.progress_shadow, "field 'mProgressShadow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailAuthActivity target = this.target;
    // A second unbind throws, since the first already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressShadow = null;
  }
}
