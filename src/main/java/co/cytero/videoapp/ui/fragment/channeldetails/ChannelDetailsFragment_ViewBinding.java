/*
 * Connects ChannelDetailsFragment to its inflated layout for ButterKnife. The constructor finds
 * each required view by id, stores it in the matching fragment field and puts a debouncing click
 * listener on the share view that calls onShareClick. unbind reverses this by nulling every field
 * and detaching the listener. The target is cleared first, so a second unbind throws
 * IllegalStateException.
 */
package co.cytero.videoapp.ui.fragment.channeldetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroImageView;

public class ChannelDetailsFragment_ViewBinding implements Unbinder {
  private ChannelDetailsFragment target;

  /**
   * Keeps the share view only so unbind can remove its click listener.
   */
  private View view2131362552;

  @UiThread
  public ChannelDetailsFragment_ViewBinding(final ChannelDetailsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout, and the typed ones also throw if
    // the view has another type; the quoted text names the field in that error.
    target.mTitleContainer = Utils.findRequiredView(source, R.id.channel_title_container, "field 'mTitleContainer'");
    target.mVideosGrid = Utils.findRequiredViewAsType(source, R.id.grid, "field 'mVideosGrid'", RecyclerView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mThumbView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'mThumbView'", ImageView.class);
    target.mArtworkView = Utils.findRequiredViewAsType(source, R.id.artwork, "field 'mArtworkView'", CyteroImageView.class);
    target.mLoadingProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mLoadingProgressView'");
    target.mLandFakeActionBar = Utils.findRequiredView(source, R.id.fake_action_bar, "field 'mLandFakeActionBar'");
    view = Utils.findRequiredView(source, R.id.share, "method 'onShareClick'");
    view2131362552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleContainer = null;
    target.mVideosGrid = null;
    target.mTitleView = null;
    target.mThumbView = null;
    target.mArtworkView = null;
    target.mLoadingProgressView = null;
    target.mLandFakeActionBar = null;

    view2131362552.setOnClickListener(null);
    view2131362552 = null;
  }
}
