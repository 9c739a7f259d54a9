/*
 * Puts ten views of the live event info layout into fields of a LiveEventInfoFragment, and clears
 * them again. The constructor finds each view by id under the source root, checks its type where a
 * concrete class is given, and writes it straight into the fragment. unbind later sets the same
 * ten fields to null. The binding holds the fragment only until unbind, so a second unbind throws
 * instead of clearing twice.
 */
package co.cytero.videoapp.ui.liveevent.info;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.ImageCheckButton;
import co.cytero.videoapp.ui.view.InfoItemView;
import co.cytero.videoapp.ui.view.CyteroTextView;

import com.facebook.drawee.view.SimpleDraweeView;

public final class LiveEventInfoFragment_ViewBinding implements Unbinder {
  private LiveEventInfoFragment target;

  @UiThread
  public LiveEventInfoFragment_ViewBinding(LiveEventInfoFragment target,
      View source) {
    this.target = target;

    // Each lookup searches under source, and findRequiredViewAsType fails with the quoted field
    // name if the id is missing or the view has another type.
    target.mThumbnailView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'mThumbnailView'", SimpleDraweeView.class);
    target.mVideoTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mVideoTitleView'", TextView.class);
    target.mTimeAgoView = Utils.findRequiredViewAsType(source, R.id.time_ago, "field 'mTimeAgoView'", TextView.class);
    target.mRateUpView = Utils.findRequiredViewAsType(source, R.id.rate_up, "field 'mRateUpView'", ImageCheckButton.class);
    target.mRateDownView = Utils.findRequiredViewAsType(source, R.id.rate_down, "field 'mRateDownView'", ImageCheckButton.class);
    target.mAboutView = Utils.findRequiredViewAsType(source, R.id.about, "field 'mAboutView'", InfoItemView.class);
    target.mLandFakeActionBar = Utils.findRequiredView(source, R.id.fake_action_bar, "field 'mLandFakeActionBar'");
    // The fake action bar and the progress view are kept as plain View, so only their presence is
    // checked.
    target.mProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mLiveStatus = Utils.findRequiredViewAsType(source, R.id.live_status, "field 'mLiveStatus'", CyteroTextView.class);
    target.mBtnPlay = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'mBtnPlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    LiveEventInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumbnailView = null;
    target.mVideoTitleView = null;
    target.mTimeAgoView = null;
    target.mRateUpView = null;
    target.mRateDownView = null;
    target.mAboutView = null;
    target.mLandFakeActionBar = null;
    target.mProgressView = null;
    target.mLiveStatus = null;
    target.mBtnPlay = null;
  }
}
