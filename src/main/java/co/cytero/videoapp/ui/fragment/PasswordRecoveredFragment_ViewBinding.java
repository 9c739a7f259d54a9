/*
 * Connects the log-in button of a PasswordRecoveredFragment layout to the fragment's
 * onBackPressed. The constructor finds R.id.btn_sync_now in the source view and installs a
 * debouncing click listener that calls back into the target. unbind later drops the target and
 * removes that listener.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

/**
 * Binds the log-in button of PasswordRecoveredFragment to onBackPressed; unbind may be called once
 * only.
 */
public class PasswordRecoveredFragment_ViewBinding implements Unbinder {
  private PasswordRecoveredFragment target;

  private View view2131361900;

  @UiThread
  public PasswordRecoveredFragment_ViewBinding(final PasswordRecoveredFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_sync_now, "method 'onBackPressed'");
    view2131361900 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener drops the anonymous listener's reference to the fragment, which the
    // button would otherwise keep alive.
    view2131361900.setOnClickListener(null);
    view2131361900 = null;
  }
}
