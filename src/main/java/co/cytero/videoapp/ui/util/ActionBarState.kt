/*
 * Holds one action bar configuration: a screen state plus visibility flags for the menu, right
 * container and the search, share, info and share-video controls, along with animated, forced and
 * subtitlesEmpty flags.
 */
package co.cytero.videoapp.ui.util

/**
 * As a data class, equals, hashCode and toString use only state, so two instances with the same
 * state but different flags compare equal and print alike.
 */
data class ActionBarState(val state : State) {
  enum class State {
    PLAYER_SETTINGS,
    VIDEOS_PORT,
    VIDEOS_LAND,
    ADS_PORT,
    ADS_LAND,
    LEFT_MENU,
    CONTENT_MENU,
    EPG_PORT,
    EPG_LAND,
    LIVE_EVENT_INACTIVE,
    PROFILE,
    OTHER_SHOW_MENU_ONLY,
    OTHER_HIDE_ALL,
    OTHER
  }
  
  var animated = false
  
  var searchVisibility = true
  var subtitlesEmpty = true
  var infoVisibility = false
  var forced = false
  var shareVisibility = false
  var shareVideoVisibility = false
  
  var menuVisibility = true
  var rightContainerVisibility = true
  
  /**
   * Sets every flag except subtitlesEmpty and forced; defaults match the field initializers, so
   * omitted arguments keep a new instance's values.
   */
  fun setValues(menu: Boolean = true, rightContainer: Boolean = true, animated: Boolean = false,
                searchVisibility : Boolean = true, shareVisibility: Boolean = false, infoVisibility: Boolean = false,
                shareVideoVisibility: Boolean = false) {
    menuVisibility = menu
    rightContainerVisibility = rightContainer
    this.animated = animated
    this.searchVisibility = searchVisibility
    this.shareVisibility = shareVisibility
    this.infoVisibility = infoVisibility
    this.shareVideoVisibility = shareVideoVisibility
  }
}
