/*
 * Puts five views of a LiveEventInactiveFragment layout into the fragment's fields, and later
 * clears them. The constructor looks up each view by id under the source root and stores it
 * straight on the fragment. unbind nulls the same five fields, and it can run only once per
 * binding because it drops its own reference to the fragment first.
 */
package co.cytero.videoapp.ui.liveevent.inactive;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroImageView;

public final class LiveEventInactiveFragment_ViewBinding implements Unbinder {
  private LiveEventInactiveFragment target;

  @UiThread
  public LiveEventInactiveFragment_ViewBinding(LiveEventInactiveFragment target,
      View source) {
    this.target = target;

    target.mPoster = Utils.findRequiredViewAsType(source, R.id.poster, "field 'mPoster'", CyteroImageView.class);
    target.mEventState = Utils.findRequiredViewAsType(source, R.id.event_state, "field 'mEventState'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    // The fake action bar is bound as a plain View, so only its presence is checked, not its type.
    target.mLandFakeActionBar = Utils.findRequiredView(source, R.id.fake_action_bar, "field 'mLandFakeActionBar'");
  }

  @Override
  public void unbind() {
    LiveEventInactiveFragment target = this.target;
    // A second call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPoster = null;
    target.mEventState = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mLandFakeActionBar = null;
  }
}
