/*
 * Binds InfoItemView's title and description fields to child views found by id, and clears them on
 * unbind. The one-argument constructor searches the view's own hierarchy.
 */
package co.cytero.videoapp.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class InfoItemView_ViewBinding implements Unbinder {
  private InfoItemView target;

  @UiThread
  public InfoItemView_ViewBinding(InfoItemView target) {
    this(target, target);
  }

  @UiThread
  public InfoItemView_ViewBinding(InfoItemView target, View source) {
    this.target = target;

    // The required lookups throw if a view is missing or of the wrong type; the strings name the
    // field in that error.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoItemView target = this.target;
    // A second unbind fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mDescriptionView = null;
  }
}
