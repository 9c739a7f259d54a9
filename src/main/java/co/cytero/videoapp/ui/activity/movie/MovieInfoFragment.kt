/*
 * Shows the details of one video item in a fragment kept under a fixed tag, and reuses a hidden
 * instance when the same item is shown again. Movies from the view model are pushed into a
 * BehaviorSubject, which drives the play button's enabled state, its label from stored progress,
 * and the view binding. A play click publishes a selection through the activity-scoped selection
 * view model, and observing that selection hides this fragment. Subscriptions go into a
 * CompositeDisposable that is created in onCreateView and disposed in onDestroyView, so
 * setupViewModel in onStart needs onCreateView to have run first.
 */
package co.cytero.videoapp.ui.activity.movie

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.progress.IProgressState
import co.cytero.core.util.AnalyticsHelper
import co.cytero.core.util.AppUtil
import co.cytero.core.util.DPLog
import co.cytero.core.util.Screen
import co.cytero.core.util.ScreenSelection
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.ShareHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject

class MovieInfoFragment : BaseFragment() {
    companion object {
        enum class Subject {
            MOVIE, EXTRAS, EPISODES
        }
        private const val EXTRA_MOVIE = "movie"
        private const val EXTRA_CONTENT_TYPE = "content_type"
        private const val EXTRA_CHANNEL = "channel"

        @JvmStatic
        val FRAGMENT_TAG = "MovieInfo"

        @JvmStatic
        fun getMovieExtra(arguments: Bundle) = arguments.getSerializable(EXTRA_MOVIE) as VideoItem

        @JvmStatic
        fun getContentTypeExtra(arguments: Bundle) =
            arguments.getSerializable(EXTRA_CONTENT_TYPE) as String? ?: "movies"

        @JvmStatic
        fun getChannelExtra(arguments: Bundle) = arguments.getSerializable(EXTRA_CHANNEL) as Channel

        /**
         * A hidden tagged fragment holding the same movie uid is shown again with only its channel
         * replaced, so its state is kept. Any other tagged fragment is removed, and a fresh one is
         * added to the back stack.
         */
        @JvmStatic
        fun show(activity: AppCompatActivity, channel: Channel, movie: VideoItem) {
            val cachedFragment = activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
            if (cachedFragment != null && cachedFragment.isHidden && isSameFragment(cachedFragment, movie.uid)) {
                // Mutates the existing arguments bundle in place; the movie extra stays as it was.
                cachedFragment.arguments?.putSerializable(EXTRA_CHANNEL, channel)
                activity.supportFragmentManager.beginTransaction()
                    .show(cachedFragment).commit()
                return
            } else {
                // Removal and the later add are separate commits, so a stale instance with a
                // different movie never stays next to the new one.
                if (cachedFragment != null) {
                    activity.supportFragmentManager.beginTransaction()
                        .remove(cachedFragment).commit()
                }
            }

            val fragment = MovieInfoFragment()
            val arguments = Bundle()
            fragment.arguments = arguments
            arguments.putSerializable(EXTRA_MOVIE, movie)
            arguments.putSerializable(EXTRA_CHANNEL, channel)
            arguments.putString(EXTRA_CONTENT_TYPE, if (movie.isSeries) "series" else "movies")
            // Being on the back stack lets Back undo the add.
            activity.supportFragmentManager.beginTransaction()
                .addToBackStack(FRAGMENT_TAG)
                    .add(R.id.fragment, fragment as Fragment, FRAGMENT_TAG).commit()
        }

        private fun isSameFragment(fragment: Fragment, movieUid: String?): Boolean {
            // Throws if the fragment has no arguments or no movie extra, since the null cast
            // fails.
            return (fragment.arguments?.getSerializable(EXTRA_MOVIE) as VideoItem).uid == movieUid
        }
    }

    private lateinit var movieView: MovieActivityView
    private lateinit var viewModel: MovieActivityViewModel
    private lateinit var selectionViewModel: SelectionViewModel

    /**
     * The state read by the last handleProgress call; the play click reuses it to choose an
     * episode.
     */
    private var progressState: IProgressState? = null

    @Inject
    lateinit var historyProgressRepository: IHistoryProgressRepository
    @Inject
    lateinit var mDataRepository: IDataRepository
    @Inject
    lateinit var cacheRepository: ICacheRepository

    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Holds the latest movie, so the click listener and onHiddenChanged can read it synchronously,
     * and a late subscriber still gets the current movie.
     */
    private val movieSubject = BehaviorSubject.create<VideoItem>()

    override fun getLoadingProgressView(): View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {
        val rootView = inflater.inflate(R.layout.fragment_movie_details, container, false)

        movieView = MovieActivityView(rootView, childFragmentManager)

        // The view model factory reads its inputs from this bundle, so a missing bundle fails
        // here.
        val bundle = arguments ?: throw RuntimeException("Arguments shouldn't be null")
        val microsite = AppUtil.getMicrosite(context)
        viewModel = ViewModelProviders.of(this, MovieActivityViewModelFactory(microsite, bundle))
            .get(MovieActivityViewModel::class.java)

        (activity?.application as CyteroApplication).appComponent.inject(this)
        // Scoped to the activity, so selections are shared with other fragments of the same
        // activity.
        selectionViewModel = ViewModelProviders.of(activity!!)
            .get(SelectionViewModel::class.java)

        movieView.playButtonClickListener = playButtonClickListener
        movieView.initActionBar()
        movieView.menuButton.setOnClickListener { activity?.onBackPressed() }
        movieView.shareButton.setOnClickListener { ShareHelper.shareMovie(activity as Activity, viewModel.channel, viewModel.movie) }
        // Must exist before the observe calls below, since a null container would silently drop
        // their subscriptions.
        compositeDisposable = CompositeDisposable()
        observeSelectionViewModel()
        observeMovieInfo()
        movieView.refreshCollapsingLayout()
        return rootView
    }

