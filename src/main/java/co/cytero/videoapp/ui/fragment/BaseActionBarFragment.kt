/*
 * Abstract base fragment that runs a shared action bar: it finds the toolbar views, keeps one
 * casting button, and shows or hides controls as action bar states arrive. onActivityCreated takes
 * activity-scoped view models from MainActivity, sets up the click listeners, observes navigation
 * state and subscribes to onStateChanged, which feeds refreshByState. Each navigation change sets
 * the menu icon and is passed to ActionBarStateHelper, whose emitted states then decide what is
 * visible. Views only get listeners and casting setup if initViews has found them before
 * onActivityCreated, and the state subscription lasts until onDestroyView.
 */
package co.cytero.videoapp.ui.fragment

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.MediaRouteButton
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import co.cytero.core.util.DPLog
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.playback.PlaybackManager
import co.cytero.videoapp.ui.util.ActionBarState
import co.cytero.videoapp.ui.util.ActionBarStateHelper
import co.cytero.videoapp.ui.util.MenuButtonState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel
import co.cytero.videoapp.util.AnimUtil
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.viewmodels.ToolbarViewModel
import co.cytero.videoapp.viewmodels.VideosViewModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import tv.belsario.api.RemoteButton

abstract class BaseActionBarFragment : Fragment(), View.OnClickListener {

    /**
     * The helper is where all action bar states come from: setNavigationState, setOrientation and
     * forceChange all feed it, and its emissions reach refreshByState through onStateChanged.
     */
    protected var actionBarStateHelper: ActionBarStateHelper = ActionBarStateHelper()

    /**
     * The hosting activity must be a MainActivity, because these are assigned only in that branch
     * and navigationViewModel is read right after by observeNavigationViewModel.
     */
    lateinit var toolbarViewModel: ToolbarViewModel
    lateinit var navigationViewModel: NavigationViewModel
    protected lateinit var videosViewModel: VideosViewModel

    /**
     * Each view is nullable because a layout may lack it, and every use goes through a safe call,
     * so a missing view is skipped.
     */
    var menuButton: ImageButton? = null
    var rightButtonsContainer: ViewGroup? = null
    var shareButton: ImageButton? = null
    var shareVideo: ImageButton? = null
    var infoButton: AppCompatImageView? = null
    var mChromecastButton: MediaRouteButton? = null
    var mBelsarioButton: RemoteButton? = null

    /**
     * Holds the last icon state set by updateMenuButton; it stays null until a non-null navigation
     * state arrives, and the menu click handler reads it.
     */
    private var mMenuButtonState: MenuButtonState? = null

    /**
     * A new container is made on each onActivityCreated and disposed in onDestroyView.
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as? MainActivity)?.apply {
            toolbarViewModel = ViewModelProviders.of(this).get(ToolbarViewModel::class.java)
            navigationViewModel = ViewModelProviders.of(this).get(NavigationViewModel::class.java)
            videosViewModel = ViewModelProviders.of(this).get(VideosViewModel::class.java)
            // This runs after the view models are set, and it relies on rightButtonsContainer and
            // both casting buttons already being found by initViews.
            setupCastingButtons(this)
        }

        shareButton?.setOnClickListener(this@BaseActionBarFragment)
        infoButton?.setOnClickListener(this@BaseActionBarFragment)
        shareVideo?.setOnClickListener(this@BaseActionBarFragment)

        observeNavigationViewModel()
        mCompositeDisposable = CompositeDisposable()
        mCompositeDisposable?.add(onStateChanged().subscribe {
            refreshByState(it.first, it.second)
        })
    }

    /**
     * The default stream tags every state with forcedHide false. An override can emit true to hide
     * every control whatever the state's flags say.
     */
    open fun onStateChanged(): Observable<Pair<ActionBarState, Boolean>> {
        return actionBarStateHelper.onActionBarStateChanged().map { Pair(it, false) }
    }

    open fun initViews(rootView: View) {
        menuButton = rootView.findViewById(R.id.btn_menu)
        shareButton = rootView.findViewById(R.id.btn_share)
        shareVideo = rootView.findViewById(R.id.share_video)
        infoButton = rootView.findViewById(R.id.btn_info)
        mChromecastButton = rootView.findViewById(R.id.btn_chromecast)

        mBelsarioButton = rootView.findViewById(R.id.btn_belsario)
        rightButtonsContainer = rootView.findViewById(R.id.right_buttons_container)
    }

    /**
     * These hooks do nothing by default; observeNavigationViewModel calls the two-argument form on
     * each navigation change.
     */
    open fun refreshChannelInfo(o: Any?) {}

    open fun refreshChannelInfo(context: Context?, o: Any?) {}

    protected open fun setSearchVisibility(searchVisibility: Boolean, animated: Boolean) {}

    open fun showSearchProgress() {}

    open fun hideSearchProgress() {}

    /*******************************************************************************************************************
     * State changing
     ******************************************************************************************************************/

    protected open fun refreshByState(actionBarState: ActionBarState, forcedHide: Boolean = false) {
        // A control is visible only when its flag is set and forcedHide is false; for example,
        // menuVisibility true with forcedHide true still hides the menu button.
        changeVisibilityState(menuButton, actionBarState.menuVisibility && !forcedHide, actionBarState.animated)
        changeVisibilityState(rightButtonsContainer, actionBarState.rightContainerVisibility && !forcedHide, actionBarState.animated)

        changeVisibilityState(shareButton, actionBarState.shareVisibility && !forcedHide, actionBarState.animated)
        changeVisibilityState(infoButton, actionBarState.infoVisibility && !forcedHide, actionBarState.animated)
        changeVisibilityState(shareVideo, actionBarState.shareVideoVisibility && !forcedHide, actionBarState.animated)

        // Search visibility follows the same rule but is passed to setSearchVisibility, which does
        // nothing here.
        setSearchVisibility(actionBarState.searchVisibility && !forcedHide, actionBarState.animated)
    }

