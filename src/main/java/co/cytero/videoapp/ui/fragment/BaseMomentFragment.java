/*
 * Base for landscape-only full-screen dialogs built from a saved video frame. Subclasses create
 * arguments with createArgs, the frame path is read back in onCreate, and mProgressShadow serves
 * as the loading view.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import co.cytero.videoapp.R;

/**
 * BaseMomentFragment
 * <p/>
 * Base class for moments created from video frame
 */
public abstract class BaseMomentFragment extends BaseDialogFragment {

    private static final String ARG_FRAME_FILE_PATH = "frame_file_path";

    @BindView(R.id.moment_preview)
    protected ImageView mMomentPreview;

    @BindView(R.id.progress_shadow)
    protected View mProgressShadow;

    protected String mFrameFilePath;

    protected static Bundle createArgs(String frameFilePath) {
        Bundle args = new Bundle();
        args.putString(ARG_FRAME_FILE_PATH, frameFilePath);
        return args;
    }

    @Override
    protected View getLoadingProgressView() {
        return mProgressShadow;
    }

    @Override
    protected int getAvailableOrientations() {
        // Bitmask of Configuration orientations; 2 is ORIENTATION_LANDSCAPE, so portrait fails the
        // check.
        return 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments made by createArgs; without any, getArguments() returns null and this
        // line throws.
        mFrameFilePath = getArguments().getString(ARG_FRAME_FILE_PATH);
    }
}
