/*
 * Shows a live event that has not started yet. The presenter is built from this fragment's
 * arguments and pushes data back through the view methods: poster and title through refreshInfo,
 * the state text and whether the countdown shows through refreshEventState, and the countdown text
 * through refreshTimer. newInstance stores the channel uid and the video item uid under the keys
 * that the presenter reads.
 */
package co.cytero.tvapp.ui.liveevent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.ui.liveevent.inactive.ILiveEventInactivePresenter
import co.cytero.videoapp.ui.liveevent.inactive.ILiveEventInactiveView
import co.cytero.videoapp.ui.liveevent.inactive.KEY_CHANNEL_UID
import co.cytero.videoapp.ui.liveevent.inactive.KEY_VIDEO_ITEM_UID
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactivePresenter
import co.cytero.videoapp.ui.view.CyteroImageView
import com.zinio.zinio.R

/**
 * TV screen of a live event that has not started: poster, title, state and the countdown, driven
 * by the shared inactive-event presenter, which plays the event through the TV router once it
 * starts.
 */
class LiveEventInactiveFragment :
    BasePresenteredFragment<MainRouter, ILiveEventInactivePresenter>(),
    ILiveEventInactiveView {

    @BindView(R.id.event_state)
    lateinit var mEventState: TextView

    @BindView(R.id.subtitle)
    lateinit var mSubtitle: TextView

    @BindView(R.id.poster)
    lateinit var mPoster: CyteroImageView

    @BindView(R.id.title)
    lateinit var mTitle: TextView

    /**
     * Works only for fragments made with arguments, as newInstance makes them; without arguments
     * the presenter cannot be built and this throws.
     */
    override fun createPresenter(): ILiveEventInactivePresenter =
        LiveEventInactivePresenter(this, arguments
            ?: throw RuntimeException("Arguments don't passed"))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.tv_fragment_live_event_inactive, container, false)
        // The lateinit views are assigned here, so a refresh call that arrives before the view
        // exists would throw UninitializedPropertyAccessException.
        ButterKnife.bind(this, root)
        return root
    }

    override fun refreshEventState(eventState: String, timeToEventVisibility: Boolean) {
        mEventState.text = eventState
        // GONE rather than INVISIBLE, so a hidden countdown takes no room in the layout.
        mSubtitle.visibility = if (timeToEventVisibility) View.VISIBLE else View.GONE
    }

    override fun refreshInfo(thumbnail: String?, title: String?) {
        mPoster.showImage(thumbnail)
        mTitle.text = title
    }

    override fun refreshTimer(toEventTime: String?) {
        mSubtitle.text = toEventTime
    }

    companion object {
        @JvmStatic
        fun newInstance(channelUid: String, videoItemUid: String): LiveEventInactiveFragment {
            val fragment = LiveEventInactiveFragment()
            // These keys are the presenter's own constants, so both sides agree on where the uids
            // are stored.
            fragment.arguments = Bundle().apply {
                putString(KEY_CHANNEL_UID, channelUid)
                putString(KEY_VIDEO_ITEM_UID, videoItemUid)
            }
            return fragment
        }
    }
}
