/*
 * Fills the details info block views for one video item. ButterKnife binds the views in init, so
 * bind can only work after construction. Each text field goes through refreshField, which hides
 * the field and its label when the value is null or empty. The poster is chosen by the series
 * flag, and the play button's label, visibility and click handler are set. A click is forwarded to
 * the row's item-clicked listener along with the button and the video item.
 */
package co.cytero.tvapp.ui.details

import android.support.v17.leanback.widget.RowPresenter
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.progress.IProgressState
import co.cytero.videoapp.ui.view.CyteroImageView

import com.zinio.zinio.R

class MovieDetailsInfoBlockViewHolder(view: View) : RowPresenter.ViewHolder(view) {

    @BindView(R.id.name)
    lateinit var mName: TextView

    @BindView(R.id.genre)
    lateinit var mGenre: TextView

    @BindView(R.id.year)
    lateinit var mYear: TextView

    @BindView(R.id.rating)
    lateinit var mRating: TextView

    @BindView(R.id.rating_cell)
    lateinit var mRatingCell: View

    @BindView(R.id.duration)
    lateinit var mDuration: TextView

    @BindView(R.id.description)
    lateinit var mDescription: TextView

    @BindView(R.id.directedBy)
    lateinit var mDirectedBy: TextView

    @BindView(R.id.directedByLabel)
    lateinit var mDirectedByLabel: TextView

    @BindView(R.id.createdBy)
    lateinit var mCreatedBy: TextView

    @BindView(R.id.createdByLabel)
    lateinit var mCreatedByLabel: TextView

    @BindView(R.id.starring)
    lateinit var mStarring: TextView

    @BindView(R.id.starringLabel)
    lateinit var mStarringLabel: TextView

    @BindView(R.id.poster)
    lateinit var mPoster: CyteroImageView

    @BindView(R.id.btnPlay)
    lateinit var mBtnPlay: Button

    init {
        ButterKnife.bind(this, view)
    }

    fun bind(videoItem: VideoItem, hasAnEpisode: Boolean, progressState: IProgressState?) {
        mName.text = videoItem.title
        refreshField(mGenre, videoItem.movieData?.genres?.let { TextUtils.join(" | ", it) })
        // Years of zero or less count as missing, so the year field is hidden.
        refreshField(mYear, videoItem.movieData?.releaseYear?.takeIf { it > 0 }?.toString())
        refreshField(mRating, videoItem.movieData?.mpaa, mRatingCell)
        // Duration is shown in whole minutes by integer division, so 5430 seconds becomes 90.
        // Durations of zero or less hide the field.
        refreshField(mDuration, videoItem.mContentDetails?.mDurationInSec?.takeIf { it > 0 }?.let {
            view.resources.getString(R.string.movie_duration, (it / 60).toString()) })
        refreshField(mDescription, videoItem.description)
        refreshField(mDirectedBy, videoItem.movieData?.directors?.let { TextUtils.join(", ", it) }, mDirectedByLabel)
        refreshField(mCreatedBy, videoItem.movieData?.creators?.let { TextUtils.join(", ", it) }, mCreatedByLabel)
        refreshField(mStarring, videoItem.movieData?.cast?.let { TextUtils.join(", ", it) }, mStarringLabel)

        // Series use the general poster, while other items use the movie poster.
        val url = if (videoItem.isSeries) videoItem.poster else videoItem.moviePoster
        mPoster.showImage(url)

        // Unfinished saved progress takes precedence, so the button reads resume even for a
        // series. Otherwise the label depends on hasSeries.
        if(progressState != null && !progressState.isFinished) {
            mBtnPlay.setText(R.string.resume)
        } else {
            if(videoItem.hasSeries) {
                mBtnPlay.setText(R.string.play_series)
            } else {
                mBtnPlay.setText(R.string.play_movie)
            }
        }
        // A series with no available episode hides the button whatever its label.
        mBtnPlay.visibility = if(videoItem.isSeries && !hasAnEpisode) View.GONE else View.VISIBLE
        mBtnPlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                onItemViewClickedListener
                    .onItemClicked(
                        this@MovieDetailsInfoBlockViewHolder,
                        mBtnPlay,
                        this@MovieDetailsInfoBlockViewHolder,
                        videoItem)
            }
        })
    }

    /**
     * Null and the empty string both hide the value view and, when one is given, its related label
     * view with the same visibility.
     */
    fun refreshField(valueView: TextView, value: String?, relatedView: View? = null) {
        valueView.text = value
        val vis = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        valueView.visibility = vis
        relatedView?.visibility = vis
    }

    fun setOnClickListener() {

    }
}
