/*
 * Looks up the featured block's container, pager, page indicator and two arrow views in the given
 * root view and stores them in the holder's fields, then nulls them on unbind. The pager and
 * indicator lookups check the view's class, and any missing id fails with the named field in the
 * message. Unlike the featured page binding, this class has no parent binding to release.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

import com.viewpagerindicator.CirclePageIndicator;

public class FeaturedViewHolder_ViewBinding implements Unbinder {
  private FeaturedViewHolder target;

  @UiThread
  public FeaturedViewHolder_ViewBinding(FeaturedViewHolder target, View source) {
    this.target = target;

    target.container = Utils.findRequiredView(source, R.id.featured_container, "field 'container'");
    target.pager = Utils.findRequiredViewAsType(source, R.id.featured_videos, "field 'pager'", ViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.featured_count, "field 'pageIndicator'", CirclePageIndicator.class);
    target.scrollLeftView = Utils.findRequiredView(source, R.id.scroll_left, "field 'scrollLeftView'");
    target.scrollRightView = Utils.findRequiredView(source, R.id.scroll_right, "field 'scrollRightView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeaturedViewHolder target = this.target;
    // unbind can run only once: the target reference is cleared first, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.pager = null;
    target.pageIndicator = null;
    target.scrollLeftView = null;
    target.scrollRightView = null;
  }
}
