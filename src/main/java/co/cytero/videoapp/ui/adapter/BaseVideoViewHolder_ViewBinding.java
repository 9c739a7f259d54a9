/*
 * Looks up the thumbnail and title views of a BaseVideoViewHolder by id when constructed, and
 * unbind clears them again.
 */
package co.cytero.videoapp.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroImageView;

public class BaseVideoViewHolder_ViewBinding implements Unbinder {
  private BaseVideoViewHolder target;

  @UiThread
  public BaseVideoViewHolder_ViewBinding(BaseVideoViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so an absent id or a view of the wrong type fails at bind time with
    // the field named in the message.
    target.mThumbView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'mThumbView'", CyteroImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseVideoViewHolder target = this.target;
    // A second unbind throws, since target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumbView = null;
    target.mTitleView = null;
  }
}
