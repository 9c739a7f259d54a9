/*
 * Sets up a drawer layout whose start drawer slides the main content along with it, and keeps a
 * navigation view model told whether the left menu is open. init must run first because it finds
 * the content and menu views, registers the listener and sizes the menu, and the other methods use
 * those fields. Open, close and state refreshes all go through one method. User-triggered calls
 * animate and state restoration is instant. The listener's open and close callbacks report the
 * result back.
 */
package co.cytero.videoapp.ui.view;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel;
import co.cytero.videoapp.util.LogTags;

public class DrawerHelper {


    private DrawerLayout mDrawerLayout;

    private View mSliderLt;

    private View ltMain;

    private int menuWidth;

    private NavigationViewModel navigationViewModel;


    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // slideOffset runs from 0 when closed to 1 when open, so with an 810 px menu a
            // half-open drawer shifts the content 405 px.
            ltMain.setTranslationX(slideOffset * menuWidth);
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            navigationViewModel.toggleLeftMenu(true);
            // Pins the content to the full menu width once the slide ends.
            ltMain.setTranslationX(menuWidth);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            DPLog.dt(LogTags.NAVIGATION, "Left menu closed");
            navigationViewModel.toggleLeftMenu(false);
            ltMain.setTranslationX(0);
        }
    };

    public void init(DrawerLayout layout, NavigationViewModel navigationViewModel) {
        this.navigationViewModel = navigationViewModel;
        this.mDrawerLayout = layout;

        ltMain = mDrawerLayout.findViewById(R.id.content);
        mSliderLt = mDrawerLayout.findViewById(R.id.left_menu);


        // The listener ties content translation and view model updates to drawer movement. The
        // layout must be a CustomDrawerLayout for the cast that follows, which hands it the menu
        // view for its touch rule.
        mDrawerLayout.addDrawerListener(drawerListener);

        ((CustomDrawerLayout) this.mDrawerLayout).setCurrentDrawerView(mSliderLt);

        // A transparent scrim and shadow leave the content undimmed while it slides aside.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.setDrawerShadow(R.drawable.transparent, Gravity.START);
        refreshMenuSize();
    }

    private void refreshMenuSize() {
        // Three quarters of the shorter screen side, so the width is the same in either
        // orientation: 1080 x 1920 gives 810 px.
        menuWidth = Math.min(mSliderLt.getResources().getDisplayMetrics().widthPixels, mSliderLt.getResources().getDisplayMetrics().heightPixels) * 3 / 4;
        ViewGroup.LayoutParams params = mSliderLt.getLayoutParams();


        params.width = menuWidth;
        mSliderLt.requestLayout();
    }

    /**
     * Locked-closed shuts the drawer and blocks swipe opening; unlocked restores the gesture.
     */
    public void lock(boolean isLock) {
        mDrawerLayout.setDrawerLockMode(isLock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void openMenu() {
        DPLog.checkpoint(LogTags.NAVIGATION);
        updateMenuState(true, true);

    }

    public void closeMenu() {
        DPLog.checkpoint(LogTags.NAVIGATION);
        updateMenuState(false, true);
    }

    public void refreshByState(boolean isOpened) {
        updateMenuState(isOpened, false);
    }

    public void refreshByState(NavigationState prevState) {
        // Only these three previous states allow swiping the drawer; every other state locks it
        // closed.
        switch (prevState) {
            case LEFT_MENU:
            case CONTENT_MENU:
            case EPG_PORTRAIT:
                lock(false);
                break;
            default:
                lock(true);


        }

        // Opens without animation only when restoring the left menu state, otherwise closes it
        // instantly.
        updateMenuState(prevState == NavigationState.LEFT_MENU, false);

    }

    private void updateMenuState(boolean isOpened, boolean animated) {
        if (isOpened) {
            mDrawerLayout.openDrawer(Gravity.START, animated);
        } else {
            mDrawerLayout.closeDrawer(Gravity.START, animated);
        }
    }
}
