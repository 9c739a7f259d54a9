/*
 * Binds BaseInputFragment's error view and back button from a root view, and undoes both in
 * unbind.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class BaseInputFragment_ViewBinding implements Unbinder {
  private BaseInputFragment target;

  private View view2131361900;

  @UiThread
  public BaseInputFragment_ViewBinding(final BaseInputFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks a TextView with this id, naming the field in the message.
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error, "field 'mErrorView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackButtonClick'");
    view2131361900 = view;
    // The debouncing listener drops rapid repeat clicks before it calls onBackButtonClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseInputFragment target = this.target;
    // target is cleared right after this check, so a second unbind throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorView = null;

    view2131361900.setOnClickListener(null);
    view2131361900 = null;
  }
}
