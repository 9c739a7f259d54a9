/*
 * Shows a vertical list of extra videos for a series. newInstance packs the series item and an
 * array of video ids into the arguments. Once the activity exists, the fragment fetches each id's
 * item from the injected repository and hands the results to an adapter. Row clicks publish a
 * selection to a view model shared across the activity. The order of calls matters: onCreate
 * injects the repository and onCreateView binds the views and series, and onActivityCreated needs
 * both already done.
 */
package co.cytero.videoapp.ui.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.adapter.BaseExtraAdapter
import co.cytero.videoapp.ui.adapter.ExtraViewHolder
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class MovieExtrasFragment : BaseFragment() {

    private lateinit var list: RecyclerView
    private lateinit var progress: View

    @Inject
    lateinit var mDataRepository: IDataRepository
    private lateinit var selectionViewModel: SelectionViewModel
    private lateinit var series: VideoItem

    override fun getLoadingProgressView(): View {
        return progress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This fills mDataRepository, which onActivityCreated relies on when it starts loading.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_movies_extras, container, false)

        list = view.findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        progress = view.findViewById(R.id.progress)

        // This throws if the fragment was created without arguments, so instances must come from
        // newInstance.
        series = arguments!!.getSerializable(ARG_SERIES) as VideoItem
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model is scoped to the activity so that other screens in the same activity can
        // observe selections made here.
        selectionViewModel = ViewModelProviders.of(requireActivity()).get(SelectionViewModel::class.java)

        // A missing id array skips loading and leaves the progress view showing, and null ids are
        // dropped. concatMapEager runs the requests together but keeps id order, so ids [a, b]
        // give [itemA, itemB] even if b answers first. toList emits once, after every request
        // completes, so a single failed id sends the error branch and no list is shown.
        arguments?.getStringArray(ARG_VIDEO_IDS)
                ?.let { ids ->
                    ids.filterNotNull()
                }
                ?.let { ids ->
                    val d = Observable.fromIterable(ids)
                            .concatMapEager { id -> mDataRepository.getVideo(id) }
                            .toList()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map { it.toTypedArray() }
                            .subscribe(
                                    { list ->
                                        hideLoadingProgress()
                                        // The field is qualified because the lambda parameter
                                        // named list shadows the RecyclerView.
                                        this@MovieExtrasFragment.list.adapter = ExtraAdapter(list)
                                    },
                                    { error ->
                                        hideLoadingProgress()


                                        // todo show error
                                    }
                            )

                    // The subscription is handed to the base class so it is tied to the fragment's
                    // detach.
                    disposeOnDetach(d)
                }
    }

    /**
     * activity!! throws if the fragment is detached when the adapter is built, and the adapter is
     * only built in the success callback.
     */
    inner class ExtraAdapter(videos: Array<VideoItem>)
        : BaseExtraAdapter(activity!!, videos) {
        override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)

            holder.view.setOnClickListener {
                // The click sends the full video array, the bound row's position and the series,
                // so the selection knows which extra was picked among its siblings.
                selectionViewModel.selectItem(SelectedItem.selectExtra(videos,
                        position, series) ); }
        }
    }

    companion object {

        /**
         * These keys are shared by newInstance and by the reads in onCreateView and
         * onActivityCreated.
         */
        private var ARG_SERIES = "series"
        private var ARG_VIDEO_IDS = "videoIds"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.

         * @return A new instance of fragment MovieExtrasFragment.
         */
        @JvmStatic
        fun newInstance(series: VideoItem, ids: (Array<String>)): MovieExtrasFragment {
            val bundle = Bundle()
            bundle.putSerializable(ARG_SERIES, series)
            bundle.putStringArray(ARG_VIDEO_IDS, ids)

            val fragment = MovieExtrasFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
