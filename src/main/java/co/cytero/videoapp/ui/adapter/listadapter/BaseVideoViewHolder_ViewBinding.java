/*
 * Looks up the holder's thumbnail and title views in the item view and stores them in its fields,
 * then nulls them again on unbind. findRequiredViewAsType fails at bind time if either id is
 * missing or has the wrong view type.
 */
package co.cytero.videoapp.ui.adapter.listadapter;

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

    target.mThumbView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'mThumbView'", CyteroImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseVideoViewHolder target = this.target;
    // A second unbind throws instead of doing nothing, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumbView = null;
    target.mTitleView = null;
  }
}
