/*
 * Lists the screens and overlays that NavigationViewModel stacks, with isOneOf to test membership.
 */
package co.cytero.videoapp.ui.viewmodel.navigation

enum class NavigationState {
    LEFT_MENU,
    CONTENT_MENU,
    SEARCH_QUERY,
    INFO,
    LIVE_EVENT_INACTIVE,
    VIDEOS,
    ADS,
    MOVIE_INFO,
    EPG_PORTRAIT,
    EPG_LANDSCAPE,
    ADD_MOMENT,
    SHARE_MOMENT,
    CHANNEL_DETAILS,
    SUBSCRIBE_SCREEN,
    OTHER,
    PROFILE;
    
    /**
     * Returns true when this value equals any argument; with no arguments it returns false.
     */
    fun isOneOf(vararg states: NavigationState): Boolean {
        return arrayOf(*states).contains(this)
    }
}
