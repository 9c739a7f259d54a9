/*
 * Hosts the screen for a live event that cannot be played, building its presenter from the
 * arguments bundle and applying the presenter's state, info and timer updates to the bound views.
 * newInstance stores the channel and item uids in that bundle under the keys the presenter reads
 * back, so the fragment must be created through it or given the same keys. Views are bound in
 * onCreateView, and the view-update methods rely on that having run. A placeholder action bar is
 * shown only outside portrait, both at creation and on each configuration change.
 */
package co.cytero.videoapp.ui.liveevent.inactive

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.ui.view.CyteroImageView

class LiveEventInactiveFragment :
    BasePresenteredFragment<MainRouter, ILiveEventInactivePresenter>(),
    ILiveEventInactiveView {

    @BindView(R.id.fake_action_bar)
    lateinit var mLandFakeActionBar: View

    @BindView(R.id.event_state)
    lateinit var mEventState: TextView

    @BindView(R.id.subtitle)
    lateinit var mSubtitle: TextView

    @BindView(R.id.poster)
    lateinit var mPoster: CyteroImageView

    @BindView(R.id.title)
    lateinit var mTitle: TextView

    /**
     * Throws when no arguments were set, such as when the fragment is built without newInstance.
     */
    override fun createPresenter(): ILiveEventInactivePresenter =
        LiveEventInactivePresenter(this, arguments
            ?: throw RuntimeException("Arguments don't passed"))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_live_event_inactive, container, false)
        ButterKnife.bind(this, root)

        updateFakeActionBarVisibility(resources.configuration.orientation)

        return root
    }

    override fun refreshEventState(eventState: String, timeToEventVisibility: Boolean) {
        mEventState.text = eventState
        // GONE rather than INVISIBLE, so the subtitle gives up its space when there is no
        // countdown.
        mSubtitle.visibility = if (timeToEventVisibility) View.VISIBLE else View.GONE
    }

    override fun refreshInfo(thumbnail: String?, title: String?) {
        mPoster.showImage(thumbnail)
        mTitle.text = title
    }

    override fun refreshTimer(toEventTime: String?) {
        mSubtitle.text = toEventTime
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        updateFakeActionBarVisibility(newConfig!!.orientation)

        // Posted so the poster refresh runs after the current handling of the configuration change
        // has finished.
        mPoster.post {
            mPoster.refresh()
        }
    }

    private fun updateFakeActionBarVisibility(screenOrientation: Int) {
        mLandFakeActionBar.visibility =
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) View.GONE else View.VISIBLE
    }

    override fun onToolbarViewClicked(viewId: Int) {
        super.onToolbarViewClicked(viewId)
        when (viewId) {
            R.id.btn_share -> presenter.onShareClicked()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            channelUid: String,
            videoItemUid: String
        ): LiveEventInactiveFragment {
            val fragment = LiveEventInactiveFragment()
            // The bundle is assigned before it is filled, so the safe-call apply below always
            // runs.
            fragment.arguments = Bundle()
            fragment.arguments?.apply {
                putString(KEY_CHANNEL_UID, channelUid)
                putString(KEY_VIDEO_ITEM_UID, videoItemUid)
            }
            return fragment
        }
    }
}
