/*
 * Shows a live event's details (thumbnail, title, age, description, live status, play button and
 * like/dislike toggles) and hands user actions to a presenter. Views are bound in onCreateView,
 * and onViewCreated wires their listeners. Play clicks and rating changes go to the presenter,
 * which pushes state back through refreshEventState, refreshInfo and refreshRateState. The
 * presenter is built from the fragment arguments that newInstance fills with the channel and video
 * item uids.
 */
package co.cytero.videoapp.ui.liveevent.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import co.cytero.videoapp.R
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.ui.util.ViewUtil
import co.cytero.videoapp.ui.view.ImageCheckButton
import co.cytero.videoapp.ui.view.InfoItemView
import co.cytero.videoapp.ui.view.CyteroTextView
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.ImageUtil

import com.facebook.drawee.view.SimpleDraweeView

import java.util.Date

class LiveEventInfoFragment : BasePresenteredFragment<MainRouter, ILiveEventInfoPresenter>(), ILiveEventInfoView, View.OnClickListener {

    @BindView(R.id.progress)
    lateinit var mProgressView: View

    @BindView(R.id.btn_play)
    lateinit var mBtnPlay: ImageView

    @BindView(R.id.live_status)
    lateinit var mLiveStatus: CyteroTextView

    @BindView(R.id.fake_action_bar)
    lateinit var mLandFakeActionBar: View

    @BindView(R.id.thumbnail)
    lateinit var mThumbnailView: SimpleDraweeView

    @BindView(R.id.title)
    lateinit var mVideoTitleView: TextView

    @BindView(R.id.time_ago)
    lateinit var mTimeAgoView: TextView

    @BindView(R.id.about)
    lateinit var mAboutView: InfoItemView

    @BindView(R.id.rate_up)
    lateinit var mRateUpView: ImageCheckButton

    @BindView(R.id.rate_down)
    lateinit var mRateDownView: ImageCheckButton


    override fun createPresenter(): ILiveEventInfoPresenter {
        // Throws if no arguments were set, so the fragment must be created through newInstance or
        // given an equivalent Bundle.
        return LiveEventInfoPresenter(this, arguments ?: throw RuntimeException("Arguments don't passed"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_live_event_info, container, false)
        // Binding must finish before onViewCreated reads the lateinit view fields, or accessing
        // them throws.
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mBtnPlay.setOnClickListener(this)

        val onTouchListener = View.OnTouchListener { touchedView, _ ->
            val btn = touchedView as CompoundButton
            if (btn.isChecked) {
                btn.isChecked = false
                presenter.changeRateStatus(false, true)
                true
            } else {
                false
            }
        }

        // In the kids-restricted app both rating buttons are hidden, but their listeners below are
        // still attached.
        if (AppSettings.isKidsRestrictedApplication()) {
            mRateUpView.visibility = View.GONE
            mRateDownView.visibility = View.GONE
        }

        mRateUpView.setOnCheckedChangeListener(object : ImageCheckButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                // The isPressed check passes only user-driven changes to the presenter.
                // Programmatic setChecked calls from refreshRateState or from the sibling button,
                // made while this button is not pressed, are not reported back.
                if (mRateUpView.isPressed) {
                    // The second argument is true for the like button and false for the dislike
                    // button.
                    presenter.changeRateStatus(isChecked, true)
                    if (isChecked) {
                        // Unchecking the opposite button keeps at most one rating selected. That
                        // button is not pressed, so its listener does not call the presenter
                        // again.
                        mRateDownView.setChecked(false)
                    }
                }
            }
        })

        mRateDownView.setOnCheckedChangeListener(object : ImageCheckButton.OnCheckedChangeListener {
            override fun onCheckedChanged(checked: Boolean) {
                if (mRateDownView.isPressed) {
                    presenter.changeRateStatus(checked, false)
                    if (checked) {
                        mRateUpView.setChecked(false)
                    }
                }
            }
        })
    }

    override fun onClick(view: View) {
        val id = view.id

        if (id == R.id.btn_play) {
            presenter.onPlayClicked()
        }
    }

    override fun refreshEventState(eventState: String, showPlayBtn: Boolean) {
        // GONE rather than INVISIBLE, so the hidden play button takes no layout space.
        mBtnPlay.visibility = if (showPlayBtn) View.VISIBLE else View.GONE
        mLiveStatus.text = eventState
    }

    override fun refreshInfo(thumbnail: String?, title: String?, description: String?, creationDate: Date?) {

        ImageUtil.builder().setView(mThumbnailView)
                .setRawUrl(thumbnail)
                .setLogSubject("video info thumbnail")
                .setTransformationType(ImageUtil.Builder.TransformationType.CENTER_CROP).show()

        ViewUtil.showHtmlText(mVideoTitleView, title)
        ViewUtil.bindTimeAgo(creationDate, mTimeAgoView, resources)

        // A null or empty description hides the about item instead of showing it blank.
        if (!description.isNullOrEmpty()) {
            mAboutView.setDescription(description)
        } else {
            mAboutView.visibility = View.GONE
        }
    }

    override fun refreshRateState(rated: Boolean, liked: Boolean) {
        // Not rated clears both buttons. Rated with liked=true checks only up, and rated with
        // liked=false checks only down. For example, (true, false) gives up=false and down=true.
        mRateUpView.setChecked(rated && liked)
        mRateDownView.setChecked(rated && !liked)
    }

    companion object {
        @JvmStatic
        fun newInstance(channelUid: String, videoItemUid: String): LiveEventInfoFragment {
            val fragment = LiveEventInfoFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putString("KEY_CHANNEL_UID", channelUid)
            fragment.arguments?.putString("KEY_VIDEO_ITEM_UID", videoItemUid)
            return fragment
        }
    }
}
