/*
 * Links the fragment's four view fields to views found by id in the inflated layout and clears
 * them again on unbind. Each lookup is required, so a layout missing any of these ids fails at
 * bind time with an exception naming the field.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.TabSelector;

public class DiscoverFragment_ViewBinding implements Unbinder {
  private DiscoverFragment target;

  @UiThread
  public DiscoverFragment_ViewBinding(DiscoverFragment target, View source) {
    this.target = target;

    target.mCategoriesTabView = Utils.findRequiredViewAsType(source, R.id.categories_tabs, "field 'mCategoriesTabView'", TabSelector.class);
    target.mLandFakeActionBar = Utils.findRequiredView(source, R.id.fake_action_bar, "field 'mLandFakeActionBar'");
    target.mLoadingProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mLoadingProgressView'");
    target.mVideosSuperview = Utils.findRequiredViewAsType(source, R.id.videos_superview, "field 'mVideosSuperview'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws; DiscoverFragment unbinds once
    // per view in onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategoriesTabView = null;
    target.mLandFakeActionBar = null;
    target.mLoadingProgressView = null;
    target.mVideosSuperview = null;
  }
}
