/*
 * Keeps an activity's content view as tall as the visible window area, so it shrinks when the soft
 * keyboard covers part of the screen. The private constructor hooks a global layout listener on
 * the first child of the content frame; each layout pass recomputes the visible height and resizes
 * the child only when that height changed.
 */
package co.cytero.videoapp.ui.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

  // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

  private View mChildOfContent;
  private int usableHeightPrevious;
  private FrameLayout.LayoutParams frameLayoutParams;

  public static void assistActivity(Activity activity) {
    new AndroidBug5497Workaround(activity);
  }

  private AndroidBug5497Workaround(Activity activity) {
    FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
    mChildOfContent = content.getChildAt(0);
    mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        possiblyResizeChildOfContent();
      }
    });
    frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
  }

  private void possiblyResizeChildOfContent() {
    int usableHeightNow = computeUsableHeight();
    // usableHeightPrevious starts at 0, so the first non-zero height is applied; after that the
    // comparison stops requestLayout from triggering endless layout passes.
    if (usableHeightNow != usableHeightPrevious) {
      frameLayoutParams.height = usableHeightNow;
      mChildOfContent.requestLayout();
      usableHeightPrevious = usableHeightNow;
    }
  }

  private int computeUsableHeight() {
    Rect r = new Rect();
    mChildOfContent.getWindowVisibleDisplayFrame(r);
    return (r.bottom - r.top);
  }
}
