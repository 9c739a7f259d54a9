/*
 * Runs the side navigation menu: the signed-in email or a logo, sign-in and sign-out, settings,
 * tutorial, and a list of buttons built from the LeftMenuItem data given to setCustomItems. Taps
 * are reported to the host activity, which must implement both Callbacks and
 * TutorialNeededListener, and the menu is closed through the activity-scoped NavigationViewModel.
 * Button positions in mMenuButtons follow one counting rule: one per tab of an epg item, none for
 * a subscribe item in kids-restricted mode, and one for any other item. setCustomItems,
 * firstButtonOf and both selectItem methods must all count this way for the highlight to land on
 * the right button.
 */
package co.cytero.videoapp.ui.fragment;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.ui.event.TutorialNeededListener;
import co.cytero.videoapp.ui.view.CyteroButton;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel;
import co.cytero.videoapp.util.AppSettings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LeftMenuFragment extends Fragment {

    /**
     * Holds the host activity as Callbacks. It is set in onActivityCreated and cleared in
     * onDetach, so every use checks it for null.
     */
    private Callbacks mCallbacks;

    private TutorialNeededListener mTutorialNeededListener;

    @BindView(R.id.btn_sign_up_out)
    protected Button mSignUpOutButton;

    @BindView(R.id.email)
    protected TextView mEmailView;

    @BindView(R.id.logo)
    protected ImageView mLogoImage;

    @BindView(R.id.menu_container)
    protected LinearLayout mContainerView;

    @BindView(R.id.left_menu_items_container)
    protected LinearLayout mLeftMenuItemsContainerView;

    @BindView(R.id.cytero_logo)
    protected View mCyteroLogo;

    @BindView(R.id.version)
    protected TextView mVersionView;

    /**
     * List of custom menu items
     */
    private List<LeftMenuItem> mCustomItems;

    /**
     * cached list of menu buttons
     */
    private List<CyteroButton> mMenuButtons = new ArrayList<>();

    /**
     * Scoped to the activity through ViewModelProviders.of(getActivity()), so toggleLeftMenu acts
     * on the instance the activity and its other fragments get.
     */
    protected NavigationViewModel mNavigationViewModel;

    /**
     * Captured in onActivityCreated, and onSignOut and updateUserViews read it, so they rely on
     * onActivityCreated having run.
     */
    private Session mSession;

    public LeftMenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_menu, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mNavigationViewModel = ViewModelProviders.of(getActivity()).get(NavigationViewModel.class);
        DPLog.d("Navigation view model: [%s]", mNavigationViewModel);

        CyteroApplication app = (CyteroApplication) getActivity().getApplication();
        app.getAppComponent().inject(this);

        mSession = Session.getInstance();

        // These casts throw ClassCastException if the host activity does not implement Callbacks
        // and TutorialNeededListener.
        mCallbacks = (Callbacks) getActivity();
        mTutorialNeededListener = (TutorialNeededListener) getActivity();

        if (getResources().getBoolean(R.bool.show_cytero_logo)) {
            mCyteroLogo.setVisibility(View.VISIBLE);
        } else {
            mCyteroLogo.setVisibility(View.GONE);
        }
        mVersionView.setText(String.format(getString(R.string.menu_appVersion), "4.43.5", String.valueOf(383)));

        if (!AppSettings.isTutorialEnabled()) {
            // The tutorial row is removed from the container, not hidden, so it stays gone for the
            // life of this view.
            mContainerView.removeView(mContainerView.findViewById(R.id.tutorial_item));
        }

        // Kids-restricted mode removes the sign-in/out button and swaps the email line for the
        // logo. updateUserViews then does nothing in this mode.
        if (AppSettings.isKidsRestrictedApplication()) {
            mContainerView.removeView(mSignUpOutButton);
            mEmailView.setVisibility(View.GONE);
            mLogoImage.setVisibility(View.VISIBLE);
        } else {
            mEmailView.setVisibility(View.VISIBLE);
            mLogoImage.setVisibility(View.GONE);
        }

        updateUserViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that taps and the delayed menu-item callback that come after detach are
        // ignored.
        mCallbacks = null;
        mTutorialNeededListener = null;
    }

    @OnClick(R.id.btn_settings)
    protected void onSettingsClick() {
        if (mCallbacks != null)
            mCallbacks.onSettingsClick();
    }

    @OnClick(R.id.btn_sign_up_out)
    protected void onSignOut() {
        // A signed-in user gets a confirmation dialog, and otherwise the host is asked to start
        // sign-in.
        if (mSession.isLoggedIn()) {
            confirmAndSignOut();
        } else {
            if (mCallbacks != null)
                mCallbacks.onSignInClick();
        }
    }

    @OnClick(R.id.btn_tutorial)
    protected void onTutorialClick() {
        if (mTutorialNeededListener != null) {
            mTutorialNeededListener.onTutorialNeeded();
        }
    }

    @OnClick(R.id.email)
    protected void onProfileClicked() {
        // The profile opens only for a signed-in user. Otherwise the email view shows the default
        // name and tapping it does nothing.
        if (Session.getInstance().isLoggedIn() && mCallbacks != null) {
            mCallbacks.onProfileClicked();
        }
    }

    /**
     * Highlights the first button of the first item whose type matches, ignoring case; for an epg
     * item that is its first tab. Nothing changes when no item matches or setCustomItems has not
     * run.
     */
    public void selectItem(String itemType) {
        if (mCustomItems == null)
            return;

        for (int i = 0; i < mCustomItems.size(); i++) {
            if (itemType.equalsIgnoreCase(mCustomItems.get(i).getType())) {
                selectButton(firstButtonOf(i));
                break;
            }
        }
    }

    public void selectItem(String itemType, String categoryId) {
        if (mCustomItems == null)
            return;

        // The labelled break ends both loops at the first tab whose id matches, even if later
        // items share the type.
        outer:
        for (int i = 0; i < mCustomItems.size(); i++) {
            LeftMenuItem item = mCustomItems.get(i);
            if (itemType.equalsIgnoreCase(item.getType())) {
                for (Category category : item.getTabs()) {
                    if (category.getId().equals(categoryId)) {
                        // Example: for items [home, epg with tabs A, B, C] and C's id,
                        // firstButtonOf(1) is 1 and indexOf(C) is 2, so button 3 is highlighted.
                        selectButton(firstButtonOf(i) + item.getTabs().indexOf(category));
                        break outer;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the menu: old views and buttons are cleared, then each shown button gets a divider
     * after it. cnt is the button's index in mMenuButtons, and defaultSelected is the
     * overlay-toggle button, or button 0 if there is none. Example in kids mode with [epg with 2
     * tabs, subscribe, overlay-toggle]: the tabs are buttons 0 and 1, subscribe is skipped, and
     * overlay-toggle is button 2 and starts selected.
     */
    public void setCustomItems(LinkedList<LeftMenuItem> customItems) {
        mCustomItems = customItems;

        mLeftMenuItemsContainerView.removeAllViews();
        mMenuButtons.clear();

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        int cnt = 0;
        int defaultSelected = 0;
        for (LeftMenuItem item : customItems) {
            // This type check is case-sensitive, unlike the one in selectItem.
            if ("epg".equals(item.getType())) {
                int cnt2 = 0;
                for (Category category : item.getTabs()) {
                    CyteroButton button = (CyteroButton) layoutInflater.inflate(R.layout.item_left_menu_button, mLeftMenuItemsContainerView, false);
                    button.setText(category.getLabel());
                    // Each tab button gets its overall button index cnt and its tab position cnt2,
                    // so onLeftMenuItemSelected receives the same item with a different tab index.
                    button.setOnClickListener(new LeftMenuItemClickListener(cnt, item, cnt2));
                    mMenuButtons.add(button);
                    mLeftMenuItemsContainerView.addView(button);

                    View divider = layoutInflater.inflate(R.layout.inc_dark_divider, mLeftMenuItemsContainerView, false);
                    mLeftMenuItemsContainerView.addView(divider);
                    cnt2++;
                    cnt++;
                }
                // each tab already advanced the counter
                continue;
            } else if ("subscribe".equals(item.getType()) && AppSettings.isKidsRestrictedApplication()) {
                continue; // no button, so the button counter stays
            } else {
                CyteroButton button = (CyteroButton) layoutInflater.inflate(R.layout.item_left_menu_button, mLeftMenuItemsContainerView, false);

                if ("overlay-toggle".equals(item.getType())) {
                    button.setText(R.string.menu_discover);
                    // With more than one overlay-toggle item, the last one becomes the default.
                    defaultSelected = cnt;

                } else {
                    button.setText(item.getLabel());
                }
                // Items that are not epg always report tab index 0.
                button.setOnClickListener(new LeftMenuItemClickListener(cnt, item, 0));
                mMenuButtons.add(button);
                mLeftMenuItemsContainerView.addView(button);

                View divider = layoutInflater.inflate(R.layout.inc_dark_divider, mLeftMenuItemsContainerView, false);
                mLeftMenuItemsContainerView.addView(divider);
            }
            cnt++;
        }

        // Requires at least one button, since with an empty list, or one where every item is
        // skipped, get(0) throws. Only the default button's background is set here, so the others
        // keep the layout's background until selectButton runs.
        CyteroButton defaultButton = mMenuButtons.get(defaultSelected);
        defaultButton.setBackgroundResource(R.drawable.btn_left_menu_selected);
    }

    /** Index of the first button of the item at itemIndex: epg items have a button per tab, a skipped subscribe item none. */
    private int firstButtonOf(int itemIndex) {
        // Example in kids mode with [epg with 3 tabs, subscribe, news]: firstButtonOf(2) is 3 + 0
        // = 3, matching cnt in setCustomItems. itemIndex must lie in 0..size, or subList throws.
        int index = 0;
        for (LeftMenuItem item : mCustomItems.subList(0, itemIndex)) {
            if ("epg".equals(item.getType())) index += item.getTabs().size();
            else if (!("subscribe".equals(item.getType()) && AppSettings.isKidsRestrictedApplication())) index++;
        }
        return index;
    }

    /**
     * Resets every button, giving the selected background to the one at position and the regular
     * one to the rest. A position out of range leaves all of them regular.
     */
    private void selectButton(int position) {
        for (int i = 0; i < mMenuButtons.size(); i++) {
            mMenuButtons.get(i).setBackgroundResource(i == position ? R.drawable.btn_left_menu_selected : R.drawable.btn_left_menu_regular);
        }
    }

    /**
     * One listener per button, created in setCustomItems with that button's index and tab.
     */
    private class LeftMenuItemClickListener implements View.OnClickListener {

        final LeftMenuItem mLeftMenuItem;

        /**
         * The button's position in mMenuButtons, used to highlight it.
         */
        final int mButtonIndex;

        /**
         * The tab's position within an epg item, or 0 for other items.
         */
        final int tabIndex;

        private LeftMenuItemClickListener(int buttonIndex, LeftMenuItem leftMenuItem, int tabIndex) {
            mLeftMenuItem = leftMenuItem;
            mButtonIndex = buttonIndex;
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {

            selectButton(mButtonIndex);

            // The menu closes before the callback below runs.
            mNavigationViewModel.toggleLeftMenu(false);
            // A Handler made here uses the click thread's looper. The callback runs 500 ms later
            // and checks mCallbacks then, because onDetach may have cleared it in the meantime.
            new Handler().postDelayed(() -> {
                if (mCallbacks != null) {
                    mCallbacks.onLeftMenuItemSelected(mLeftMenuItem, tabIndex);
                }
            }, 500);
        }
    }

    /**
     * Confirming clears the session and refreshes the labels, so the button then reads sign-in.
     * Declining only closes the dialog.
     */
    private void confirmAndSignOut() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_sign_out)
                .setMessage(R.string.dialog_confirm)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    Session.getInstance().clearSession();
                    updateUserViews();
                })
                .show();
    }

    /**
     * Returns at once in kids mode, where the button is removed and the email hidden. Otherwise it
     * shows the email with sign-out, or the default name with sign-in.
     */
    public void updateUserViews() {
        if (AppSettings.isKidsRestrictedApplication()) {
            return;
        }

        if (mSession.isLoggedIn()) {
            mEmailView.setText(mSession.getEmail());
            mSignUpOutButton.setText(R.string.menu_sign_out);
        } else {
            mEmailView.setText(R.string.username_default);
            mSignUpOutButton.setText(R.string.menu_sign_in);
        }
    }

    /**
     * Implemented by the host activity, and its methods are called only while the fragment holds
     * it.
     */
    public interface Callbacks {
        void onLeftMenuItemSelected(LeftMenuItem item, int index);

        void onSettingsClick();

        void onSignInClick();

        void onProfileClicked();

    }
}
