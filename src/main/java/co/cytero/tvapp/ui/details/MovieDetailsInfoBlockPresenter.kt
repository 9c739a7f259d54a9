/*
 * Presents one leanback details row for a video. It inflates the info block layout into a view
 * holder. On bind, it hands that holder the item, whether the cached series episodes contain an
 * episode, and the item's stored progress state. Both repositories are injected from the
 * application component inside init, so they are set before any bind runs.
 */
package co.cytero.tvapp.ui.details

import android.support.v17.leanback.widget.RowPresenter
import android.view.LayoutInflater
import android.view.ViewGroup

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository

import com.zinio.zinio.R

import javax.inject.Inject

class MovieDetailsInfoBlockPresenter : RowPresenter() {
    @Inject lateinit var mHistoryProgressRepository: IHistoryProgressRepository
    @Inject lateinit var mCacheRepository: ICacheRepository

    init {
        // The row shows no header and no select dimming.
        headerPresenter = null
        selectEffectEnabled = false
        CyteroApplication.getInstance().getAppComponent().inject(this)
    }

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.tv_movie_details_info_block, parent, false)

        return MovieDetailsInfoBlockViewHolder(view)
    }

    override fun onBindRowViewHolder(vh: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(vh, item)
        // The item must be a VideoItem; any other type throws ClassCastException here.
        val videoItem = item as VideoItem
        (vh.view.parent as? ViewGroup?)?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT

        val movieDetailsInfoBlockViewHolder = vh as MovieDetailsInfoBlockViewHolder
        movieDetailsInfoBlockViewHolder.bind(
            videoItem,
            (videoItem.hasAnEpisode(mCacheRepository.getSeriesEpisodes(videoItem.uid))),
            mHistoryProgressRepository.getProgressState(videoItem))
    }

    override fun onSelectLevelChanged(vh: RowPresenter.ViewHolder) {
        super.onSelectLevelChanged(vh)
    }
}
