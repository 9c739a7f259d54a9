/*
 * Receives a Fragment through a single callback method.
 */
package tv.belsario.ui.layoutviews;

import android.app.Fragment;

public interface FragmentCallback {
    void onFragment(Fragment fragment);
}
