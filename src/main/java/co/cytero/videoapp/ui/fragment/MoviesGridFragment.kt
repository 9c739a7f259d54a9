/*
 * Shows a channel's videos in a three-column vertical grid and passes taps and near-end scrolling
 * on to the host activity. newInstance stores the channel and the first list in the arguments, and
 * onCreate copies them into the fragment's own list. onActivityCreated builds the layout manager,
 * sizes cells from the screen width and attaches an adapter that reads that same list. Later,
 * setVideos refills the list and tells the adapter what changed. The host activity must implement
 * ChannelSelectedListener and OnMoreVideosNeededListener, or the casts in onActivityCreated throw
 * ClassCastException.
 */
package co.cytero.videoapp.ui.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.BaseVideoViewHolder
import co.cytero.videoapp.ui.adapter.BaseVideosAdapter
import co.cytero.videoapp.ui.adapter.SpacesItemDecoration
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.event.ChannelSelectedListener
import co.cytero.videoapp.ui.event.OnMoreVideosNeededListener
import co.cytero.videoapp.util.ActivityUtil
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.ScreenUtil

class MoviesGridFragment : BaseFragment() {
    /**
     * The adapter is given this same list instance, so refilling it in setVideos changes what the
     * grid shows; only a change notification is needed after that.
     */
    private val videos = ArrayList<VideoItem>()
    private lateinit var channel: Channel
    private var channelSelectedListener: ChannelSelectedListener? = null
    private var onMoreVideosNeededListener: OnMoreVideosNeededListener? = null
    private lateinit var videosGrid: RecyclerView
    private lateinit var gridLayoutManager: GridLayoutManager
    private var gridAdapter: VideosAdapter? = null
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            channel = args.getSerializable(ARG_CHANNEL) as Channel
            // Appended rather than assigned, so the list instance that bindVideos later hands to
            // the adapter stays the same.
            videos.addAll(args.getSerializable(ARG_MOVIES) as ArrayList<VideoItem>)
            DPLog.dtrace(2, "moviesGrid onCreate %s", videos.toString())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        DPLog.checkpoint(LogTags.LIFECYCLE)

        val view = inflater.inflate(R.layout.fragment_movies_grid, container, false)
        videosGrid = view.findViewById(R.id.grid) as RecyclerView

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        channelSelectedListener = activity as ChannelSelectedListener

        // Layout manager, adapter and item decoration are set up only while the grid has no
        // adapter, so a newly created view is set up again.
        if (videosGrid.adapter == null) {
            // Must run before bindVideos, because the item decoration built there uses the
            // itemWidth and itemHeight computed here.
            updateGridLayout()
            bindVideos()
        }

        onMoreVideosNeededListener = activity as OnMoreVideosNeededListener

        videosGrid.addOnScrollListener(gridScrollListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing both listeners makes later clicks or scroll callbacks do nothing, since each
        // call site checks for null.
        videosGrid.removeOnScrollListener(gridScrollListener)
        channelSelectedListener = null
        onMoreVideosNeededListener = null
    }

    /**
     * With reset false, moreVideos is expected to start with the old items, so only the tail is
     * announced: 20 old and 30 new gives notifyItemRangeInserted(20, 10). Before an adapter
     * exists, only the list changes, and bindVideos picks it up later.
     */
    fun setVideos(moreVideos: ArrayList<VideoItem>, reset: Boolean) {
        val numVideosOld = videos.size

        videos.clear()
        videos.addAll(moreVideos)

        if (reset) {
            DPLog.dtrace(2, "moviesGrid notifyDataSetChanged %s", videos.toString())
            if (gridAdapter != null) {
                gridAdapter!!.notifyDataSetChanged()
            }
        } else {
            DPLog.dtrace(2, "moviesGrid notifyItemRangeInserted %s", videos.toString())
            if (gridAdapter != null) {
                gridAdapter!!.notifyItemRangeInserted(numVideosOld, videos.size - numVideosOld)
            }
        }
    }

