/*
 * Looks up the three ChannelViewHolder views by id and assigns them to its fields, then clears
 * them again on unbind. Each lookup throws IllegalStateException naming the field when the id is
 * missing from the item layout. For thumbnail and title it also throws when the found view has
 * another type.
 */
package co.cytero.videoapp.ui.fragment.directory;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroImageView;

public class ChannelViewHolder_ViewBinding implements Unbinder {
  private ChannelViewHolder target;

  @UiThread
  public ChannelViewHolder_ViewBinding(ChannelViewHolder target, View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", CyteroImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.container = Utils.findRequiredView(source, R.id.item_container, "field 'container'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelViewHolder target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.title = null;
    target.container = null;
  }
}
