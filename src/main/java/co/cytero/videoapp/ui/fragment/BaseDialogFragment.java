/*
 * Base for full-screen dialog fragments that share the overlay orientation rules, loading-progress
 * fading and subscription cleanup. Once the activity is created, the window gets a transparent
 * background and the dialog animation, and the host activity is taken as the OverlayCallbacks.
 * onStart and each configuration change then test the current orientation against the subclass
 * bitmask and report a mismatch to that host. Subscriptions registered through disposeOnDismiss
 * last until the dialog is dismissed; they are then disposed, and a MainActivity host is told of
 * the dismissal.
 */
package co.cytero.videoapp.ui.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.LogTags;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * BaseDialogFragment
 * <p/>
 * Fragment base class for dialog with {@link BaseOverlayFragment.OverlayCallbacks}
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set from the host activity in onActivityCreated and cleared in onDetach, so it is null
     * before then and after detach; callers check it for null.
     */
    protected BaseOverlayFragment.OverlayCallbacks mOverlayCallbacks;

    /**
     * Collects subscriptions that must end with the dialog. It is disposed in onDismiss, and
     * RxJava disposes at once anything added to it after that.
     */
    private CompositeDisposable mdismissDisposable = new CompositeDisposable();

    /**
     * @return loading progress {@link View}, see {@link #showLoadingProgress()} and {@link #hideLoadingProgress()} for more details
     */
    protected abstract View getLoadingProgressView();

    /**
     * @return bitmask of supported {@link Configuration} orientations
     */
    protected abstract int getAvailableOrientations();

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // Throws ClassCastException if the host activity does not implement OverlayCallbacks.
        mOverlayCallbacks = (BaseOverlayFragment.OverlayCallbacks) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOverlayCallbacks = null;
    }

    public void disposeOnDismiss(Disposable disposable) {
        mdismissDisposable.add(disposable);
    }

    @Override
    public void onStart() {
        super.onStart();
        DPLog.checkpoint(LogTags.LIFECYCLE);

        int orientation = getResources().getConfiguration().orientation;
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
            // Only notifies the host; what happens to the dialog is left to the OverlayCallbacks
            // implementation.
            if (mOverlayCallbacks != null) {
                mOverlayCallbacks.onIncompatibleOverlayOrientation();
            }
        } else {
            DPLog.dt(LogTags.LIFECYCLE, "Orientation [%d] is available for fragment [%s]",
                    orientation, DPLog.asString(this));
        }
    }

    protected boolean isOrientationAvailable(int orientation) {
        // Bitwise test against the Configuration orientation constants. With a mask of 2,
        // landscape (2) gives 2 and passes, while portrait (1) gives 0 and fails; an undefined
        // orientation (0) fails for any mask.
        return (orientation & getAvailableOrientations()) != 0;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mdismissDisposable.dispose();

        // Runs before super.onDismiss; the host is notified only if it is a MainActivity.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).onOverlayDialogDismiss();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the full-screen no-title theme applies
        // to it.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * Shows loading progress with fade animation (see {@link #getLoadingProgressView()})
     */
    public final void showLoadingProgress() {
        // Does nothing when the fragment is not added, so late callbacks after detach are ignored;
        // a null progress view is also skipped.
        if (isAdded()) {
            View loadingProgressView = getLoadingProgressView();
            if (loadingProgressView != null) {
                AnimUtil.showWithFade(loadingProgressView);
            }
        }
    }

    /**
     * Hides loading progress with fade animation (see {@link #getLoadingProgressView()})
     */
    public final void hideLoadingProgress() {
        if (isAdded()) {
            View loadingProgressView = getLoadingProgressView();
            if (loadingProgressView != null) {
                AnimUtil.hideWithFade(loadingProgressView);
            }
        }
    }
}
