/*
 * Mobile implementation of MainRouter that carries out navigation on MainActivity. Most calls are
 * forwarded to the activity or to helpers. Fragment switches go through the activity's support
 * FragmentManager, and showInfo caches the item before it starts InfoActivity for a result. Dagger
 * injects the cache repository in the init block, which must run before any method that uses it.
 */
package co.cytero.videoapp.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v4.app.Fragment

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Playlist
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.InfoActivity
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.WelcomeActivity
import co.cytero.videoapp.ui.base.BaseDialogFragment
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.util.RequestCodes
import co.cytero.videoapp.util.ShareHelper
import co.cytero.videoapp.viewmodels.VideosViewModel

import javax.inject.Inject

class MainRouterMobileImpl(val mainActivity: MainActivity) : MainRouter {

    /**
     * Filled in by the injection in init. If it were read before that, lateinit would throw.
     */
    @Inject
    lateinit var mCacheRepository: ICacheRepository

    /**
     * ViewModelProviders scopes this to the activity, so it is the same instance that other users
     * of that activity get.
     */
    private val mVideosViewModel: VideosViewModel =
            ViewModelProviders.of(mainActivity).get(VideosViewModel::class.java)

    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun authorizationRequested(welcomeScreen: Boolean) {
        if (welcomeScreen) {
            // The welcome screen is shown instead of going straight to the authorization screen.
            WelcomeActivity.showWelcome(mainActivity, "app")
        } else {
            mainActivity.openAuthorization()
        }
    }


    override fun playLiveEvent(videoItem: VideoItem, channel: Channel) {
        mainActivity.onLiveEventSelected(channel, videoItem)
    }

    override fun executeBackAction() {
        mainActivity.onBackPressed()
    }

    override fun shareMovie(videoItem: VideoItem, channel: Channel) {
        ShareHelper.shareMovie(mainActivity, channel, videoItem)
    }

    /**
     * The back stack entry is named after the fragment class, so pressing back restores whatever
     * was in R.id.fragment before.
     */
    override fun replaceToFragment(baseFragment: BaseFragment) {
        mainActivity.supportFragmentManager.beginTransaction()
                .addToBackStack(baseFragment.javaClass.name)
                .replace(R.id.fragment, baseFragment as Fragment)
                .commit()
    }

    override fun replaceToFragment(baseDialogFragment: BaseDialogFragment) {
        // The dialog is tagged with its class name in the fragment manager.
        baseDialogFragment.show(mainActivity.supportFragmentManager, baseDialogFragment.javaClass.name)
    }

    override fun showInfo(videoGroup: VideoGroup, videoItem: VideoItem) {
        // Only the uid goes into the intent, so the item itself is stored in the cache first.
        mCacheRepository.putItem(videoItem)

        val intent = Intent(mainActivity, InfoActivity::class.java)
        intent.putExtra("VIDEO_ITEM_UID", videoItem.uid)

        // A group that is neither a Playlist nor a Channel adds no id extra, and only the item uid
        // is sent.
        if (videoGroup is Playlist) {
            intent.putExtra("PLAYLIST_ID", videoGroup.baseId)
        } else if (videoGroup is Channel) {
            intent.putExtra("CHANNEL_ID", videoGroup.baseId)
        }

        // The result comes back to the activity under the INFO request code.
        mainActivity.startActivityForResult(intent, RequestCodes.INFO)
        // This must follow startActivityForResult, so the new screen slides up while the current
        // one stays in place.
        mainActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.hold)
    }
}
