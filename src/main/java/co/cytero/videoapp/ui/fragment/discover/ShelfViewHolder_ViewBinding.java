/*
 * Finds the shelf's title row, title, more icon, video list, both arrow buttons, and the progress
 * and empty views in the shelf's root view. It assigns them to the holder's fields and clears them
 * on unbind. Typed lookups check each view's class, and a missing id fails the lookup with the
 * field named in the error.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class ShelfViewHolder_ViewBinding implements Unbinder {
  private ShelfViewHolder target;

  @UiThread
  public ShelfViewHolder_ViewBinding(ShelfViewHolder target, View source) {
    this.target = target;

    target.titleContainer = Utils.findRequiredView(source, R.id.channel_title_container, "field 'titleContainer'");
    target.title = Utils.findRequiredViewAsType(source, R.id.channel_title, "field 'title'", TextView.class);
    target.moreIcon = Utils.findRequiredView(source, R.id.ic_more, "field 'moreIcon'");
    target.videos = Utils.findRequiredViewAsType(source, R.id.videos, "field 'videos'", RecyclerView.class);
    // Both arrows are fetched as ImageButton, so the layout must use that class or a subclass for
    // these ids.
    target.leftScroll = Utils.findRequiredViewAsType(source, R.id.scroll_left, "field 'leftScroll'", ImageButton.class);
    target.rightScroll = Utils.findRequiredViewAsType(source, R.id.scroll_right, "field 'rightScroll'", ImageButton.class);
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ShelfViewHolder target = this.target;
    // unbind can run only once: after the first call the target is gone, and another call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleContainer = null;
    target.title = null;
    target.moreIcon = null;
    target.videos = null;
    target.leftScroll = null;
    target.rightScroll = null;
    target.progress = null;
    target.empty = null;
  }
}
