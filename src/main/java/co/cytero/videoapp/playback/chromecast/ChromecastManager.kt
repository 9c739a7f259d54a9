/*
 * Bridges the Cast framework to the CastingManager contract. Construction fetches the shared
 * CastContext and current session and builds a session listener; startDiscover registers that
 * listener and stopDiscover removes it. When a session starts or resumes, a new
 * CyteroChromecastPlayer is made for it and the listener is told. Control calls forward to that
 * player and do nothing while it is null. The position captured while a session is ending keeps
 * playbackPosition readable afterwards.
 */
package co.cytero.videoapp.playback.chromecast

import android.content.Context
import android.support.v7.app.MediaRouteButton

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ads.IAdsPlayerConnector
import co.cytero.videoapp.playback.CastingManager
import co.cytero.videoapp.util.LogTags

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient

class ChromecastManager(private val mContext: Context, private val listener: ChromecastListener?): CastingManager() {

    companion object {

        private val TAG = LogTags.CHROMECAST
    }

    /**
     * Null until a session connects, then replaced on every connect; disconnect leaves it in
     * place.
     */
    override var player: CyteroChromecastPlayer? = null
    private var castContext: CastContext? = null
    private var castSession: CastSession? = null
    private var sessionManagerListener: SessionManagerListener<CastSession>? = null
    /**
     * [playbackPosition] at closing chromecast
     */
    private var lastPlaybackPosition: Long? = null

    init {
        // Any exception is swallowed, leaving castContext null, which turns every later
        // session-manager call here into a no-op.
        try {
            castContext = CastContext.getSharedInstance(mContext)
            castSession = castContext?.sessionManager?.currentCastSession
        } catch (_: Exception) {}

        setupCastListener()
    }

    override fun stop() {
        player?.stop()
    }

    override fun resume() {
        player?.resume()
    }

    override fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    override fun start(video: VideoItem, channel: Channel, adsPlayerConnector: IAdsPlayerConnector) {
        DPLog.d(TAG, "startVideo ${video}")
        player?.start(video, channel, adsPlayerConnector)
    }

    override fun togglePlayback() {
        player?.togglePlayback()
    }

    override fun pause() {
        player?.pause()
    }

    /**
     * A saved lastPlaybackPosition wins over the live player position; with neither available, the
     * result is 0.
     */
    override val playbackPosition: Long
        get() = lastPlaybackPosition ?:(player?.getCurrentPosition() ?: 0L)

    override fun setPlaybackInitPosition(position: Long) {
        player?.setInitPosition(position)
    }

    /**
     * The status listener is cleared first, so no updates reach callers while the session closes;
     * passing true also asks the receiver to stop casting.
     */
    override fun teardown() {
        player?.setOnStatusUpdatedListener(null)
        // disconnects application
        castContext?.sessionManager?.endCurrentSession(true)
    }

    fun initMediaRouteButton(button: MediaRouteButton) {
        CastButtonFactory.setUpMediaRouteButton(mContext, button)
    }

    override fun startDiscover() {
        // The listener is rebuilt if missing; registration has no effect when castContext could
        // not be obtained.
        if (sessionManagerListener == null) {
            setupCastListener()
        }
        castContext?.sessionManager?.addSessionManagerListener(sessionManagerListener, CastSession::class.java)
    }

    override fun stopDiscover() {
        castContext?.sessionManager?.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
    }

    override fun getDeviceName(): String? {
        // castSession is set only at construction and on connect, so after a disconnect this still
        // reads the last session's device.
        return castSession?.castDevice?.friendlyName
    }

    private fun setupCastListener() {
        sessionManagerListener = object : SessionManagerListener<CastSession> {
            override fun onSessionEnded(session: CastSession, error: Int) {
                DPLog.checkpoint(TAG)
                onApplicationDisconnected()
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                DPLog.checkpoint(TAG)
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                DPLog.checkpoint(TAG)
                onApplicationDisconnected()
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                DPLog.checkpoint(TAG)
                onApplicationConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                DPLog.checkpoint(TAG)
                onApplicationDisconnected()
            }

            override fun onSessionStarting(session: CastSession) {
                DPLog.checkpoint(TAG)
            }

            override fun onSessionEnding(session: CastSession) {
                DPLog.checkpoint(TAG)
                // Captured before the session closes, so playbackPosition keeps returning the last
                // position after disconnect.
                lastPlaybackPosition = player?.getCurrentPosition()
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                DPLog.checkpoint(TAG)
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                DPLog.checkpoint(TAG)
            }

            private fun onApplicationConnected(castSession: CastSession) {
                DPLog.checkpoint(TAG)

                this@ChromecastManager.castSession = castSession
                // Cleared so playbackPosition reads from the new player instead of the previous
                // session's saved value.
                lastPlaybackPosition = null

                // Each connected or resumed session gets a fresh player; any earlier player and
                // its status listener are dropped.
                player = CyteroChromecastPlayer(castSession)
                listener?.onChromecastConnected()
            }

            private fun onApplicationDisconnected() {
                // Only notifies; player and castSession stay as they were.
                DPLog.checkpoint(TAG)
                listener?.onChromecastDisconnected()
            }
        }
    }

    fun setOnStatusUpdatedListener(listener: RemoteMediaClient.Listener?) {
        player?.setOnStatusUpdatedListener(listener)
    }

}
