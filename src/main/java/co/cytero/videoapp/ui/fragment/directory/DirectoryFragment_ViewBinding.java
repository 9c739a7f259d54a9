/*
 * Assigns DirectoryFragment's grid, progress view and fake action bar from its inflated layout by
 * id, and nulls them again on unbind. A missing id, or a channels_grid view that is not a
 * RecyclerView, throws IllegalStateException naming the field.
 */
package co.cytero.videoapp.ui.fragment.directory;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class DirectoryFragment_ViewBinding implements Unbinder {
  private DirectoryFragment target;

  @UiThread
  public DirectoryFragment_ViewBinding(DirectoryFragment target, View source) {
    this.target = target;

    target.mChannelsGrid = Utils.findRequiredViewAsType(source, R.id.channels_grid, "field 'mChannelsGrid'", RecyclerView.class);
    target.mLoadingProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mLoadingProgressView'");
    target.mLandFakeActionBar = Utils.findRequiredView(source, R.id.fake_action_bar, "field 'mLandFakeActionBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DirectoryFragment target = this.target;
    // Unbinding twice throws, so DirectoryFragment must unbind exactly once per bound view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChannelsGrid = null;
    target.mLoadingProgressView = null;
    target.mLandFakeActionBar = null;
  }
}
