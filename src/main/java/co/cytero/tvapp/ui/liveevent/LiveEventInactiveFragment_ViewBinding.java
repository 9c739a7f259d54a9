/*
 * Looks up the four views a LiveEventInactiveFragment shows by resource id inside the given root
 * view and stores them in the fragment's fields; unbind later nulls those same fields so the
 * fragment stops holding the views.
 */
package co.cytero.tvapp.ui.liveevent;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.ui.view.CyteroImageView;

import com.zinio.zinio.R;

public final class LiveEventInactiveFragment_ViewBinding implements Unbinder {
  private LiveEventInactiveFragment target;

  @UiThread
  public LiveEventInactiveFragment_ViewBinding(LiveEventInactiveFragment target, View source) {
    this.target = target;

    target.mPoster = Utils.findRequiredViewAsType(source, R.id.poster, "field 'mPoster'", CyteroImageView.class);
    target.mEventState = Utils.findRequiredViewAsType(source, R.id.event_state, "field 'mEventState'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    LiveEventInactiveFragment target = this.target;
    // A second unbind call fails fast rather than doing nothing, because the first call already
    // cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPoster = null;
    target.mEventState = null;
    target.mTitle = null;
    target.mSubtitle = null;
  }
}