    fun observeMovieInfo() {
        compositeDisposable?.add(movieSubject
            .doOnNext { movie ->
                if (!movie.isSeries && !movie.hasSeries()) {
                    movieView.playButtonEnableState = movie.movieData != null
                } else {
                    movieView.playButtonEnableState = false
                    // Added to the same container, so an in-flight episode request is dropped when
                    // the view is destroyed.
                    compositeDisposable?.add(mDataRepository.getSeriesEpisodes(movie.uid)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ episodes ->
                                movieView.playButtonEnableState =
                                    movie.getSeasonWithPositionByProgress(episodes) != null
                            }, { movieView.playButtonEnableState = false }))
                }
            }
            .subscribe({ movie ->
                handleProgress(movie)
                movieView.bind(movie)
            }, { DPLog.e(it) }))
    }

    private val playButtonClickListener = View.OnClickListener {
        // Requires that a movie has already been emitted; otherwise value!! throws.
        val movie = movieSubject.value!!
        if (movie.hasSeries()) {
            // Continue from the episode in progress unless it was already finished
            val lastEpisodeUid = if (progressState  != null && !progressState!!.isFinished())
                progressState!!.id else null
            val pair = movie.getSeasonWithPositionByProgress(
                    cacheRepository.getSeriesEpisodes(movie.uid),
            lastEpisodeUid)
            // If no season and position can be derived, the click does nothing.
            if (pair != null) {
                selectionViewModel.selectItem(SelectedItem.selectEpisode(pair.first, pair.second, movie))
            }
        } else {
            selectionViewModel.selectItem(SelectedItem.selectMovie(movie, viewModel.channel))
        }
    }

    fun hide() {
        activity!!.supportFragmentManager.beginTransaction().hide(this).commit()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // handleProgress ignores calls while hidden, so showing the fragment again refreshes the
        // button label from current progress.
        super.onHiddenChanged(hidden)
        val value = movieSubject.value
        if (value != null) {
            handleProgress(value)
        }
    }

    private fun observeSelectionViewModel() {
        compositeDisposable?.add(selectionViewModel.onPublishItemSelected()
            .subscribe { selectedItem ->
                when (selectedItem.type) {
                    // Only movies and episodes force landscape; extras hide the fragment without
                    // changing orientation.
                    SelectedItem.Type.Movie, SelectedItem.Type.Episode -> activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    else -> {}
                }
                when (selectedItem.type) {
                    SelectedItem.Type.Movie,
                    SelectedItem.Type.Episode,
                    SelectedItem.Type.Extra -> hide()
                    else -> {}
                }
            })
    }

    override fun onDestroyView() {
        compositeDisposable?.dispose()
        compositeDisposable = null
        // Disposing first means this fragment's own observer does not react to the unselect, which
        // clears the shared selection once this view is gone.
        selectionViewModel.selectItem(SelectedItem.unselect())
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start and relies on the container created in onCreateView.
        setupViewModel()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        newConfig?.let {
            movieView.updateToolbarCollapsing(it.orientation)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is cleared in onDestroy, which runs after onDestroyView.
        movieView.clear()
    }

    private fun setupViewModel() {
        compositeDisposable?.add(viewModel.onMovieSubject()
            .subscribe { movie ->
                DPLog.dt(LogTags.VIEW_MODEL, "Movie updated: [%s]", movie)
                // An empty result means the request failed, so a toast is shown and the subject
                // keeps its previous movie.
                if (!movie.isEmpty) {
                    movieSubject.onNext(movie.get())
                } else {
                    AlertHelper.toast(context, R.string.error_request_failed)
                }
            })
        viewModel.isLoading().observe(this, Observer { isLoading ->
            DPLog.it(LogTags.VIEW_MODEL, "IsLoading=$isLoading")
            // Null counts as loading here. For example, null with no movie yet shows the spinner,
            // while true after a movie has arrived hides it.
            if (isLoading != false && !movieSubject.hasValue())
                movieView.showLoading()
            else
                movieView.hideLoading()
        })
    }

    private fun handleProgress(movie: VideoItem) {
        // Nothing changes while hidden. Unfinished progress wins with the resume label; otherwise
        // the label depends on whether the movie has series.
        if (!isHidden) {
            progressState = historyProgressRepository.getProgressState(movie)
            if (progressState != null && !progressState!!.isFinished) {
                movieView.playButtonTextResId = R.string.resume
                return
            }
            if (movie.hasSeries()) {
                movieView.playButtonTextResId = R.string.play_series
            } else {
                movieView.playButtonTextResId = R.string.play_movie
            }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // The screen type follows the channel's series flag, not the movie's.
            val screen = if (viewModel.channel.isSeries) Screen.SERIES_INFO else Screen.MOVIE_INFO
            AnalyticsHelper.goingToScreen(ScreenSelection(screen).setVideoItem(viewModel.movie).setBaseUid(viewModel.channel.channelId))
        }
    }
}
