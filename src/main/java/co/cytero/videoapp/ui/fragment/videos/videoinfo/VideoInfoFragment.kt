/*
 * Shows a video's details: the presenter built from this fragment's arguments passes a VideoItem
 * and optional MovieData to refreshByVideoInfo, which fills each text row through refreshField so
 * that rows without a value are hidden together with their labels. showProgress and hideProgress
 * swap the spinner and the scroll container while data loads. refreshLt rewires the published
 * label's constraints for the current orientation, once after inflation and again on every
 * configuration change, so binding must exist before it runs.
 */
package co.cytero.videoapp.ui.fragment.videos.videoinfo

import android.content.res.Configuration
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.constraint.ConstraintSet
import android.support.constraint.ConstraintSet.BOTTOM
import android.support.constraint.ConstraintSet.END
import android.support.constraint.ConstraintSet.START
import android.support.constraint.ConstraintSet.TOP
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import co.cytero.core.api.model.MovieData
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R
import co.cytero.videoapp.databinding.FragmentVideoInfoBinding
import co.cytero.videoapp.ui.IRouter
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.util.FormatUtil

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class VideoInfoFragment : BasePresenteredFragment<IRouter, IVideoInfoPresenter>(), IVideoInfoView
{
    companion object
    {
        @JvmStatic
        fun newInstance(extras: Bundle): VideoInfoFragment
        {
            val fragment = VideoInfoFragment()

            val bundle = Bundle()
            // putAll copies the mappings into a new Bundle, so later puts or removes on the
            // caller's extras don't change these arguments.
            bundle.putAll(extras)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Assigned in onCreateView; refreshLt and every view callback below read it, so none may run
    // before inflation.
    lateinit var binding: FragmentVideoInfoBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_video_info, container, false)
        // Must follow the binding assignment, because refreshLt clones constraints from
        // binding.horizontalInfoLt.
        refreshLt()
        return binding.root
    }

    override fun createPresenter(): IVideoInfoPresenter
    {
        // The presenter gets this same arguments bundle and reads the item uid and the analytics
        // ids from it.
        return VideoInfoPresenter(this, arguments)
    }

    override fun refreshByVideoInfo(videoItem: VideoItem, movieData: MovieData?)
    {
        binding.name.text = videoItem.title
        // Genres are joined with " | ", e.g. Drama and Comedy become "Drama | Comedy"; a null
        // movieData leaves the row hidden.
        refreshField(binding.genre, movieData?.genres?.joinToString(" | "))
        // Duration is filled only for non-live items whose duration is above zero; a live event or
        // 0 seconds yields null, which hides the value and its label.
        refreshField(binding.duration, videoItem.takeIf { !it.isLiveEvent }?.mContentDetails?.mDurationInSec?.takeIf { it > 0 }?.let { FormatUtil.formatSecondsToVideoInfoTime(it.toLong()) }, binding.durationLabel)
        // This is the opposite case of the duration row: it is filled only for live events, with
        // the text from getLiveState.
        refreshField(binding.live, videoItem.takeIf { it.isLiveEvent }?.let { getLiveState(it) }, binding.liveLabel)
        // The date needs both the show_published_on_date flag to be true and a non-live item;
        // otherwise, or when creationDate is null, the row and its label are hidden.
        refreshField(binding.published, videoItem.takeIf { resources.getBoolean(R.bool.show_published_on_date) && !it.isLiveEvent }?.creationDate?.let { FormatUtil.parseToDefaultDateFormat(it.time, false) }, binding.publishedLabel)
        refreshField(binding.description, videoItem.description)
        // joinToString uses its default ", " separator, e.g. two directors become "A, B"; an empty
        // list gives "" and so also hides the row.
        refreshField(binding.directedBy, movieData?.directors?.let { it.joinToString() }, binding.directedByLabel)
        refreshField(binding.creators, movieData?.creators?.let { it.joinToString() }, binding.creatorsLabel)
        refreshField(binding.cast, movieData?.cast?.let { it.joinToString() }, binding.castLabel)
    }

    private fun getLiveState(videoItem: VideoItem): String
    {
        // Branch order matters: an ended event shows ENDED even if liveStarted is also true, and
        // the start time is formatted only for events that have neither ended nor started.
        return when
        {
            videoItem.isEventEnded -> resources.getString(R.string.ended).uppercase()
            videoItem.liveStarted -> resources.getString(R.string.now).uppercase()
            else ->
            {
                val startDate = videoItem.startLive
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                // The pattern ends in a literal 'Z', so the trailing letter doesn't set the offset;
                // the start time is parsed in UTC.
                format.timeZone = TimeZone.getTimeZone("UTC")
                try
                {
                    format.parse(startDate)
                } catch (e: Exception)
                {
                    // A missing or unparseable start time leaves the live row empty, which hides it.
                    null
                }?.let { FormatUtil.parseToDefaultDateFormat(it.time, true) } ?: ""
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?)
    {
        super.onConfigurationChanged(newConfig)
        refreshLt()
    }

    private fun refreshLt()
    {
        // Landscape puts publishedLabel to the right of duration and below subtitle; portrait
        // stacks it under durationLabel, aligned to that label's start edge.
        val orientation = resources.configuration.orientation

        val constraints = ConstraintSet()
        // Cloning the current constraints means applyTo changes only the START and TOP links of
        // publishedLabel and keeps all other constraints.
        constraints.clone(binding.horizontalInfoLt)

        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            constraints.connect(R.id.publishedLabel, START, R.id.duration, END)
            constraints.connect(R.id.publishedLabel, TOP, R.id.subtitle, BOTTOM)
        }
        else
        {
            constraints.connect(R.id.publishedLabel, START, R.id.durationLabel, START)
            constraints.connect(R.id.publishedLabel, TOP, R.id.durationLabel, BOTTOM)
        }

        constraints.applyTo(binding.horizontalInfoLt)
    }

    // relatedView defaults to null for rows that have no separate label, such as genre and
    // description.
    fun refreshField(valueView: TextView, value: String?, relatedView: View? = null)
    {
        valueView.text = value

        // TextUtils.isEmpty treats null and "" alike, so both hide the value view and its label.
        val visibility = if (TextUtils.isEmpty(value)) View.GONE else View.VISIBLE

        valueView.visibility = visibility
        if (relatedView != null)
        {
            relatedView.visibility = visibility
        }
    }

    override fun showProgress()
    {
        binding.progress.visibility = View.VISIBLE
        // The spinner and the info content are always shown one at a time, never together.
        binding.infoScrollLt.visibility = View.GONE
    }

    override fun hideProgress()
    {
        binding.progress.visibility = View.GONE
        binding.infoScrollLt.visibility = View.VISIBLE
    }
}
