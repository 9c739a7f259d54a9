package co.cytero.videoapp.ui.fragment;

import android.content.res.Configuration;
import android.view.View;

/**
 * FragmentWithLandActionBar
 * <p/>
 * Fragment base class which includes action bar visible only in landscape orientation.
 * Use {@link #getLandActionBarView()} and {@link #updateLandActionBarVisibility(int)} for specific
 * layout.
 */
public abstract class FragmentWithLandActionBar extends BaseOverlayFragment {

    protected abstract View getLandActionBarView();

    /**
     * Updates visibility of landscape action bar ({@link #getLandActionBarView()})
     *
     * @param currentOrientation either {@link android.content.res.Configuration#ORIENTATION_PORTRAIT}
     *                          or {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE}
     */
    protected void updateLandActionBarVisibility(int currentOrientation) {
        // Any value other than ORIENTATION_PORTRAIT, including undefined, shows the bar.
        // getLandActionBarView must return a non-null view.
        getLandActionBarView().setVisibility(
                currentOrientation == Configuration.ORIENTATION_PORTRAIT ? View.GONE : View.VISIBLE);
    }


}