    override fun getLoadingProgressView(): View? {
        return null
    }

    private fun bindVideos() {
        DPLog.dtrace(2, "moviesGrid bindVideos %s", videos.toString())

        // Same instance as the field; only the name is local.
        val videos = videos
        gridAdapter = VideosAdapter(channel, videos)
        // Stable ids come from getItemId below, which hashes each item's uid.
        gridAdapter!!.setHasStableIds(true)
        videosGrid.adapter = gridAdapter

        val smallMargin = resources.getDimensionPixelSize(R.dimen.small_margin)
        videosGrid.addItemDecoration(SpacesItemDecoration(smallMargin, COL_COUNT, itemWidth, itemHeight))
    }

    private val gridScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // ask for more videos once the last visible item is close to the end of the list
            val findLastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition()
            if (gridAdapter != null) {
                // With 40 items and last visible position 33, the distance is 7, which is under 8,
                // so more videos are requested. This can fire on every scroll state change while
                // the grid stays near the end.
                val distToLastItem = gridAdapter!!.itemCount - findLastVisibleItemPosition
                if (distToLastItem < 8) {
                    if (null != onMoreVideosNeededListener)
                        onMoreVideosNeededListener!!.onMoreVideosNeeded()
                }
            }
        }
    }

    private fun updateGridLayout() {
        gridLayoutManager = GridLayoutManager(activity, COL_COUNT)
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        gridLayoutManager.spanCount = COL_COUNT

        // Cells split the full screen width evenly. A 1080 px screen gives 360 px wide cells and
        // round(360 × 1.4299065) = 515 px tall cells.
        itemWidth = ScreenUtil.getScreenWidth(activity) / COL_COUNT
        itemHeight = Math.round(itemWidth * MOVIE_ASPECT_RATIO)

        // update lm, will affect children on layout
        videosGrid.layoutManager = gridLayoutManager
    }

    /**
     * Clicks look up the fragment's current list by mIndex and report the chosen item together
     * with its channel.
     */
    private inner class VideoViewHolder(itemView: View, channel: Channel) : BaseVideoViewHolder(itemView, channel, false) {

        override fun onClick(view: View) {
            if (mChannel != null) {
                val videoItem = videos[mIndex]
                // The channel is written onto the item before it is handed to the listener, so the
                // receiver can read it from the item itself.
                videoItem.channel = mChannel
                // The soft keyboard is hidden before the selection is reported.
                ActivityUtil.hideSoftKeyboard(activity, this@MoviesGridFragment.view)
                if (null != channelSelectedListener)
                    channelSelectedListener!!.onMovieSelected(mChannel, videoItem)
            }
        }

        override fun onVideoInfoClick() {
        }
    }

    private inner class VideosAdapter(channel: Channel, items: ArrayList<VideoItem>) : BaseVideosAdapter(channel, items) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVideoViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_channel_details_video, parent, false)
            return VideoViewHolder(view, channel!!)
        }

        override fun getItemId(position: Int): Long {
            // Ids are the uid's hash code, so two items whose uids hash equal get the same id.
            return videos[position].uid.hashCode().toLong()
        }
    }

    companion object {
        private val MOVIE_ASPECT_RATIO = 1.4299065f

        private val ARG_CHANNEL = "channel"
        private val ARG_MOVIES = "movies"
        /**
         * Used for the span count, the cell width division and the item decoration, so all three
         * stay in step.
         */
        private val COL_COUNT = 3

        /**
         * Both values are stored as Serializable under the keys that onCreate reads back. The
         * movies list is then copied into the fragment's own list there.
         */
        @JvmStatic
        fun newInstance(channel: Channel, movies: ArrayList<VideoItem>): MoviesGridFragment {
            val args = Bundle()
            args.putSerializable(ARG_CHANNEL, channel)
            args.putSerializable(ARG_MOVIES, movies)
            val fragment = MoviesGridFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
