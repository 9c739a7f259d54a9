/*
 * Shows a series' episodes grouped by season, with a row of season tabs above a list of that
 * season's episodes. newInstance puts the series and its season metadata into the arguments.
 * onCreateView reads them, injects the repositories and gets a SelectionViewModel shared with the
 * host activity. onActivityCreated then either fetches episodes off the main thread or redraws
 * episodes that are already loaded. Picking a tab swaps the list adapter to that season, and
 * tapping an episode sends the selection to the shared view model.
 */
package co.cytero.videoapp.ui.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.SeriesSeason
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.adapter.BaseExtraAdapter
import co.cytero.videoapp.ui.adapter.ExtraViewHolder
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.ui.view.TabSelector
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel
import co.cytero.videoapp.util.NonFatalException

import com.crashlytics.android.Crashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class MovieEpisodesFragment : BaseFragment() {

    @Inject
    lateinit var mDataRepository: IDataRepository

    @Inject
    lateinit var cacheRepository: ICacheRepository

    private lateinit var seasons: TabSelector
    /**
     * Outer index is the season index and matches the tab id. This field outlives onDestroyView,
     * so a recreated view redraws from it instead of requesting again. Null means nothing has
     * loaded yet.
     */
    private var allEpisodes: Array<Array<VideoItem>>? = null

    // Bottom list of loaded episodes
    private lateinit var list: RecyclerView

    private lateinit var selectionViewModel: SelectionViewModel
    private lateinit var series: VideoItem
    private lateinit var progress: View

    /**
     * Created with each view and disposed and nulled when the view is destroyed, so a pending
     * request's callbacks are dropped along with the view.
     */
    private var compositeDisposable: CompositeDisposable? = null

    override fun getLoadingProgressView(): View {
        return progress
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_movie_episodes, container, false)
        with(view) {
            this@MovieEpisodesFragment.seasons = findViewById(R.id.seasons)
            this@MovieEpisodesFragment.progress = findViewById(R.id.progress)
            // Throws if the fragment was not built through newInstance, since the arguments would
            // then be missing.
            this@MovieEpisodesFragment.series = arguments!!.getSerializable(ARG_SERIES) as VideoItem
            (activity?.application as CyteroApplication).appComponent.inject(this@MovieEpisodesFragment)

            // Scoped to the activity rather than the fragment, so other fragments in the same
            // activity see the same selection.
            selectionViewModel = ViewModelProviders.of(activity!!).get(SelectionViewModel::class.java)

            list = findViewById(R.id.list)
            list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

            compositeDisposable = CompositeDisposable()
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The checked id is used directly as the season index, because renderEpisodes gives each
        // tab its season index as its id.
        seasons.setOnCheckedChangeListener { group, checkedId -> showEpisodes(checkedId) }
        if (allEpisodes == null) {
            requestEpisodes()
        } else {
            renderEpisodes()
            hideLoadingProgress()
        }
    }

    override fun onDestroyView() {
        if (compositeDisposable != null && !compositeDisposable!!.isDisposed) {
            compositeDisposable?.dispose()
        }
        compositeDisposable = null
        super.onDestroyView()
    }

    private fun requestEpisodes() {
        showLoadingProgress()

        if (activity == null) {
            return
        }

        compositeDisposable?.add(
                mDataRepository.getSeriesEpisodes(series.uid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { episodes ->
                                    hideLoadingProgress()
                                    // The result is kept even when the fragment is no longer
                                    // added, so a later onActivityCreated can render it without
                                    // fetching again.
                                    allEpisodes = episodes
                                    // Redraw UI
                                    if (isAdded) renderEpisodes()
                                },{ error ->
                            hideLoadingProgress()
                            // On failure allEpisodes stays null, so the next onActivityCreated
                            // makes the request again.
                            AlertHelper.toast(activity, R.string.error_request_failed)
                            DPLog.e(error)
                        }
                        )
        )
    }

    private fun renderEpisodes() {
        // Check if seasons buttons have to be added
        val container = seasons.getChildAt(0) as ViewGroup
        val seasonCount = allEpisodes?.size ?: 0
        val inflater = LayoutInflater.from(activity)
        val seasons = arguments!!.getParcelableArrayList<SeriesSeason>(ARG_SEASONS)
        for (idx in 0 until seasonCount) {
            // Adds only tabs the container lacks, so calling this again with the same data adds
            // none. With 2 existing tabs and 4 seasons, only indices 2 and 3 are added.
            if (container.childCount <= idx) {
                var title = ""
                // A season's title comes from the argument entry at the same index. A missing
                // entry is logged as non-fatal. A missing or empty title falls back to the
                // formatted name with idx + 1, so index 0 becomes season 1.
                if (seasons.size > idx && seasons[idx].title != null) {
                    title = seasons[idx].title as String
                } else if (seasons.size <= idx) {
                    val exception = NonFatalException("Could not find season with id $idx for the series: id = ${series.uid}, title = ${series.title}")
                    Crashlytics.logException(exception)
                }
                if (title.isEmpty()) {
                    title = getString(R.string.season_format, idx + 1)
                }

                this@MovieEpisodesFragment.seasons.addTab(inflater, title, idx, false)
                val child = container.getChildAt(idx)
                // New tabs start hidden and are shown below only if that season has episodes.
                child.visibility = View.GONE
            }
        }

        // Update visibility of seasons that have episodes
        var firstVisibleSelected = false
        // Only the lowest index with episodes is selected. For seasons [[], [a], [b]], tabs 1 and
        // 2 are shown and tab 1 is selected.
        allEpisodes?.forEachIndexed { index, episodes ->
            if (episodes.isNotEmpty()) {
                val child = container.getChildAt(index)
                child.visibility = View.VISIBLE

                if (!firstVisibleSelected) {
                    this.seasons.selectTab(index)
                    firstVisibleSelected = true
                }
            }
        }
    }

    private fun showEpisodes(season: Int) {
        // Ignores tab ids before data arrives and ids past the loaded seasons.
        if (allEpisodes == null || season >= allEpisodes!!.size) {
            return
        }

        // If building the adapter fails, the list is cleared instead of letting the exception
        // escape.
        try {
            val episodes = allEpisodes!![season]
            val adapter = EpisodesAdapter(episodes)
            list.adapter = adapter
        } catch (e: Exception) {
            list.adapter = null
        }

    }

    /**
     * Inner so its click handler can reach selectionViewModel and series. Building it while the
     * fragment is detached throws, because of activity!!.
     */
    private inner class EpisodesAdapter(videos: Array<VideoItem>) : BaseExtraAdapter(activity!!, videos) {

        override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            with(holder.view) {
                setOnClickListener {
                    // Sends the whole season list together with the tapped position, not just the
                    // single item.
                    selectionViewModel.selectItem(SelectedItem.selectEpisode(videos, position, series))
                }
            }
        }
    }

    companion object {

        private val ARG_SEASONS = "seasons"
        private val ARG_SERIES = "series"

        /**
         * The season order here must match the order of the episode arrays from the repository,
         * because renderEpisodes pairs them by index.
         */
        fun newInstance(series: VideoItem, seasons: Array<SeriesSeason>): MovieEpisodesFragment {
            val args = Bundle()
            with(args) {
                putSerializable(ARG_SERIES, series)
                putParcelableArrayList(ARG_SEASONS, ArrayList<Parcelable>(seasons.asList()))
            }

            val fragment = MovieEpisodesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
