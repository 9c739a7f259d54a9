/*
 * Shown after a password-reset request. Its only button returns to the login entry of the back
 * stack, and each time the screen becomes visible it reports RESET_PASSWORD_REQUESTED to
 * analytics.
 */
package co.cytero.videoapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.base.BaseFragment;

public class PasswordRecoveredFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recover_password, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * This handles btn_sync_now clicks, not the system back key.
     */
    @OnClick(R.id.btn_sync_now)
    protected void onBackPressed() {
        // Flag 0 pops every entry above the one named login and leaves login itself on top.
        // POP_BACK_STACK_INCLUSIVE would remove that entry too.
        getActivity().getSupportFragmentManager().popBackStack("login", 0);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Only becoming visible is reported, and hiding reports nothing.
        if (visible) {
            // report the screen to analytics
            AnalyticsHelper.goingToScreen(new ScreenSelection(Screen.RESET_PASSWORD_REQUESTED));
        }
    }
}
