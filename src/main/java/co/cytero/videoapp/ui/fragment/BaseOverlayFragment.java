/*
 * Base for full-screen overlay fragments that check the device orientation against a subclass
 * bitmask. Once the activity is created, the host activity is taken as OverlayCallbacks. onStart
 * and each configuration change then run the check. On a mismatch they call
 * onIncompatibleOverlayOrientation on the host, which decides how to respond.
 */
package co.cytero.videoapp.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.ui.base.BaseFragment;
import co.cytero.videoapp.util.LogTags;

/**
 * BaseOverlayFragment
 * <p/>
 * Fragment base class for full-screen overlay fragments
 * with compatible orientation(s).
 */
public abstract class BaseOverlayFragment extends BaseFragment {

    protected OverlayCallbacks mOverlayCallbacks;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host does not implement OverlayCallbacks. The field is
        // cleared in onDetach, so the callback is skipped while detached.
        mOverlayCallbacks = (OverlayCallbacks) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOverlayCallbacks = null;
    }

    /**
     * @return bitmask of supported {@link Configuration} orientations
     */
    protected abstract int getAvailableOrientations();

    @Override
    public void onStart() {
        super.onStart();
        DPLog.checkpoint(LogTags.LIFECYCLE);

        int orientation = getResources().getConfiguration().orientation;
        // Runs after onActivityCreated, so the host callback is already set at the first check.
        closeIfUnavailableOrientation(orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DPLog.checkpoint(LogTags.LIFECYCLE);

        closeIfUnavailableOrientation(newConfig.orientation);
    }

    private void closeIfUnavailableOrientation(int orientation) {
        if (!isOrientationAvailable(orientation)) {
            DPLog.wt(LogTags.LIFECYCLE, "Orientation [%d] is not available for fragment [%s]",
                    orientation, DPLog.asString(this));
            if (mOverlayCallbacks != null) {
                mOverlayCallbacks.onIncompatibleOverlayOrientation();
            }
        } else {
            DPLog.dt(LogTags.LIFECYCLE, "Orientation [%d] is available for fragment [%s]",
                    orientation, DPLog.asString(this));
        }
    }

    protected boolean isOrientationAvailable(int orientation) {
        // With a mask of 3 (portrait 1 | landscape 2), both orientations pass; an undefined
        // orientation of 0 never does.
        return (orientation & getAvailableOrientations()) != 0;
    }

    // Communication between hosting Activity and overlay fragment

    public interface OverlayCallbacks {

        void onIncompatibleOverlayOrientation();
    }
}
