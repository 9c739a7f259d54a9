/*
 * Binds MainActivity's view fields to views found by id and clears them again on unbind. The
 * constructor looks up seven required views under a root view, and unbind nulls the same seven
 * fields and drops its activity reference, so it can succeed only once.
 */
package co.cytero.videoapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no root given, the window's decor view is searched, which holds the activity's whole
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredView fails when the id is absent; the quoted string names the field in that
    // error.
    target.contentView = Utils.findRequiredView(source, R.id.content, "field 'contentView'");
    target.mOverlayContainer = Utils.findRequiredView(source, R.id.fragment_container, "field 'mOverlayContainer'");
    target.mSearchContainer = Utils.findRequiredView(source, R.id.search, "field 'mSearchContainer'");
    target.mShadeView = Utils.findRequiredView(source, R.id.shade, "field 'mShadeView'");
    target.mVideosContainer = Utils.findRequiredView(source, R.id.videos, "field 'mVideosContainer'");
    target.actionBarPortraitContainer = Utils.findRequiredView(source, R.id.ab_port, "field 'actionBarPortraitContainer'");
    target.actionBarLandscapeContainer = Utils.findRequiredView(source, R.id.ab_land, "field 'actionBarLandscapeContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
    target.mOverlayContainer = null;
    target.mSearchContainer = null;
    target.mShadeView = null;
    target.mVideosContainer = null;
    target.actionBarPortraitContainer = null;
    target.actionBarLandscapeContainer = null;
  }
}
