/*
 * Works out the action bar configuration from navigation state, orientation, whether player
 * settings are showing and whether subtitles are empty, and pushes a new ActionBarState to
 * subscribers. Each setter stores its input and then calls refreshActionBarState, which picks a
 * State, applies that state's flags, applies any forced override and emits. Nothing is emitted
 * until the first setter call, because init only seeds fields.
 */
package co.cytero.videoapp.ui.util

import android.content.res.Configuration

import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class ActionBarStateHelper {
  /**
   * Keeps only the latest emission and replays it, so a late subscriber still receives the current
   * configuration.
   */
  private val mActionBarState = BehaviorSubject.create<ActionBarState>()
  
  private var mNavigationState : NavigationState? = null
  private var mPlayerSettingsShowing : Boolean = false
  private var mOrientation : Int = 0
  private var mSubtitlesEmpty : Boolean = false
  
  /**
   * Reads orientation from the application's configuration so isLandscape answers correctly before
   * any setOrientation call; the application instance must exist when this helper is built.
   */
  init {
    val app = CyteroApplication.getInstance()
    val resources = app.getResources()
    mOrientation = resources.configuration.orientation
    mSubtitlesEmpty = true
  }
  
  fun setPlayerSettingsShowing(playerSettingsShowing: Boolean, animated: Boolean) {
    mPlayerSettingsShowing = playerSettingsShowing
    refreshActionBarState(animated)
  }
  
  fun setSubtitlesEmpty(isEmpty: Boolean) {
    mSubtitlesEmpty = isEmpty
    // Animation follows orientation here: it is animated only in landscape.
    refreshActionBarState(isLandscape())
  }
  
  /**
   * The override applies to this emission only; it is not stored, so the next call to any setter
   * rebuilds the state without it.
   */
  fun forceChange(menuVisibility: Boolean, rigthContainerVisibility: Boolean, animated: Boolean) {
    DPLog.dtrace(0, "Set force change $menuVisibility $rigthContainerVisibility, animated = $animated")
    refreshActionBarState(animated, true, menuVisibility, rigthContainerVisibility)
  }
  
  fun setOrientation(orientation: Int) {
    mOrientation = orientation
    refreshActionBarState(isLandscape())
  }
  
  fun isLandscape(): Boolean = Configuration.ORIENTATION_LANDSCAPE == mOrientation
  
  fun setNavigationState(navigationState: NavigationState?) {
    mNavigationState = navigationState
    // Navigation changes always animate.
    refreshActionBarState(true)
  }
  
  private fun refreshActionBarState(animated: Boolean, forced : Boolean = false, menuVisibility: Boolean? = null, rigthContainerVisibility : Boolean? = null) {
    val state : ActionBarState.State
    // Player settings take priority over any navigation state and orientation.
    if (mPlayerSettingsShowing) {
      state = ActionBarState.State.PLAYER_SETTINGS
    } else if (null != mNavigationState) {
      when (mNavigationState!!) {
        NavigationState.VIDEOS -> {
          if (isLandscape()) {
            state = ActionBarState.State.VIDEOS_LAND
          } else {
            state = ActionBarState.State.VIDEOS_PORT
          }
        }
        NavigationState.ADS -> {
          if (isLandscape()) {
            state = ActionBarState.State.ADS_LAND
          } else {
            state = ActionBarState.State.ADS_PORT
          }
        }
        // EPG orientation comes from the navigation state itself, not from mOrientation.
        NavigationState.EPG_PORTRAIT -> {
          state = ActionBarState.State.EPG_PORT
        }
        NavigationState.EPG_LANDSCAPE -> {
          state = ActionBarState.State.EPG_LAND
        }
        NavigationState.LIVE_EVENT_INACTIVE -> {
          state = ActionBarState.State.LIVE_EVENT_INACTIVE
        }
        NavigationState.PROFILE -> {
          state = ActionBarState.State.PROFILE
        }
        NavigationState.ADD_MOMENT, NavigationState.SHARE_MOMENT -> {
          state = ActionBarState.State.OTHER_HIDE_ALL
        }
        NavigationState.LEFT_MENU -> {
          state = ActionBarState.State.LEFT_MENU
        }
        NavigationState.CONTENT_MENU -> {
          state = ActionBarState.State.CONTENT_MENU
        }
        else -> {
          state = ActionBarState.State.OTHER
        }
      }
    } else {
      state = ActionBarState.State.OTHER
    }
    
    val actionBarState = ActionBarState(state)
  
    // Positional arguments are menu, rightContainer, animated, searchVisibility. For example,
    // VIDEOS_LAND gives menu, right container, search, info and share-video all visible, while
    // EPG_LAND hides menu, right container and search.
    when(state) {
      ActionBarState.State.VIDEOS_PORT -> {
        actionBarState.setValues(true, true, animated, true)
      }
      ActionBarState.State.VIDEOS_LAND -> {
        actionBarState.setValues(true, true, animated, true, infoVisibility = true, shareVideoVisibility = true)
      }
      ActionBarState.State.ADS_PORT -> {
        actionBarState.setValues(true, true, animated, true)
      }
      ActionBarState.State.ADS_LAND -> {
        actionBarState.setValues(true, false, animated, true)
      }
      ActionBarState.State.PLAYER_SETTINGS -> {
        actionBarState.setValues(false, false, animated, true)
      }
      ActionBarState.State.EPG_PORT -> {
        actionBarState.setValues(true, false, animated, false)
      }
      ActionBarState.State.EPG_LAND -> {
        actionBarState.setValues(false, false, animated, false)
      }
      ActionBarState.State.LIVE_EVENT_INACTIVE -> {
        actionBarState.setValues(true, false, animated, false, shareVisibility = true)
      }
      ActionBarState.State.PROFILE -> {
        actionBarState.setValues(true, false, animated, false)
      }
      ActionBarState.State.OTHER_HIDE_ALL -> {
        actionBarState.setValues(false, false, animated, true)
      }
      ActionBarState.State.OTHER_SHOW_MENU_ONLY -> {
        actionBarState.setValues(true, false, animated, true)
      }
      else -> {
        actionBarState.setValues(true, true, animated, true)
      }
    }
    // Both visibilities must be non-null for the override; forceChange always passes them.
    // Otherwise the flags from the when block stand.
    if (forced && null != menuVisibility && null != rigthContainerVisibility) {
      actionBarState.forced = forced
      actionBarState.menuVisibility = menuVisibility
      actionBarState.rightContainerVisibility = rigthContainerVisibility
    }
    // Set after setValues, which does not touch this flag.
    actionBarState.subtitlesEmpty = mSubtitlesEmpty
    mActionBarState.onNext(actionBarState)
  }
  
  fun onActionBarStateChanged() : Observable<ActionBarState> {
    // The log runs once per subscriber for each emission, and prints only the state because of the
    // data class toString.
    return mActionBarState.doOnNext { DPLog.d("ActionBar state changed to : $it")}
  }
}
