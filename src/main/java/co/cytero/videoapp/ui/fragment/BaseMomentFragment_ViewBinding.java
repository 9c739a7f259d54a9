/*
 * Binds BaseMomentFragment's moment preview image and progress shadow, and clears both on unbind.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class BaseMomentFragment_ViewBinding implements Unbinder {
  private BaseMomentFragment target;

  @UiThread
  public BaseMomentFragment_ViewBinding(BaseMomentFragment target, View source) {
    this.target = target;

    target.mMomentPreview = Utils.findRequiredViewAsType(source, R.id.moment_preview, "field 'mMomentPreview'", ImageView.class);
    // Each lookup throws if its view is missing from the layout.
    target.mProgressShadow = Utils.findRequiredView(source, R.id.progress_shadow, "field 'mProgressShadow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseMomentFragment target = this.target;
    // The target is dropped before the fields are cleared, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMomentPreview = null;
    target.mProgressShadow = null;
  }
}
