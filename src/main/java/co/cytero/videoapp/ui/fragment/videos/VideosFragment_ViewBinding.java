/*
 * Binds VideosFragment's views from an inflated layout and wires two click handlers, then undoes
 * it all in unbind. The constructor looks up each view by id and assigns it to the fragment's
 * field. It also keeps the two clicked views in its own fields so unbind can detach their
 * listeners. unbind must be called at most once; a second call throws.
 */
package co.cytero.videoapp.ui.fragment.videos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.WheelListView;

public class VideosFragment_ViewBinding implements Unbinder {
  private VideosFragment target;

  private View view2131362553;

  private View view2131361899;

  @UiThread
  public VideosFragment_ViewBinding(final VideosFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'mEmptyView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.progress, "field 'mLoadingView'");
    // The moments wheel is optional: findOptionalViewAsType leaves the field null when the layout
    // has no R.id.moments_wheel, so fragment code must null-check it. Each findRequired* lookup
    // instead throws IllegalStateException naming the field.
    target.mMomentsWheel = Utils.findOptionalViewAsType(source, R.id.moments_wheel, "field 'mMomentsWheel'", WheelListView.class);
    target.mMomentsEmptyView = Utils.findRequiredView(source, R.id.no_moments, "field 'mMomentsEmptyView'");
    view = Utils.findRequiredView(source, R.id.share_moment, "field 'mShareMomentButton' and method 'showShareMoment'");
    target.mShareMomentButton = view;
    view2131362553 = view;
    // DebouncingOnClickListener drops clicks that arrive before its reset is posted back to the
    // main thread, so a quick double tap calls showShareMoment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showShareMoment();
      }
    });
    // Plain findViewById, so mRightPane is null without any exception when the layout lacks
    // R.id.right_pane.
    target.mRightPane = source.findViewById(R.id.right_pane);
    // The add-moment button is not stored on the fragment; only this binding keeps it, to clear
    // its listener later.
    view = Utils.findRequiredView(source, R.id.btn_add_moment, "method 'showAddMoment'");
    view2131361899 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAddMoment();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideosFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes the guard above reject any later unbind call.
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mLoadingView = null;
    target.mMomentsWheel = null;
    target.mMomentsEmptyView = null;
    target.mShareMomentButton = null;
    target.mRightPane = null;

    // The anonymous listeners hold the fragment, so they are removed; leaving them would keep the
    // fragment reachable from views that outlive the binding.
    view2131362553.setOnClickListener(null);
    view2131362553 = null;
    view2131361899.setOnClickListener(null);
    view2131361899 = null;
  }
}
