/*
 * Wires the featured page holder's fields to views found by id in a page's root view, on top of
 * the base thumbnail bindings set up by the parent constructor. It clears them again on unbind.
 * Every lookup is a required one, so a layout missing any of these ids fails at bind time, with
 * the quoted field name in the error.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.util.BaseThumbViewHolder_ViewBinding;

public class FeaturedVideoHolder_ViewBinding extends BaseThumbViewHolder_ViewBinding {
  private FeaturedVideoHolder target;

  @UiThread
  public FeaturedVideoHolder_ViewBinding(FeaturedVideoHolder target, View source) {
    super(target, source);

    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.timeAgo = Utils.findRequiredViewAsType(source, R.id.time_ago, "field 'timeAgo'", TextView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'playButton'", ImageView.class);
    target.videoInfo = Utils.findRequiredView(source, R.id.info, "field 'videoInfo'");
    target.videoInfoIcon = Utils.findRequiredView(source, R.id.info_icon, "field 'videoInfoIcon'");
  }

  @Override
  public void unbind() {
    FeaturedVideoHolder target = this.target;
    // A second unbind throws instead of passing silently, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.timeAgo = null;
    target.playButton = null;
    target.videoInfo = null;
    target.videoInfoIcon = null;

    // The parent's bindings are released only after this class's own fields are cleared.
    super.unbind();
  }
}
