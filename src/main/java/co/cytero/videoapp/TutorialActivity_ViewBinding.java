/*
 * Binds TutorialActivity's views with ButterKnife. The constructor finds the page flipper and the
 * next and skip buttons, and wires the buttons to showNextPage and skipTutorial through debouncing
 * listeners. unbind clears the activity's field and removes both listeners, and it can succeed
 * only once.
 */
package co.cytero.videoapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorialActivity_ViewBinding implements Unbinder {
  private TutorialActivity target;

  private View view2131362401;

  private View view2131362562;

  @UiThread
  public TutorialActivity_ViewBinding(TutorialActivity target) {
    // Without an explicit root, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TutorialActivity_ViewBinding(final TutorialActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when the view is missing from the layout, naming the field or
    // method in the message.
    target.mPagesView = Utils.findRequiredViewAsType(source, R.id.pages, "field 'mPagesView'", ViewFlipper.class);
    view = Utils.findRequiredView(source, R.id.next_page, "method 'showNextPage'");
    view2131362401 = view;
    // The debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showNextPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip, "method 'skipTutorial'");
    view2131362562 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipTutorial();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPagesView = null;

    // The listeners are detached and the view references dropped, so this binding keeps no views
    // after unbinding.
    view2131362401.setOnClickListener(null);
    view2131362401 = null;
    view2131362562.setOnClickListener(null);
    view2131362562 = null;
  }
}
