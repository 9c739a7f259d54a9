/*
 * ButterKnife binding that finds the thumbnail in the given source view, stores it in the holder's
 * thumb field, and clears that field on unbind.
 */
package co.cytero.videoapp.ui.util;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class BaseThumbViewHolder_ViewBinding implements Unbinder {
  private BaseThumbViewHolder target;

  @UiThread
  public BaseThumbViewHolder_ViewBinding(BaseThumbViewHolder target, View source) {
    this.target = target;

    target.thumb = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumb'", SimpleDraweeView.class);
  }

  /**
   * Subclass bindings that override unbind must call this one so the thumb field is cleared as
   * well.
   */
  @Override
  @CallSuper
  public void unbind() {
    BaseThumbViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumb = null;
  }
}
