/*
 * Decides when the playback controls should hide themselves. Any trigger, such as a visibility
 * change, orientation or playback event, seek, click or lock toggle, recomputes one flag. The flag
 * is set only while the videos screen is visible, playback is local and hiding is not locked.
 * onAutoHideControlsRequired turns that flag into a hide signal after it has stayed quiet for five
 * seconds.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.IOrientationRepository
import co.cytero.videoapp.repositories.IPlaybackRepository

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class PlaybackControlsViewModel : ViewModel() {

    @Inject lateinit var orientationRepository: IOrientationRepository
    @Inject lateinit var playbackRepository: IPlaybackRepository

    private val compositeDisposable = CompositeDisposable()

    private var lockHiding = false

    private val videosScreenVisible = MutableLiveData<Boolean>().default(false)

    /**
     * Receives every recomputation, even when the value is unchanged, so each one restarts the
     * debounce timer below.
     */
    private val autoHideControls: BehaviorSubject<Boolean> = BehaviorSubject.createDefault<Boolean>(false)

    init {
        // Must run before observeForever, because observeForever hands over the already set false
        // value at once, and the refresh then reads playbackRepository.
        CyteroApplication.getInstance().appComponent.inject(this)

        videosScreenVisible.observeForever {  refreshAutoHideControls() }

        // Playback state and destination pass through distinctUntilChanged, so repeated equal
        // values do not trigger a refresh.
        compositeDisposable.add(Observable.merge(
                orientationRepository.onOrientationChanged(),
                playbackRepository.getPlaybackState().distinctUntilChanged(),
                playbackRepository.getPlaybackDestination().distinctUntilChanged(),
                playbackRepository.onSeek()).subscribe { refreshAutoHideControls() })
    }

    private fun refreshAutoHideControls() {
        val isVIdeoScreenVisible = videosScreenVisible.requireValue()
        val isLocalPlayback = playbackRepository.isPlayingLocally()
        // For example, visible = true, local = true and unlocked gives true; any false input gives
        // false.
        val newValue = isVIdeoScreenVisible && isLocalPlayback && !lockHiding
        DPLog.d("Controls refresh isVIdeoScreenVisible: $isVIdeoScreenVisible, isLocalPlayback: $isLocalPlayback")
        autoHideControls.onNext(newValue)
    }

    fun onSurfaceClicked() {
        refreshAutoHideControls()
    }

    fun onVideoSelected() {
        refreshAutoHideControls()
    }

    fun lockHiding() {
        DPLog.dtrace(3, "Controls lock")
        lockHiding = true
        refreshAutoHideControls()
    }

    fun unlockHiding() {
        DPLog.dtrace(3, "Controls unlock")
        lockHiding = false
        refreshAutoHideControls()
    }

    fun setVideosScreenVisibility(visible :Boolean) {
        videosScreenVisible.value = visible
    }

    /**
     * Emits true only after five seconds without any new value; a click at 3 s after a true pushes
     * the hide to 8 s, and a false in between cancels it.
     */
    fun onAutoHideControlsRequired() : Observable<Boolean> {
        return autoHideControls
                .debounce(5L, TimeUnit.SECONDS)
                .filter { it }
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}

/**
 * Sets the value directly and returns the same instance, so it can be chained where the field is
 * declared.
 */
fun <T : Any> MutableLiveData<T>.default(initialValue :T) :MutableLiveData<T> {
    value = initialValue
    return this
}

/**
 * Assumes a value has already been set, as default() does for videosScreenVisible.
 */
fun <T : Any> MutableLiveData<T>.requireValue() :T {
    return value as T
}
