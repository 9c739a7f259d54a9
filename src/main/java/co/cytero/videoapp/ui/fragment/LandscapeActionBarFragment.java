/*
 * Runs the landscape playback action bar, with a title, a gradient and a player-settings button,
 * while the menu button and right-hand container come from the base class through getMenuButton
 * and getRightButtonsContainer. From onCreateView to onDestroyView a subscription to the
 * activity's playback manager keeps the state helper's subtitles-empty flag current. Tapping the
 * settings button marks the settings as showing and opens a PlayerSettingsDialog; when that dialog
 * is dismissed the mark is cleared, and leaving landscape dismisses it. onStateChanged supplies
 * the action bar state paired with the info-active flag, and refreshByState turns a state into
 * view visibilities.
 */
package co.cytero.videoapp.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.ui.dialog.PlayerSettingsDialog;
import co.cytero.videoapp.ui.util.ActionBarState;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public class LandscapeActionBarFragment extends BaseActionBarFragment implements View.OnClickListener {

    ///////////////////////////////////////////////////////////////////////////
    // Views
    ///////////////////////////////////////////////////////////////////////////

    @BindView(R.id.tv_title)
    protected TextView mTitle;

    @BindView(R.id.playback_toolbar_gradient)
    protected View mToolbarGradient;

    @BindView(R.id.btn_player_settings)
    protected ImageButton mPlayerSettings;

    /**
     * Holds the dialog opened by the latest tap on the settings button. Each tap replaces it with
     * a new dialog, and it is kept so that onConfigurationChanged can dismiss it.
     */
    private PlayerSettingsDialog dialog = null;

    ///////////////////////////////////////////////////////////////////////////

    private CompositeDisposable mCompositeDisposable = null;

    ///////////////////////////////////////////////////////////////////////////
    // Fragment lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_action_bar_land, container, false);
        // Binding fills mTitle, mToolbarGradient and mPlayerSettings, and the click listener set
        // below needs mPlayerSettings to be non-null.
        ButterKnife.bind(this, v);

        initViews(v);
        mPlayerSettings.setOnClickListener(this);

        mCompositeDisposable = new CompositeDisposable();
        // Each subtitle list from the playback manager sets subtitlesEmpty to whether the list is
        // empty, so an empty list gives true. refreshByState reads that flag to hide the settings
        // button. The cast means the host activity must be a MainActivity.
        mCompositeDisposable.add(
                ((MainActivity) getActivity()).getPlaybackManager().onSubtitlesChanged().subscribe(
                        list -> getActionBarStateHelper().setSubtitlesEmpty(list.isEmpty())));

        return v;
    }

    @Override
    @NotNull
    public Observable<Pair<ActionBarState, Boolean>> onStateChanged() {
        // combineLatest emits nothing until both sources have emitted once. After that it emits a
        // new Pair of the latest state and the latest info-active flag whenever either source
        // changes.
        return Observable.combineLatest(
                getActionBarStateHelper().onActionBarStateChanged(),
                getVideosViewModel().onInfoActiveState(),
                Pair::new);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops playback-manager events from reaching this fragment once its view is
        // gone. Nulling the field makes a repeated call skip this block.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
        super.onDestroyView();
    }

    ///////////////////////////////////////////////////////////////////////////
    // View.OnClickListener implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_player_settings) {
            // The showing flag is set before the dialog exists, so it stays set if getActivity()
            // returns null below.
            getActionBarStateHelper().setPlayerSettingsShowing(true, true);
            MainActivity activity = (MainActivity) getActivity();
            // getActivity() is null while the fragment is detached, and then no dialog is created.
            if (activity != null) {
                dialog = new PlayerSettingsDialog(activity, activity.getPlaybackManager());
                dialog.show();
                DPLog.d("Player settings dialog show");
                // Any dismissal, including the one in onConfigurationChanged, runs this listener
                // and clears the showing flag.
                dialog.setOnDismissListener(di->
                        getActionBarStateHelper().setPlayerSettingsShowing(false, true));
            }
        }
        // Every click, the settings button included, is also passed to the base class's onClick.
        super.onClick(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than landscape closes an open dialog. Its dismiss listener then
        // resets the showing flag.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // BaseActionBarFragment
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void refreshByState(@NonNull ActionBarState state, boolean suppressQuickMenuVisibility) {
        switch (state.getState()) {
            case VIDEOS_LAND:
                // The title shows only when the menu is visible and nothing suppresses it. The
                // gradient also shows for a visible right container. Example: menu false, right
                // container true, suppress false gives a hidden title and a shown gradient, and
                // suppress true hides both.
                changeVisibilityState(mTitle, state.getMenuVisibility() && !suppressQuickMenuVisibility, state.getAnimated());
                changeVisibilityState(mToolbarGradient, (state.getMenuVisibility() || state.getRightContainerVisibility()) && !suppressQuickMenuVisibility, state.getAnimated());
                // The title text is read from the current video at each refresh, and a null video
                // clears it.
                VideoItem video = DataProvider.getInstance().getCurrentVideo();
                mTitle.setText(video != null ? video.getTitle() : null);

                // This is set directly, without changeVisibilityState's animation. The button is
                // gone when there are no subtitles or when it is suppressed.
                mPlayerSettings.setVisibility((state.getSubtitlesEmpty() || suppressQuickMenuVisibility) ? View.GONE : View.VISIBLE);

                super.refreshByState(state, suppressQuickMenuVisibility);
                break;
            // Portrait hides the base class's menu button and right container too, without
            // animation, and does not call the base refresh.
            case VIDEOS_PORT:
                changeVisibilityState(mTitle, false, state.getAnimated());
                changeVisibilityState(mToolbarGradient, false, state.getAnimated());
                changeVisibilityState(getMenuButton(), false, false);
                changeVisibilityState(getRightButtonsContainer(), false, false);
                break;
            // Any other state hides this class's three views and then lets the base class handle
            // the shared ones.
            default:
                changeVisibilityState(mTitle, false, state.getAnimated());
                changeVisibilityState(mToolbarGradient, false, state.getAnimated());
                changeVisibilityState(mPlayerSettings, false, state.getAnimated());
                super.refreshByState(state, suppressQuickMenuVisibility);
                break;
        }
    }
}
