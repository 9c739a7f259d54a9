/*
 * Drives the movie detail screen. It looks up its views once from the inflated layout, and bind()
 * then fills the poster, blurred background, title, subtitle and description from a VideoItem.
 * bind() also picks one of two layouts from the tab list that getTabs builds. With seasons or
 * extras, the scrollable description is removed and a ViewPager fed by TabsPagerAdapter shows
 * fragments, with the description in expandable text. Otherwise the tab views and the collapsible
 * description are removed, and toolbar collapsing depends on orientation. The tabs field is shared
 * state that updateToolbarCollapsing reads, so calling that method before bind treats the screen
 * as having no tabs.
 */
package co.cytero.videoapp.ui.activity.movie

import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.annotation.StringRes
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import at.blogc.android.views.ExpandableTextView

import co.cytero.core.api.model.MovieData
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.MovieEpisodesFragment
import co.cytero.videoapp.ui.fragment.MovieExtrasFragment
import co.cytero.videoapp.ui.util.MenuButtonState
import co.cytero.videoapp.ui.util.ViewUtil
import co.cytero.videoapp.ui.view.CyteroButton
import co.cytero.videoapp.util.ImageUtil

/**
 * Content view for the MovieActivity.
 */
internal class MovieActivityView(
        val view: View,
        val fragmentManager: FragmentManager
) {
    private val res = view.resources
    private val root = view.findViewById<ViewGroup>(R.id.root)
    private val progress = view.findViewById<View>(R.id.progress)
    private val infoContainer = view.findViewById<ViewGroup>(R.id.movie_info_container)
    private val appBar = view.findViewById<ViewGroup>(R.id.app_bar)

    private val poster = view.findViewById<AppCompatImageView>(R.id.poster)
    private val movieBgr = view.findViewById<AppCompatImageView>(R.id.movie_bgr)
    private val title = view.findViewById<TextView>(R.id.title)
    private val subtitle = view.findViewById<TextView>(R.id.subtitle)

    private val scrollableDescriptionContainer = view.findViewById<View>(R.id.desc_scrollable)
    private val scrollableDescription = view.findViewById<TextView>(R.id.description_sc)
    private val collapsibleDescriptionContainer = view.findViewById<View>(R.id.desc_collapsible)
    private val collapsibleDescription = view.findViewById<ExpandableTextView>(R.id.description)
    private val toggleDescription = view.findViewById<ImageView>(R.id.toggle_description)
    private val toggleDescriptionContainer = view.findViewById<View>(R.id.toggle_description_container)

    private val playButton = view.findViewById<CyteroButton>(R.id.play_movie)

    private val actionBar = view.findViewById<View>(R.id.action_bar)
    val menuButton = actionBar.findViewById<ImageButton>(R.id.btn_menu)
    val shareButton = actionBar.findViewById<View>(R.id.btn_share)

    private val toolbarLayout = view.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
    private val tabContainer = view.findViewById<View>(R.id.tabs_container)
    private val tabLayout = view.findViewById<TabLayout>(R.id.tabs)
    private val tabContent = view.findViewById<ViewPager>(R.id.tab_content)

    enum class MovieTab {
        EXTRAS, EPISODES
    }

    /**
     * Starts empty and is replaced in bind(); updateToolbarCollapsing and setupScrollableContent
     * branch on whether it is empty.
     */
    private var tabs: ArrayList<MovieTab> = arrayListOf()

    /**
     * Runs after the view lookups declared above it, which setupDescription needs; the expand
     * toggle is wired here once per instance.
     */
    init {
        setupDescription()
    }

    /**
     * The setter only forwards the listener to the button; clear() passes null through here to
     * detach it.
     */
    var playButtonClickListener: View.OnClickListener? = null
        set(l) {
            playButton.setOnClickListener(l)
        }

    var playButtonTextResId: Int = R.string.play_movie
        set(text) {
            playButton.setText(text)
        }

    /**
     * The initial value is read from the button when this object is constructed; later assignments
     * only push to the button.
     */
    var playButtonEnableState: Boolean = playButton.isEnabled
        set(enable) {
            playButton.isEnabled = enable
        }

    fun showLoading() {
        progress.visibility = View.VISIBLE
    }

    fun hideLoading() {
        progress.visibility = View.GONE
    }

    /**
     * Strips the shared action bar down to the share and menu buttons on a transparent background;
     * image level BACK makes the menu button draw as back navigation.
     */
    fun initActionBar() {
        actionBar.findViewById<View>(R.id.base_lt).setBackgroundColor(Color.TRANSPARENT)
        actionBar.findViewById<View>(R.id.logo).visibility = View.GONE
        actionBar.findViewById<View>(R.id.divider).visibility = View.GONE
        actionBar.findViewById<View>(R.id.right_buttons_container).visibility = View.VISIBLE
        actionBar.findViewById<View>(R.id.btn_info).visibility = View.GONE
        actionBar.findViewById<View>(R.id.btn_chromecast).visibility = View.GONE
        actionBar.findViewById<View>(R.id.btn_player_settings).visibility = View.GONE
        shareButton.visibility = View.VISIBLE
        menuButton.visibility = View.VISIBLE
        menuButton.setImageLevel(MenuButtonState.BACK.level)
    }

    /**
     * Order matters: the subtitle and images come first, then the tabs are computed, then the
     * layout branch runs, and the spinner is hidden last.
     */
    fun bind(movie: VideoItem) {
        poster.visibility = View.VISIBLE
        title.setText(movie.title)
        bindSubtitle(movie)

        // Both images need movie data and a poster URL; the same URL is drawn center-cropped on
        // the poster and blurred behind it.
        if (movie.movieData != null && movie.moviePoster != null) {
            ImageUtil.builder()
                    .setView(poster)
                    .setRawUrl(movie.moviePoster)
                    .setLogSubject("MovieActivityView")
                    .setTransformationType(ImageUtil.Builder.TransformationType.CENTER_CROP)
                    .show()

            ImageUtil.builder()
                    .setView(movieBgr)
                    .setRawUrl(movie.moviePoster)
                    .setLogSubject("MovieActivity")
                    .setTransformationType(ImageUtil.Builder.TransformationType.BLUR)
                    .show()
        }

        playButton.visibility = View.VISIBLE
        // Must run before setupScrollableContent, whose branches and toolbar flags all read this
        // field.
        tabs = getTabs(movie.movieData)
        setupScrollableContent(movie)
        hideLoading()
    }

    private fun setupScrollableContent(movie: VideoItem) {
        // Example: data with seasons but no extras gives one EPISODES tab, so this branch keeps
        // the pager and uses the expandable description.
        if (!tabs.isEmpty()) {
            root.removeView(scrollableDescriptionContainer)
            bindDescription(movie, collapsibleDescription)
            tabContent.adapter = TabsPagerAdapter(fragmentManager, tabs, movie)
            tabLayout.setupWithViewPager(tabContent)
        } else {
            // With no tabs, the pager, the tab strip and the collapsible description are detached;
            // nothing in this class adds them back.
            infoContainer.removeView(collapsibleDescriptionContainer)
            root.removeView(tabContent)
            appBar.removeView(tabContainer)
            updateToolbarCollapsing(res.configuration.orientation)
            bindDescription(movie, scrollableDescription)
        }
    }

    /**
     * Example: portrait with no tabs gives flags 0, so the app bar never scrolls away; landscape,
     * or any tab present, gives SCROLL plus EXIT_UNTIL_COLLAPSED.
     */
    internal fun updateToolbarCollapsing(orientation: Int) {
        refreshCollapsingLayout()

        // Disable collapsing only in case of portrait orientation without tabs
        val flags = if (orientation == Configuration.ORIENTATION_PORTRAIT && tabs.isEmpty())
            0
        else
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED

        DPLog.d("Update toolbar: orientation [%s], tabs empty: [%s], flags: [%s]",
                orientation, tabs.isEmpty(), flags)

        val lp = toolbarLayout.layoutParams as AppBarLayout.LayoutParams
        lp.scrollFlags = flags
        // The params are assigned back so the layout sees the new scroll flags.
        toolbarLayout.layoutParams = lp
    }

    fun refreshCollapsingLayout() {
        // Both the minimum height and the scrim trigger come from one dimension; for example, 40
        // px gives a trigger of 41 px.
        val margin = res.getDimensionPixelSize(R.dimen.movie_info_minimal_toolbar_margin)
        toolbarLayout.minimumHeight = margin
        toolbarLayout.scrimVisibleHeightTrigger = margin + 1 // should be greater than min height
    }

    /**
     * Builds HTML from the plain description followed by the cast, creators and directors
     * sections, then renders it into whichever TextView the caller chose.
     */
    private fun bindDescription(movie: VideoItem, description: TextView) {
        val sb = StringBuilder()
        sb.append(movie.description)

        movie.movieData?.let {
            appendDescriptionSection(sb, R.string.section_cast, it.cast)
            appendDescriptionSection(sb, R.string.section_creators, it.creators)
            appendDescriptionSection(sb, R.string.section_directors, it.directors)
        }

        // Replace new lines, HTML ignores them.
        val text: String = Regex.fromLiteral("\n").replace(sb, "<br/>")

        // Empty text hides the collapsible container instead of rendering anything.
        if (text.isEmpty()) {
            collapsibleDescriptionContainer.visibility = View.GONE
        } else {
            ViewUtil.showHtmlText(description, text)

            // More than three estimated lines shows the expand toggle; three or fewer hides it.
            val linesApprox = getLineCount(text)

            if (linesApprox > 3) {
                toggleDescriptionContainer.visibility = View.VISIBLE
            } else {
                toggleDescriptionContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Estimates the line count by measuring the whole string as one line at the description's text
     * size and dividing by the screen width. Example: 2500 px of text on a 1080 px screen gives
     * 2.31, rounded up to 3. Tags such as <br/> are measured as characters, and line breaks do not
     * add lines.
     */
    private fun getLineCount(text: String): Double {
        val textPaint = Paint()
        val bounds = Rect()
        textPaint.textSize = collapsibleDescription.textSize
        textPaint.getTextBounds(text, 0, text.length, bounds)

        return Math.ceil(bounds.width().toDouble() / res.displayMetrics.widthPixels.toDouble())
    }

    /**
     * Null or empty arrays add nothing. The blank-line separator is added only when something
     * already precedes. Example: "D" plus cast [A, B] becomes "D\n\n<b>Cast</b>\nA\nB", and
     * bindDescription later turns the newlines into <br/>.
     */
    private fun appendDescriptionSection(sb: StringBuilder,
                                         @StringRes sectionTitleResId: Int,
                                         content: Array<String>?) {
        content?.let {
            if (!it.isEmpty()) {
                if (sb.length > 0)
                    sb.append("\n\n")
                sb.append("<b>")
                        .append(res.getString(sectionTitleResId))
                        .append("</b>")
                for (c in it) {
                    sb.append("\n").append(c)
                }
            }
        }
    }

    /**
     * Each click toggles the expandable text, then swaps the icon and its accessibility label
     * according to isExpanded as read right after toggle().
     */
    private fun setupDescription() {
        collapsibleDescription.setInterpolator(OvershootInterpolator())
        toggleDescriptionContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                collapsibleDescription.toggle()

                if (collapsibleDescription.isExpanded) {
                    toggleDescription.setImageResource(R.drawable.ic_expand)
                    toggleDescription.contentDescription = res.getString(R.string.expand)
                } else {
                    toggleDescription.setImageResource(R.drawable.ic_collapse)
                    toggleDescription.contentDescription = res.getString(R.string.collapse)
                }
            }
        })
    }

    /**
     * EPISODES is always added before EXTRAS, which fixes the pager order; null movie data yields
     * no tabs.
     */
    private fun getTabs(movieData: MovieData?): ArrayList<MovieTab> {
        val tabs = arrayListOf<MovieTab>()

        movieData?.let {
            if (it.hasSeasons()) {
                tabs.add(MovieTab.EPISODES)
            }

            if (it.hasExtras()) {
                tabs.add(MovieTab.EXTRAS)
            }
        }

        return tabs
    }

    fun clear() {
        playButtonClickListener = null
    }

    /**
     * Without movie data the subtitle is hidden. Otherwise it builds genres joined by " | ", then
     * the year in parentheses if it is nonzero, then the MPAA rating as a boxed span. Example:
     * [Drama, Crime], 1994 and "R" give "Drama | Crime (1994)R", with R drawn in a box.
     */
    private fun bindSubtitle(movie: VideoItem) {
        if (movie.movieData == null) {
            subtitle.visibility = View.GONE
            return
        }

        // A local copy lets the rest of the method use the value without further null checks.
        val movieData = movie.movieData!!

        val sb = SpannableStringBuilder()
        sb.append(TextUtils.join(" | ", movieData.genres))

        if (movieData.releaseYear != 0) {
            if (sb.isNotEmpty()) {
                sb.append(" ")
            }
            sb.append("(" + movieData.releaseYear + ")")
        }

        if (!TextUtils.isEmpty(movieData.mpaa)) {
            // The span gets a left margin only when genres or a year come before it, so a rating
            // shown alone starts flush.
            val showBox = (sb.isNotEmpty())
            val start = sb.length
            sb.append(movieData.mpaa!!.trim())
            sb.setSpan(MpaaSpan(showBox), start, sb.length, 0)
        }

        subtitle.text = sb
    }

    /**
     * An inner class, so it can read res for the page titles. getItem dereferences extras or
     * seasons with !!, so it throws if hasExtras or hasSeasons was true while the matching list is
     * null.
     */
    internal inner class TabsPagerAdapter(
            fm: FragmentManager,
            private val tabs: List<MovieTab>,
            private val video: VideoItem
    ) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getItem(position: Int): Fragment {
            val movieData: MovieData? = video.movieData
            return when (tabs[position]) {
                MovieTab.EXTRAS -> MovieExtrasFragment.newInstance(video, movieData!!.extras!!)
                MovieTab.EPISODES -> MovieEpisodesFragment.newInstance(video, video.movieData!!.seasons!!)
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when (tabs[position]) {
                MovieTab.EXTRAS -> res.getString(R.string.tab_extras)
                MovieTab.EPISODES -> res.getString(R.string.tab_episodes)
            }
        }
    }

    /**
     * Replaces the rating characters with a black filled box, a white outline and white text. It
     * reports its own width to layout through getSize, so no other text is drawn over the box.
     */
    inner class MpaaSpan(addLeftMargin: Boolean) : ReplacementSpan() {

        private val leftPadding = res.getDimension(R.dimen.small_margin)
        private val rightPadding = res.getDimension(R.dimen.tiny_margin)
        private val leftMargin: Float
        private val strokeWidth: Float

        init {
            // The margin shifts both the box and the text right; getSize adds it as well, so the
            // reserved width matches what is drawn.
            leftMargin = if (addLeftMargin) res.getDimension(R.dimen.med_margin) else 0f
            strokeWidth = res.getDimension(R.dimen.stroke_width)
        }

        override fun draw(canvas: Canvas,
                          text: CharSequence,
                          start: Int,
                          end: Int,
                          x: Float,
                          top: Int,
                          y: Int,
                          bottom: Int,
                          paint: Paint) {
            // The box starts 10 px below the line top, so it sits lower than the line; its width
            // covers the measured text plus both paddings and the margin.
            val rect = RectF(
                    x + leftMargin,
                    top.toFloat() + 10.0f,
                    x + measureText(paint, text, start, end) + leftPadding + rightPadding + leftMargin,
                    bottom.toFloat())
            // These assignments change the color, style, stroke width and text size on the paint
            // object passed in by the caller.
            paint.color = Color.BLACK
            paint.style = Paint.Style.FILL
            canvas.drawRect(rect, paint)
            paint.color = Color.WHITE
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            canvas.drawRect(rect, paint)
            paint.color = Color.WHITE
            paint.textSize = res.getDimension(R.dimen.mpaa_font_size)
            // The text is drawn at the larger MPAA font size, while the box width was measured
            // with the incoming paint size; the baseline is raised by 2 px.
            canvas.drawText(text, start, end, x + leftPadding + leftMargin, y.toFloat() - 2, paint)
        }

        override fun getSize(paint: Paint,
                             text: CharSequence,
                             start: Int,
                             end: Int,
                             fm: Paint.FontMetricsInt?): Int {
            // Example: 30 px of text, 8 px left padding, 4 px right padding, a 2 px stroke on each
            // side and a 12 px margin give 58 px.
            return Math.round(measureText(paint, text, start, end) + leftPadding + rightPadding + 2 * strokeWidth + leftMargin)
        }

        private fun measureText(paint: Paint, text: CharSequence, start: Int, end: Int): Float {
            return paint.measureText(text, start, end)
        }
    }
}
