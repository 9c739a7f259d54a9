/*
 * Describes the screen currently shown along with its context (base uid, video item, title,
 * channel and series) and turns it into a page path and a readable action title. The context
 * fields are filled through chained setters that return the same object. They must be set before
 * toPageString or toGoogleActionString runs, since both only read them. isSame and toString
 * summarize a selection by its screen, base uid, video uid and title.
 */
package co.cytero.core.util

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

/**
 * Type that represents what is currently being displayed on the screen
 */
class ScreenSelection(
    val screen: Screen
    ) {
    /**
     * Used as the channel, playlist, category or directory segment of every page path that embeds
     * one; isSame compares it, and toString shows it only when set.
     */
    private var mBaseUid: String? = null
    /**
     * Supplies the uid for page paths and the title for action titles; isSame compares it by uid
     * only, so two different objects with equal uids match.
     */
    private var mVideoItem: VideoItem? = null
    /**
     * Read only by the DISCOVER_CATEGORY and DIRECTORY action titles, and by toString and isSame.
     */
    private var mTitle: String? = null
    /**
     * Read only by the CHANNEL_DETAILS action title; isSame ignores it.
     */
    private var mChannel : Channel? = null
    /**
     * Read only by the EPISODE action title, ahead of the episode's own title; isSame ignores it.
     */
    private var mSeries: VideoItem? = null


    /**
     * Set base uid
     */
    fun setBaseUid (baseUid: String): ScreenSelection {
        // Each setter returns this, so calls can be chained in any order; with non-null
        // parameters, baseUid, video item, channel and title cannot be cleared back to null this
        // way.
        mBaseUid = baseUid
        return this
    }

    /**
     * Set video item
     *
     * @param videoItem VideoItem
     * @return ScreenSelection object
     */
    fun setVideoItem (videoItem: VideoItem): ScreenSelection {
        mVideoItem = videoItem
        return this
    }

    /**
     * Set channel
     */
    fun setChannel (channel: Channel): ScreenSelection {
        mChannel = channel
        return this
    }

    /**
     * Set title
     *
     * @param title String
     * @return ScreenSelection object
     */
    fun setTitle (title: String): ScreenSelection {
        mTitle = title
        return this
    }

    /**
     * Set series
     */
    fun setSeries (series: VideoItem?): ScreenSelection {
        // Unlike the other setters this takes a nullable value, so it can clear a series already
        // set.
        mSeries = series
        return this
    }

    /**
     * Get title
     *
     * @return String title
     */
    fun getTitle(): String? {
        return mTitle
    }

    /**
     * Get video item
     *
     * @return VideoItem video item
     */
    fun getVideoItem(): VideoItem? {
        return mVideoItem
    }

    fun getChannel(): Channel? {
        return mChannel
    }

    /**
     * Translate the screen field into a page path string
     *
     * @return page string
     */
    fun toPageString(): String {
        // Unset fields are interpolated as the text null, e.g. DISCOVER_CATEGORY with no base uid
        // gives /discover/null. With no else branch, the when must cover every Screen value to
        // compile, so a new Screen needs a branch here and in toGoogleActionString.
        return when (screen) {
            // ---- General
            Screen.WELCOME -> "/welcome"
            Screen.SIGN_UP -> "/signup"
            Screen.LOG_IN -> "/login"
            Screen.FORGOT_PASSWORD -> "/resetpassword"
            Screen.RESET_PASSWORD_REQUESTED -> "/resetpasswordrequested"
            Screen.SECOND_SCREEN_LOGIN -> "/secondscreenlogin"

            // ---- General Menu
            Screen.EPG -> "/epg"

            Screen.DISCOVER_CATEGORY -> "/discover/$mBaseUid"

            // ---- Details
            Screen.MOVIE_INFO -> "/details/channels/$mBaseUid/movies/" + mVideoItem?.uid
            Screen.SERIES_INFO -> "/details/channels/$mBaseUid/series/" + mVideoItem?.uid
            Screen.VIDEO_INFO -> "/details/channels/$mBaseUid/videos/" + mVideoItem?.uid
            Screen.LIVE_EVENT_INFO -> "/details/channels/$mBaseUid/live/" + mVideoItem?.uid
            Screen.PLAYLIST_VIDEO_INFO -> "/details/playlists/$mBaseUid/videos/" + mVideoItem?.uid
            Screen.LIVE_EVENT_FUTURE -> "/details/channels/$mBaseUid/live/" + mVideoItem?.uid + "/future"
            Screen.LIVE_EVENT_END -> "/details/channels/$mBaseUid/live/" + mVideoItem?.uid + "/ended"
            Screen.CHANNEL_DETAILS -> "/details/channels/$mBaseUid"
            Screen.DIRECTORY -> "/details/directory/$mBaseUid"

            // . ---- Search
            Screen.SEARCH_VIDEOS -> "/search/videos"
            Screen.SEARCH_MOVIES -> "/search/movies"
            Screen.SEARCH_SERIES -> "/search/series"
            Screen.SEARCH_MOMENTS -> "/search/moments"

            // ---- Players
            Screen.MOVIE -> "/playback/channels/$mBaseUid/movies/" + mVideoItem?.uid
            // Needs the video item's seriesUid as well as its uid: baseUid c1, seriesUid s2 and
            // uid e3 give /playback/channels/c1/series/s2/episodes/e3.
            Screen.EPISODE -> "/playback/channels/$mBaseUid/series/" + mVideoItem?.seriesUid + "/episodes/" + mVideoItem?.uid
            Screen.CHANNEL_VIDEOS -> "/playback/channels/$mBaseUid/videos/" + mVideoItem?.uid
            Screen.LIVE_EVENT -> "/playback/channels/$mBaseUid/live/" + mVideoItem?.uid
            Screen.PLAYLIST_VIDEOS -> "/playback/playlists/$mBaseUid/videos/" + mVideoItem?.uid

            // User related non menu screens
            Screen.SETTINGS -> "/settings"
            Screen.SUBSCRIPTION -> "/subscribe"

            // ---- User related screens
            Screen.PROFILE -> "/profile"
            Screen.PROFILE_EDIT_EMAIL -> "/profile/editemail"
            Screen.PROFILE_EDIT_PASSWORD -> "/profile/editpassword"
            Screen.PROFILE_EDIT_DETAILS -> "/profile/edit"
        }
    }

    /**
     * Translate the screen field into a string fitting for a Google Action.
     *
     * @return Google Action string for Action Title
     */
    fun toGoogleActionString(): String {
        // Each title is fixed text, optionally followed by mTitle, the video or series title, or
        // the channel title; a missing value shows as null, e.g. MOVIE with no video item gives
        // Watch Movie - null.
        return when (screen) {
            // ---- General
            Screen.WELCOME -> "Welcome"
            Screen.SIGN_UP -> "Email Signup"
            Screen.LOG_IN -> "Email Login"
            Screen.FORGOT_PASSWORD -> "Reset Password"
            Screen.RESET_PASSWORD_REQUESTED -> "Reset Password Requested"
            Screen.SECOND_SCREEN_LOGIN -> "Second Screen Login"

            // ---- General Menu
            Screen.EPG -> "Live Guide"
            Screen.DISCOVER_CATEGORY -> "Discover - $mTitle"

            // ---- Details
            Screen.MOVIE_INFO -> "Movie Details - ${mVideoItem?.title}"
            Screen.SERIES_INFO -> "Series Details - ${mVideoItem?.title}"
            Screen.VIDEO_INFO -> "Video Info - ${mVideoItem?.title}"
            Screen.LIVE_EVENT_INFO -> "Live Event Info - ${mVideoItem?.title}"
            Screen.PLAYLIST_VIDEO_INFO -> "Video Info - ${mVideoItem?.title}"
            Screen.LIVE_EVENT_FUTURE -> "Live Event in Future - ${mVideoItem?.title}"
            Screen.LIVE_EVENT_END -> "Live Event Ended - ${mVideoItem?.title}"
            Screen.CHANNEL_DETAILS -> "Channel Details - ${mChannel?.title}"
            Screen.DIRECTORY -> "Directory - $mTitle"

            // . ---- Search
            Screen.SEARCH_VIDEOS -> "Search videos"
            Screen.SEARCH_MOVIES -> "Search movies"
            Screen.SEARCH_SERIES -> "Search series"
            Screen.SEARCH_MOMENTS -> "Search moments"

            // ---- Players
            Screen.MOVIE -> "Watch Movie - ${mVideoItem?.title}"
            // Combines two items: the series from setSeries and the episode from setVideoItem.
            Screen.EPISODE -> "Watch Episode - ${mSeries?.title} - ${mVideoItem?.title}"
            Screen.CHANNEL_VIDEOS -> "Watch Video - ${mVideoItem?.title}"
            Screen.LIVE_EVENT -> "Watch Live Event - ${mVideoItem?.title}"
            Screen.PLAYLIST_VIDEOS -> "Watch Video - ${mVideoItem?.uid}"

            // User related non menu screens
            Screen.SETTINGS -> "Settings"
            Screen.SUBSCRIPTION -> "Subscribe"

            // ---- User related screens
            Screen.PROFILE -> "Profile"
            Screen.PROFILE_EDIT_EMAIL -> "Edit Email"
            Screen.PROFILE_EDIT_PASSWORD -> "Edit Password"
            Screen.PROFILE_EDIT_DETAILS -> "Edit Profile"
        }
    }

    override fun toString(): String {
        // Base uid and title are left out when null, while the video uid entry always appears,
        // showing null when no item is set.
        return "ScreenSelection(screen=$screen" +
                "${if (mBaseUid == null) "" else ", mBaseUid=$mBaseUid"}" +
                ", mVideoUid=${mVideoItem?.let { mVideoItem?.uid }}" +
                "${if (mTitle == null) "" else ", mTitle=${mTitle}"})"
    }

    /**
     * returns true if selection is the same
     *
     * @return true if screenSelection is the same
     */
    fun isSame(screenSelection: ScreenSelection):Boolean {
        // Channel and series are not compared, so selections differing only in those count as the
        // same; with no video item on either side, both uids are null and match.
        return (screenSelection.screen == screen
                && screenSelection.mBaseUid == mBaseUid
                && screenSelection.mVideoItem?.uid == mVideoItem?.uid
                && screenSelection.mTitle == mTitle)
    }
}
