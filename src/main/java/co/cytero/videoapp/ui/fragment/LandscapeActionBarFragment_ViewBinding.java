/*
 * Binds LandscapeActionBarFragment's three views. The constructor looks up each id in the given
 * root view and stores the result in the fragment's field, and unbind sets those fields back to
 * null. Each lookup is required, so a missing id, or a view of the wrong type, fails with the
 * field description passed in.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class LandscapeActionBarFragment_ViewBinding implements Unbinder {
  private LandscapeActionBarFragment target;

  @UiThread
  public LandscapeActionBarFragment_ViewBinding(LandscapeActionBarFragment target, View source) {
    this.target = target;

    target.mPlayerSettings = Utils.findRequiredViewAsType(source, R.id.btn_player_settings, "field 'mPlayerSettings'", ImageButton.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mToolbarGradient = Utils.findRequiredView(source, R.id.playback_toolbar_gradient, "field 'mToolbarGradient'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LandscapeActionBarFragment target = this.target;
    // unbind works only once, because the first call nulls target and a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayerSettings = null;
    target.mTitle = null;
    target.mToolbarGradient = null;
  }
}