    override fun onDestroyView() {
        // After disposal the field is nulled, so that a later onActivityCreated builds a fresh
        // container instead of adding to a disposed one.
        mCompositeDisposable?.dispose()
        mCompositeDisposable = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The menu listener is set again on each start, and setOnClickListener replaces the
        // previous one, so listeners do not pile up.
        setupEvents()
    }

    fun setBelsarioButtonBehaviour(isDefaultBehaviour: Boolean) {
        // This does nothing once setupCastingButtons has removed and nulled the button, or when
        // the layout has none.
        if (mBelsarioButton == null) return
        DPLog.dt(LogTags.BELSARIO,"Belsario Button Behaviour is default: [%s]", isDefaultBehaviour)
        // In default mode the Belsario button gets no listener from this fragment; otherwise its
        // clicks are routed through onClick to toolbarViewModel.
        if (isDefaultBehaviour) mBelsarioButton?.setOnClickListener(null)
        else mBelsarioButton?.setOnClickListener(this)
    }

    private fun setupCastingButtons(activity: MainActivity) {
        if (TextUtils.isEmpty(getString(R.string.belsario_app_id))) {
            // With no Belsario app id, the Belsario button is dropped and nulled, so
            // setBelsarioButtonBehaviour becomes a no-op and only the Chromecast button remains.
            rightButtonsContainer?.removeView(mBelsarioButton)
            mBelsarioButton = null

            mChromecastButton?.visibility = View.VISIBLE
            setupChromecastButton(activity.playbackManager)
        } else {
            // With a Belsario app id, the Chromecast button is removed and never wired to the
            // playback manager.
            rightButtonsContainer?.removeView(mChromecastButton)
            mBelsarioButton?.visibility = View.VISIBLE
        }
    }

    fun observeNavigationViewModel() {
        // With the fragment as lifecycle owner, LiveData delivers only while it is started and
        // drops the observer on destroy. The menu icon is updated before the helper gets the
        // state, so the icon is already right when the new visibility is applied.
        navigationViewModel.currentState.observe(this as LifecycleOwner, Observer {
            updateMenuButton(it)
            refreshChannelInfo(activity, DataProvider.getInstance().channel)

            actionBarStateHelper.setNavigationState(it)
        })
    }

    protected fun updateMenuButton(state: NavigationState?) {
        if (state == null) return

        // LEFT_MENU maps to ACTIVE_BURGER, CONTENT_MENU and EPG_PORTRAIT map to INACTIVE_BURGER,
        // and any other state maps to BACK.
        val buttonState = when(state) {
            NavigationState.LEFT_MENU -> MenuButtonState.ACTIVE_BURGER
            NavigationState.CONTENT_MENU, NavigationState.EPG_PORTRAIT -> MenuButtonState.INACTIVE_BURGER
            else -> MenuButtonState.BACK
        }
        // The state's level picks which drawable level the button shows, and the state is kept so
        // that clicks act on what is displayed.
        menuButton?.setImageLevel(buttonState.level)
        mMenuButtonState = buttonState
    }

    private fun setupChromecastButton(pm: PlaybackManager) {
        mChromecastButton?.let {
            pm.initMediaRouteButton(it)
        }
    }

    protected open fun setupEvents() {
        menuButton?.setOnClickListener {
            // If no navigation state has been seen yet, a click falls back to a back press.
            if (mMenuButtonState == null) {
                DPLog.e("Menu button state is null")
                activity?.onBackPressed()
            } else {
                when (mMenuButtonState) {
                    MenuButtonState.BACK -> activity?.onBackPressed()
                    // ACTIVE_BURGER, shown for LEFT_MENU, calls toggleLeftMenu with false, and
                    // INACTIVE_BURGER calls it with true.
                    MenuButtonState.ACTIVE_BURGER -> navigationViewModel.toggleLeftMenu(false)
                    MenuButtonState.INACTIVE_BURGER -> navigationViewModel.toggleLeftMenu(true)
                    null -> Unit
                }
            }
        }
    }

    /**
     * When animated, the view slides in downward or out upward through AnimUtil. Otherwise it is
     * switched straight between VISIBLE and GONE, so a hidden view takes no layout space. A null
     * view is ignored.
     */
    protected fun changeVisibilityState(view: View?, visible: Boolean, animated: Boolean) {
        view?.also {
            if (animated) {
                if (visible) AnimUtil.show(it, R.anim.slide_in_down)
                else AnimUtil.hide(it, R.anim.slide_out_up)
            } else {
                it.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * The orientation only reaches the helper, and any visibility change comes back through the
     * state stream.
     */
    fun setOrientation(orientation: Int) {
        actionBarStateHelper.setOrientation(orientation)
    }

    /**
     * This bypasses navigation state and asks the helper for an explicit menu and right-container
     * visibility, which then arrives through onStateChanged like any other state.
     */
    fun changeVisibility(menuVisible: Boolean, rightContainerVisible: Boolean, animated: Boolean) {
        actionBarStateHelper.forceChange(menuVisible, rightContainerVisible, animated)
    }

    override fun onClick(v: View) {
        // All clicks wired to this fragment, including share, info, share video and, optionally,
        // Belsario, are handled by the toolbar view model, which tells them apart by the view.
        toolbarViewModel.onViewClicked(v)
    }

}
