/*
 * Attaches a click listener to the close button that calls onCloseClicked, and removes the
 * listener on unbind.
 */
package co.cytero.videoapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zinio.zinio.R;

public class InfoActivity_ViewBinding implements Unbinder {
  private InfoActivity target;

  /**
   * Kept so unbind can detach the listener from the same view.
   */
  private View btnCloseView;

  @UiThread
  public InfoActivity_ViewBinding(InfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InfoActivity_ViewBinding(final InfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseClicked'");
    btnCloseView = view;
    // DebouncingOnClickListener ignores a second click until the main thread has handled the
    // first, so rapid taps call onCloseClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching first stops the listener from calling into a cleared target.
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
