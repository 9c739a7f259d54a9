/*
 * A RelativeLayout that holds only an indeterminate ProgressBar, centred within itself.
 */
package com.valbedex.arnage.common;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressView extends RelativeLayout {

  ProgressBar mProgressBar;

  public ProgressView(Context context) {
    super (context);

    mProgressBar = new ProgressBar (context);
    mProgressBar.setIndeterminate (true);

    // Wrap-content size with CENTER_IN_PARENT keeps the bar at its natural size in the middle,
    // however large the layout is.
    LayoutParams lp = new LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.addRule (RelativeLayout.CENTER_IN_PARENT);

    addView (mProgressBar, lp);
  }
}
