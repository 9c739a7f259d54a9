/*
 * Binds a playlist view holder's thumbnail and title fields to views found in its item view, and
 * nulls them again on unbind.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroImageView;

public class PlaylistViewHolder_ViewBinding implements Unbinder {
  private PlaylistViewHolder target;

  @UiThread
  public PlaylistViewHolder_ViewBinding(PlaylistViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name is used in that error.
    target.thumb = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumb'", CyteroImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistViewHolder target = this.target;
    // Because target is nulled on the first unbind, a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumb = null;
    target.title = null;
  }
}
